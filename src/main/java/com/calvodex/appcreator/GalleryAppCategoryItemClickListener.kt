/*
 * A single shared item click listener for gallery categories that ignores every click.
 */
package com.calvodex.appcreator

import android.view.View
import android.widget.AdapterView

object GalleryAppCategoryItemClickListener : AdapterView.OnItemClickListener {
    override fun onItemClick(parent: AdapterView<*>?, view: View?, position: Int, id: Long) {
    }
}
