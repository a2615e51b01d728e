package com.calvodex.appcreator

/**
 * The offline setup's list of components. No screen in this build opens it (SettingsActivity
 * only hands it its listener when it is attached), so it is the offline setup list itself.
 */
class OfflineSetupComponentListFragment : OfflineSetupInitialFragment()
