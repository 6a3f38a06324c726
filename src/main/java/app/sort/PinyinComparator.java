/*
 * Orders strings first by AlphabetIndexer bucket and then, inside a bucket, by character class and
 * per-character rules. getCharType ranks Latin letters before CJK ideographs, then digits, then
 * everything else. compareChars walks both strings comparing letters case-insensitively, digit
 * runs numerically, and differing ideographs with a Chinese collator.
 */
package app.sort;

import java.text.Collator;
import java.util.Locale;

import app.text.CharConverter;

public class PinyinComparator {
    private final Collator collator = Collator.getInstance(Locale.CHINA);
    /**
     * Always true, so ties inside a bucket are settled by compareWithCollator.
     */
    private final boolean preferPinyin = true;

    /**
     * An empty first string returns -1 even when both are empty. For the same Latin letter in
     * different case, the lowercase one comes first: "a" against "A" gives 65 - 97 = -32.
     */
    private int compareFirstChar(String str1, String str2) {
        if (str1.length() == 0) {
            return -1;
        }
        char ch1 = str1.charAt(0);
        if (str2.length() == 0) {
            return 1;
        }
        char ch2 = str2.charAt(0);
        int type1 = getCharType(ch1);
        int type2 = getCharType(ch2);
        if (type1 != type2) {
            return type1 - type2;
        }
        if (type1 != 1) {
            return compareChars(str1, str2);
        }
        char lower1 = Character.toLowerCase(ch1);
        char lower2 = Character.toLowerCase(ch2);
        if (lower1 == lower2 && ch1 != ch2) {
            return ch2 - ch1;
        }
        return lower1 == lower2 ? compareChars(str1, str2) : lower1 - lower2;
    }

    private int compareChars(String str1, String str2) {
        char[] chars1 = str1.toCharArray();
        char[] chars2 = str2.toCharArray();
        int len1 = chars1.length;
        int len2 = chars2.length;
        int i = 0;
        int minLength = Math.min(len1, len2);
        while (true) {
            // All compared characters tie, so the shorter string sorts first, and equal lengths
            // give 0.
            if (i >= minLength) {
                return len1 - len2;
            }
            char ch1 = chars1[i];
            char ch2 = chars2[i];
            int type1 = getCharType(ch1);
            int type2 = getCharType(ch2);
            if (type1 != type2) {
                return type1 - type2;
            }
            // Differing ideographs pass the whole strings, not their remainders, to the Chinese
            // collator.
            if (type1 == 2) {
                if (ch1 != ch2) {
                    return collator.compare(str1, str2);
                }
            } else if (type1 == 3) {
                // Digit runs compare as numbers from position i. Example: "a2" and "a10" match at
                // 'a', then 2 - 10 = -8 puts "a2" first.
                int num1 = parseLeadingNumber(str1.substring(i));
                int num2 = parseLeadingNumber(str2.substring(i));
                if (num1 != num2) {
                    if (num1 == -1) {
                        return 1;
                    }
                    if (num2 == -1) {
                        return -1;
                    }
                    return num1 - num2;
                }
            } else if (type1 == 1) {
                char lower1 = Character.toLowerCase(ch1);
                char lower2 = Character.toLowerCase(ch2);
                if (lower1 != lower2) {
                    return lower1 - lower2;
                }
            } else if (ch1 != ch2) {
                return ch1 - ch2;
            }
            i++;
        }
    }

