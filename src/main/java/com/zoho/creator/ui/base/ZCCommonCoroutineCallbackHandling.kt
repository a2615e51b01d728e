package com.zoho.creator.ui.base

interface ZCCommonCoroutineCallbackHandling {
}
