/*
 * Runs a form field's actions, or turns its address into coordinates, on a background thread while
 * a loader shows on that field. Callers go through executeFieldDeluge, which finds the field's row
 * view, builds a task and calls perExecute on the calling thread. perExecute registers the task in
 * the shared delugeExecutionThreadPool map and shows the loader, and the task is then handed to a
 * Needle background pool. doWork does the slow part and returns any failure as a ZCException.
 * thenDoUiRelatedWork then restores the views and removes the task from the map, and once the map
 * is empty it replays a pending button click or submit-after-scan.
 */
package com.zoho.creator.ui.form

import android.text.Html
import android.view.View
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.appcompat.widget.SwitchCompat
import com.zoho.creator.framework.exception.ZCException
import com.zoho.creator.framework.model.components.form.FileUploader
import com.zoho.creator.framework.model.components.form.ZCField
import com.zoho.creator.framework.model.components.form.ZCFieldType
import com.zoho.creator.framework.model.components.report.ZCRecordValue
import com.zoho.creator.ui.base.ZCBaseUtil
import com.zoho.creator.ui.base.ZCCustomTextView
import com.zoho.creator.ui.form.model.FormViewModel
import java.util.HashMap
import needle.Needle
import needle.UiRelatedTask

/**
 * Holds one run for one field; executionState picks the work, with 104 running the field's actions
 * and 118 geocoding its address. When zcFieldLayout is null, no loader or field view is touched.
 */
