/*
 * Builds the paths of a user's cached files under one base directory and deletes those files by
 * name pattern. The base directory must be set through userPrivateDirectory before any other
 * member reads it, because every path getter resolves against it. Each getter builds a new File
 * object and never checks whether it exists. deleteStoredFiles matches names in the context's
 * files directory rather than in the base directory.
 */
package com.zoho.creator.framework.utils

import android.content.Context

import com.zoho.creator.framework.network.ssl.TrustManagerUtil

import java.io.File
import java.security.KeyStoreException

object ZCFileUtil {


    /**
     * Backing field for userPrivateDirectory. Because it is lateinit, reading any path here before
     * the setter has run throws UninitializedPropertyAccessException.
     */
    private lateinit var userBaseDir: File

    var userPrivateDirectory: File
        get() = userBaseDir
        set(file) {
            userBaseDir = file
        }

    internal val keyStoreFile: File
        get() = File(userBaseDir, "certificate_trust_store.keystore")

    val userInfoFile: File
        get() = File(userBaseDir, "userInfo.xml")

    val userInfoJSONFile: File
        get() = File(userBaseDir, "userInfo.json")

    val notificationListFile: File
        get() = File(userBaseDir, "notificationList.json")

    val applicationListFile: File
        get() = File(userBaseDir, "allAppsList.json")

    /**
     * Owner and app names are joined as given, so owner "ann" and app "crm" give
     * sections_ann_crmList.xml. The JSON variant below differs only in its extension.
     */
    fun getSectionListMetaFile(appOwner: String, appLinkName: String): File {
        val file = "sections_"+appOwner+"_"+appLinkName+"List.xml"
        return File(userBaseDir, file)
    }

    fun getSectionListMetaJSONFile(appOwner: String, appLinkName: String): File {
        val file = "sections_"+appOwner+"_"+appLinkName+"List.json"
        return File(userBaseDir, file)
    }

    /**
     * Puts the file in a page-cache subdirectory: owner "ann", app "crm" and component "home" give
     * page-cache/ann_crm_home_pagezml.xml. The subdirectory is not created here.
     */
    fun getPageCacheMetaFile(
        appOwnerName: String,
        appLinkName: String,
        componentLinkName: String
    ):File{
        val relativePath = appOwnerName+"_"+appLinkName+"_"+componentLinkName+"_pagezml.xml"
        val finalPath = "page-cache" +File.separator + relativePath
        return File(userBaseDir, finalPath)
    }

    /**
     * Returns true when either the XML or the JSON form of the section list is present.
     */
    fun isSectionListMetaFileExists(appOwner: String, appLinkName: String):Boolean{

        if(getSectionListMetaFile(appOwner,appLinkName).exists()){
            return true
        }
        if(getSectionListMetaJSONFile(appOwner,appLinkName).exists()){
            return true
        }
        return false
    }

    /**
     * Removes both forms, so isSectionListMetaFileExists returns false afterwards unless a delete
     * fails; the results of delete are ignored.
     */
    fun deleteSectionListMetaFile(appOwner: String, appLinkName: String) {
        val metaFile = getSectionListMetaFile(appOwner, appLinkName)
        if(metaFile.exists()){
            metaFile.delete()
        }

        val jsonFile = getSectionListMetaJSONFile(appOwner, appLinkName)
        if(jsonFile.exists()){
            jsonFile.delete()
        }
    }

    /**
     * Scans only the top level of context.filesDir, deleting entries whose names match. If
     * listFiles returns null because the directory can't be read, nothing is deleted.
     */
    fun deleteStoredFiles(context: Context) {
        val files = context.filesDir.listFiles()
        if (files != null) {
            for (file in files) {
                // This list covers the names built by the getters in this object plus three names
                // that have no getter here.
                if(file.name in listOf("notificationList.json","allAppsList.json","userInfo.json","userInfo.xml","personalAppList.json","bookingsappdetails.json","navList.xml")){
                    file.delete()
                }else if (file.name.startsWith("sections_") && file.name.endsWith("List.xml")) {
                    file.delete()
                }else if (file.name.startsWith("sections_") && file.name.endsWith("List.json")) {
                    file.delete()
                }else if (file.name.endsWith("_meta.json")) {
                    file.delete()
                }else if((file.name.startsWith("zcViewOffline_") || file.name.startsWith("zcViewCache_")) && file.name.endsWith(".json")){
                    file.delete()
                } else if(file.name == "page-cache") {
                    // The page-cache directory is removed recursively, because File.delete fails
                    // on a directory that is not empty.
                    deleteFileOrDirectoryIfExists(file)
                } else {
                    // Files whose name ends in "_<number>" are deleted as well
                    val stamp = file.name.substringAfterLast("_", "")
                    // "draft_1700" yields "1700", which parses, so the file is deleted. "a_b.txt"
                    // yields "b.txt" and is kept. A name without "_" yields the empty default and
                    // is kept. toLong also accepts a sign, so "x_-5" is deleted.
                    if (stamp.isNotEmpty() && !stamp.contains(".")) {
                        try {
                            stamp.toLong()
                            file.delete()
                        } catch (_: NumberFormatException) {
                        }
                    }
                }
            }
        }
    }

    /**
     * Deletes children before their parent, so a directory is empty when its own delete runs. A
     * null or missing file is ignored.
     */
    private fun deleteFileOrDirectoryIfExists(file: File?) {
        if (file?.exists() == true) {
            if (file.isDirectory) {
                val files = file.listFiles()
                if(files!=null) {
                    for (f in files) {
                        deleteFileOrDirectoryIfExists(f)
                    }
                }
            }
            file.delete()
        }
    }


    val bookingsAppDetailsFile: File
        get() = File(userBaseDir, "bookingsappdetails.json")

    /**
     * Only clears the keystore through TrustManagerUtil and touches no cached file; a
     * KeyStoreException passes to the caller.
     */
    @Throws(KeyStoreException::class)
    fun clearCacheBeforeLogin(){
        TrustManagerUtil.removeAllCertificateFromKeyStore()
    }


}
