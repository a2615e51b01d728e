package com.calvodex.appcreator

/**
 * One row of the records database's components_table: a component of an application whose
 * section list was stored, as the dashboard's search over cached components reads it.
 */
class CachedComponent(
    val applicationID: String,
    val componentID: String?,
    val componentName: String,
    val componentLinkName: String,
    val componentType: String?
)
