/*
 * Appends each string to whatever StringBuilder the Ref holds at the time of that call.
 */
package com.zoho.creator.framework.network

import kotlin.jvm.internal.Ref

internal class PostUrlResponseRefAppender(private val responseBuffer : Ref.ObjectRef<StringBuilder>) : Function1<String, Unit> {
    override fun invoke(it: String) {
        responseBuffer.element.append(it)
    }
}
