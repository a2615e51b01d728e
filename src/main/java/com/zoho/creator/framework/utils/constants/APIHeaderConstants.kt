package com.zoho.creator.framework.utils.constants

import com.zoho.creator.framework.model.ZCEnvironment

/**
 * Values of the request headers that name an application's environment.
 */
object APIHeaderConstants {

    /** The "environment" header's value for each environment other than production. */
    val ZCEnvironmentValues: Map<ZCEnvironment, String> = mapOf(
        ZCEnvironment.DEVELOPMENT to "development",
        ZCEnvironment.STAGE to "stage"
    )
}
