package com.zoho.creator.framework.databases.user

/**
 * The signed-in user's own database: the tables of workspaces and applications.
 */
abstract class UserDatabase
