package com.zoho.creator.ui.base.connection

/**
 * The host of a connection form (the auth-parameters sheet), which the form reports back to.
 */
interface ConnectionFormClientHelper
