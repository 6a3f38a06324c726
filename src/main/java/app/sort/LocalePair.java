/*
 * Pairs a primary locale with an optional secondary one, each wrapped in a LocaleInfo, and gives
 * the pair value semantics. equals and hashCode compare both locales exactly, and toString yields
 * a key such as "en-US" or "en-US;zh-CN". AlphabetIndexer uses that string to detect locale
 * changes.
 */
package app.sort;

import android.text.TextUtils;

import java.util.Locale;
import java.util.Objects;

public class LocalePair {
    private final LocaleInfo primary;
    private final LocaleInfo secondary;
    /**
     * The lowercased language code of Locale.CHINESE, compared against each locale's language.
     */
    private static final String chineseLanguage = Locale.CHINESE.getLanguage().toLowerCase();

    LocalePair(Locale primaryLocale) {
        this(primaryLocale, null);
    }

    /**
     * The primary locale must not be null, since equals is called on it. A secondary equal to the
     * primary is stored as absent, so toString then prints no second part.
     */
    private LocalePair(Locale primaryLocale, Locale secondaryLocale) {
        primary = new LocaleInfo(primaryLocale);
        secondary = new LocaleInfo(primaryLocale.equals(secondaryLocale) ? null : secondaryLocale);
    }

    public static LocalePair ofDefault() {
        return new LocalePair(Locale.getDefault());
    }

    private boolean hasSecondary() {
        return secondary.hasLocale();
    }

    /**
     * A script subtag decides when one is present; otherwise only the exact zh_CN locale counts.
     * Example: zh-Hans-TW gives true, while zh-TW and plain zh give false.
     */
    private static boolean isSimplifiedChinese(Locale locale) {
        if (locale != null && TextUtils.equals(locale.getLanguage(), chineseLanguage)) {
            if (!TextUtils.isEmpty(locale.getScript())) {
                return locale.getScript().equals("Hans");
            }
            return locale.equals(Locale.SIMPLIFIED_CHINESE);
        }
        return false;
    }

    private boolean matchesPrimary(Locale locale) {
        return primary.matchesLocale(locale);
    }

    private boolean matchesSecondary(Locale locale) {
        return secondary.matchesLocale(locale);
    }

    Locale getPrimaryLocale() {
        return primary.getLocale();
    }

    Locale getSecondaryLocale() {
        return secondary.getLocale();

    }

    boolean isSecondarySimplified() {
        return isSimplifiedChinese(getSecondaryLocale());
    }

    @Override
    public boolean equals(Object o) {
        if (o == this) {
            return true;
        }
        if (!(o instanceof LocalePair)) {
            return false;
        }
        LocalePair other = (LocalePair) o;
        // Equality is exact Locale equality in both slots, consistent with hashCode over the same
        // two locales.
        return other.matchesPrimary(primary.getLocale()) && other.matchesSecondary(secondary.getLocale());
    }

    @Override
    public int hashCode() {
        return Objects.hash(primary.getLocale(), secondary.getLocale());
    }

    @Override
    public final String toString() {
        StringBuilder sb = new StringBuilder();
        sb.append(primary.toString());
        if (hasSecondary()) {
            sb.append(";");
            sb.append(secondary.toString());
        }
        return sb.toString();
    }

    private static class LocaleInfo {
        private final Locale locale;
        private final String language;

        LocaleInfo(Locale locale) {
            this.locale = locale;
            this.language = locale != null ? locale.getLanguage().toLowerCase() : null;
        }

        public Locale getLocale() {
            return this.locale;
        }

        @Override
        public String toString() {
            // Uses BCP 47 tags, so toString separates language and country with a hyphen.
            return this.locale != null ? this.locale.toLanguageTag() : "(null)";
        }

        boolean hasLocale() {
            return this.locale != null;
        }

        boolean matchesLocale(Locale locale) {
            return Objects.equals(this.locale, locale);
        }
    }
}
