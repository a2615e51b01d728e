/*
 * Adapts a list of strings to the platform's one-line list row, and gives each newly created row
 * start-aligned text and padding taken from dimension resources.
 */
package com.zoho.creator.ui.base.connection

import android.content.Context
import android.view.View
import android.view.ViewGroup
import android.widget.ArrayAdapter

import com.zoho.creator.ui.base.R

import java.util.ArrayList

internal class  ConnectionComponentsArrayAdapter(context: Context,components:ArrayList<String>):ArrayAdapter<String>(context,android.R.layout.simple_list_item_1,components) {

    override fun getView(position: Int, convertView: View?, parent: ViewGroup): View {
        // Styling runs only when no recycled view is passed in. A recycled convertView already has
        // the alignment and padding it got when it was first created, so the else branch only
        // binds the new text.
        return if(convertView == null) {
            super.getView(position,null,parent).apply {
                textAlignment = View.TEXT_ALIGNMENT_VIEW_START
                val horizontalPadding = context.resources.getDimension(R.dimen.connections_item_components_lrmargin).toInt()
                val verticalTopPadding =  context.resources.getDimension(R.dimen.connections_item_components_topmargin).toInt()
                val verticalBottomPadding = context.resources.getDimension(R.dimen.connections_item_components_bottommargin).toInt()
                setPaddingRelative(horizontalPadding,verticalTopPadding,horizontalPadding,verticalBottomPadding)
            }
        }
        else{
            super.getView(position, convertView, parent)
        }
    }
}
