package com.zoho.creator.framework.databases.user.daos.impl

import com.zoho.creator.framework.model.ZCApplication

import java.util.Comparator

/**
 * Orders applications by creation time, those without one first; reversed, the newest comes
 * first.
 */
object AllApplicationListComparator : Comparator<ZCApplication> {

    override fun compare(first: ZCApplication, second: ZCApplication): Int {
        val firstTime = first.getCreatedTime()?.time ?: Long.MIN_VALUE
        val secondTime = second.getCreatedTime()?.time ?: Long.MIN_VALUE
        return firstTime.compareTo(secondTime)
    }
}
