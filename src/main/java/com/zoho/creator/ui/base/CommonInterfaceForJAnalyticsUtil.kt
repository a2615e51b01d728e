package com.zoho.creator.ui.base

interface CommonInterfaceForJAnalyticsUtil {
}
