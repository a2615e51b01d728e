/*
 * Pairs a title with a value of any type; both are fixed at construction.
 */
package com.zoho.creator.ui.base

class Group<T> (title : String, items : T) {

    val title : String = title
    val items : T = items

}
