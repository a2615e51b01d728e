package com.zoho.creator.framework.model

/**
 * The environment an application runs in. ZCApplication parcels it by ordinal.
 */
enum class ZCEnvironment {
    DEVELOPMENT,
    STAGE,
    PRODUCTION
}
