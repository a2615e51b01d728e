package com.zoho.creator.framework.model.workflow

/**
 * A task that shows the server's success message.
 */
class SuccessMessageTask(val message: String) : Task