    /**
     * Null or empty strings sort first, and two of them compare equal. The simplified first
     * characters matter only when one string starts with a Latin letter and the other with an
     * ideograph; other cases use character types and compareChars on the original strings.
     */
    private int compareWithCollator(String str1, String str2) {
        if (str1 == null || str1.length() == 0) {
            return str2 == null || str2.length() == 0 ? 0 : -1;
        }
        char char1 = str1.charAt(0);
        if (str2 == null || str2.length() == 0) {
            return 1;
        }
        char char2 = str2.charAt(0);
        int type1 = getCharType(char1);
        int type2 = getCharType(char2);
        if (type1 == 2) {
            char1 = toSimplifiedChar(char1);
        }
        if (type2 == 2) {
            char2 = toSimplifiedChar(char2);
        }
        if (type1 == 2 && type2 == 2) {
            // The collator result is not used; the per-character comparison decides.
            collator.compare(str1, str2);
            return compareChars(str1, str2);
        }
        // Here a Latin letter sorts first: a lowercase letter such as 'b' (98) minus an ideograph
        // at or above 0x4E00 is negative, and an equal pair returns -1.
        if (type1 == 1 && type2 == 2) {
            char1 = Character.toLowerCase(char1);
            char2 = Character.toLowerCase(char2);
            if (char2 == char1) {
                return -1;
            }
            return char1 - char2;
        }
        if (type1 == 2 && type2 == 1) {
            char1 = Character.toLowerCase(char1);
            char2 = Character.toLowerCase(char2);
            if (char2 == char1) {
                return 1;
            }
            return char1 - char2;
        }
        if (type1 != type2) {
            return type1 - type2;
        }
        if (type1 != 1) {
            return compareChars(str1, str2);
        }
        char1 = Character.toLowerCase(char1);
        char2 = Character.toLowerCase(char2);
        return char1 == char2 ? compareChars(str1, str2) : char1 - char2;
    }

    private static char toSimplifiedChar(char ch) {
        return CharConverter.toSimplified(ch);
    }

    static char getBucketLabel(String sequence, int index) {
        return AlphabetIndexer.getInstance().getBucketLabel(index, sequence).charAt(0);
    }

    // 2: CJK ideograph, 3: digit, 1: Latin letter, 4: anything else.
    private static int getCharType(char ch) {
        if (ch >= 0x4E00 && ch <= 0x9FA5) {
            return 2;
        }
        if (isDigit(ch)) {
            return 3;
        }
        if (isLatinLetter(ch)) {
            return 1;
        }
        return 4;
    }

    private int parseLeadingNumber(String str) {
        int index = 0;
        while (true) {
            if (index >= str.length() || str.charAt(index) < '0' ||
                    str.charAt(index) > '9') {
                break;
            } else {
                index++;
            }
        }
        // Runs longer than eight digits return -2, so Integer.parseInt never sees them and they
        // sort before any shorter number. A string with no leading digit gives Integer.MAX_VALUE.
        if (index > 8) {
            return -2;
        }
        if (index > 0) {
            return Integer.parseInt(str.substring(0, index));
        }
        return Integer.MAX_VALUE;
    }

    private static boolean isLatinLetter(char ch) {
        return ch >= 'a' && ch <= 'z' || ch >= 'A' && ch <= 'Z';
    }

    static int getBucketIndex(String sequence) {
        return AlphabetIndexer.getInstance().getBucketIndex(sequence);
    }

    private static boolean isDigit(char ch) {
        return ch >= '0' && ch <= '9';
    }

    /**
     * Null inputs are allowed: getBucketIndex treats them as empty and puts them in the "#" slot.
     */
    public int compare(String str1, String str2) {
        int bucketIndex1 = getBucketIndex(str1);
        int bucketIndex2 = getBucketIndex(str2);
        // Different buckets are decided by slot number alone, returning exactly 1 or -1.
        if (bucketIndex1 != bucketIndex2) {
            return bucketIndex1 > bucketIndex2 ? 1 : -1;
        }

        // Equal slot numbers give equal labels from getLabel2. Labels can differ only when the
        // default locale is Taiwan and an ellipsis label was replaced by each string's converted
        // text; their first characters then decide.
        char bucketLabel1 = getBucketLabel(str1, bucketIndex1);
        char bucketLabel2 = getBucketLabel(str2, bucketIndex2);
        if (bucketLabel1 == '0' || bucketLabel2 == '0' ||
                bucketLabel1 == '#' || bucketLabel2 == '#' ||
                bucketLabel1 == bucketLabel2) {
            if (preferPinyin) {
                return compareWithCollator(str1, str2);
            } else {
                return compareFirstChar(str1, str2);
            }
        }
        return bucketLabel1 <= bucketLabel2 ? -1 : 1;

    }


}
