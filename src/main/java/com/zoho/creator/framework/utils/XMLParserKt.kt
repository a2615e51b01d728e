package com.zoho.creator.framework.utils

import com.zoho.creator.framework.exception.ZCException
import com.zoho.creator.framework.user.ZOHOUser

import org.w3c.dom.Document

import javax.xml.parsers.DocumentBuilderFactory

/**
 * Reads the V1 API's XML answers. The user's details come as
 * <response><details><display_name/><full_name/><gender/><zuid/><email_id/>...<locale_info/></details></response>,
 * with the same fields as the V2 JSON answer (email_id may repeat; locale_info is
 * "country|language|timezone"). A page's HTML comes as
 * <response><result><htmlContent>...</htmlContent></result></response>.
 */
object XMLParserKt {

    /** Fetches the signed-in user's details from the server (V1) and sets them on the user. */
    @JvmStatic
    @Throws(ZCException::class)
    fun setZohoUserDetails(zohoUser: ZOHOUser, downloadUserProfileImage: Boolean, isOAuth: Boolean, isFromCache: Boolean) {
        val document = CreatorNetworkUtil.getUserDetailsResponse(APIVersion.V1) as Document
        setZohoUserDetailsFromDocument(zohoUser, document, downloadUserProfileImage, isOAuth)
    }

    @JvmStatic
    fun setZohoUserDetailsFromDocument(zohoUser: ZOHOUser, document: Document, downloadUserProfileImage: Boolean, isOAuth: Boolean) {
        fun text(tag: String): String? = document.getElementsByTagName(tag).item(0)?.textContent
        val emails = document.getElementsByTagName("email_id")
        val parsedUser = ZOHOUser(
            text("display_name") ?: "",
            text("full_name") ?: "",
            (0 until emails.length).map { emails.item(it).textContent },
            zohoUser.loginName ?: "",
            text("zuid") ?: ""
        )
        parsedUser.gender = text("gender")?.toIntOrNull() ?: 0
        val localeValues = text("locale_info")?.split("|")
        if (localeValues != null) {
            parsedUser.country = localeValues.getOrNull(0)
            parsedUser.language = localeValues.getOrNull(1)
            parsedUser.timeZone = localeValues.getOrNull(2)
        }
        zohoUser.copyValues(parsedUser)
    }

    /** The HTML of a page from the page API's XML answer. */
    @JvmStatic
    @Throws(ZCException::class)
    fun getHTMLContentForPage(response: String): String {
        val document = try {
            DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(response.byteInputStream())
        } catch (e: Exception) {
            throw ZCException(ZOHOCreator.resourceString.getString("an_error_has_occured"), 2, "Page content is not XML: ${e.message}")
        }
        return document.getElementsByTagName("htmlContent").item(0)?.textContent
            ?: throw ZCException(ZOHOCreator.resourceString.getString("an_error_has_occured"), 2, "Page content has no htmlContent")
    }
}
