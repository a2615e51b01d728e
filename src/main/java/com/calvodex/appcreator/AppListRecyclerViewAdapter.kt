/*
 * Shows the view model's applications as a single-choice list, with the radio button checked on
 * the row equal to editAccessApplication. The adapter observes viewModel.appList with the activity
 * as lifecycle owner. It adds or removes that observer as the RecyclerView attaches and detaches,
 * so updates redraw the list only while it is shown. Tapping a row stores that app in
 * editAccessApplication and pops the fragment back stack.
 */
package com.calvodex.appcreator

import android.util.TypedValue
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.RadioButton

import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.Observer
import androidx.recyclerview.widget.RecyclerView

import com.zoho.creator.framework.model.ZCApplication

class AppListRecyclerViewAdapter (val activity: FragmentActivity, private val viewModel: FeedbackViewModel): RecyclerView.Adapter<AppListRecyclerViewHolder>(){

    private var appList : List<ZCApplication> = ArrayList()
    private val layoutInflater = LayoutInflater.from(activity)
    /**
     * Holds the button of the last checked row so that a tap can clear it without rebinding the
     * whole list.
     */
    private var previousCheckedButton: RadioButton? = null

    private val appListObserver = object : Observer<List<ZCApplication?>?> {
        override fun onChanged(list: List<ZCApplication?>?) {
            if (list != null) {
                appList = list as List<ZCApplication>
            }
            notifyDataSetChanged()
        }
    }

    private val windowAttachListener = object : View.OnAttachStateChangeListener {
        override fun onViewAttachedToWindow(v: View) {
            // LiveData accepts observe again with the same observer and owner, so repeated
            // attaches do not register it twice.
            viewModel.appList.observe(activity, appListObserver)
        }

        override fun onViewDetachedFromWindow(v: View) {
            // Updates that arrive while detached are missed, but LiveData hands the latest value
            // to the observer again when it is re-added.
            viewModel.appList.removeObserver(appListObserver)
        }
    }

    init {
        // Observes with the activity's lifecycle while the list is shown. A null list keeps the
        // current list but still redraws. loadAppList runs after observing, so its result reaches this observer.
        viewModel.appList.observe(activity, appListObserver)
        viewModel.loadAppList()
    }

    override fun onAttachedToRecyclerView(recyclerView: RecyclerView) {
        super.onAttachedToRecyclerView(recyclerView)
        viewModel.appList.observe(activity, appListObserver)
        recyclerView.addOnAttachStateChangeListener(windowAttachListener)
    }

    override fun onDetachedFromRecyclerView(recyclerView: RecyclerView) {
        super.onDetachedFromRecyclerView(recyclerView)
        recyclerView.removeOnAttachStateChangeListener(windowAttachListener)
        viewModel.appList.removeObserver(appListObserver)
    }

    /**
     * Every inflated row shows its radio button and uses black 14sp text.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): AppListRecyclerViewHolder {

         val view = layoutInflater.inflate(R.layout.feedbackapp_single_select_layout, parent, false)
        val appListRecyclerViewHolder = AppListRecyclerViewHolder(view)
        appListRecyclerViewHolder.choiceButton.visibility = View.VISIBLE
        appListRecyclerViewHolder.appNameTextView.setTextColor(activity.resources.getColor(android.R.color.black))
        appListRecyclerViewHolder.appNameTextView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14f)
        return appListRecyclerViewHolder
    }

    override fun getItemCount(): Int {
        return appList.size
    }

    override fun onBindViewHolder(holder: AppListRecyclerViewHolder, position: Int) {
        val creatorApp: ZCApplication = appList[position]
        // The comparison uses ZCApplication's equals.
        if (viewModel.editAccessApplication.getValue() == creatorApp) {
            holder.choiceButton.isChecked = true
        } else {
            holder.choiceButton.isChecked = false
        }
        // Binding the checked row records its button, so the next tap can uncheck it.
        if (holder.choiceButton.isChecked) previousCheckedButton = holder.choiceButton
        holder.appNameTextView.text = creatorApp.appName

        holder.itemView.setOnClickListener {
            holder.choiceButton.isChecked = true
            if(previousCheckedButton != null){
                previousCheckedButton!!.isChecked = false
            }
            previousCheckedButton = holder.choiceButton
            // The click runs on the main thread, so the LiveData value is set directly;
            // popBackStack then leaves the list.
            viewModel.editAccessApplication.value = appList[position]
            activity.supportFragmentManager.popBackStack()
        }
    }


}
