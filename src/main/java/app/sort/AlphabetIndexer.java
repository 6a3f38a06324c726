/*
 * Assigns strings to alphabetic index buckets using ICU's AlphabeticIndex for the default locale,
 * extended with labels from several other scripts. getInstance keeps one shared indexer and
 * rebuilds it when the default locale changes. getBucketIndex normalizes Chinese characters,
 * routes empty, number-like and non-letter strings to a reserved "#" slot, and renumbers ICU's
 * buckets around that slot. getLabel2 reverses the same numbering so PinyinComparator can look up
 * labels.
 */
package app.sort;

import android.icu.text.AlphabeticIndex;
import android.text.TextUtils;

import java.util.Locale;

import app.text.CharConverter;

public class AlphabetIndexer {
    private final AlphabeticIndex.ImmutableIndex index;
    /**
     * Index of the "#" slot; the exposed numbering has bucketCount + 1 slots, with ICU's own last
     * bucket moved one place up.
     */
    private final int lastBucket;
    private final int bucketCount;
    private static AlphabetIndexer instance;
    private static LocalePair indexLocale;
    private static LocalePair currentLocale;
    private static final Locale arabicLocale = new Locale("ar");
    private static final Locale greekLocale = new Locale("el");
    private static final Locale hebrewLocale = new Locale("he");
    private static final Locale serbianLocale = new Locale("sr");
    private static final Locale ukrainianLocale = new Locale("uk");
    private static final Locale thaiLocale = new Locale("th");

    private AlphabetIndexer(LocalePair pair) {
        if (pair == null) {
            pair = LocalePair.ofDefault();
            indexLocale = pair;
        } else if (pair.toString().equals("ur_PK")) {
            indexLocale = new LocalePair(new Locale("ar", "EG"));
        } else {
            indexLocale = pair;
        }
        Locale secondaryLocale = indexLocale.getSecondaryLocale();
        indexLocale.isSecondarySimplified();
        // Labels are capped at 300, and each addLabels call adds the letters of that locale's
        // script as buckets of their own.
        AlphabeticIndex index = new AlphabeticIndex<>(indexLocale.getPrimaryLocale())
                .setMaxLabelCount(300);
        if (secondaryLocale != null) {
            index.addLabels(secondaryLocale);
        }
        index.addLabels(Locale.ENGLISH).addLabels(Locale.JAPANESE)
                .addLabels(Locale.KOREAN).addLabels(thaiLocale)
                .addLabels(arabicLocale).addLabels(hebrewLocale)
                .addLabels(greekLocale).addLabels(ukrainianLocale)
                .addLabels(serbianLocale);
        this.index = index.buildImmutableIndex();
        bucketCount = this.index.getBucketCount();
        lastBucket = bucketCount - 1;
    }

    private int getLabelCount() {
        return bucketCount + 1;
    }

    /**
     * Maps the exposed numbering back to ICU buckets. Example with bucketCount 30 (lastBucket 29):
     * slot 29 gives "#", slot 30 reads ICU bucket 29, slot 5 reads ICU bucket 5, and slot 31 or -1
     * gives an empty string.
     */
    private String getLabel2(int i) {
        if (i < 0 || i >= getLabelCount()) {
            return "";
        }
        if (i == lastBucket) {
            return "#";
        }
        if (i > lastBucket) {
            i--;
        }
        if (index.getBucket(i) == null) {
            return "";
        }
        return index.getBucket(i).getLabel();
    }

    private char toSimplifiedChar(char c) {
        return CharConverter.toSimplified(c);
    }

    /**
     * Synchronized so concurrent callers share one instance. currentLocale always ends up as the
     * default locale's pair, so a new indexer is built whenever the default locale's tag differs
     * from the one recorded in indexLocale.
     */
    public synchronized static AlphabetIndexer getInstance() {
        LocalePair previous = currentLocale;
        LocalePair next;
        if (previous == null) {
            next = LocalePair.ofDefault();
        } else {
            if (previous.toString().equals("ur_PK")) {
                currentLocale = new LocalePair(new Locale("ar_EG"));
            }
            next = LocalePair.ofDefault();
        }
        currentLocale = next;

        if (instance == null || !indexLocale.toString().equals(currentLocale.toString())) {
            instance = new AlphabetIndexer(LocalePair.ofDefault());
        }

        return instance;
    }

    private boolean isChinese(char ch) {
        return ch >= '\u4e00' && ch <= '\u9fa5';
    }

    public int getBucketIndex(String sequence) {
        if (TextUtils.isEmpty(sequence)) {
            return lastBucket;
        }
        // Outside Taiwan, each character in the 0x4E00 to 0x9FA5 range is replaced one at a time
        // with its simplified form before lookup.
        StringBuilder simplified = new StringBuilder();
        if (Locale.getDefault().equals(Locale.TAIWAN)) {
            simplified.append(ChineseConverter.convert(sequence));
        } else {
            for (int i = 0; i < sequence.length(); i++) {
                char ch = sequence.charAt(i);
                if (isChinese(ch)) {
                    ch = toSimplifiedChar(ch);
                }
                simplified.append(ch);
            }
        }

        int destinationLength = simplified.length();
        boolean foundSpecial = false;
        int index = 0;
        // Skip phone-number punctuation; a leading digit or '#' goes to the last bucket.
        while (true) {
            if (index < destinationLength) {
                int codePoint = Character.codePointAt(simplified, index);
                if (Character.isDigit(codePoint) || codePoint == '#') {
                    foundSpecial = true;
                    break;
                }
                // Example: "+1 555" skips "+", then hits "1" and goes to lastBucket, while "(Ann"
                // stops at "A" and continues below.
                if (Character.isSpaceChar(codePoint) || codePoint == '+' || codePoint == '(' ||
                        codePoint == ')' || codePoint == '.' || codePoint == '-' || codePoint == '#') {
                    index += Character.charCount(codePoint);
                } else {
                    break;
                }
            } else {
                break;
            }
        }

        if (foundSpecial) return lastBucket;
        // This tests the first character of the whole string, not the one reached after skipping
        // punctuation: a letter of any script goes to its ICU bucket, anything else to "#". The
        // string is non-empty here, so charAt(0) is in range.
        if (!Character.isLetter(simplified.charAt(0))) return lastBucket;

        // ICU's first bucket is routed to "#", and buckets from lastBucket upward shift by one to
        // make room for the "#" slot, matching getLabel2.
        int position = this.index.getBucketIndex(simplified.toString());
        if (position < 0) return -1;
        if (position == 0) return lastBucket;
        return (position >= lastBucket) ? position + 1 : position;
    }

    String getBucketLabel(int index, String sequence) {
        String label = getLabel2(index);
        // In Taiwan, an ellipsis label, which ICU uses for its underflow, inflow and overflow
        // buckets, is replaced by the converted input string.
        if (TextUtils.equals(label, "\u2026") && sequence != null &&
                Locale.getDefault().equals(Locale.TAIWAN)) {
            label = ChineseConverter.convert(sequence);
        }
        return label;
    }
}
