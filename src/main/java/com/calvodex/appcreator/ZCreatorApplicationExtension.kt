/*
 * Extension functions on ZCreatorApplication that supply the OAuth provider, the client-portal
 * OAuth provider, the on-premise build configuration and the OAuth scope list. JvmName lets Java
 * callers reach them as static methods of ZCreatorApplicationExtension.
 */
@file:JvmName("ZCreatorApplicationExtension")

package com.calvodex.appcreator

import com.zoho.creator.framework.interfaces.BuildConfiguration

internal fun ZCreatorApplication.provideOAuthProvider(): CreatorOAuthProvider {
    return ExternalOAuthLibraryImpl.getInstance()
}

internal fun ZCreatorApplication.provideClientPortalOAuthProvider() : CreatorOAuthProvider {
    return InternalClientSDKImpl.getInstance()
}

internal fun ZCreatorApplication.provideBuildConfigurationInstance(): BuildConfiguration =  OnPremiseBuildConfigurationImpl()

/**
 * A single comma-separated string requesting create, read, update and delete access on both
 * metadata and data.
 */
internal fun ZCreatorApplication.getOAuthScopes(): String = "ZohoCreator.meta.CREATE,ZohoCreator.meta.READ,ZohoCreator.meta.UPDATE,ZohoCreator.meta.DELETE,ZohoCreator.data.CREATE,ZohoCreator.data.READ,ZohoCreator.data.update,ZohoCreator.data.delete"

internal fun ZCreatorApplication.getOAuthScopes(index: Int): String = "ZohoCreator.meta.CREATE,ZohoCreator.meta.READ,ZohoCreator.meta.UPDATE,ZohoCreator.meta.DELETE,ZohoCreator.data.CREATE,ZohoCreator.data.READ,ZohoCreator.data.update,ZohoCreator.data.delete"
