package com.zoho.creator.framework.model.workflow

/**
 * A task that tells the app the server cancelled the action (a script refused a delete, ...),
 * with the message to show.
 */
class ActionCancelTask(val message: String) : Task
