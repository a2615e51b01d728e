/*
 * Holds an application's metadata and lets it travel between Android components as a Parcelable.
 * writeToParcel and the Parcel constructor form a pair: the constructor reads values in exactly
 * the order they were written. Fields outside that sequence return to their declared defaults in a
 * restored copy. The two environment fields drive behaviour: currentEnvironment limits offline
 * support and caching to production, and defaultEnvironment decides which environments
 * isEnvironmentAvailable reports.
 */
package com.zoho.creator.framework.model

import android.os.Parcel
import android.os.Parcelable

import com.zoho.creator.framework.model.components.ZCComponent

import java.util.Date
import java.util.EnumMap

open class ZCApplication : Parcelable {
    var appOwner: String ? = null
        internal set
    var appName: String ? = null
    var appLinkNameWithEnvironment: String ? = null
        internal set
    var createdBy: String? = null
    var workspaceId: String? = null
    var appLinkName: String? = null
        internal set
    var dateFormat: String? = ""
    var timeZone: String? = ""
    /**
     * Read only by toString and the parcel methods; outside code sets it only through the first
     * constructor.
     */
    private var isPrivate = true
    private var createdTime: Date? = null
    var appIconType = 3
    var appIconText: String? = ""
    var applicationID = "-1"
    var appCategory = 1
    var actualThemeColor = 1
    var themeColor = 1
    var font: String? = "Default"
        private set
    var themeColorFromResponse = 1
    var sectionListLayoutType = 1
    /**
     * Starts true and this class has no setter, so outside production isCachingAllowed() is what
     * turns it off.
     */
    private var isCachingAllowed = true
    var appSharedGroupName: String? = null
    var installationTaskId: String? = null
    var errorMessage: String? = null
    private var isOfflineSupported = false
    var isAppOwner = false
    var isAdmin = false
    var translation: ZCTranslation? = null
    /**
     * Decides which environments isEnvironmentAvailable reports, while currentEnvironment gates
     * offline support and caching; both are parcelled by ordinal.
     */
    var defaultEnvironment: ZCEnvironment = ZCEnvironment.PRODUCTION
    var currentEnvironment: ZCEnvironment = ZCEnvironment.PRODUCTION
    var currentDemoUser: ZCDemoUserIdNamePair? = null
    /**
     * The map reference is fixed, but its lists can still be replaced; it is not written to the
     * parcel.
     */
    val envdemoUsersListMap = EnumMap<ZCEnvironment, List<ZCDemoUser>>(ZCEnvironment::class.java)
    var listOfEnvironments: MutableList<ZCEnvironment> ? = null
    var productionAppLinkName: String? = null
    private var offlineComponentList: MutableList<ZCComponent>? = null
    var isConnectionReferenced : Boolean = false
    var isSandboxApp : Boolean = false

    /**
     * Sets only these five values; every other field keeps its initializer, for example
     * applicationID "-1" and themeColor 1.
     */
    constructor(appOwner: String?, appName: String?, appLinkName: String?, isPrivate: Boolean, createdTime: Date?) {
        this.appOwner = appOwner
        this.appName = appName
        this.appLinkName = appLinkName
        this.isPrivate = isPrivate
        this.createdTime = createdTime
    }

    fun getCreatedTime(): Date? {
        return createdTime
    }

    fun setOfflineSupported(isOfflineSupported: Boolean) {
        this.isOfflineSupported = isOfflineSupported
    }

    /**
     * The stored flag counts only in production: with currentEnvironment STAGE this returns false
     * even after setOfflineSupported(true).
     */
    fun isOfflineSupported(): Boolean {
        if (this.currentEnvironment != ZCEnvironment.PRODUCTION) {
            return false
        }
        return this.isOfflineSupported
    }

    fun isCachingAllowed(): Boolean {
        if (this.currentEnvironment != ZCEnvironment.PRODUCTION) {
            return false
        }
        return this.isCachingAllowed
    }

    fun setApplicationDomain(appDomain: Int) {
        // Value is ignored.
    }

    fun setCreatedWorkspaceName(workspaceName: String?) {
        // Value is ignored.
    }

    fun setProductionApplicationId(productionApplicationId: String) {
        // Value is ignored.
    }

