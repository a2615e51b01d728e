/*
 * AsyncProperties configuration callback that sets the loader type of the given properties to 999.
 */
package com.calvodex.appcreator.sectionlist

import com.zoho.creator.ui.base.AsyncProperties

@Suppress("PLATFORM_CLASS_MAPPED_TO_KOTLIN")
internal object ExecuteTranslationChangesAsyncProperties : Function1<AsyncProperties, Unit> {
    override fun invoke(asyncProperties: AsyncProperties) {
        asyncProperties.loaderType = 999
    }

}
