/*
 * Models the signed-in user's profile and keeps process-wide login state in the companion: the
 * current user (userCredential), its profile picture and a UserStorage that persists the auth
 * token and data-center values. getUserObject builds the current user on demand from a stored
 * token. After a new sign-in it replaces that user, saving the token and fetching details through
 * XMLParserKt. The dclPfx, dclBd and isPfx getters read the current user's fields first and then
 * fall back to storage. A parcel carries only display fields, not the token or data-center values.
 */
package com.zoho.creator.framework.user

import android.graphics.Bitmap
import android.os.Parcel
import android.os.Parcelable
import com.zoho.creator.framework.exception.ZCException
import com.zoho.creator.framework.interfaces.UserStorage
import com.zoho.creator.framework.interfaces.ZCOauthHelper
import com.zoho.creator.framework.utils.XMLParserKt
import com.zoho.creator.framework.utils.ZOHOCreator

class ZOHOUser : Parcelable {
    /**
     * If storage holds a non-empty token, the new object becomes the current user and takes that
     * token. Otherwise the current user is cleared, unless the OAuth implementation is enabled.
     */
    constructor() {
        if (authToken != null) {
            userCredential = this
        } else if (userStorage != null && !userStorage!!.loadAuthToken().isNullOrEmpty()) {
            userCredential = this
            authToken = userStorage!!.loadAuthToken()
        } else {
            if (!ZOHOCreator.getOAuthImplementationEnabled()) {
                userCredential = null
            }
        }
    }

    var emailAddresses: List<String> = ArrayList()
        private set
    var displayName: String? = ""
    var authToken: String? = null
        private set

    var timeZone: String? = null
    private var isPfx: String? = null
    private var dclBd: String? = null
    private var dataCenter: String? = null
    var country: String? = null
    var language: String? = null
    var zuId: String? = null
    var gender = 0
    var isC6Account = false
    var fullName: String? = null
    fun setDefaultWorkSpaceId(workspaceId: String?) {
    }

    fun setMyWorkSpaceId(workSpaceId: String?) {
    }

    var loginName: String? = null
    var isUserHaveInstallGalleryAppPermission = false

    @Throws(ZCException::class)
    private constructor(authToken : String, downloadUserProfileImage : Boolean){
        // The object becomes the current user before its details are fetched, so it stays current
        // even if setZohoUserDetails throws.
        this.authToken = authToken
        userCredential = this
        XMLParserKt.setZohoUserDetails(this, downloadUserProfileImage, false, false)
    }

    /**
     * Copies profile fields only and leaves authToken, isC6Account and the data-center values
     * unchanged. emailAddresses ends up referring to the same list as the source.
     */
    fun copyValues(toCopyZohoUser: ZOHOUser) {
        displayName = toCopyZohoUser.displayName
        zuId = toCopyZohoUser.zuId
        fullName = toCopyZohoUser.fullName
        emailAddresses = toCopyZohoUser.emailAddresses
        language = toCopyZohoUser.language
        country = toCopyZohoUser.country
        timeZone = toCopyZohoUser.timeZone
        loginName = toCopyZohoUser.loginName
        isUserHaveInstallGalleryAppPermission = toCopyZohoUser.isUserHaveInstallGalleryAppPermission
        gender = toCopyZohoUser.gender
    }

    @Throws(ZCException::class)
    fun setZohoUserDetailsForOAuth(downloadUserProfileImage: Boolean) {
        // Performs the same detail fetch as the token constructor, but passes true as the third
        // argument for the OAuth path.
        XMLParserKt.setZohoUserDetails(this, downloadUserProfileImage, true, false)
    }

    fun logout() {
        // Does nothing unless this object holds a token; otherwise it clears the stored token, the
        // current user and the profile picture.
        if (authToken != null) {
            userStorage?.removeAuthToken()
            userCredential = null
            profilePicImage = null
        }
    }

    constructor(parcel: Parcel) {
        // Each read must match the value written at the same position in writeToParcel, so
        // changing one method without the other shifts every later field.
        displayName = parcel.readString()
        zuId = parcel.readString()
        parcel.readList(emailAddresses, String::class.java.classLoader)
        zuId = parcel.readString()
        fullName = parcel.readString()
        loginName = parcel.readString()
        isUserHaveInstallGalleryAppPermission = parcel.readByte().toInt() != 0
    }

