/*
 * Glide URL whose disk cache key also carries a header-derived value key, so one URL fetched under
 * different keys is cached separately.
 */
package com.zoho.creator.ui.base

import com.bumptech.glide.load.Key
import com.bumptech.glide.load.model.GlideUrl
import com.bumptech.glide.load.model.Headers
import java.security.MessageDigest

class ZCGlideUrl(
    url: String, headers: Headers,
    private val headersValueKeyForRequestCache: String?
) : GlideUrl(url, headers) {

    @Volatile
    private var cachedKeyBytes: ByteArray? = null
    override fun updateDiskCacheKey(messageDigest: MessageDigest) {
        messageDigest.update(cacheKeyBytes)
    }

    // Disk cache key combines the URL cache key with the headers value key.
    private val cacheKeyBytes: ByteArray
        private get() {
            if (cachedKeyBytes == null) {
                // For a cacheKey of a/img.png and a value key of u1 the key is a/img.png_u1, and a
                // null value key becomes the text null.
                cachedKeyBytes =
                    ("" + cacheKey + "_" + headersValueKeyForRequestCache).toByteArray(Key.CHARSET)
            }
            return (cachedKeyBytes)!!
        }
}
