/*
 * Supplies dropdown rows for one application's environments, each row a single text view showing a
 * localized environment name. getView reuses the recycled view when it is already a
 * ZCCustomTextView, otherwise inflates a new one, and dims rows whose environment the application
 * reports as unavailable.
 */
package com.calvodex.appcreator

import android.content.Context
import android.graphics.Color
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ArrayAdapter

import com.zoho.creator.framework.model.ZCApplication
import com.zoho.creator.framework.model.ZCEnvironment
import com.zoho.creator.ui.base.ZCCustomTextView

class EnvironmentListDropdownAdapter(
    context: Context,
    private val zcApp: ZCApplication,
    private val items: List<ZCEnvironment>
) :
    ArrayAdapter<ZCEnvironment>(context, 0, items) {

    /**
     * Reads straight from the constructor list and returns a non-null item; a position outside the
     * list throws.
     */
    override fun getItem(position: Int): ZCEnvironment = items.get(position)

    private val inflater = LayoutInflater.from(context)

    override fun getView(position: Int, convertView: View?, parent: ViewGroup): View {
        val item: ZCEnvironment = getItem(position)
        val textView: ZCCustomTextView =
            (convertView as? ZCCustomTextView) ?: (inflater.inflate(
                R.layout.layout_for_single_text_view,
                parent,
                false
            ) as ZCCustomTextView).apply {
                // Black text is set only on newly inflated views; recycled views keep the colour
                // they already have.
                setTextColor(Color.BLACK)
            }
        // Unavailable environments are drawn at 0.5 alpha and available ones at 0.8, so the two
        // stay visibly different.
        if (!zcApp.isEnvironmentAvailable(item)) {
            textView.alpha = 0.5f
        } else {
            textView.alpha = 0.8f
        }
        textView.text = getStringForEnvironment(item)
        return textView
    }

    private fun getStringForEnvironment(environment: ZCEnvironment): String {
        // The when has no else branch, so it must cover every ZCEnvironment value; a new value
        // needs its own branch here.
        return when (environment) {
            ZCEnvironment.DEVELOPMENT -> context.getString(R.string.ui_label_environment_development)
            ZCEnvironment.STAGE -> context.getString(R.string.ui_label_environment_stage)
            ZCEnvironment.PRODUCTION -> context.getString(R.string.ui_label_environment_production)
        }
    }
}
