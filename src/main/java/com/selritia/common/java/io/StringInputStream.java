/*
 * Turns a string into a byte stream, one call to read per byte, in one of three modes. ALL yields
 * the high byte and then the low byte of each char, STRIP yields only the low byte, and ASCII
 * yields CharUtil.toAscii of each char. The fields charOffset and index carry the position between
 * reads, and available counts the bytes still left.
 */
package com.selritia.common.java.io;

import com.selritia.common.java.CharUtil;

import java.io.IOException;
import java.io.InputStream;
import java.io.Serializable;

/**
 * 字符串流
 * 
 *
 */
public class StringInputStream extends InputStream implements Serializable {

    private static final long serialVersionUID = 1L;

    public enum Mode {

        ALL, STRIP, ASCII;

    }

    protected final String string;
    protected final Mode mode;
    protected int charOffset;
    protected int index;

    protected int available;

    public StringInputStream(String string, Mode mode) {
        this.string = string;
        this.mode = mode;
        available = string.length();

        if (mode == Mode.ALL) {
            // In ALL mode each char gives two bytes, so "ab" starts with available 4.
            available <<= 1;
        }
    }

    @Override
    public int read() throws IOException {
        int ret = -1;
        // Once available reaches zero, read returns -1 and leaves index where it is.
        if (available != 0) {
            available--;

            char currentChar = string.charAt(index);

            switch (mode) {
            case ALL:
                // For 'A' (0x0041) the first read returns 0x00 and the second returns 0x41. Only
                // that second read moves index on to the next char.
                if (charOffset == 0) {
                    charOffset = 1;
                    ret = (currentChar & 0xff00) >> 8;
                } else {
                    charOffset = 0;
                    index++;

                    ret = currentChar & 0x00ff;
                }
                break;

            case STRIP:
                index++;
                ret = currentChar & 0x00ff;
                break;

            case ASCII:
                index++;
                ret = CharUtil.toAscii(currentChar);
                break;

            }
        }

        return ret;
    }

    @Override
    public int available() throws IOException {
        return available;
    }
}
