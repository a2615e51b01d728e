/*
 * Extends ZCDemoUserIdNamePair with a demo user's role name, profile name, admin flag and user
 * type, each a read-only property set from the constructor.
 */
package com.zoho.creator.framework.model

class ZCDemoUser(
    id: String,
    name: String,
    emailId: String,
    roleName: String,
    roleId: String,
    profileName: String,
    profileId: String,
    isAdmin: Boolean,
    isEnabled: Boolean,
    userType: ZCDemoUserType
) : ZCDemoUserIdNamePair(id, name) {
    val roleName: String = roleName
    val profileName: String = profileName
    val isAdmin: Boolean = isAdmin
    val userType: ZCDemoUserType = userType
}
