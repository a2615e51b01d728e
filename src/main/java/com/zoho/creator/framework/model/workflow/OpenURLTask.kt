package com.zoho.creator.framework.model.workflow

import com.zoho.creator.framework.model.components.ZCOpenUrl

/**
 * A task that opens a URL in the window that openUrl names.
 */
class OpenURLTask(val openUrl: ZCOpenUrl) : Task
