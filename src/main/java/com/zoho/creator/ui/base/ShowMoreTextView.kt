package com.zoho.creator.ui.base

import android.content.Context
import android.graphics.Color
import android.text.SpannableStringBuilder
import android.text.Spanned
import android.text.method.LinkMovementMethod
import android.util.AttributeSet
import android.view.View
import android.view.ViewTreeObserver
import android.widget.TextView

import androidx.core.content.ContextCompat

/**
 * ShowMoreTextView for showing a modified [TextView] with Show more/Show less feature. <br></br>
 *
 * App-specific control which adds extra functionality to [ZCCustomTextView]. <br></br>
 * Allows to add Show More/Less option. <br></br>
 *
 */
class ShowMoreTextView(context: Context, attrs: AttributeSet?) : ZCCustomTextView(context, attrs), CustomClickableSpan.SpanClickListener {

    companion object {
        /**
         * Text trim mode for line based trim. In this mode the text auto trimming is done at the end of specified number of lines which is set by using [ShowMoreTextView.setTrimLineCount]
         */
        private const val TRIM_MODE_LINES = 1

        /**
         * Text trim mode for Character based trim. In this mode the trimming is calculated based on the length of the character, once the character count exceeds the [ShowMoreTextView.getTrimTextLength] , rest of the contents will be hidden and will be visible only on expand.
         */
        private const val TRIM_MODE_LENGTH = 2
    }

    /**
     * Returns the TRIM Mode used by this View
     * @return Int
     */
    var trimMode: Int = 0

    /**
     * Returns the "Show More" text
     * @return CharSequence
     */
    var showMoreActionLabel: CharSequence

    /**
     * Returns the "Show Less" text
     * @return CharSequence
     */
    var showLessActionLabel: CharSequence

    /**
     * Returns the trim length
     * @return Int
     */
    var trimTextLength: Int = 0

    /**
     * Returns the number of lines after which the text is trimmed
     * @return Int
     */
    var trimLineCount: Int = 0

    /**
     * Returns the show more label color
     * @return android.graphics.Color
     */
    var showMoreLabelColor = Color.BLACK
        set(color) {
            field = color
            showMoreSpan?.spanColor = color
        }

    /**
     * Returns the boolean value for show or hide the "Show Less" action
     * @return boolean
     */
    var allowShowLessAction = false

    /**
     * text to be suffixed with show more label
     * @return string
     */
    var ellipsizeText: String = ".. "

    /**
     * Full, untrimmed text as last set. Every displayed form is rebuilt from it.
     */
    private var currentText: CharSequence? = text
    private var bufferType: TextView.BufferType? = null
    var showMoreSpanClickListner: ShowMoreSpanClickListner? = null
    private var showMoreSpan: CustomClickableSpan? = null
    var customSpanForActionLabel: Any? = null
    /**
     * Character offset where line trimLineCount ends. It is 0 until the first layout and -1 when
     * the text is too short. Line-mode trimming only happens while it is above 0.
     */
    private var lineEndIndex = 0
    private var isTextCollapsed = true

    init {
        val attributeArray = context.obtainStyledAttributes(attrs, R.styleable.ShowMoreTextView)
        trimMode = attributeArray.getInt(R.styleable.ShowMoreTextView_trimMode, TRIM_MODE_LINES)
        val showMoreActionLabelResource = attributeArray.getResourceId(R.styleable.ShowMoreTextView_showMoreActionLabel, R.string.ui_label_more)
        val showLessActionLabelResource = attributeArray.getResourceId(R.styleable.ShowMoreTextView_showLessActionLabel, R.string.ui_label_less)
        showMoreActionLabel = resources.getString(showMoreActionLabelResource)
        showLessActionLabel = resources.getString(showLessActionLabelResource)
        showMoreLabelColor = attributeArray.getColor(R.styleable.ShowMoreTextView_showMoreLabelColor, ContextCompat.getColor(context, R.color.default_creator_theme_color))
        trimTextLength = attributeArray.getInt(R.styleable.ShowMoreTextView_trimTextLength, 255)
        trimLineCount = attributeArray.getInt(R.styleable.ShowMoreTextView_trimLineCount, 3)
        allowShowLessAction = attributeArray.getBoolean(R.styleable.ShowMoreTextView_allowShowLessAction, true)
        attributeArray.recycle()
        // Registered before the first setText so line mode trims again once a layout exists.
        refreshLineEndIndexOnGlobalLayout()
        setTextInternal()
    }

    override fun onSpanClicked(view: View) {
        // A listener returning true consumes the click and the expanded/collapsed state stays.
        // With no listener, the click always toggles.
        if (showMoreSpanClickListner?.onSpanClicked(view) != true) {
            isTextCollapsed = !isTextCollapsed
            setTextInternal()
        }
    }

    private fun setTextInternal() {
        // Uses super.setText so the trimmed text does not overwrite currentText through the
        // override below.
        super.setText(getDisplayableText(), bufferType)
        // LinkMovementMethod is needed for the label span to receive clicks. The transparent
        // highlight hides the tap highlight.
        movementMethod = LinkMovementMethod.getInstance()
        highlightColor = Color.TRANSPARENT
    }

    /**
     * Method to determine whether the current text view is expanded or not. <br></br>
     * If expanded returns the text with show less text at the end. <br></br>
     * Else returns the with show more text at the end.
     *
     * @return text view text
     */
    private fun getDisplayableText(): CharSequence? {
        return getTrimmedText(currentText)
    }

