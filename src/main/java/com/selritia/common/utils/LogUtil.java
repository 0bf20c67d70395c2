/*
 * Sends log messages at Android priority levels either to standard output or to android.util.Log,
 * and also, when enabled, to the registered persistence engines. Three public static switches
 * shared by all the level methods control this: DEBUG_LEVEL filters by priority, DEBUG_SYSOUT
 * picks the console over Log, and PERSISST_ENABLE turns persistence on. The Object variants and
 * the print methods take their tag from the caller's class by reading a freshly built stack trace.
 * The format methods hand structured data to ParserUtil to be rendered and then print the
 * resulting text.
 */
package com.selritia.common.utils;

import android.util.Log;

import com.selritia.common.log.LogPersistEngine;
import com.selritia.common.parser.Parser;
import com.selritia.common.parser.util.Utils;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Map;

/**
 * 日志类，使用android系统级别的日志打印方式，方便系统收集后续加入的日志打印方式
 * 
 * @ClassName: LogUtil
 * 
 */
public final class LogUtil {
    /** v DEBUG=2 */
    /** d DEBUG=3 */
    /** i DEBUG=4 */
    /** w DEBUG=5 */
    /** e DEBUG=6 */
    /** wtf */
    public static int DEBUG_LEVEL = 0; // 自定义日志打印级别，仅打印级别高于该值的日志
    /**
     * When true, output goes to System.out instead of android.util.Log; the persistence step after
     * it is decided separately, so console output and persistence can both happen.
     */
    public static boolean DEBUG_SYSOUT = false; // 自定义日志打印决定是否打印到控制台
    /**
     * Read on every call; while false the engine list is skipped even if engines have been
     * registered.
     */
    public static boolean PERSISST_ENABLE = false; // 自定义日志持久化开关

    /**
     * Throws even when the constructor is reached by reflection, so no instance ever exists and
     * every member is used statically.
     */
    private LogUtil() {
        throw new Error("Do not need instantiate!"); // 禁止实例化
    }

    /**
     * Shared by all the level methods and filled only through addLogPersistEngine; engines are
     * called in the order added, and an engine added twice stores each message twice.
     */
    private static List<LogPersistEngine> logPersistEngines = new ArrayList<LogPersistEngine>(); // 日志持久化引擎，允许同时打印到多个不同处

    // region Android原生日志打印方式
    /**
     * android原生日志打印方式
     */
    /**
     * Priority constant for the println method; use Log.v.
     */
    public static void v(Object object) {
        // A message passes only when its Android priority is strictly greater than DEBUG_LEVEL:
        // with the default 0 every level passes, while a value of 4 drops v, d and i (VERBOSE 2,
        // DEBUG 3, INFO 4) and keeps w, e and wtf.
        if (Log.VERBOSE > DEBUG_LEVEL) {
            // This must be called directly from the public log method, because getClassName reads
            // stack frame 2, which is the logging caller only when exactly one LogUtil frame lies
            // between them.
            String className = getClassName();
            // A null object is logged as this fixed text instead of being dereferenced.
            String msg = "obj == null";
            if (null != object) {
                msg = object.toString();
            }
            if (DEBUG_SYSOUT) {
                System.out.println(className + "  " + msg + "  ");
            }
            else {
                Log.v(className, msg);
            }
            // Persistence runs after console or Log output and receives the same tag and text,
            // e.g. a call from class a.b.Foo with "ready" gives each engine ("a.b.Foo", "ready").
            if (PERSISST_ENABLE) {
                for (LogPersistEngine persistEngine : logPersistEngines) {
                    persistEngine.persist(className, msg);
                }
            }
        }
    }

    /**
     * Priority constant for the println method; use Log.d.
     */
    public static void d(Object object) {
        // Same flow as v(Object), but gated on DEBUG (3) and sent to Log.d.
        if (Log.DEBUG > DEBUG_LEVEL) {
            String className = getClassName();
            String msg = "obj == null";
            if (null != object) {
                msg = object.toString();
            }
            if (DEBUG_SYSOUT) {
                System.out.println(className + "  " + msg + "  ");
            }
            else {
                Log.d(className, msg);
            }
            if (PERSISST_ENABLE) {
                for (LogPersistEngine persistEngine : logPersistEngines) {
                    persistEngine.persist(className, msg);
                }
            }
        }
    }

    /**
     * Priority constant for the println method; use Log.i.
     */
    public static void i(Object object) {
        if (Log.INFO > DEBUG_LEVEL) {
            String className = getClassName();
            String msg = "obj == null";
            if (null != object) {
                msg = object.toString();
            }
            if (DEBUG_SYSOUT) {
                System.out.println(className + "  " + msg + "  ");
            }
            else {
                Log.i(className, msg);
            }
            if (PERSISST_ENABLE) {
                for (LogPersistEngine persistEngine : logPersistEngines) {
                    persistEngine.persist(className, msg);
                }
            }
        }
    }

