package com.zoho.creator.framework.model.components.page

/**
 * What a page's button function returned: the values by name, and the message to show, if any.
 */
class ZCCustomFunctionResponse(val returnValues: Map<String, String>, val message: String?)
