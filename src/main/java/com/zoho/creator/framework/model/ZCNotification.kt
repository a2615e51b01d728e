package com.zoho.creator.framework.model

/**
 * One entry of the user's notification log: its title (the application's name), its message
 * (HTML), the id of the record it tells of, who sent it, when (as the server writes the time),
 * its type and the environment of the application.
 */
class ZCNotification(
    val title: String,
    val notificationMessage: String,
    val rfid: String,
    val notificationOwner: String,
    val timeStamp: String,
    val notificationType: Short,
    val environment: ZCEnvironment
)
