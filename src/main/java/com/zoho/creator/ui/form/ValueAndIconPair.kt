package com.zoho.creator.ui.form

/** The form's option lists use the base module's pair of a value and its icon. */
typealias ValueAndIconPair = com.zoho.creator.ui.base.ValueAndIconPair
