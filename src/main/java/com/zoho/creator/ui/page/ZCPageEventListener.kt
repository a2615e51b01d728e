package com.zoho.creator.ui.page

interface ZCPageEventListener {
}
