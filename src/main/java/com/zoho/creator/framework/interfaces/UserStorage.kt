package com.zoho.creator.framework.interfaces

/**
 * Where the signed-in user's auth token and data-centre details are kept.
 */
interface UserStorage {
    fun loadAuthToken(): String?
    fun saveAuthToken(authToken: String?)
    fun removeAuthToken()
    fun saveDataCenter(dataCenter: String?, dclBd: String?, dclPfx: String?)
    fun loadDclPfx(): String?
    fun loadDclBd(): String?
    fun isPfx(): String?
}
