package com.zoho.creator.framework.model

/**
 * The answer of the workspace list: every workspace the user can reach, the one marked as the
 * default, and the user's own.
 */
class WorkSpaceInfo {
    /** The workspace the server marks as the default; null when it marks none. */
    var defaultWorkSpace: ZCWorkSpace? = null
    /** The user's own workspace; null when the list has none. */
    var myWorkSpace: ZCWorkSpace? = null
    /** Every workspace in the server's order, the default and the user's own included. */
    val workSpaceList: MutableList<ZCWorkSpace> = ArrayList()
}
