package com.zoho.creator.framework.databases.user.constants

import com.zoho.creator.framework.model.ZCEnvironment

/**
 * How values are stored in the user database's columns.
 */
object DBConstants {

    private val environmentDbValues = mapOf(
        ZCEnvironment.DEVELOPMENT to "development",
        ZCEnvironment.STAGE to "stage",
        ZCEnvironment.PRODUCTION to "production"
    )

    /** The text stored for an environment. */
    fun getDbValueForEnvironment(environment: ZCEnvironment): String = environmentDbValues.getValue(environment)

    /** The environment of a stored text; anything unknown is production. */
    fun getEnvironmentFromDbValue(dbValue: String): ZCEnvironment =
        environmentDbValues.entries.firstOrNull { it.value == dbValue }?.key ?: ZCEnvironment.PRODUCTION
}
