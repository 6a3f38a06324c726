package app.sort;

import app.text.CharConverter;

/**
 * Converts a whole string from traditional to simplified Chinese; other characters stay as they are.
 */
final class ChineseConverter {
    private ChineseConverter() {
    }

    static String convert(String text) {
        return text == null ? null : CharConverter.toSimplified(text);
    }
}
