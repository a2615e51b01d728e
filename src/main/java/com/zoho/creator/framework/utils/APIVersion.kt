package com.zoho.creator.framework.utils

/**
 * Which generation of the server's API a call uses: V1 (form posts, XML) or V2 (/api/v2, JSON).
 */
enum class APIVersion {
    V1,
    V2
}