    /**
     * Sets the text for this View
     *
     * @param text
     */
    override fun setText(text: CharSequence?, type: TextView.BufferType) {
        currentText = text
        this.bufferType = type
        setTextInternal()
    }

    /**
     * Returns the text to be displayed on view by triming out of current text
     *
     * @param currentText
     * @return CharSequence
     */
    private fun getTrimmedText(currentText: CharSequence?): CharSequence? {
        var trimmedText = currentText
        if (trimMode == TRIM_MODE_LENGTH) {
            // Only text longer than trimTextLength (default 255) is trimmed. Shorter text is shown
            // as is, with no label.
            if (currentText != null && currentText.length > trimTextLength) {
                if (isTextCollapsed) {
                    trimmedText = updateCollapsedText(currentText!!)
                } else {
                    trimmedText = updateExpandedText(currentText!!)
                }
            }
        } else if (trimMode == TRIM_MODE_LINES) {
            if (currentText != null && lineEndIndex > 0) {
                if (isTextCollapsed) { //collapsed
                    // lineCount comes from the layout of the text currently shown, which may
                    // already be trimmed.
                    if (layout.lineCount > trimLineCount) {
                        trimmedText = updateCollapsedText(currentText!!)
                    }
                } else { //expanded
                    trimmedText = updateExpandedText(currentText!!)
                }
            }
        }
        return trimmedText
    }

    /**
     * Trims the text and adds the clickable span for the show more label in the collapsed text
     *
     * @param builder
     * @return CharSequence
     */
    private fun updateCollapsedText(builder: CharSequence): CharSequence {
        var trimEndIndex = builder.length
        when (trimMode) {
            TRIM_MODE_LINES -> {
                // Leaves room for the suffix on the last kept line. With lineEndIndex 120, ".. "
                // (3) and "more" (4): 120 - (3 + 4 + 1) = 112 characters kept.
                trimEndIndex = lineEndIndex - (ellipsizeText.length + showMoreActionLabel.length + 1)
                if (trimEndIndex < 0) {
                    // Avoids a negative end index when the labels don't fit in the line.
                    trimEndIndex = minOf(trimTextLength + 1, builder.length)
                }
            }
            TRIM_MODE_LENGTH -> {
                // Keeps trimTextLength + 1 characters, e.g. 256 for the default 255. The caller
                // only gets here when the text is longer than trimTextLength.
                trimEndIndex = trimTextLength + 1
            }
        }
        val s = SpannableStringBuilder(builder, 0, trimEndIndex).append(ellipsizeText).append(showMoreActionLabel)
        addClickableSpan(s, showMoreActionLabel)
        return s
    }

    /**
     * Adds the clickable span for the show less label in the expanded text
     *
     * @param builder
     * @return CharSequence
     */
    private fun updateExpandedText(builder: CharSequence): CharSequence {
        var builder = builder
        if (allowShowLessAction) {
            // Builds a new builder, so currentText itself is never modified.
            builder = SpannableStringBuilder(builder, 0, builder.length).append(showLessActionLabel)
            builder = addClickableSpan(builder, showLessActionLabel) as SpannableStringBuilder
        }
        return builder
    }

    /**
     * Adds a custom clickable span to the provided label
     *
     * @param builder
     * @param actionLabel
     * @return CharSequence
     */
    private fun addClickableSpan(builder: SpannableStringBuilder, actionLabel: CharSequence?): CharSequence {
        // One span instance serves both labels, so the showMoreLabelColor setter can recolour it
        // later.
        if (showMoreSpan == null) {
            showMoreSpan = CustomClickableSpan(showMoreLabelColor, false, this)
        }
        // The span covers only the label just appended at the end, not the ellipsis or the text.
        builder.setSpan(showMoreSpan, builder.length - actionLabel!!.length, builder.length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
        if (customSpanForActionLabel != null) {
            builder.setSpan(customSpanForActionLabel, builder.length - actionLabel.length, builder.length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
        }
        return builder
    }

    /**
     * Adds a GlobalLayoutListener to get the
     * lineEndIndex rendered in the View
     */
    private fun refreshLineEndIndexOnGlobalLayout() {
        if (trimMode == TRIM_MODE_LINES) {
            viewTreeObserver.addOnGlobalLayoutListener(object : ViewTreeObserver.OnGlobalLayoutListener {
                override fun onGlobalLayout() {
                    // Removed on the first call, so the line end is computed once. Later size
                    // changes do not recompute it.
                    viewTreeObserver?.removeOnGlobalLayoutListener(this)
                    refreshLineEndIndex()
                    setTextInternal()
                }
            })
        }
    }

    /**
     * sets up a line end index depending on the
     * [trimLineCount]
     */
    private fun refreshLineEndIndex() {
        try {
            // A trimLineCount of 0 behaves like 1 line. Fewer lines than trimLineCount, or a
            // negative count, give -1 and turn trimming off.
            lineEndIndex = if (trimLineCount == 0) {
                layout.getLineEnd(0)
            } else if (1 <= trimLineCount && lineCount >= trimLineCount) {
                layout.getLineEnd(trimLineCount - 1)
            } else {
                -1
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Return true to handle the label click yourself and keep the current expanded/collapsed
     * state.
     */
    interface ShowMoreSpanClickListner {
        /**
         * Callback for events of span click util
         *
         * @param widget
         * @return true if click event is intercepted
         */
        fun onSpanClicked(widget: View): Boolean
    }
}
