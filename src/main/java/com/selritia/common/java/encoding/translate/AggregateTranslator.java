package com.selritia.common.java.encoding.translate;

import java.io.IOException;
import java.io.Writer;

/**
 * 翻译器聚合器
 *
 */
public class AggregateTranslator extends CharSequenceTranslator {
    private final CharSequenceTranslator[] translators;

    /**
     * @param translators CharSequenceTranslators to aggregate
     */
    public AggregateTranslator(final CharSequenceTranslator... translators) {
        // Cloning the array keeps later changes to the caller's array from altering which
        // translators run or their order.
        this.translators = translators.clone();
    }

    /**
     * 从引索开始转换字符
     * 
     * @param input CharSequence that is being translated
     * @param index 开始转换的位置
     * @param out Writer to translate the text to
     * @return number of characters consumed by the first translator that consumed any, otherwise 0
     * @throws IOException
     */
    @Override
    public int translate(final CharSequence input, final int index, final Writer out) throws IOException {
        int consumed;
        // Order matters: the first translator that consumes any characters wins, and later ones
        // are not tried at this index.
        for (final CharSequenceTranslator translator : translators) {
            consumed = translator.translate(input, index, out);
            if (consumed != 0) {
                return consumed;
            }
        }
        return 0;
    }

}
