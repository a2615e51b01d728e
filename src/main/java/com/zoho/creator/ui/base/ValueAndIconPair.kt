package com.zoho.creator.ui.base

/**
 * Plain holder pairing a displayed value with its icon value and an id.
 */
class ValueAndIconPair(
    val id: Int,
    val iconValue: String,
    val value: String,
)
