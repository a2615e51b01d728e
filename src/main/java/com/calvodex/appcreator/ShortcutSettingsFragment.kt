/*
 * Builds the screen in code with no layout file: onCreateView filters the pinned shortcuts, turns
 * each into a padded text row in a vertical LinearLayout, and wraps that in a ScrollView. The
 * ScrollView is stored so that getFragmentView can return it.
 */
package com.calvodex.appcreator

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.ScrollView
import android.widget.TextView
import com.zoho.creator.ui.base.ZCBaseUtil
import com.zoho.creator.ui.base.ZCFragment

/**
 * The launcher shortcuts screen (settings_shortcuts_default and settings_shortcuts_actionmapping,
 * the latter for the shortcut named by SHORTCUT_ACTION_KEY): the app's shortcuts that
 * AppShortcutsUtil pinned to the launcher and that are still usable, by label; with none, it says so.
 */
class ShortcutSettingsFragment : ZCFragment() {

    /**
     * Set only in onCreateView, so getFragmentView throws if it is called before the view exists.
     */
    private lateinit var contentView: View

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val context = requireContext()
        val listLayout = LinearLayout(context)
        listLayout.orientation = LinearLayout.VERTICAL
        val padding = ZCBaseUtil.dp2px(16, context)
        listLayout.setPadding(padding, padding, padding, padding)

        val actionKey = arguments?.getString("SHORTCUT_ACTION_KEY")
        // With no key, every enabled shortcut stays; with a key, only those whose ID equals it
        // stay, so an unknown key leads to the empty message.
        val shortcuts = AppShortcutsUtil.pinnedShortcuts(context)
            .filter { it.isEnabled && (actionKey == null || it.id == actionKey) }
        if (shortcuts.isEmpty()) {
            listLayout.addView(row(getString(R.string.shortcutsettings_message_noshortcuts)))
        }
        for (shortcut in shortcuts) {
            listLayout.addView(row(shortcut.shortLabel.toString()))
        }
        val scrollView = ScrollView(context)
        scrollView.addView(listLayout)
        contentView = scrollView
        return contentView
    }

    /**
     * Text is 16sp, and the vertical padding of 12dp is converted to pixels for the current
     * display.
     */
    private fun row(text: String): TextView {
        val row = TextView(requireContext())
        row.text = text
        row.textSize = 16f
        val padding = ZCBaseUtil.dp2px(12, requireContext())
        row.setPadding(0, padding, 0, padding)
        return row
    }

    override fun getFragmentView(): View = contentView

    /**
     * Left empty, because the rows are built only when the view is created.
     */
    override fun reloadComponent() {
    }
}
