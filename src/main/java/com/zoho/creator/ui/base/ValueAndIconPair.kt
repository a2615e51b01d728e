package com.zoho.creator.ui.base

/**
 * Plain holder pairing a displayed value with its icon value and an id.
 */
class ValueAndIconPair(
    val id: Int,
    val iconValue: String,
    val value: String,
) {
    /** The form module's pairs: a value and its icon, without an id. */
    constructor(value: String, iconValue: String) : this(0, iconValue, value)
}
