package com.zoho.creator.framework.model.workflow

/**
 * A task that shows information messages (a script's info values), under a title when one is
 * given.
 */
class InfoTask(val messages: List<CharSequence>, val title: CharSequence?) : Task