    /**
     * Priority constant for the println method; use Log.w.
     */
    public static void w(Object object) {
        if (Log.WARN > DEBUG_LEVEL) {
            String className = getClassName();
            String msg = "obj == null";
            if (null != object) {
                msg = object.toString();
            }
            if (DEBUG_SYSOUT) {
                System.out.println(className + "  " + msg + "  ");
            }
            else {
                Log.w(className, msg);
            }
            if (PERSISST_ENABLE) {
                for (LogPersistEngine persistEngine : logPersistEngines) {
                    persistEngine.persist(className, msg);
                }
            }
        }
    }

    /**
     * Priority constant for the println method; use Log.e.
     */
    public static void e(Object object) {
        // Gated on ERROR (6), so this still prints when DEBUG_LEVEL is 5 and only a DEBUG_LEVEL of
        // 6 or more silences it.
        if (Log.ERROR > DEBUG_LEVEL) {
            String className = getClassName();
            String msg = "obj == null";
            if (null != object) {
                msg = object.toString();
            }
            if (DEBUG_SYSOUT) {
                System.out.println(className + "  " + msg + "  ");
            }
            else {
                Log.e(className, msg);
            }
            if (PERSISST_ENABLE) {
                for (LogPersistEngine persistEngine : logPersistEngines) {
                    persistEngine.persist(className, msg);
                }
            }
        }
    }

    /**
     * Priority constant for the println method. use Log.wtf.
     * 
     * @param object
     */
    public static void wtf(Object object) {
        // ASSERT (7) is the highest priority, so wtf stays visible unless DEBUG_LEVEL is 7 or
        // more.
        if (Log.ASSERT > DEBUG_LEVEL) {
            String className = getClassName();
            String msg = "obj == null";
            if (null != object) {
                msg = object.toString();
            }
            if (DEBUG_SYSOUT) {
                System.out.println(className + "  " + msg + "  ");
            }
            else {
                Log.wtf(className, msg);
            }
            if (PERSISST_ENABLE) {
                for (LogPersistEngine persistEngine : logPersistEngines) {
                    persistEngine.persist(className, msg);
                }
            }
        }
    }

    /**
     * Priority constant for the println method; use Log.v.d.i.w.e.wtf
     * 
     * @param tag 要打印的tag
     * @param msg 要打印的msg
     */
    public static void v(String tag, String msg) {
        // The tag and message are used as given; no stack trace is built, so these variants avoid
        // the cost of creating an exception on each call.
        if (Log.VERBOSE > DEBUG_LEVEL) {
            if (DEBUG_SYSOUT) {
                System.out.println(tag + "  " + msg + "  ");
            }
            else {
                Log.v(tag, msg);
            }
            if (PERSISST_ENABLE) {
                for (LogPersistEngine persistEngine : logPersistEngines) {
                    persistEngine.persist(tag, msg);
                }
            }
        }
    }

    public static void d(String tag, String msg) {
        if (Log.DEBUG > DEBUG_LEVEL) {
            if (DEBUG_SYSOUT) {
                System.out.println(tag + "  " + msg + "  ");
            }
            else {
                Log.d(tag, msg);
            }
            if (PERSISST_ENABLE) {
                for (LogPersistEngine persistEngine : logPersistEngines) {
                    persistEngine.persist(tag, msg);
                }
            }
        }
    }

    public static void i(String tag, String msg) {
        if (Log.INFO > DEBUG_LEVEL) {
            if (DEBUG_SYSOUT) {
                System.out.println(tag + "  " + msg + "  ");
            }
            else {
                Log.i(tag, msg);
            }
            if (PERSISST_ENABLE) {
                for (LogPersistEngine persistEngine : logPersistEngines) {
                    persistEngine.persist(tag, msg);
                }
            }
        }
    }

    public static void w(String tag, String msg) {
        if (Log.WARN > DEBUG_LEVEL) {
            if (DEBUG_SYSOUT) {
                System.out.println(tag + "  " + msg + "  ");
            }
            else {
                Log.w(tag, msg);
            }
            if (PERSISST_ENABLE) {
                for (LogPersistEngine persistEngine : logPersistEngines) {
                    persistEngine.persist(tag, msg);
                }
            }
        }
    }

