/*
 * Builds a list view with a centred message view as its empty view, so one text serves for
 * loading, errors and an empty gallery. reloadComponent sets the loading text, fetches the gallery
 * applications on the IO dispatcher within the fragment's lifecycle scope, and then either shows
 * the exception's message or fills the list with application names. onCreateView must assign both
 * lateinit views before it calls reloadComponent.
 */
package com.calvodex.appcreator

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ArrayAdapter
import android.widget.FrameLayout
import android.widget.ListView
import android.widget.TextView
import androidx.lifecycle.lifecycleScope
import com.zoho.creator.framework.exception.ZCException
import com.zoho.creator.framework.utils.ZOHOCreator
import com.zoho.creator.ui.base.ZCCustomTextView
import com.zoho.creator.ui.base.ZCFragment
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * The gallery (DashboardOptionsActivity LOAD_SCREEN 103, the dashboard's add item): the server's
 * gallery applications by name. A tap hands that application back to the dashboard as
 * TO_INSTALL_APP with RESULT_OK, and the dashboard installs it; Back hands back nothing.
 */
class GalleryFragment : ZCFragment() {

    private lateinit var listView: ListView
    private lateinit var messageView: TextView

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        requireActivity().findViewById<ZCCustomTextView>(R.id.actionBarTitle)?.text = getString(R.string.galleryscreen_label_title)
        listView = ListView(requireContext())
        messageView = TextView(requireContext())
        messageView.gravity = Gravity.CENTER
        // The list shows this view in its place whenever it has no adapter or an empty one, so the
        // message is visible while loading, after a failure and when the server returns no
        // applications.
        listView.emptyView = messageView
        val view = FrameLayout(requireContext())
        view.addView(listView)
        view.addView(messageView)
        // Runs after both lateinit fields are set; calling it earlier would throw
        // UninitializedPropertyAccessException.
        reloadComponent()
        return view
    }

    /**
     * Fragment.view, which is null until onCreateView has returned.
     */
    override fun getFragmentView(): View? = view

    override fun reloadComponent() {
        messageView.setText(R.string.galleryscreen_message_loading)
        lifecycleScope.launch {
            val applications = try {
                withContext(Dispatchers.IO) { ZOHOCreator.getGalleryApplicationList() }
            } catch (exception: ZCException) {
                // The exception's message replaces the loading text, and the list keeps whatever
                // adapter it had.
                messageView.text = exception.message
                return@launch
            }
            // Set before the adapter, so an empty result shows the no-apps text rather than the
            // loading one.
            messageView.setText(R.string.creatordashboard_message_noappsfound)
            // Names keep the server's order, so a row's position indexes the same application;
            // tapping row 2 hands back applications[2].
            listView.adapter = ArrayAdapter(requireContext(), android.R.layout.simple_list_item_1, applications.map { it.appName })
            listView.setOnItemClickListener { _, _, position, _ ->
                requireActivity().setResult(Activity.RESULT_OK, Intent().putExtra("TO_INSTALL_APP", applications[position]))
                requireActivity().finish()
            }
        }
    }
}
