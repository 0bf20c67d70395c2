package com.selritia.common.utils;

import android.graphics.Color;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.BackgroundColorSpan;
import android.text.style.CharacterStyle;
import android.text.style.ForegroundColorSpan;
import android.widget.TextView;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 设置实体高亮工具类
 * 
 */
public class HighLightUtil {

    /**
     * 前景色渲染
     * 整个内容都进行渲染，未指定颜色时默认黄色
     * @param text
     */
    public static void highLightForegroundColor(TextView text) {
        highLightForegroundColor(text, Color.YELLOW);
    }

    /**
     * 前景色渲染
     * 整个内容都进行渲染
     * @param text
     * @param color
     */
    public static void highLightForegroundColor(TextView text, int color) {
        // Returns early on empty text, so a TextView with no content keeps its current text object
        // unchanged.
        String content = text.getText().toString();
        if (StringUtil.isEmpty(content))
            return;
        // The builder copies the plain string, so any spans already on the TextView are dropped
        // and replaced by this one colour.
        SpannableStringBuilder builder = new SpannableStringBuilder(content);
        CharacterStyle cs = new ForegroundColorSpan(color);
        // SPAN_EXCLUSIVE_EXCLUSIVE means text later inserted at either edge of the span is not
        // coloured.
        builder.setSpan(cs, 0, content.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        text.setText(builder);
    }

    /**
     * 前景色渲染
     * 只针对指定内容进行渲染，未指定颜色时默认黄色
     * @param text
     * @param str
     */
    public static void highLightForegroundColor(TextView text, String str) {
        highLightForegroundColor(text, str, Color.YELLOW);
    }

    /**
     * 前景色渲染
     * 只针对指定内容进行渲染
     * @param text
     * @param str
     * @param color
     */
    public static void highLightForegroundColor(TextView text, String str, int color) {
        String content = text.getText().toString();
        if (StringUtil.isEmpty(content))
            return;
        SpannableStringBuilder builder = new SpannableStringBuilder(content);
        // str is matched literally, so characters such as "." or "(" have no regex meaning.
        // For example "a.c" does not highlight "abc".
        Pattern pattern = Pattern.compile(Pattern.quote(str));
        Matcher matcher = pattern.matcher(content);
        // Every non-overlapping match is coloured, not only the first.
        while (matcher.find()) {
            if (matcher.start() == matcher.end())
                continue;
            // A new span per match is required, because setting the same span object again moves
            // it instead of adding a second range.
            CharacterStyle cs = new ForegroundColorSpan(color);
            builder.setSpan(cs, matcher.start(), matcher.end(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        }
        text.setText(builder);
    }

    /**
     * 背景色渲染
     * 整个内容都进行渲染，未指定颜色时默认黄色
     * @param text
     */
    public static void highLightBackgroundColor(TextView text) {
        highLightBackgroundColor(text, Color.YELLOW);
    }

    /**
     * 背景色渲染
     * 整个内容都进行渲染
     * @param text
     * @param color
     */
    public static void highLightBackgroundColor(TextView text, int color) {
        String content = text.getText().toString();
        if (StringUtil.isEmpty(content))
            return;
        SpannableStringBuilder builder = new SpannableStringBuilder(content);
        CharacterStyle cs = new BackgroundColorSpan(color);
        builder.setSpan(cs, 0, content.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        text.setText(builder);
    }

    /**
     * 背景色渲染
     * 只针对指定内容进行渲染，未指定颜色时默认黄色
     * @param text
     * @param str
     */
    public static void highLightBackgroundColor(TextView text, String str) {
        highLightBackgroundColor(text, str, Color.YELLOW);
    }

    /**
     * 背景色渲染
     * 只针对指定内容进行渲染
     * @param text
     * @param str
     * @param color
     */
    public static void highLightBackgroundColor(TextView text, String str, int color) {
        String content = text.getText().toString();
        if (StringUtil.isEmpty(content))
            return;
        SpannableStringBuilder builder = new SpannableStringBuilder(content);
        // As in the foreground version, str is matched literally, and each match gets its own
        // span object.
        Pattern pattern = Pattern.compile(Pattern.quote(str));
        Matcher matcher = pattern.matcher(content);
        while (matcher.find()) {
            if (matcher.start() == matcher.end())
                continue;
            CharacterStyle cs = new BackgroundColorSpan(color);
            builder.setSpan(cs, matcher.start(), matcher.end(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        }
        text.setText(builder);
    }

}
