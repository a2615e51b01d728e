package com.zoho.creator.framework.utils

import com.zoho.creator.framework.exception.ZCException
import com.zoho.creator.framework.model.components.page.ZCCustomFunctionResponse

import org.json.JSONException
import org.json.JSONObject

/**
 * JSON parsing helpers that JSONParserNew and the page code share.
 */
object JSONParserKt {

    /**
     * The answer of a page button's function: {"code":3000,"result":{name: value, ...},
     * "message": "..."}. Any other code is an error of type 5 with the answer's message.
     */
    @JvmStatic
    @Throws(ZCException::class)
    fun parseForZMLFunctionReturnValues(response: String): ZCCustomFunctionResponse {
        val errorText = ZOHOCreator.resourceString.getString("an_error_has_occured")
        val json = try {
            JSONObject(response)
        } catch (e: JSONException) {
            throw ZCException(errorText, 2, "Function response is not JSON: ${e.message}")
        }
        val message = json.optString("message", "").ifEmpty { null }
        if (json.optInt("code", -1) != 3000) {
            throw ZCException(message ?: errorText, 5, "Function response: $response")
        }
        val values = LinkedHashMap<String, String>()
        val result = json.optJSONObject("result")
        if (result != null) {
            for (key in result.keys()) {
                values[key] = result.optString(key)
            }
        }
        return ZCCustomFunctionResponse(values, message)
    }
}
