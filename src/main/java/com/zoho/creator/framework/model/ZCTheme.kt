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

    /** The layout type of the dashboard's own look; an application's screens use 1. */
    private const val DASHBOARD_LAYOUT_TYPE = 0

    /**
     * The toolbar title's colour as "#RRGGBB"; any other text means the theme colour. Kotlin
     * callers read it both as a property and through getTitleTextColor().
     */
    @get:JvmName("titleTextColorProperty")
    var titleTextColor = ""
        private set

    /** The toolbar icons' colour, written like titleTextColor. */
    @get:JvmName("menuIconColorProperty")
    var menuIconColor = ""
        private set

    @JvmStatic
    fun getTitleTextColor(): String = titleTextColor

    @JvmStatic
    fun getMenuIconColor(): String = menuIconColor

    /** An application's look (any type but the dashboard's) takes the theme colour again. */
    @JvmStatic
    fun setLayoutType(layoutType: Int) {
        this.layoutType = layoutType
        if (layoutType != DASHBOARD_LAYOUT_TYPE) {
            titleTextColor = ""
            menuIconColor = ""
        }
    }

    /** Switches to the dashboard's look, with its toolbar colours. */
    @JvmStatic
    fun setDashBoardTheme(titleTextColor: String, menuIconColor: String) {
        layoutType = DASHBOARD_LAYOUT_TYPE
        this.titleTextColor = titleTextColor
        this.menuIconColor = menuIconColor
    }

    @JvmStatic
    fun isDashBoardTheme(): Boolean = layoutType == DASHBOARD_LAYOUT_TYPE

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

    /** Colour (hex, alpha first) of the field names on a form. */
    var fieldNameColor = "80000000"

    /** Width (percent of the screen) of a form's buttons; 0 leaves them their own width. */
    var buttonWidth = 0
}
