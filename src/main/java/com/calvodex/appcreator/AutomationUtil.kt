/*
 * Provides a hidden setup dialog for automation and on-premise servers, opened after ten taps on a
 * view. When submitted with the checkbox ticked, the dialog normalises the domain URL and stores
 * the automation settings in SharedPreferences. It also saves the on-premise URL, marks login as
 * complete and reports success through Callback. If the checkbox is unticked, submitting clears
 * the automation preference and reports a cancel, and the Cancel button reports a cancel too.
 */
package com.calvodex.appcreator

import android.content.Context
import android.content.DialogInterface
import android.view.LayoutInflater
import android.view.View
import android.widget.CheckBox
import android.widget.EditText
import android.widget.LinearLayout

import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity

import com.zoho.creator.framework.utils.ZOHOCreator

object AutomationUtil {

    /**
     * Each returned listener keeps its own counter in memory. It resets to 0 on the tenth click,
     * so 20 clicks open the dialog twice.
     */
    fun getDomainSwitchViewClickListener(activity: AppCompatActivity, callback: Callback): View.OnClickListener {
        return object : View.OnClickListener {
            private var count = 0
            override fun onClick(view: View?) {
                if (++count == 10) {
                    count = 0
                    showSwitcherDialogForOnPremise(activity, callback)
                }
            }
        }
    }

    fun showSwitcherDialogForOnPremise(
        activity: AppCompatActivity,
        callback: Callback
    ) {
        val builder = AlertDialog.Builder(activity)
        val layoutInflater =
            activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
        val inflate =
            layoutInflater.inflate(R.layout.layout_alert_startup_onpremise, null)

        builder.run {
            setView(inflate)
            // The dialog can close only through its two buttons, and each button calls exactly one
            // Callback method.
            setCancelable(false)
        }

        val isAutomationCheckBox: CheckBox = inflate.findViewById(R.id.checkBoxAutomation)
        val automationLayout: LinearLayout = inflate.findViewById(R.id.creatorAutomationLayout)
        val editTextDomainUrl: EditText = automationLayout.findViewById(R.id.editTextDomainUrl)
        val editTextAutomationUrl: EditText =
            automationLayout.findViewById(R.id.editTextAutomationUrl)
        val editTextAutomationParam: EditText =
            automationLayout.findViewById<EditText>(R.id.editTextAutomationParam)

        // Ticking the box shows the automation fields and unticking hides them; the submit handler
        // reads the box state, not the field visibility.
        isAutomationCheckBox.setOnCheckedChangeListener { _, isChecked ->
            if (isChecked) {
                automationLayout.visibility = View.VISIBLE
            } else {
                automationLayout.visibility = View.GONE
            }
        }

        builder.setPositiveButton(activity.resources.getString(R.string.ui_label_submit),
            object : DialogInterface.OnClickListener {
                override fun onClick(dialog: DialogInterface, which: Int) {

                    val extraInfo: HashMap<String, String> = HashMap()

                    if (isAutomationCheckBox.isChecked) {
                        val serverUrl =
                            editTextAutomationUrl.text.toString()
                        val extraParams =
                            editTextAutomationParam.text.toString()
                        // Only the domain is trimmed; the automation URL and params are stored as
                        // typed.
                        var creatorSchema =
                            editTextDomainUrl.text.trim().toString()
                        // Example: " host.test/ " is trimmed to "host.test/", prefixed to
                        // getPrefix() + "://host.test/", and then has its slash removed. Only one
                        // trailing slash is stripped, so "a//" becomes "a/".
                        if (!creatorSchema.startsWith("https://") &&
                            !creatorSchema.startsWith("http://") && !creatorSchema.startsWith(
                                "zohocreator_local:"
                            )
                        ) { // No I18N
                            creatorSchema =
                                ZOHOCreator.getPrefix() + "://" + creatorSchema
                        }
                        if (creatorSchema.endsWith("/")) { // No I18N
                            creatorSchema =
                                creatorSchema.substring(0, creatorSchema.length - 1)
                        }
                        // extraParams is stored through the userName parameter, under the key
                        // Automation_UserName.
                        setAutomationPref(
                            activity,
                            serverUrl,
                            extraParams
                        )
                        setCreatorOnPremisePref(activity, creatorSchema)
                        extraInfo["Is_Automation"] = "true"
                        // The success map holds only the Is_Automation entry.
                        callback.onConfiguredSuccessfully(extraInfo)
                    } else {
                        // Submitting with the box unticked clears automation settings and is
                        // reported as a cancel, not as a success.
                        MobileUtilNew.clearAutomationPreference(
                            activity
                        )
                        callback.onCancel()
                    }

                    // The dialog is dismissed only after the callback has run.
                    dialog.dismiss()
                }

            })

        builder.setNegativeButton(activity.resources.getString(R.string.ui_label_cancel),
            object : DialogInterface.OnClickListener {
                override fun onClick(dialog: DialogInterface, which: Int) {
                    dialog.dismiss()
                    callback.onCancel()
                }
            })

        builder.show()
    }


    /**
     * Overwrites any earlier URL under Creator_URL in the CreatorOnPremise file.
     */
    fun setCreatorOnPremisePref(context: Context, serverDomainURL: String) {
        // apply() writes to disk asynchronously, but later reads see the new value at once.
        val premisePref =
            context.getSharedPreferences("CreatorOnPremise", Context.MODE_PRIVATE)
        val editor = premisePref.edit()
        editor.putString("Creator_URL", serverDomainURL)
        editor.apply()
    }

    private fun setDefaultAppPrefValues(context: Context) {
        CreatorOAuthUtil.setLoginComplete(context)
    }

    /**
     * Sets the automation flag to true every time and overwrites the URL and user name. After
     * queuing these writes, it marks login as complete.
     */
    fun setAutomationPref(context: Context, serverUrl: String, userName: String) {
        val automationPref = context.getSharedPreferences("Login", Context.MODE_PRIVATE) // No I18N
        val editor = automationPref.edit()
        editor.putBoolean("Is_Automation", true) // No I18N
        editor.putString("Automation_URL", serverUrl) // No I18N
        editor.putString("Automation_UserName", userName) // No I18N
        editor.apply()
        setDefaultAppPrefValues(context)
    }

    /**
     * Receives the outcome of showSwitcherDialogForOnPremise: one method per button press.
     */
    public interface Callback {
        public fun onConfiguredSuccessfully(extraData: HashMap<String, String>)

        public fun onCancel()
    }
}
