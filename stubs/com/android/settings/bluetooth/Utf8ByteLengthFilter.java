// Stand-in for AOSP Settings' Utf8ByteLengthFilter: an input filter that keeps text within a number of UTF-8 bytes.
package com.android.settings.bluetooth;

import android.text.InputFilter;
import android.text.Spanned;

public class Utf8ByteLengthFilter implements InputFilter {
    private final int mMaxBytes;

    public Utf8ByteLengthFilter(int maxBytes) {
        mMaxBytes = maxBytes;
    }

    @Override
    public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
        int srcByteCount = 0;
        for (int i = start; i < end; i++) {
            srcByteCount += byteCount(source.charAt(i));
        }
        int destLen = dest.length();
        int destByteCount = 0;
        for (int i = 0; i < destLen; i++) {
            if (i < dstart || i >= dend) {
                destByteCount += byteCount(dest.charAt(i));
            }
        }
        int keepBytes = mMaxBytes - destByteCount;
        if (keepBytes <= 0) {
            return "";
        } else if (keepBytes >= srcByteCount) {
            return null;
        }
        for (int i = start; i < end; i++) {
            keepBytes -= byteCount(source.charAt(i));
            if (keepBytes < 0) {
                return source.subSequence(start, i);
            }
        }
        return null;
    }

    /** Surrogate halves count 2 each, so a pair takes the 4 bytes of its code point. */
    private static int byteCount(char c) {
        return c < 0x0080 ? 1 : (c < 0x0800 ? 2 : (Character.isSurrogate(c) ? 2 : 3));
    }
}
