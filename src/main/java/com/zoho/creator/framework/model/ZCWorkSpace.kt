/*
 * Holds a workspace's fixed id and name plus mutable permission flags.
 */
package com.zoho.creator.framework.model

class ZCWorkSpace {
    var haveInstallAppPermission = false
    var isSuperAdmin: Boolean
    var isC6WorkSpace = false
    val name: String
    val workSpaceId: String

    constructor(workSpaceId: String, name: String, isSuperAdmin: Boolean) {
        this.workSpaceId = workSpaceId
        this.name = name
        this.isSuperAdmin = isSuperAdmin
    }

    /**
     * Delegates to the three-argument constructor for id, name and isSuperAdmin, then overwrites
     * the two flags that otherwise stay false.
     */
    constructor(workSpaceId: String, name: String, isSuperAdmin: Boolean, haveInstallAppPermission: Boolean, isC6WorkSpace: Boolean) : this(workSpaceId, name, isSuperAdmin) {
        this.haveInstallAppPermission = haveInstallAppPermission
        this.isC6WorkSpace = isC6WorkSpace
    }
}