    override fun toString(): String {
        return this.appName + " : " + this.appLinkName + " : " + this.appOwner + " : " + this.createdTime + " : " + this.isPrivate
    }

    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeString(this.appOwner)
        dest.writeString(this.appName)
        dest.writeString(this.appLinkName)
        dest.writeString(this.dateFormat)
        dest.writeString(this.timeZone)
        // Booleans travel as one byte, 1 or 0, and the reader treats any non-zero byte as true.
        dest.writeByte(if (this.isPrivate) 1.toByte() else 0.toByte())
        // A null time is written as 0, and the reader turns 0 back into null, so a Date at epoch 0
        // also comes back null.
        if (this.createdTime != null) {
            dest.writeLong(this.createdTime!!.time)
        } else {
            dest.writeLong(0)
        }
        dest.writeInt(this.themeColor)
        dest.writeString(this.applicationID)
        dest.writeInt(this.appCategory)
        dest.writeInt(this.appIconType)
        dest.writeString(this.appIconText)
        dest.writeString(this.appSharedGroupName)
        dest.writeString(this.installationTaskId)
        dest.writeInt(this.themeColorFromResponse)
        dest.writeInt(this.sectionListLayoutType)
        // This writes the stored flag rather than the environment-gated getter, so the value is
        // kept whatever the current environment is.
        dest.writeByte(if (this.isOfflineSupported) 1.toByte() else 0.toByte())
        dest.writeParcelable(this.translation, 0)
        // A null list goes out as a null array, but the reader always builds a list, so null comes
        // back as an empty list.
        if (listOfEnvironments == null) {
            dest.writeIntArray(null)
        } else {
            dest.writeIntArray(listOfEnvironments?.map { it.ordinal }?.toIntArray())
        }
        // Enums travel as ordinals and the reader indexes ZCEnvironment.values(), so both sides
        // depend on the same constant order.
        dest.writeInt(this.defaultEnvironment.ordinal)
        dest.writeInt(this.currentEnvironment.ordinal)
        dest.writeByte(if (this.isConnectionReferenced) 1.toByte() else 0.toByte())
    }

    /**
     * Must read in the same order writeToParcel writes; a shifted read would put values into the
     * wrong fields.
     */
    constructor(parcel: Parcel) {
        this.appOwner = parcel.readString()
        this.appName = parcel.readString()
        this.appLinkName = parcel.readString()
        this.dateFormat = parcel.readString()
        this.timeZone = parcel.readString()
        this.isPrivate = parcel.readByte() != 0.toByte()
        this.createdTime = parcel.readLong().let { if (it != 0L) Date(it) else null }
        val themeColor = parcel.readInt()
        this.themeColor = themeColor
        // actualThemeColor is not written to the parcel, so the restored copy starts it equal to
        // themeColor.
        this.actualThemeColor = themeColor
        // A null id falls back to "-1", the same as the field's initial value.
        this.applicationID = parcel.readString() ?: "-1"
        this.appCategory = parcel.readInt()
        this.appIconType = parcel.readInt()
        this.appIconText = parcel.readString()
        this.appSharedGroupName = parcel.readString()
        this.installationTaskId = parcel.readString()
        this.themeColorFromResponse = parcel.readInt()
        this.sectionListLayoutType = parcel.readInt()
        this.isOfflineSupported = parcel.readByte() != 0.toByte()
        this.translation = parcel.readParcelable(ZCTranslation::class.java.classLoader)
        // createIntArray returns null when a null array was written, which leaves the new list
        // empty.
        val environmentIntArray = parcel.createIntArray()
        this.listOfEnvironments = ArrayList<ZCEnvironment>()
        if (environmentIntArray != null) {
            for (i in environmentIntArray) {
                ZCEnvironment.values()[i]?.let { this.listOfEnvironments?.add(it) }
            }
        }
        this.defaultEnvironment = ZCEnvironment.values()[parcel.readInt()]
        this.currentEnvironment = ZCEnvironment.values()[parcel.readInt()]
        this.isConnectionReferenced = parcel.readByte() != 0.toByte()
    }

    /**
     * Creates the list on the first add, so the getter returns null until a component has been
     * added.
     */
    fun addOfflineComponent(component: ZCComponent) {
        if (offlineComponentList == null) {
            offlineComponentList = mutableListOf<ZCComponent>()
        }
        offlineComponentList?.add(component)
    }

    /**
     * Returns the list held by this object, so callers that change it change this application's
     * list.
     */
    fun getOfflineComponentList(): MutableList<ZCComponent>? {
        return this.offlineComponentList
    }

    /**
     * Availability depends on defaultEnvironment alone. With STAGE, DEVELOPMENT and STAGE give
     * true and PRODUCTION gives false. With DEVELOPMENT, only DEVELOPMENT is true. With
     * PRODUCTION, every environment is true, and any other default leaves false.
     */
    fun isEnvironmentAvailable(environment: ZCEnvironment): Boolean {
        var environmentAvailable = false
        when (defaultEnvironment) {
            ZCEnvironment.DEVELOPMENT -> {
                environmentAvailable = (environment == ZCEnvironment.DEVELOPMENT)
            }

            ZCEnvironment.STAGE -> {
                environmentAvailable = (environment == ZCEnvironment.DEVELOPMENT || environment == ZCEnvironment.STAGE)
            }

            ZCEnvironment.PRODUCTION -> {
                environmentAvailable = true
            }
        }
        return environmentAvailable
    }

    /**
     * Rebuilds instances through the Parcel constructor; newArray returns an array filled with
     * nulls of the requested size.
     */
    internal class Creator : Parcelable.Creator<ZCApplication> {
        override fun createFromParcel(parcel: Parcel): ZCApplication {
            return ZCApplication(parcel)
        }

        override fun newArray(size: Int): Array<ZCApplication?> {
            return arrayOfNulls(size)
        }
    }

    companion object {
        /**
         * JvmField exposes CREATOR as a static field, which is where Android looks for a
         * Parcelable's creator.
         */
        @kotlin.jvm.JvmField
        val CREATOR: Parcelable.Creator<ZCApplication> = Creator()
    }
}
