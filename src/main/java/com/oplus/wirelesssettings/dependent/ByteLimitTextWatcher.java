package com.oplus.wirelesssettings.dependent;

import android.text.Editable;
import android.text.Selection;
import android.text.TextWatcher;
import android.widget.EditText;

import com.garberex.appcompat.preference.COUIInputPreference;
import com.oplus.wirelesssettings.utils.CommonUtils;
import com.oplus.wirelesssettings.utils.WirelessLogUtils;

import java.nio.charset.StandardCharsets;

/**
 * A TextWatcher that limits the number of bytes in a text input.
 * This class implements TextWatcher and allows for custom actions after the text has changed.
 */
public class ByteLimitTextWatcher implements TextWatcher {

    private COUIInputPreference preference;
    private final int maxBytes;
    private AfterTextChangedListener listener;

    /**
     * Interface for handling post-text-change events.
     */
    public interface AfterTextChangedListener {
        void afterTextChanged(Editable editable);
    }

    /**
     * Constructor for ByteLimitTextWatcher.
     *
     * @param maxBytes The maximum number of bytes allowed.
     */
    public ByteLimitTextWatcher(int maxBytes, COUIInputPreference preference, AfterTextChangedListener listener) {
        this.maxBytes = maxBytes;
        this.preference = preference;
        this.listener = listener;
    }

    /**
     * Adds a stricter check near the limit. It is false whenever currentBytes is at most maxBytes
     * - 4; with maxBytes 32 it applies only from 29 bytes up.
     */
    private boolean isExceedingLimit(int currentBytes, String content) {
        // Within 4 bytes of the limit, content that fails the check is treated as too long.
        return currentBytes > (maxBytes - 4) && !CommonUtils.isUtf8Encodable(content);
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        EditText editText = preference.getEditText();
        if (editText == null) {
            return;
        }
        Editable editable = editText.getEditableText();

        if (editable == null) {
            return;
        }

        String content = editable.toString();
        // The limit counts UTF-8 bytes, not chars, so one three-byte character uses 3 of maxBytes.
        int currentBytes = content.getBytes(StandardCharsets.UTF_8).length;

        if (currentBytes > maxBytes || isExceedingLimit(currentBytes, content)) {
            // The cursor end is read before setContent replaces the text, so it can be restored
            // afterwards.
            int newPos = Selection.getSelectionEnd(editable);
            String str = editable.toString();

            int diff;
            // When the change starts at the end, the cut length is the whole text. Otherwise the
            // text is cut to one char shorter than s.
            if (start == editable.length()) {
                diff = editable.length();
            } else {
                WirelessLogUtils.logDebugIfEnabled("WS_TextWatcher",
                        "onTextChanged: str.length= " + str.length() + ",s.length= " + s.length()
                                + ",diff= 1");
                diff = s.length() - 1;
            }
            String newStr = str.substring(0, diff);
            preference.setContent(newStr);
            // Puts the cursor back at the position saved before the text was replaced.
            Selection.setSelection(editable, newPos);
        }
    }

    /**
     * Calls the listener's afterTextChanged method if set.
     *
     * @param s The Editable text.
     */
    @Override
    public void afterTextChanged(Editable s) {
        if (listener != null) {
            listener.afterTextChanged(s);
        }
    }
}
