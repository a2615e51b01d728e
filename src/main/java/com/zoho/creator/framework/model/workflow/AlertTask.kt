package com.zoho.creator.framework.model.workflow

/**
 * A task that shows an alert with the given message.
 */
class AlertTask(val message: String) : Task