class FieldDelugeTask(
    private val formVM: FormViewModel,
    private var executionField: ZCField?,
    private var executionState: Int,
    private var tFragment: FormFragment,
    private var zcFieldLayout: LinearLayout?
) : UiRelatedTask<ZCException>() {

    /**
     * Loader view that perExecute shows and thenDoUiRelatedWork hides again; it stays null when
     * there is no layout or no matching state.
     */
    private var fieldExecutionLoader: View? = null
    /**
     * Key of this task in delugeExecutionThreadPool, filled in by perExecute; thenDoUiRelatedWork
     * relies on perExecute having run first so that removal uses the right key.
     */
    private var threadName: String = ""

    /**
     * Geocoder result kept from doWork so that thenDoUiRelatedWork can show it; empty means no
     * coordinates were found.
     */
    private var latlng = ""
    /**
     * Address text that was geocoded; thenDoUiRelatedWork uses it to choose between the not-found
     * message and the enter-an-address message.
     */
    private var address: String? = ""
    /**
     * Runs on a background thread. Exceptions in state 104 are wrapped and returned instead of
     * thrown, so the UI callback receives them as e. A null return means success, and any other
     * state does nothing and succeeds.
     */
    override fun doWork(): ZCException? {
        if (executionState == 104) {
            if (executionField != null) {
                // Subform fields run their input actions through the owning form together with the
                // subform field, while top-level fields call the field's own methods.
                if (executionField!!.isSubformField) {
                    val baseForm = executionField!!.baseForm
                    val baseSubFormField = baseForm!!.baseSubFormField
                    try {
                        // Reads the entry at subFormEntryPosition - 1, so the position is treated
                        // as one-based: position 1 reads index 0. An exception thrown here lands
                        // in the catch below.
                        baseSubFormField!!.getSubFormEntry(baseSubFormField.subFormEntryPosition - 1).recordId
                        // Steps run in this order: upload, then Zia calculation, then input
                        // actions. Each step runs only when the field's matching flag is set.
                        if(ZCFieldType.isMediaField(executionField!!.type)){
                            FileUploader.uploadFileForFieldAction(executionField!!)
                        }
                        if (executionField!!.isHasZiaField) {
                            executionField!!.ziaFieldCalculate()
                        }
                        if (executionField!!.isHasOnUserInput) {
                            baseForm.onUserInputForSubFormField(executionField!!)
                        }
                        if (executionField!!.isHasOnUserInputForFormula || executionField!!.isHasDynamicPickList) {
                            baseForm.onUserInputForSubFormFieldForFormula(
                                executionField!!,
                                false,
                                false,
                                false
                            )
                        }
                    } catch (e: Exception) {
                        return ZCException("message", e)
                    }
                } else {
                    // When a button click is already waiting, the fragment is told to keep its
                    // action loader up while this field finishes.
                    if (tFragment.isbuttonClickDone()) {
                        tFragment.setRetainActionLoader(true)
                    }
                    try {
                        if(ZCFieldType.isMediaField(executionField!!.type)){
                            FileUploader.uploadFileForFieldAction(executionField!!)
                        }
                        if (executionField!!.isHasZiaField) {
                            executionField!!.ziaFieldCalculate()
                        }
                        // Unlike the subform branch, here the formula and dynamic pick list step
                        // runs before the plain input action.
                        if(executionField!!.isHasOnUserInputForFormula || executionField!!.isHasDynamicPickList){
                            executionField!!.onUserInputForFormula(null, false, false)
                        }
                        if (executionField!!.isHasOnUserInput) {
                            executionField!!.onUserInput(null, false)
                        }
                    } catch (e: Exception) {
                        return ZCException("message", e)
                    }
                }
            }
        } else if (executionState == 118) {
            // Takes the previous record value's display text as the address and clears its change
            // flag. The geocoded coordinates are then written into the current record value.
            val ecField = executionField!!
            val oldRecordValue = ecField.getPreviousRecordValue()
            val recordValue = ecField.getRecordValue()
            address = oldRecordValue!!.displayValue
            oldRecordValue.addressValueChange = false
            // The result is expected as "lat, long" or empty. For example, "12.97, 77.59" splits
            // on ", " into latitude "12.97" and longitude "77.59".
            latlng = ZCBaseUtil.getLatLongFromGeocoder(address)
            if (latlng.isNotEmpty()) {
                val latLng = latlng.split(", ")
                recordValue!!.latitude = latLng[0]
                recordValue.longitude = latLng[1]
            } else {
                // When nothing is found, both coordinates are cleared so that earlier values are
                // not left behind.
                recordValue!!.latitude = ""
                recordValue.longitude = ""
            }
        }
        return null
    }

    /**
     * Must run on the calling thread before the task is queued. It builds the pool key, cancels
     * and replaces any earlier task for the same key, and shows the loader.
     */
    fun perExecute() {
        var ecField = executionField!!
        // Subform keys join the subform field name and the field name, so "Items" and "Qty" give
        // "Items_Qty". This keeps a subform field separate from a main-form field with the same
        // name.
        threadName = if (ecField.isSubformField) {
            val baseForm = ecField.baseForm
            val baseSubFormField = baseForm!!.baseSubFormField
            baseSubFormField!!.fieldName + "_" + executionField!!.fieldName
        } else {
            ecField.fieldName
        }
        if (delugeExecutionThreadPool.size > 0) {
            val executeFieldDeluge =
                delugeExecutionThreadPool[threadName]
            // An earlier task for the same key that is not yet canceled is asked to cancel. The
            // put below overwrites the entry either way, so the map keeps only the newest task.
            if (executeFieldDeluge != null) {
                if (!executeFieldDeluge.isCanceled) {
                    executeFieldDeluge.cancel()
                    delugeExecutionThreadPool.remove(threadName)
                }
            }
        }

        delugeExecutionThreadPool[threadName] = this
        if (zcFieldLayout != null) {
            if (executionState == 104) {
                // Decision check boxes swap their switch for the loader; other field types just
                // show the loader.
                if (executionField!!.type == ZCFieldType.DECISION_CHECK_BOX) {
                    fieldExecutionLoader =
                        zcFieldLayout!!.findViewById(R.id.fieldExecutionLoader)
                    fieldExecutionLoader!!.visibility = View.VISIBLE
                    val switchButton =
                        zcFieldLayout!!.findViewById<SwitchCompat>(R.id.switchButton)
                    switchButton.visibility = View.GONE
                } else {
                    fieldExecutionLoader = zcFieldLayout!!.findViewById(R.id.fieldExecutionLoader)
                    fieldExecutionLoader!!.visibility = View.VISIBLE
                }
            } else if (executionState == 118) {
                // The address loader appears only when the field allows adjusting the location,
                // and it takes the place of the location icon.
                if (executionField!!.isAdjustLocation) {
                    fieldExecutionLoader =
                        zcFieldLayout!!.findViewById(R.id.addressLoader) as ProgressBar
                    val location_icon: ZCCustomTextView =
                        zcFieldLayout!!.findViewById<TextView>(R.id.location_icon) as ZCCustomTextView
                    fieldExecutionLoader!!.visibility = View.VISIBLE
                    location_icon.visibility = View.GONE
                }
            }
        }
    }

    /**
     * Runs on the UI thread after doWork, with doWork's result as e. Views are updated only while
     * the fragment is added, and every path removes this task from the pool map.
     */
    override fun thenDoUiRelatedWork(e: ZCException?) {
        if (tFragment != null && tFragment!!.isAdded) {
            // On failure, the view model's pending button click and retained loader are cleared,
            // so no queued click is replayed after this run.
            if (e != null) {
                tFragment!!.writeLog("FieldDelugeTask.thenDoUiRelatedWork", "Error occurred: " + (e.cause ?: e))
                formVM.setButtonClickDone(false)
                formVM.setRetainActionLoader(false)
                if (executionState == 104) {

                    if (zcFieldLayout != null) {
                        // The check box's loader and switch are looked up again rather than taken
                        // from the saved field, and then the switch is shown again.
                        if (executionField!!.type == ZCFieldType.DECISION_CHECK_BOX) {
                            fieldExecutionLoader =
                                zcFieldLayout!!.findViewById(R.id.fieldExecutionLoader)
                            fieldExecutionLoader!!.visibility = View.GONE
                            val switchButton =
                                zcFieldLayout!!.findViewById<SwitchCompat>(R.id.switchButton)
                            switchButton.visibility = View.VISIBLE
                        } else {
                            if (fieldExecutionLoader != null) {
                                fieldExecutionLoader!!.visibility = View.GONE
                            }
                        }
                    }
                    if (delugeExecutionThreadPool != null) {
                        delugeExecutionThreadPool.remove(threadName)
                    }
                } else if (executionState == 118) {
                    if (zcFieldLayout != null) {
                        if (executionField!!.isAdjustLocation) {
                            if (fieldExecutionLoader != null) {
                                fieldExecutionLoader!!.visibility = View.GONE
                            }
                        }
                    }
                    if (delugeExecutionThreadPool != null) {
                        delugeExecutionThreadPool.remove(threadName)
                    }

                }
            } else {
                // On success in state 104, the loader is hidden and the switch restored as in the
                // failure path. The whole form is then rebuilt through reBuildUI(true) before the
                // task leaves the pool.
                if (executionState == 104) {

                    if (zcFieldLayout != null) {
                        if (executionField!!.type == ZCFieldType.DECISION_CHECK_BOX) {
                            fieldExecutionLoader =
                                zcFieldLayout!!.findViewById(R.id.fieldExecutionLoader)
                            fieldExecutionLoader!!.visibility = View.GONE
                            val switchButton =
                                zcFieldLayout!!.findViewById<SwitchCompat>(R.id.switchButton)
                            switchButton.visibility = View.VISIBLE
                        } else {
                            if (fieldExecutionLoader != null) {
                                fieldExecutionLoader!!.visibility = View.GONE
                            }
                        }
                    }
                    tFragment.reBuildUI(true)
                    if (delugeExecutionThreadPool != null) {
                        delugeExecutionThreadPool.remove(threadName)
                    }
                } else if (executionState == 118) {
                    if (zcFieldLayout != null) {
                        if (executionField!!.isAdjustLocation) {
                            if (fieldExecutionLoader != null) {
                                fieldExecutionLoader!!.visibility = View.GONE
                            }
                            // Reads the field's current record value, which doWork has just filled
                            // with the geocoded coordinates, to choose the styling.
                            val oldRecordValue: ZCRecordValue? =
                                executionField!!.recordValue
                            val tempLabel: ZCCustomTextView = zcFieldLayout!!
                                .findViewById<TextView>(R.id.fieldValueLatLng) as ZCCustomTextView
                            val location_icon: ZCCustomTextView =
                                zcFieldLayout!!.findViewById<TextView>(R.id.location_icon) as ZCCustomTextView
                            val tempValueInfo: ZCCustomTextView =
                                zcFieldLayout!!.findViewById<TextView>(R.id.latLngValueInfo) as ZCCustomTextView
                            val locationLayout: RelativeLayout? =
                                zcFieldLayout!!.findViewById(R.id.locationLayout)
                            location_icon.visibility = View.VISIBLE
                            // Found coordinates are shown with an accuracy hint. The icon and
                            // border take the theme look only when both latitude and longitude
                            // pass isValidCoordinate; otherwise they take the hint look.
                            if (latlng.isNotEmpty()) {
                                tempLabel.text = latlng
                                tempValueInfo.text =
                                    tFragment.context!!.resources.getString(R.string.form_addressfield_label_adjustlocationtoimproveaccuracy)
                                if (ZCBaseUtil.isValidCoordinate(oldRecordValue!!.latitude) && ZCBaseUtil.isValidCoordinate(
                                        oldRecordValue.longitude
                                    )
                                ) {
                                    location_icon.setTextColor(ZCBaseUtil.getThemeColor(tFragment.context!!))
                                    locationLayout!!.background =
                                        tFragment.context!!.resources.getDrawable(R.drawable.bg_border_address_lat_lng_in_form)
                                } else {
                                    location_icon.setTextColor(tFragment.context!!.resources.getColor(R.color.material_text_hint_color))
                                    locationLayout!!.background =
                                        tFragment.context!!.resources.getDrawable(R.drawable.bg_address_lat_lng_in_form)
                                }
                            } else {
                                tempLabel.text = ""
                                locationLayout!!.background =
                                    tFragment.context!!.resources.getDrawable(R.drawable.bg_address_lat_lng_in_form)
                                location_icon.setTextColor(tFragment.context!!.resources.getColor(R.color.material_text_hint_color))
                                // An empty result with a non-empty address gets the unable-to-find
                                // message, wrapped in a fixed font color. With no address at all,
                                // the user is asked to enter one.
                                if (address != null && address!!.isNotEmpty()) {
                                    tempValueInfo.text = Html.fromHtml(
                                        "<font color=#D3943C>" + tFragment.context!!.resources
                                            .getString(R.string.form_addressfield_label_mapserviceunabletofindaddress) + "</font>"
                                    )
                                } else {
                                    tempValueInfo.text =
                                        tFragment.context!!.resources.getString(R.string.form_addressfield_label_enteraddresstoplotonmap)
                                }
                            }
                        }
                    }
                    if (delugeExecutionThreadPool != null) {
                        delugeExecutionThreadPool.remove(threadName)
                    }
                    // After geocoding, a state 104 run is started for the same field when either
                    // input-action flag is set. That new task registers itself in the pool during
                    // this call, so the emptiness check below sees it.
                    if (!executionField!!.isHasOnUserInput) {
                        if (executionField!!.isHasOnUserInputForFormula) {
                            executeFieldDeluge(
                                executionField,
                                104,
                                formVM,
                                tFragment
                            )
                        }
                    } else {
                        executeFieldDeluge(
                            executionField,
                            104,
                            formVM,
                            tFragment
                        )
                    }
                }
                // A deferred button click is replayed, or a submit-after-scan started, only when
                // no field task is left. The click flag is cleared before the click is replayed.
                if (delugeExecutionThreadPool != null && delugeExecutionThreadPool.isEmpty()) {
                    if (formVM.isButtonClickDone) {
                        formVM.setButtonClickDone(false)
                        tFragment.doButtonClick(formVM.zcButton!!, false)
                    }
                    if (tFragment.isSubmitAfterScan) {
                        tFragment.submitAfterScan()
                    }
                }
            }
            // Both the success path and the failure path stop here, so the subform interface block
            // below is reached only when the fragment is not added.
            return
        } else {
            if (delugeExecutionThreadPool != null) {
                delugeExecutionThreadPool.remove(threadName)
            }
        }
        // Uses the interface stored through setBaseFragmentMethodInterface to replay a click or
        // submit once the pool is empty. The reference is then dropped, so it is used at most
        // once.
        if (executionField!!.isSubformField && baseFragmentMethodInterface != null) {
            if (delugeExecutionThreadPool != null && delugeExecutionThreadPool.isEmpty()) {
                if (baseFragmentMethodInterface!!.isbuttonClickDone()) {
                    baseFragmentMethodInterface!!.setButtonClickDone(false)
                    baseFragmentMethodInterface!!.doButtonClick(
                        baseFragmentMethodInterface!!.zCButton!!,
                        false
                    )
                }
                if (baseFragmentMethodInterface!!.isSubmitAfterScanEnabled) {
                    baseFragmentMethodInterface!!.submitAfterScan()
                }
                baseFragmentMethodInterface = null
            }
        }
    }


    companion object {
        /**
         * Shared by every task; it is set through setBaseFragmentMethodInterface and cleared after
         * use in thenDoUiRelatedWork.
         */
        private var baseFragmentMethodInterface: ZCFormMethodsInterface? = null
        /**
         * Registered tasks keyed by pool key: perExecute puts them in and thenDoUiRelatedWork
         * takes them out. An empty map is the signal the callbacks use to replay pending clicks.
         */
        val delugeExecutionThreadPool =
                HashMap<String, FieldDelugeTask>()

        fun setBaseFragmentMethodInterface(zcfmi: ZCFormMethodsInterface?) {
            baseFragmentMethodInterface = zcfmi
        }

        /**
         * Finds the view row tagged with the field's name, then creates the task, registers it and
         * queues it.
         */
        fun executeFieldDeluge(
            ec: ZCField?,
            executionState: Int,
            formVM: FormViewModel,
            fragment: FormFragment
        ) {
            fragment.writeLog("FieldDelugeTask.executeFieldDeluge", "state : $executionState") // No I18N
            var zcFieldLayout: LinearLayout? = null
            // In a subform entry with auto-save, every entry container is scanned, and the row is
            // taken from an entry whose field list is visible; if several are visible, the last
            // one wins. Without auto-save, only state 118 looks up a row, so other states run with
            // no loader.
            if (formVM.isSubFormEntry) {
                val baseSubFormField = formVM.baseSubFormField
                if (baseSubFormField!!.isAutoSaveEnabled) {
                    if (baseSubFormField.subFormEntriesSize > 0) {
                        val containerSubformEntries =
                            fragment.containerSubformEntries
                        for (i in 0 until containerSubformEntries!!.childCount) {
                            val subformEntry =
                                fragment.containerSubformEntries!!.getChildAt(i) as LinearLayout
                            val fieldsLinearLayout =
                                subformEntry.findViewById<View>(R.id.subFormFieldsLinearLayout) as LinearLayout
                            if (fieldsLinearLayout.visibility == View.VISIBLE) {
                                zcFieldLayout =
                                    fieldsLinearLayout.findViewWithTag<View>(ec!!.fieldName) as LinearLayout?
                            }
                        }
                    }
                } else {
                    if (executionState == 118) {
                        zcFieldLayout =
                            fragment.fieldsLinearLayout!!.findViewWithTag<View>(ec!!.fieldName) as LinearLayout?
                    }
                }
            } else {
                zcFieldLayout =
                    fragment.fieldsLinearLayout!!.findViewWithTag<View>(ec!!.fieldName) as LinearLayout?
            }
            val backgroundExecutor = FieldDelugeTask(
                formVM,
                ec,
                executionState,
                fragment,
                zcFieldLayout
            )
            // perExecute is called before execute, so the task is registered and its loader shown
            // before the background work can finish.
            backgroundExecutor.perExecute()
            val threadpool = Needle.onBackgroundThread()
            // The background pool is capped at five threads, so further field tasks wait for a
            // free thread.
            threadpool.withThreadPoolSize(5)
            threadpool.execute(backgroundExecutor)
        }
    }

}