    @Throws(ZCException::class)
    constructor(
        displayName: String,
        fullName: String,
        eMailAddresses: List<String>,
        loginName: String,
        zuId: String
    ) {
        this.displayName = displayName
        this.fullName = fullName
        this.emailAddresses = eMailAddresses
        this.loginName = loginName
        this.zuId = zuId
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        // The token, time zone, country, language, gender and data-center values are not written,
        // so a user read back from a parcel has null for these and 0 for gender.
        parcel.writeString(displayName)
        parcel.writeString(zuId)
        parcel.writeList(emailAddresses)
        parcel.writeString(zuId)
        parcel.writeString(fullName)
        parcel.writeString(loginName)
        parcel.writeByte((if (isUserHaveInstallGalleryAppPermission) 1 else 0).toByte())
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object {
        private var userStorage: UserStorage? = null
        private var userCredential: ZOHOUser? = null
        private var profilePicImage: Bitmap? = null
        fun getUserStorage(): UserStorage? {
            return userStorage
        }

        fun getProfilePicImage(): Bitmap? {
            return profilePicImage
        }

        fun setProfilePicImage(profilePicImage: Bitmap?) {
            this.profilePicImage = profilePicImage
        }

        @JvmField
        val CREATOR: Parcelable.Creator<ZOHOUser> = object : Parcelable.Creator<ZOHOUser> {
            override fun createFromParcel(parcel: Parcel): ZOHOUser {
                return ZOHOUser(parcel)
            }

            override fun newArray(size: Int): Array<ZOHOUser?> {
                return arrayOfNulls(size)
            }
        }

        internal val currentUser: ZOHOUser?
            get() = userCredential

        @JvmStatic
        @Throws(ZCException::class)
        fun getUserObject(downloadUserProfileImage: Boolean): ZOHOUser? {
            // Builds the current user from the stored token only when there is no current user,
            // storage is set and the OAuth implementation is disabled. Otherwise it returns the
            // current user, which may be null. Fetch failures propagate as ZCException.
            if (userCredential == null && getUserStorage() != null && !ZOHOCreator.getOAuthImplementationEnabled()) {
                val storedAuthToken = getUserStorage()!!.loadAuthToken()
                if (storedAuthToken != null) {
                    try {
                        userCredential = ZOHOUser(
                            storedAuthToken,
                            downloadUserProfileImage
                        )
                    } catch (e: ZCException) {
                        throw e
                    }
                }
            }
            return userCredential
        }

        @Throws(ZCException::class)
        fun getUserObject(
            authToken: String,
            downloadUserProfileImage: Boolean,
            userDataCenter: String?,
            dclBdDetail: String?,
            dclPfx: String?
        ): ZOHOUser {
            val currentUser = getUserObject(downloadUserProfileImage)
            // Any existing user is logged out first, which removes its stored token before the new
            // one is saved.
            currentUser?.logout()
            if (getUserStorage() != null) {
                getUserStorage()!!.saveAuthToken(authToken)
                getUserStorage()!!.saveDataCenter(userDataCenter, dclBdDetail, dclPfx)
            }
            // The new user becomes current inside its constructor, and the data-center fields are
            // set only afterwards, so they are not yet set while its details are fetched.
            val tempUser = ZOHOUser(authToken, downloadUserProfileImage)
            tempUser.dataCenter = userDataCenter
            tempUser.dclBd = dclBdDetail
            tempUser.isPfx = dclPfx

            return tempUser
        }

        @JvmStatic
        @Throws(ZCException::class)
        fun setZOHOUser(zohoUser: ZOHOUser) {
            userCredential = zohoUser
        }

        @JvmStatic
        fun setUserCredentialNull() {
            userCredential = null
            setProfilePicImage(null)
        }

        @JvmStatic
        val isUserLoggedIn: Boolean
            get() {
                val zcoAuthHelper: ZCOauthHelper? = ZOHOCreator.getZCOAuthHelper()
                // If an OAuth helper reports a signed-in user, the result is true. Otherwise any
                // stored token counts as logged in, even an empty one.
                if (zcoAuthHelper != null && zcoAuthHelper.isUserSignedIn()) {
                    return true
                } else if (getUserStorage() != null) {
                    return getUserStorage()!!.loadAuthToken() != null
                }
                return false
            }

        @JvmStatic
        fun getAuthTokenForOAuth(): String? {
            return if (getUserStorage() != null) {
                getUserStorage()!!.loadAuthToken()
            } else {
                null
            }
        }

        val zohoUserObjectForMigration: ZOHOUser?
            get() {
                // Builds a user from the stored token, then clears the current user and profile
                // picture so the returned object does not remain the session. A failed detail
                // fetch is only printed, and the partly filled object is still returned.
                if (getAuthTokenForOAuth() == null) {
                    return null
                }
                val zuser = ZOHOUser()
                try {
                    XMLParserKt.setZohoUserDetails(zuser, false, false, false)
                } catch (e: ZCException) {
                    e.printStackTrace()
                }
                setUserCredentialNull()
                return zuser
            }

        val dclPfx: String?
            get() {
                // Returns the current user's dataCenter value if it is set, then the stored DCL
                // prefix, and null when storage is absent.
                if (userCredential != null) {
                    if (userCredential!!.dataCenter != null) {
                        return userCredential!!.dataCenter
                    }
                }
                return if (getUserStorage() != null) {
                    getUserStorage()!!.loadDclPfx()
                } else null
            }
        val dclBd: String?
            get() {
                // Uses the same fallback order as dclPfx, reading the current user's dclBd first
                // and then the stored value.
                if (userCredential != null) {
                    if (userCredential!!.dclBd != null) {
                        return userCredential!!.dclBd
                    }
                }
                return if (getUserStorage() != null) {
                    getUserStorage()!!.loadDclBd()
                } else null
            }
        val isPfx: String?
            get() {
                // Uses the same fallback order, reading the current user's isPfx first and then
                // storage's isPfx().
                if (userCredential != null) {
                    if (userCredential!!.isPfx != null) {
                        return userCredential!!.isPfx
                    }
                }
                return if (getUserStorage() != null) {
                    getUserStorage()!!.isPfx()
                } else null
            }
    }
}
