package com.zoho.creator.framework.model

/**
 * A demo user as the environment switch lists it: id and display name.
 */
open class ZCDemoUserIdNamePair(val id: String, val name: String)
