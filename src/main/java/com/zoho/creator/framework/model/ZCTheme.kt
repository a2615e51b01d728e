package com.zoho.creator.framework.model

/**
 * Process-wide look of the current application: its section layout type, the section listing
 * type and theme colour that its section list gives, and whether that list named a layout at all.
 */
object ZCTheme {

    private var layoutType = 1
    private var sectionListingType = 1
    private var sectionsLayoutAvailable = false
    private var appTheme = 1

    @JvmStatic
    fun setLayoutType(layoutType: Int) {
        this.layoutType = layoutType
    }

    @JvmStatic
    fun getLayoutType(): Int = layoutType

    /** How the sections are listed (the section list's "layout_type": 1, 3, 5, 6 or 100). */
    @JvmStatic
    fun setSectionListingType(sectionListingType: Int) {
        this.sectionListingType = sectionListingType
    }

    @JvmStatic
    fun getSectionListingType(): Int = sectionListingType

    /** True once a section list has named its layout type. */
    @JvmStatic
    fun setSectionsLayoutAvailable(sectionsLayoutAvailable: Boolean) {
        this.sectionsLayoutAvailable = sectionsLayoutAvailable
    }

    @JvmStatic
    fun isSectionsLayoutAvailable(): Boolean = sectionsLayoutAvailable

    /**
     * The application's theme colour: 1 to 9 from the section list, 10 for the bookings service,
     * 1000 for the one portal application that has a theme of its own.
     */
    @JvmStatic
    fun setAppTheme(appTheme: Int) {
        this.appTheme = appTheme
    }

    @JvmStatic
    fun getAppTheme(): Int = appTheme
}
