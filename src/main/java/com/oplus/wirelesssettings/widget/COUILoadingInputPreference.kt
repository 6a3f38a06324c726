/*
 * Wraps an input preference around one custom input view that can show a loading spinner and an
 * error message. The view is built from the preference's context and attributes, and on bind it is
 * moved into the row's input container when that container holds some other view. showLoading and
 * hideLoading switch the spinner and the edit text's focusability together, so input is blocked
 * while loading. Content is read from and written to the edit text when one is cached; otherwise
 * it is kept in a field that is persisted and drives dependency updates.
 */
package com.oplus.wirelesssettings.widget

import android.content.Context
import android.text.TextUtils
import android.util.AttributeSet
import android.view.ContextThemeWrapper
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.preference.PreferenceViewHolder

import com.garberex.appcompat.cardlist.COUICardListHelper
import com.garberex.appcompat.edittext.COUIEditText
import com.garberex.appcompat.edittext.COUIInputView
import com.garberex.appcompat.preference.COUIInputPreference
import com.garberex.appcompat.progressbar.COUILottieLoadingView
import com.oplus.wirelesssettings.AttrIds
import com.oplus.wirelesssettings.ResourceIds2
import com.oplus.wirelesssettings.StringRes
import com.oplus.wirelesssettings.StyleRes
import com.oplus.wirelesssettings.StyleableIds

