package com.zoho.creator.framework.model.workflow

/**
 * One thing the server asks the app to do after a workflow or an action (open a URL, show a
 * message, ...). Each kind of task is its own class.
 */
interface Task
