/*
 * Immutable value holding an accounts URL, a client ID and a client secret.
 */
package com.calvodex.appcreator

data class CreatorOAuthInfo(
    val accountsURL: String,
    val clientID: String,
    val clientSecret: String
)