class COUILoadingInputPreference @JvmOverloads constructor(
    context: Context?,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = AttrIds.inputPreferenceStyle,
    defStyleRes: Int = StyleRes.loadingInputPreference
) : COUIInputPreference(
    context,
    attrs,
    defStyleAttr,
    defStyleRes
) {

    private var hint: CharSequence? = null
    private var content: CharSequence? = null
    private var editText: COUIEditText? = null
    private var preferenceView: View? = null
    /**
     * The lazy delegate builds the single input view on first use, which happens in the init block
     * below.
     */
    private val inputViewLazy = lazy {
        LoadingInputView(context, attrs)
    }
    private val loadingInput: LoadingInputView by inputViewLazy

    /**
     * Content comes from the custom styleable and the hint from the platform hint attribute, and
     * each TypedArray is recycled right after its one read. A null context skips both reads.
     */
    init {
        context?.obtainStyledAttributes(attrs, StyleableIds.loadingInputPreference, defStyleAttr, defStyleRes)
            ?.apply {
                content = getText(StyleableIds.loadingInputPreferenceContent)
                this.recycle()
            }
        context?.obtainStyledAttributes(attrs, intArrayOf(android.R.attr.hint), defStyleAttr, defStyleRes)
            ?.apply {
                hint = getText(0)
                this.recycle()
            }
        // The platform input id lets onBindViewHolder check whether the row already holds this
        // same view.
        loadingInput.id = android.R.id.input
        loadingInput.title = hint
        editText = loadingInput.editText
    }

    override fun drawDivider(): Boolean {
        return false
    }

    fun hideLoading() {
        loadingInput.getLoadingView()?.visibility = View.GONE
        loadingInput.setLocalFocusable(true)
    }

    fun showError2() {
        loadingInput.showInvalidError()
    }

    /**
     * Before the input view's first layout there is no spinner yet, so only the focus change takes
     * effect.
     */
    fun showLoading() {
        loadingInput.getLoadingView()?.visibility = View.VISIBLE
        loadingInput.setLocalFocusable(false)
    }

    /**
     * Returns the edit text's full text when an edit text is cached, otherwise the stored content
     * field.
     */
    override fun getContent(): CharSequence? {
        return if (editText != null) editText?.getCouiEditTexttNoEllipsisText() else content
    }

    override fun getEditText(): COUIEditText? {
        return editText
    }

    override fun getHint(): CharSequence? {
        return loadingInput.hint;
    }

    override fun getInputView(): COUIInputView? {
        return loadingInput
    }

    override fun getPreferenceView(): View? {
        return preferenceView
    }

    override fun onBindViewHolder(holder: PreferenceViewHolder) {
        super.onBindViewHolder(holder)
        preferenceView = holder.itemView
        val inputViewLayout = preferenceView?.findViewById(ResourceIds2.inputViewLayout) as ViewGroup?
        inputViewLayout?.let {
            val findInputView =
                it.findViewById<COUIInputView>(android.R.id.input)
            // This compares references. If the container already holds this view, nothing moves.
            // Otherwise the view first leaves any old parent, because a view that has a parent
            // cannot be added again, and then replaces the container's children.
            if (loadingInput != findInputView) {
                loadingInput.parent?.let { parent ->
                    (parent as ViewGroup).removeView(loadingInput)
                }
                inputViewLayout.removeAllViews()
                inputViewLayout.addView(
                    loadingInput,
                    ConstraintLayout.LayoutParams.MATCH_PARENT,
                    ConstraintLayout.LayoutParams.WRAP_CONTENT
                )
                val positionInGroup = COUICardListHelper.getPositionInGroup(this)
                // Position values 3 and 4 from the card list helper set the edit text to box
                // background mode 3; other positions keep its current mode.
                if (positionInGroup == 3 || positionInGroup == 4) {
                    loadingInput.editText.setBoxBackgroundMode(3)
                }
            }
        }
        // This runs on every bind, so the input view follows the preference's enabled state even
        // when it was not moved.
        loadingInput.isEnabled = isEnabled
    }

    override fun setContent(text: CharSequence?) {
        val editTexts = editText
        // With a cached edit text the text is only shown and stored, with no change notification,
        // persistence or dependency update. A text that is not a String reaches the edit text as
        // null.
        editTexts?.let {
            if (it != null) {
                it.setCouiEditTexttNoEllipsisText(text as? String)
            }
            content = text
            return
        }
        if (!TextUtils.equals(content, text)) {
            notifyChanged()
        }
        // Blocking state is read before and after the new content is stored, and dependents are
        // told only when the two readings differ.
        val wasBlocking = shouldDisableDependents()
        // Save the content
        content = text
        // A null text is stored but not persisted.
        text?.toString()?.let{
            persistString(it)
        }
        val isBlocking = shouldDisableDependents()
        if (isBlocking != wasBlocking) {
            notifyDependencyChange(isBlocking)
        }
    }

    override fun setHint(hint: CharSequence?) {
        val oldHint = getHint()
        // Only a real change is applied: two nulls or equal values leave the view untouched and
        // send no notification.
        if (!((hint == null && oldHint == null) || (hint != null && hint == oldHint))) {
            loadingInput.hint = hint
            notifyChanged()
        }
    }

    class LoadingInputView(
        context: Context?, attrs: AttributeSet? = null, defStyle: Int = 0
    ) : COUIInputPreference.COUICardListItemInputView(context, attrs, defStyle) {

        private var loadingView: COUILottieLoadingView? = null;

        private fun createThemedContext(context: Context, styleResId: Int): ContextThemeWrapper {
            return ContextThemeWrapper(context, styleResId)
        }

        fun showInvalidError() {
            setEnableError(true)
            showError(context.resources.getString(StringRes.inputTip))
        }

        override fun onLayout(
            changed: Boolean,
            left: Int,
            top: Int,
            right: Int,
            bottom: Int
        ) {
            super.onLayout(changed, left, top, right, bottom)
            // The spinner is built once, on the first layout, when the inner views exist. It goes
            // into the input text view's parent, pinned to the top, bottom and end of the loading
            // anchor, and starts hidden.
            if (loadingView == null) {
                // The input text view must exist in this layout; the non-null assertion throws if
                // it does not.
                val cl =
                    findViewById<TextView>(ResourceIds2.inputTextView)!!.parent as ConstraintLayout
                val layoutParams = ConstraintLayout.LayoutParams(
                    ConstraintLayout.LayoutParams.WRAP_CONTENT,
                    ConstraintLayout.LayoutParams.WRAP_CONTENT
                ).also {
                    it.bottomToBottom = ResourceIds2.loadingAnchor
                    it.endToEnd = ResourceIds2.loadingAnchor
                    it.topToTop = ResourceIds2.loadingAnchor
                }
                loadingView = COUILottieLoadingView(
                    createThemedContext(
                        context,
                        StyleRes.loadingViewTheme
                    )
                ).also {
                    cl.addView(it, layoutParams)
                    it.visibility = View.GONE
                }
            }
        }

        fun getLoadingView() = loadingView

        /**
         * FOCUSABLE_AUTO plus touch focus restores normal editing. NOT_FOCUSABLE without touch
         * focus stops taps from starting input.
         */
        fun setLocalFocusable(focusable: Boolean) {
            if (focusable) {
                mEditText.setFocusable(View.FOCUSABLE_AUTO)
                mEditText.isFocusableInTouchMode = true
            } else {
                mEditText.setFocusable(View.NOT_FOCUSABLE)
                mEditText.isFocusableInTouchMode = false
            }
        }
    }
}