    /**
     * handleException sends its text through this method, so exception reports follow the ERROR
     * threshold and are persisted like any other error line.
     */
    public static void e(String tag, String msg) {
        if (Log.ERROR > DEBUG_LEVEL) {
            if (DEBUG_SYSOUT) {
                System.out.println(tag + "  " + msg + "  ");
            }
            else {
                Log.e(tag, msg);
            }
            if (PERSISST_ENABLE) {
                for (LogPersistEngine persistEngine : logPersistEngines) {
                    persistEngine.persist(tag, msg);
                }
            }
        }
    }

    /**
     * Priority constant for the println method. use Log.wtf.
     * 
     * @param msg
     */
    public static void wtf(String tag, String msg) {
        if (Log.ASSERT > DEBUG_LEVEL) {
            if (DEBUG_SYSOUT) {
                System.out.println(tag + "  " + msg + "  ");
            }
            else {
                Log.wtf(tag, msg);
            }
            if (PERSISST_ENABLE) {
                for (LogPersistEngine persistEngine : logPersistEngines) {
                    persistEngine.persist(tag, msg);
                }
            }
        }
    }

    // endregion

    // region android日志打印方式-扩展
    /**
     * 打印当前的函数方法及行数（注意：该函数存在额外方法调用消耗）
     */
    public static void print() {
        // Logs at VERBOSE priority with only the caller's location as the message.
        if (Log.VERBOSE > DEBUG_LEVEL) {
            String className = getClassName();
            // Both helpers read frame 2, so for each of them frame 1 is this print method and
            // frame 2 is its caller.
            String msg = callMethodAndLine();
            if (DEBUG_SYSOUT) {
                System.out.println(className + "  " + msg);
            }
            else {
                Log.v(className, msg);
            }
            if (PERSISST_ENABLE) {
                for (LogPersistEngine persistEngine : logPersistEngines) {
                    persistEngine.persist(className, msg);
                }
            }
        }
    }

    /**
     * 调试打印
     * 
     * @param object
     */
    public static void print(Object object) {
        if (Log.DEBUG > DEBUG_LEVEL) {
            String className = getClassName();
            String methodAndLine = callMethodAndLine();
            // With a null object the message is a marker followed by the location; otherwise the
            // object's text comes first and the location follows after a dashed separator.
            String msg = " ##                 ----    " + methodAndLine;
            if (null != object) {
                msg = object.toString() + "                    ----    " + methodAndLine;
            }
            if (DEBUG_SYSOUT) {
                // On the console path methodAndLine is appended again after msg, which already
                // ends with it, so the console line shows the location twice while Log.d shows it
                // once.
                System.out.println(className + "  " + msg + "  " + methodAndLine);
            }
            else {
                Log.d(className, msg);
            }
            if (PERSISST_ENABLE) {
                for (LogPersistEngine persistEngine : logPersistEngines) {
                    persistEngine.persist(className, msg);
                }
            }
        }
    }

    /**
     * 调试错误打印
     * 
     * @param object
     */
    public static void printError(Object object) {
        if (Log.ERROR > DEBUG_LEVEL) {
            String className = getClassName();
            String methodAndLine = callMethodAndLine();
            String msg = " ##                     ----    " + methodAndLine;
            if (null != object) {
                msg = object.toString() + "                    ----    " + methodAndLine;
            }
            if (DEBUG_SYSOUT) {
                // Console output of errors goes to System.err rather than System.out, with the
                // location placed before the message.
                System.err.println(className + "  " + methodAndLine + "  " + msg);
            }
            else {
                Log.e(className, msg);
            }
            if (PERSISST_ENABLE) {
                for (LogPersistEngine persistEngine : logPersistEngines) {
                    persistEngine.persist(className, msg);
                }
            }
        }
    }

    /**
     * 函数调用级别打印
     */
    public static void printCallHierarchy() {
        // Logs the caller's location followed by every frame below it in the stack, at VERBOSE
        // priority.
        if (Log.VERBOSE > DEBUG_LEVEL) {
            String className = getClassName();
            String methodAndLine = callMethodAndLine();
            String callHierachy = getCallHierarchy();
            if (DEBUG_SYSOUT) {
                System.out.println(className + "  " + methodAndLine + callHierachy);
            }
            else {
                Log.v(className, methodAndLine + callHierachy);
            }
            if (PERSISST_ENABLE) {
                for (LogPersistEngine persistEngine : logPersistEngines) {
                    persistEngine.persist(className, methodAndLine + callHierachy);
                }
            }
        }
    }

