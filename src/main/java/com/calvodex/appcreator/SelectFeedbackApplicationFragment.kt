/*
 * Shows a list of applications from a FeedbackViewModel, with a message in place of the list when
 * there are no apps or loading failed. onCreateView inflates the layout and finds the views.
 * onActivityCreated runs after it: it takes the view model from the host activity, so other users
 * of that activity's FeedbackViewModel see the same instance, attaches the adapter and observes
 * the app list to toggle the message. The options menu hides the done action while this fragment
 * is shown.
 */
package com.calvodex.appcreator

import android.os.Bundle
import android.view.LayoutInflater
import android.view.Menu
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.fragment.app.Fragment
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.zoho.creator.framework.model.ZCApplication

class SelectFeedbackApplicationFragment : Fragment() {

    /**
     * Assigned in onCreateView and read in onActivityCreated; reading them before onCreateView has
     * run throws, as they are lateinit.
     */
    private lateinit var noAppsTextView: TextView
    private lateinit var recyclerView: RecyclerView
    private lateinit var viewModel: FeedbackViewModel

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val view = inflater.inflate(R.layout.recycler_layout, container, false)
        // Without this, onPrepareOptionsMenu below is never called for this fragment.
        setHasOptionsMenu(true)
        this.recyclerView = view.findViewById<RecyclerView>(R.id.fragment_recycler_view)
        this.recyclerView.setLayoutManager(LinearLayoutManager(view.context))
        noAppsTextView =
            view.findViewById<TextView>(R.id.no_apps_textview)
        return view
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        val activity = requireActivity()
        // Scoped to the activity rather than the fragment, so the adapter and observer share the
        // activity's instance.
        viewModel = ViewModelProvider(activity).get(FeedbackViewModel::class.java)
        recyclerView.setAdapter(AppListRecyclerViewAdapter(activity, viewModel))
        // Bound to viewLifecycleOwner, so updates stop after onDestroyView and never touch views
        // from a destroyed layout.
        viewModel.getAppList().observe(viewLifecycleOwner, Observer<List<ZCApplication>?> { apps ->
            if (apps == null || apps.isEmpty()) {
                noAppsTextView.visibility = View.VISIBLE
                // A null list means loading failed; an empty one means there are no apps
                if (apps == null) {
                    noAppsTextView.text =
                        getString(R.string.commonerror_erroroccured)
                } else {
                    noAppsTextView.text =
                        getString(R.string.creatordashboard_message_noappsfound)
                }
            } else {
                noAppsTextView.visibility = View.GONE
            }
        })
        super.onActivityCreated(savedInstanceState)
    }

    override fun onPrepareOptionsMenu(menu: Menu) {
        // The host menu must contain action_done; findItem yields null otherwise and setting
        // visibility would throw.
        val doneItem = menu.findItem(R.id.action_done)
        doneItem.isVisible = false
        super.onPrepareOptionsMenu(menu)
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    companion object {
        fun newInstance(): SelectFeedbackApplicationFragment {
            return SelectFeedbackApplicationFragment()
        }
    }

}
