/*
 * Robolectric tests that build a ShowMoreTextView with trimMode 2 and a trimTextLength of 10. They
 * read back its shown text and call the lone CustomClickableSpan's onClick directly rather than
 * sending touches.
 */
package com.zoho.creator.ui.base

import android.text.Spanned
import android.view.View

import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config

/**
 * ShowMoreTextView in length mode: long text is trimmed with a clickable "more" label, the label
 * expands it (with "less" to collapse), and a listener that takes the click keeps it trimmed.
 */
@RunWith(RobolectricTestRunner::class)
@Config(application = android.app.Application::class)
class ShowMoreTextViewTest {

    /**
     * Twenty-six characters, well over the limit of 10, so every test starts trimmed.
     */
    private val text = "abcdefghijklmnopqrstuvwxyz"

    private fun lengthModeView(): ShowMoreTextView {
        val view = ShowMoreTextView(RuntimeEnvironment.getApplication(), null)
        view.trimMode = 2
        view.trimTextLength = 10
        view.text = text
        return view
    }

    /**
     * Asserts that exactly one clickable span is shown before clicking, so each click also checks
     * that only one label is present.
     */
    private fun clickLabel(view: ShowMoreTextView) {
        val shown = view.text as Spanned
        val spans = shown.getSpans(0, shown.length, CustomClickableSpan::class.java)
        assertEquals(1, spans.size)
        spans[0].onClick(view)
    }

    @Test
    fun longTextIsTrimmedWithMoreLabel() {
        val view = lengthModeView()
        // Eleven letters, a to k, stand before the ellipsis for a limit of 10.
        assertEquals("abcdefghijk.. more", view.text.toString())
    }

    @Test
    fun moreLabelExpandsAndLessLabelCollapses() {
        val view = lengthModeView()
        clickLabel(view)
        // The full text with the label joined straight on, with no space between them.
        assertEquals(text + "less", view.text.toString())
        clickLabel(view)
        assertEquals("abcdefghijk.. more", view.text.toString())
    }

    @Test
    fun listenerThatTakesTheClickKeepsTheTextTrimmed() {
        val view = lengthModeView()
        var clicks = 0
        view.showMoreSpanClickListner = object : ShowMoreTextView.ShowMoreSpanClickListner {
            override fun onSpanClicked(widget: View): Boolean {
                // Returning true takes the click, so the view must stay trimmed and not expand.
                clicks++
                return true
            }
        }
        clickLabel(view)
        assertEquals(1, clicks)
        assertTrue(view.text.toString().endsWith(".. more"))
    }
}
