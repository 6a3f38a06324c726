/*
 * Backs the hotspot password field. displayPreference binds the input preference and attaches an
 * error-animation listener, single-line display, a 63-byte ByteLimitTextWatcher and the Done IME
 * action. Each edit copies the field content into mPassword, rechecks US-ASCII encodability to
 * toggle the error tip, and notifies the tether-config listener. The security controller drives
 * onSelectSecurityType and onUpdateConfig, which show or hide the field and load a saved
 * passphrase. isPasswordEffective reads the cached mEncodable flag, so every path that changes
 * mPassword also refreshes that flag.
 */
package com.android.settings.wifi.tether;

import android.content.Context;
import android.net.wifi.SoftApConfiguration;
import android.text.Editable;
import android.text.TextUtils;
import android.text.method.SingleLineTransformationMethod;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;

import androidx.preference.PreferenceScreen;

import com.garberex.appcompat.edittext.COUIEditText;
import com.garberex.appcompat.preference.COUIInputPreference;
import com.oplus.wirelesssettings.StringRes;
import com.oplus.wirelesssettings.dependent.ByteLimitTextWatcher;
import com.oplus.wirelesssettings.utils.CommonUtils;

import java.nio.charset.CharsetEncoder;
import java.nio.charset.StandardCharsets;

public class WifiTetherPasswordPreferenceController extends WifiTetherBasePreferenceController
        implements WifiTetherSecurityPreferenceController.Callback,
        ByteLimitTextWatcher.AfterTextChangedListener {
    private static final String TAG = "WS_WLAN_WifiTetherPasswordPreferenceController";
    private static final String KEY = "password";
    /**
     * Byte limit handed to ByteLimitTextWatcher for the password field.
     */
    private static final int BYTE_PWD = 63;
    /**
     * Minimum character count for isPasswordEffective; for example "12345678" has 8 characters and
     * passes the length test, while "1234567" fails it.
     */
    private static final int PASSWORD_MIN_LENGTH = 8;

    public COUIInputPreference mPasswordPreference;
    private String mPassword = "";
    /**
     * Cached result of the ASCII check on mPassword; it stays false until the first edit or config
     * load, so isPasswordEffective is false before then.
     */
    private boolean mEncodable;
    /**
     * Loaded in displayPreference and shown by updatePasswordDisplay when the password holds
     * non-ASCII characters.
     */
    private String mErrorTips;

    public WifiTetherPasswordPreferenceController(Context context,
            OnTetherConfigUpdateListener listener) {
        super(context, KEY, listener);
    }

    /**
     * Does nothing until displayPreference has bound a COUIInputPreference that has an edit text.
     */
    private void addEditTextListener() {
        if (null == mPasswordPreference) {
            return;
        }
        final COUIEditText editText = mPasswordPreference.getEditText();
        if (editText == null) {
            return;
        }
        editText.addOnErrorStateChangedListener(
                new COUIEditText.OnErrorStateChangedListener() {
                    @Override
                    public void onErrorStateChanged(boolean isErrorState) {
                    }
                    @Override
                    public void onErrorStateChangeAnimationEnd(boolean error) {
                        if (mPasswordPreference == null) {
                            return;
                        }
                        // move cursor to end
                        final EditText editText = mPasswordPreference.getEditText();
                        final Editable text = editText.getEditableText();
                        if (text != null) {
                            editText.setSelection(text.length());
                        }
                    }
                });
        // Shows any newline in the password as a space, so the field stays on one line.
        editText.setTransformationMethod(SingleLineTransformationMethod.getInstance());
        editText.addTextChangedListener(new ByteLimitTextWatcher(BYTE_PWD, mPasswordPreference,
                        this));
        editText.setImeOptions(EditorInfo.IME_ACTION_DONE);
    }

    /**
     * True only if every character maps to US-ASCII; for example "pässword" fails because of "ä",
     * and the empty string passes.
     */
    private static boolean checkPasswordEncodable(String password) {
        final CharsetEncoder asciiEncoder = StandardCharsets.US_ASCII.newEncoder();
        return asciiEncoder.canEncode(password);
    }

    private void updatePasswordDisplay() {
        if (mPasswordPreference == null || mPasswordPreference.getInputView() == null) {
            return;
        }
        mEncodable = checkPasswordEncodable(mPassword);
        // The error appears only for non-empty text that fails the ASCII check; clearing the field
        // removes the error.
        final boolean showInputError = !TextUtils.isEmpty(mPassword) && !mEncodable;
        if (showInputError) {
            mPasswordPreference.getInputView().setEnableError(showInputError);
            mPasswordPreference.getInputView().showError(mErrorTips);
        } else {
            mPasswordPreference.getInputView().setEnableError(showInputError);
            mPasswordPreference.getInputView().showError(null);
        }
    }

    @Override
    public void afterTextChanged(Editable s) {
        // Reads the current content from the preference instead of the Editable argument, so
        // mPassword matches what the preference reports.
        mPassword = CommonUtils.getContentText(mPasswordPreference);
        updatePasswordDisplay();
        if (mListener != null) {
            mListener.onTetherConfigUpdated();
        }
    }

    @Override
    public void displayPreference(PreferenceScreen screen) {
        super.displayPreference(screen);
        // The error text is loaded before the listeners are attached, so the first error shown
        // already has its message.
        mErrorTips = mContext.getString(StringRes.wifi_tether_password_error);
        if (null != mPreference && mPreference instanceof COUIInputPreference) {
            mPasswordPreference = (COUIInputPreference) mPreference;
        }
        addEditTextListener();
    }

    public String getPassword() {
        return mPassword;
    }

    /**
     * Needs at least 8 characters and the ASCII check to pass; for example "pässwort1" has 9
     * characters but fails the check, so it returns false.
     */
    public boolean isPasswordEffective() {
        if (mPassword == null) {
            return false;
        }
        return mPassword.length() >= PASSWORD_MIN_LENGTH && mEncodable;
    }

    @Override
    public void onSelectSecurityType(boolean isOpenSecurity) {
        if (null == mPasswordPreference) {
            return;
        }
        // With open security the password field is hidden; otherwise it is shown and takes focus.
        mPasswordPreference.setVisible(!isOpenSecurity);
        if (!isOpenSecurity) {
            CommonUtils.requestPreferenceFocus(mPasswordPreference);
            mPasswordPreference.getEditText().setBoxBackgroundMode(3);
        }
    }

    @Override
    public void onUpdateConfig(boolean isOpenSecurity, SoftApConfiguration config) {
        if (null == mPasswordPreference || null == config) {
            return;
        }
        mPasswordPreference.setVisible(!isOpenSecurity);
        if (!isOpenSecurity) {
            mPassword = config.getPassphrase();
            // mEncodable is refreshed together with mPassword, so isPasswordEffective is correct
            // for the loaded passphrase before any edit.
            mEncodable = checkPasswordEncodable(mPassword);
            mPasswordPreference.setContent(mPassword);
            // Focus is requested after a 300 ms delay; with open security the SSID controller
            // requests focus instead.
            CommonUtils.requestPreferenceFocusDelayed(mPasswordPreference, 300L);
            mPasswordPreference.getEditText().setBoxBackgroundMode(3);
        }
    }
}
