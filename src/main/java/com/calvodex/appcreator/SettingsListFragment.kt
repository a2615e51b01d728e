package com.calvodex.appcreator

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ArrayAdapter
import android.widget.ListView
import com.zoho.creator.ui.base.ZCCustomTextView
import com.zoho.creator.ui.base.ZCFragment

/**
 * The settings list that the section list's settings links open (DashboardOptionsActivity with
 * LOAD_SCREEN 105): a row for each screen that SettingsActivity shows, which a tap opens with the
 * caller's extras. Opening the offline setup marks it as seen ("OFFLINE_SETUP" preferences, read
 * by MobileUtil.isOfflineSetupFlowNotified), so the settings links drop their new-feature mark.
 * The last row signs out, after the confirmation (MobileUtil.signOut, as UIProjectHelper.signOut does).
 */
class SettingsListFragment : ZCFragment() {

    private val screens = listOf(
        "settings_offline_setup" to R.string.creatordashboard_settings_label_offlinesetup,
        "settings_default_workspace" to R.string.creatordashboard_settings_label_defaultworkspace,
        "settings_shortcuts_default" to R.string.creatordashboard_settings_label_shortcuts,
        "settings_passcode" to R.string.passcodescreen_label_enablepin,
        "settings_privacy" to R.string.creatordashboard_settings_label_privacysettings,
        "settings_about" to R.string.creatordashboard_settings_label_about,
        "sign_out" to R.string.appsettings_label_signout
    )

    private lateinit var fragmentView: View

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val list = ListView(requireContext())
        list.adapter = ArrayAdapter(requireContext(), android.R.layout.simple_list_item_1, screens.map { getString(it.second) })
        requireActivity().findViewById<ZCCustomTextView>(R.id.actionBarTitle)?.text = getString(R.string.sectionlist_settings)
        list.setOnItemClickListener { _, _, position, _ ->
            val screen = screens[position].first
            if (screen == "sign_out") {
                MobileUtil.signOut(requireActivity(), false, false)
                return@setOnItemClickListener
            }
            if (screen == "settings_offline_setup") {
                requireContext().getSharedPreferences("OFFLINE_SETUP", Context.MODE_PRIVATE).edit()
                    .putBoolean("IS_OFFLINE_SETUP_FLOW_NOTIFIED", true).apply()
            }
            val intent = Intent(requireContext(), SettingsActivity::class.java)
            arguments?.let { intent.putExtras(it) }
            intent.putExtra("LOAD_SCREEN", screen)
            startActivity(intent)
        }
        fragmentView = list
        return list
    }

    override fun getFragmentView(): View = fragmentView

    /** The rows are fixed: nothing to load again. */
    override fun reloadComponent() {}
}
