/*
 * Runs a JS widget request off the main thread and hands the response back through a callback. The
 * companion factory builds the task and starts it at once with execute(). doInBackground asks
 * ZOHOCreatorPageUtil for the response, and onPostExecute passes that response and the task itself
 * to the callback on the main thread.
 */
package com.zoho.creator.ui.page

import android.os.AsyncTask
import com.zoho.creator.framework.model.components.ZCComponent
import com.zoho.creator.framework.model.components.page.ZCJSWidgetRequest
import com.zoho.creator.framework.model.components.page.ZCJSWidgetResponse
import com.zoho.creator.framework.utils.ZOHOCreatorPageUtil

class JSWidgetRequestTask private constructor(private val pageComponent: ZCComponent,
                                              private val request: ZCJSWidgetRequest,
                                              private val callback: JSWidgetRequestCallback): AsyncTask<Any, Any, ZCJSWidgetResponse>() {

    companion object {
        fun getResponseForJSWidgetRequest(pageComponent: ZCComponent,
                                          request: ZCJSWidgetRequest,
                                          callback: JSWidgetRequestCallback): JSWidgetRequestTask {
            val task = JSWidgetRequestTask(pageComponent, request, callback)
            task.execute()
            return task
        }
    }

    override fun doInBackground(vararg objects: Any): ZCJSWidgetResponse {
        return try {
            ZOHOCreatorPageUtil.getResponseForJSWidgetRequest(pageComponent, request)
        } catch (ex: Exception) {
            // Any exception is swallowed and turned into a response built from an empty string and
            // 0, so the callback is still called.
            ZCJSWidgetResponse("", 0)
        }
    }

    override fun onPostExecute(response: ZCJSWidgetResponse) {
        callback.onRequestCompleted(this, response)
    }


    interface JSWidgetRequestCallback {
        fun onRequestCompleted(task: JSWidgetRequestTask, response: ZCJSWidgetResponse)
    }
}
