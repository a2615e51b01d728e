/*
 * An enum with two constants, USER and PORTAL_USER, and nothing else.
 */
package com.zoho.creator.framework.model

enum class ZCDemoUserType {
    USER,
    PORTAL_USER
}
