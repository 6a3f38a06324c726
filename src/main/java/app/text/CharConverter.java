package app.text;

import android.icu.text.Transliterator;

/**
 * Maps traditional Chinese characters to their simplified forms through ICU's Hant-Hans rules.
 */
public final class CharConverter {
    private static Transliterator sHantToHans;

    private CharConverter() {
    }

    public static synchronized String toSimplified(String text) {
        if (sHantToHans == null) {
            sHantToHans = Transliterator.getInstance("Hant-Hans");
        }
        return sHantToHans.transliterate(text);
    }

    /**
     * A character whose simplified form is not a single char is returned unchanged.
     */
    public static char toSimplified(char ch) {
        String simplified = toSimplified(String.valueOf(ch));
        return simplified.length() == 1 ? simplified.charAt(0) : ch;
    }
}
