package com.calvodex.appcreator

/**
 * The offline setup's list of components: the offline setup list itself (SettingsActivity hands
 * it its listener when it is attached).
 */
class OfflineSetupComponentListFragment : OfflineSetupInitialFragment()