    /**
     * 获得上级函数调用级别
     * 
     * @return
     */
    private static String getCallHierarchy() {
        String result = "";
        StackTraceElement[] trace = (new Exception()).getStackTrace();
        // Starting at index 2 skips frame 0 (this method) and frame 1 (printCallHierarchy), so the
        // list begins at the code that asked for the hierarchy and runs to the bottom of the
        // stack, each frame preceded by a carriage return and a tab.
        for (int i = 2; i < trace.length; i++) {
            result += "\r\t" + trace[i].getClassName() + trace[i].getMethodName() + "():"
                    + trace[i].getLineNumber();
        }
        return result;
    }

    /**
     * 获得当前类名
     * 
     * @return
     */
    private static String getClassName() {
        // Frame 0 is this method, frame 1 is the LogUtil method that called it, and frame 2 is the
        // code that asked to log, so adding any wrapper method in between would report the wrong
        // class.
        StackTraceElement thisMethodStack = (new Exception()).getStackTrace()[2];
        return thisMethodStack.getClassName();
    }

    /**
     * 获得当前位置信息，调用方法层，行数
     * 
     * @return
     */
    private static String callMethodAndLine() {
        String result = "at ";
        StackTraceElement thisMethodStack = (new Exception()).getStackTrace()[2];
        result += thisMethodStack.getClassName();
        result += thisMethodStack.getMethodName();
        result += "(" + thisMethodStack.getFileName();
        result += ":" + thisMethodStack.getLineNumber() + ")  ";
        return result;
    }

    // endregion

    // region 自定义扩展(一般服务于调试过程中的输出，为方便统一管理决定由此类处理调试的相关事情)
    /**
     * 统一异常的输出
     * @Title: handleException
     */
    public static void handleException(String tag, Exception ex) {
        // A null exception leaves this empty, and the empty text is still passed to e() and
        // logged.
        String errorMsg = "";
        if (ex != null) {
            errorMsg = errorMsg + "Exception:" + ex.getClass() + "\r\n";
            errorMsg = errorMsg + "Message:" + ex.getMessage() + "\r\n";
            errorMsg = errorMsg + "StackTrace:" + "\r\n";

            // Only the exception's own frames are written, each on a new line as class, method and
            // line number; causes are not followed.
            StackTraceElement[] trace = ex.getStackTrace();
            // Every frame of the exception's own trace is included in the output.
            for (int i = 0; i < trace.length; i++) {
                errorMsg += "\r\n" + trace[i].getClassName() + trace[i].getMethodName() + "():"
                        + trace[i].getLineNumber();
            }
        }
        // Logged at ERROR priority, so the report is subject to DEBUG_LEVEL, DEBUG_SYSOUT and
        // persistence like any e(tag, msg) call.
        e(tag, errorMsg);
    }

    public static void formatXml(String tag, String xml) {
        // ParserUtil.parserXml returns placeholder or error text instead of throwing on empty or
        // malformed XML, so something is always printed.
        formatPrint(tag, ParserUtil.parserXml(xml));
    }

    public static void formatJson(String tag, String json) {
        formatPrint(tag, ParserUtil.parserJson(json));
    }

    /**
     * 
     * @param object
     * @param parserClass 该类必须手动继承配置
     * @Title: formatObject
     */
    public static void formatObject(String tag, Object object, Class<? extends Parser> parserClass) {
        // If ParserConfig holds no parser of this class, ParserUtil creates one through its
        // no-argument constructor and registers it for later calls.
        formatPrint(tag, ParserUtil.parserObject(object, parserClass));
    }

    /**
     * 输出平台实现的类型
     */
    public static void formatObject(String tag, Object object) {
        formatPrint(tag, ParserUtil.parserObject(object));
    }

    public static void formatMap(String tag, Map map) {
        formatPrint(tag, ParserUtil.parserMap(map));
    }

    public static void formatCollection(String tag, Collection collcetion) {
        formatPrint(tag, ParserUtil.parserCollection(collcetion));
    }

    public static void formatArray(String tag, Object array) {
        formatPrint(tag, ParserUtil.parserArray(array));
    }

    /**
     * Unlike the level methods, this checks neither DEBUG_LEVEL nor PERSISST_ENABLE: it always
     * prints, either to the console between two dividing lines from Utils or to Log.d under the
     * given tag.
     */
    private static void formatPrint(String tag, String msg) {
        if (DEBUG_SYSOUT) {
            System.out.println(tag + "==> ");
            System.out.println(Utils.printDividingLine(1));
            System.out.println(msg);
            System.out.println(Utils.printDividingLine(2));
        }
        else {
            Log.d(tag, msg);
        }
    }

    public static void addLogPersistEngine(LogPersistEngine logPersistEngine) {
        // Appends to the end of the list, so this engine is called after the engines added
        // earlier, and only while PERSISST_ENABLE is true.
        logPersistEngines.add(logPersistEngine);
    }

    // endregion

}
