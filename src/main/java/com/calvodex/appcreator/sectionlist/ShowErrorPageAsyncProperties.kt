/*
 * AsyncProperties configuration callback whose invoke leaves the given properties unchanged.
 */
package com.calvodex.appcreator.sectionlist

import com.zoho.creator.ui.base.AsyncProperties

@Suppress("PLATFORM_CLASS_MAPPED_TO_KOTLIN")
internal object ShowErrorPageAsyncProperties : Function1<AsyncProperties, Unit> {
    override fun invoke(asyncProperties: AsyncProperties) {


    }

}
