/*
 * Holds logging constants and a process-wide list of Parser instances, seeded with seven built-in
 * parsers in a static block that also sets BR from the line.separator system property. Callers add
 * parsers by instance or by class, and getParser looks one up by implementation class. getParsers
 * hands out the list field itself, so changes made through it affect every caller.
 */
package com.selritia.common.parser;

import java.util.ArrayList;
import java.util.List;

public class ParserConfig {
    public static final String TAG = "LogUtil";   //默认Log TAG

    public static final int LINE_MAX = 3072;      //Max Text Length  3k
    public static final int MAX_CHILD_LEVEL = 5;   //Map/Json/Bundle... Max Level
    public static final int MIN_STACK_OFFSET = 5;  //Stack Offset

    public static final String SPACE = "\t";
    /**
     * Assigned in the static block, and Parser.LINE_SEPARATOR takes its value from this field.
     */
    public static final String BR;
    public static final String STRING_OBJECT_NULL = "Object[object is null]";

    private static final List<Parser> parserList = new ArrayList<>();

    static {
        parserList.add(new BundleParse());
        parserList.add(new IntentParse());
        parserList.add(new MessageParse());
        parserList.add(new CollectionParse());
        parserList.add(new MapParse());
        parserList.add(new ThrowableParse());
        parserList.add(new ReferenceParse());

        BR = System.getProperty("line.separator");
    }

    public static List<Parser> getParsers() {
        return parserList;
    }

    public static void addParser(Parser parser) {
        // Duplicates are judged by the type a parser handles, so a second parser for an already
        // covered type is silently dropped.
        if (!isExistParser(parser.parseClassType())) {
            parserList.add(parser);
        }
    }

    public static String addParser(Class<? extends Parser> parser) {
        String error;

        // Here the given parser class's name is compared with the handled type names of the
        // registered parsers.
        if (isExistParser(parser)) {
            error = "Parser:" + parser.getName() + " 已经存在!";
        } else {
            try {
                // newInstance needs an accessible no-argument constructor. Any failure is caught
                // and reported in the returned text, and an empty string means the parser was
                // added.
                parserList.add(parser.newInstance());
                error = "";
            } catch (Exception ex) {
                error = "实例化" +parser.getName() + "出错！缺少默认构造函数！Exception：" + ex.getMessage();
            }
        }

        return error;
    }

    /**
     * Matches on the parser's class name and returns null when nothing matches.
     */
    public static Parser getParser(Class<? extends Parser> parser) {
        Parser result = null;
        for (Parser item : parserList) {
            if (item.getClass().getName().equals(parser.getName())) {
                result = item;
                break;
            }
        }

        return result;
    }

    private static boolean isExistParser(Class<? extends Parser> parser) {
        boolean result = false;
        for (Parser item : parserList) {
            if (item.parseClassType().getName().equals(parser.getName())) {
                result = true;
                break;
            }
        }

        return result;
    }
}
