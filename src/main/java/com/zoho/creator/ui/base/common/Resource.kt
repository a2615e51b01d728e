package com.zoho.creator.ui.base.common

/**
 * The state of a screen's data as a view model reports it: its status and, once loaded, the data.
 */
class Resource<T>(val status: ResourceStatus, val data: T?)
