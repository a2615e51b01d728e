/*
 * Handles the swipe-menu delete action on the favorites list. The component is removed from the
 * favorites store at once, but it leaves the fragment's list only after the rows below it have
 * slid up. The swiped row is hidden and the list disabled while this runs. Only the last animated
 * row carries the listener that updates the data and re-enables the list. When no row lies below
 * the deleted one, the update happens immediately, and an empty-state message replaces the list if
 * nothing remains.
 */
package com.calvodex.appcreator

import android.view.View
import android.view.animation.Animation
import android.view.animation.TranslateAnimation

import com.baoyz.swipemenulistview.SwipeMenu
import com.baoyz.swipemenulistview.SwipeMenuListView
import com.zoho.creator.framework.utils.ZOHOCreator

class FavoriteComponentDeleteListener(val fragment: DashboardOptionsFragment?, val favoriteComponentListArrayAdapter: FavoriteComponentListArrayAdapter) : SwipeMenuListView.OnRightMenuItemClickListener{
    override fun onRightMenuItemClick(position: Int, menu: SwipeMenu?, index: Int, view: View?): Boolean {
        // Adapter positions count from the top of the data, child indexes from the first visible
        // row; e.g. position 7 with first visible position 4 gives child 3.
        val childIndex = position - fragment!!.listView!!.firstVisiblePosition
        val viewToAnimate: View = fragment!!.listView!!.getChildAt(childIndex)
        viewToAnimate.visibility = View.INVISIBLE
        fragment!!.listView!!.isEnabled = false

        val recordDBHelper = ZOHOCreator.getRecordDBHelper()
        val itemToDelete = favoriteComponentListArrayAdapter.getItem(position)!!
        // The stored favorites change before any animation starts, so the deletion persists even
        // though the list update is deferred.
        recordDBHelper!!.removeComponentFromFavorites(itemToDelete)

        val lastAnimationListener: Animation.AnimationListener = object : Animation.AnimationListener {
            override fun onAnimationStart(animation: Animation) {}
            override fun onAnimationEnd(animation: Animation) {
                fragment!!.favoriteComponentsList!!.remove(itemToDelete)
                favoriteComponentListArrayAdapter.notifyDataSetChanged()
                fragment!!.listView!!.isEnabled = true
            }

            override fun onAnimationRepeat(animation: Animation) {
            }
        }
        // Rows exist below the deleted one only when childIndex + 1 is less than childCount, e.g.
        // child 3 of 6 leaves children 4 and 5 to animate.
        if (childIndex + 1 < fragment!!.listView!!.childCount) {
            // Slide the rows below the deleted one up by its height
            for (i in childIndex + 1 until fragment!!.listView!!.childCount) {
                val itemView: View = fragment!!.listView!!.getChildAt(i)
                // Each row moves up by the hidden row's height, e.g. a 120 px row shifts the rows
                // below by -120.
                val anim = TranslateAnimation(0f, 0f, 0f, -viewToAnimate.height.toFloat())
                anim.duration = 500
                // All slides start together and last 500 ms, so the last child's end callback runs
                // once the whole shift is done.
                if (i + 1 >= fragment!!.listView!!.childCount) {
                    anim.setAnimationListener(lastAnimationListener)
                }
                itemView.startAnimation(anim)
            }
        } else {
            fragment!!.listView!!.isEnabled = true
            fragment!!.favoriteComponentsList!!.remove(itemToDelete)
            favoriteComponentListArrayAdapter.notifyDataSetChanged()
            // Only this branch can empty the list, because the other branch needs at least one row
            // below the deleted one.
            if (fragment!!.favoriteComponentsList!!.size <= 0) {
                fragment!!.noComponentsAvailableTextview!!.text = fragment!!.mActivity!!.getResources().getString(
                    R.string.favouritescreen_label_nofavorites)
                fragment!!.listView!!.visibility = View.GONE
                fragment!!.noComponentsAvailableTextview!!.visibility = View.VISIBLE
            }
        }
        return true
    }
}
