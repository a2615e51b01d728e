package com.zoho.creator.framework.cache

import com.zoho.creator.framework.utils.ZOHOCreator

/**
 * What the app keeps of the server's answers for the signed-in user. The application lists are
 * kept in the user's database (UserDatabase's workspace and application tables).
 */
object CacheManager {

    private val cacheHelper = CacheHelper()

    @JvmStatic
    fun getCacheHelper(): CacheHelper = cacheHelper

    class CacheHelper {

        /** Whether an application list is cached for the workspace; for null, for any workspace. */
        fun isAppListCacheAvailable(workSpaceId: String?): Boolean {
            val recordDBHelper = ZOHOCreator.getRecordDBHelper() ?: return false
            return recordDBHelper.getUserDatabaseImpl().workSpaceTable.isAppListCacheExists(workSpaceId)
        }
    }
}
