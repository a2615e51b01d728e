package com.zoho.creator.ui.base

/**
 * A one-time result that a view model posts through LiveData: its content is handed out once, so
 * an observer that attaches again (after a configuration change) does not act on it twice.
 */
class ViewModelEvent<out T>(private val content: T?) {

    var hasBeenHandled = false
        private set

    /** The content the first time it is asked for, null afterwards. */
    fun getContentIfNotHandled(): T? {
        if (hasBeenHandled) {
            return null
        }
        hasBeenHandled = true
        return content
    }
}
