/*
 * Retry action that reloads apps for the workspace picked in the switcher, with the cache flag
 * true.
 */
package com.calvodex.appcreator

class RetryWorkSpaceLoadAction(private val owner: WorkSpaceAsyncPropertiesSetup):()-> Unit {
    override fun invoke() {
        owner.owner.owner.fragment.retryAppListLoad(owner.workSpace, true)
    }
}
