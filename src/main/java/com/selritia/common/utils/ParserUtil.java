/*
 * Turns Android and Java values into readable text for logging and debugging. Most methods look up
 * a shared parser by its class in ParserConfig and return what its parseString gives. Arrays and
 * plain objects go to dedicated helpers instead. When ParserConfig has no parser of the requested
 * class, the object variant that takes a parser class creates one by reflection and registers it,
 * so later calls reuse it. XML and JSON input is pretty-printed, and for empty input and for the
 * exceptions these methods catch, descriptive text is returned instead.
 */
package com.selritia.common.utils;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;

import com.selritia.common.http.JsonUtil;
import com.selritia.common.parser.BundleParse;
import com.selritia.common.parser.CollectionParse;
import com.selritia.common.parser.IntentParse;
import com.selritia.common.parser.MapParse;
import com.selritia.common.parser.MessageParse;
import com.selritia.common.parser.Parser;
import com.selritia.common.parser.ParserConfig;
import com.selritia.common.parser.ReferenceParse;
import com.selritia.common.parser.ThrowableParse;
import com.selritia.common.parser.util.ArrayUtils;

import java.io.StringReader;
import java.io.StringWriter;
import java.lang.ref.Reference;
import java.util.Collection;
import java.util.Map;

import javax.xml.transform.OutputKeys;
import javax.xml.transform.Source;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.stream.StreamResult;
import javax.xml.transform.stream.StreamSource;

/**
 * 提供复杂类型数据的自动解析提供拓展（如结构化的打印）
 * 
 */
public final class ParserUtil {

    // region 基本类型
    /**
     * 解析为Bundle格式
     * @Title: parserBundle
     * @return String
     */
    public static String parserBundle(Bundle bundle) {
        // The lookup result is used without a null check, so a BundleParse parser must already be
        // registered in ParserConfig; the same holds for the other registry-based methods in this
        // region.
        return ParserConfig.getParser(BundleParse.class).parseString(bundle);
    }

    /**
     * 解析为Intent格式
     * @Title: parserIntent
     * @return String
     */
    public static String parserIntent(Intent intent) {
        return ParserConfig.getParser(IntentParse.class).parseString(intent);
    }

    /**
     * 解析为Message格式
     * @Title: parserMessage
     * @return String
     */
    public static String parserMessage(Message message) {
        return ParserConfig.getParser(MessageParse.class).parseString(message);
    }

    /**
     * 解析为collection集合类型
     * @Title: parserCollection
     * @return String
     */
    public static String parserCollection(Collection collection) {
        return ParserConfig.getParser(CollectionParse.class).parseString(collection);
    }

    /**
     * 解析为键值对集合
     * @Title: parserMap
     * @return String
     */
    public static String parserMap(Map map) {
        return ParserConfig.getParser(MapParse.class).parseString(map);
    }

    /**
     * 各类型的数组格式解析
     * @Title: parserArray
     * @return String
     */
    public static String parserArray(Object arrayObj) {
        // The parameter is typed as Object so that any array, including primitive arrays such as
        // int[], can be passed in.
        return ArrayUtils.parseArray(arrayObj);
    }

    /**
     * 异常数据解析
     * @Title: parserThrowable
     * @return String
     */
    public static String parserThrowable(Throwable throwable) {
        return ParserConfig.getParser(ThrowableParse.class).parseString(throwable);
    }

    /**
     * 引用类型解析
     * @Title: parserReference
     * @return String
     */
    public static String parserReference(Reference reference) {
        return ParserConfig.getParser(ReferenceParse.class).parseString(reference);
    }

    // endregion

    /**
     * 对象解析，最多展开5层
     * @Title: parserObject
     * @return String
     */
    public static String parserObject(Object object) {
        return com.selritia.common.parser.util.ObjectUtil.objectToString(object, 5);
    }

    /**
     * 对象解析
     * @Title: parserObject
     * @return String
     */
    public static String parserObject(Object object, Class<? extends Parser> parserClass) {
        // The registry is checked first, so reflection is needed only on the first use of a parser
        // class that was never registered.
        Parser parser = ParserConfig.getParser(parserClass);
        String result = "";
        if (null != parser) {
            result = parser.parseString(object);
        }
        else {
            try {
                // Needs an accessible no-argument constructor; the new instance is then added to
                // ParserConfig, so the next call with the same class finds it in the lookup above.
                parser = parserClass.newInstance();
                if (null != parser) {
                    ParserConfig.addParser(parser);
                    result = parser.parseString(object);
                }
            } catch (Exception e) {
                // Every exception raised inside the try, including one thrown by parseString, ends
                // up here and becomes the returned text instead of propagating.
                result = "实例化" + parserClass.getName() + "出错！缺少默认构造函数！" + "Exception：" + e.getMessage();
            }
        }
        return result;
    }

    // region 常规数据解析
    /**
     * 格式化XML文件
     * @Title: parserXml
     * @return String
     */
    public static String parserXml(String xml) {
        String formattedXml = "";
        // Empty input returns a fixed marker instead of being handed to the transformer.
        if (StringUtil.isEmpty(xml)) {
            formattedXml = "XML{xml is empty}";
        }
        else {
            try {
                Source xmlInput = new StreamSource(new StringReader(xml));
                StreamResult xmlOutput = new StreamResult(new StringWriter());
                TransformerFactory transformerFactory = TransformerFactory.newInstance();
                // 禁止加载外部DTD和样式表，不支持时忽略
                try {
                    // Factories that do not recognise these attributes throw
                    // IllegalArgumentException, which is swallowed so that formatting still goes
                    // ahead.
                    transformerFactory.setAttribute("http://javax.xml.XMLConstants/property/accessExternalDTD", "");
                    transformerFactory.setAttribute("http://javax.xml.XMLConstants/property/accessExternalStylesheet", "");
                } catch (IllegalArgumentException ignored) {
                }
                // With no stylesheet this is an identity transformer, so the XML is copied through
                // with only indentation added.
                Transformer transformer = transformerFactory.newTransformer();
                transformer.setOutputProperty(OutputKeys.INDENT, "yes");
                transformer.setOutputProperty("{http://xml.apache.org/xslt}indent-amount", "2"); // set indent size to 2
                // Afterwards a newline is inserted after the first ">" only, so whatever is
                // written first (usually the XML declaration) ends up on a line of its own.
                transformer.transform(xmlInput, xmlOutput);
                // Pretty print xml:
                formattedXml = xmlOutput.getWriter().toString().replaceFirst(">", ">\n");
            } catch (TransformerException e) {
                // On failure the error text is returned followed by the raw input, e.g.
                // "<error>\n\nxml = <a>" for the input "<a>".
                formattedXml = e.toString() + "\n\nxml = " + xml;
            }
        }
        return formattedXml;
    }

    /**
     * 格式化Json文件
     * @Title: parserJson
     * @return String
     */
    public static String parserJson(String json) {
        String formattedJson = "";
        if (StringUtil.isEmpty(json)) {
            formattedJson = "JSON{json is empty}";
        }
        else {
            try {
                // The text is parsed into an object and formatted again by JsonUtil, so the
                // indentation is JsonUtil's and does not depend on the input's layout.
                final Object object = JsonUtil.parseObject(json);
                formattedJson = JsonUtil.format(object);
            } catch (final Exception e) {
                // Any exception, whether from parsing or from formatting, is turned into text
                // followed by the raw input.
                formattedJson = e.toString() + "\n\njson = " + json;
            }
        }
        return formattedJson;
    }

    // endregion
}
