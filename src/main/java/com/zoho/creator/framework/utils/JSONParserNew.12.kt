package com.zoho.creator.framework.utils

import com.zoho.creator.framework.exception.ZCException
import com.zoho.creator.framework.model.ZCApplication
import com.zoho.creator.framework.model.ZCEnvironment
import com.zoho.creator.framework.model.components.form.ZCActionResult
import com.zoho.creator.framework.model.components.form.ZCChoice
import com.zoho.creator.framework.model.components.form.ZCField
import com.zoho.creator.framework.model.components.report.ZCBlueprintInfo
import com.zoho.creator.framework.model.components.report.ZCBlueprintTransition
import com.zoho.creator.framework.model.connection.OAuthConnectionAuthorizationTask
import com.zoho.creator.framework.model.connection.ZCConnection
import com.zoho.creator.framework.model.connection.ZCConnectionAuthorizationData
import com.zoho.creator.framework.model.connection.ZCConnectionAuthorizations
import com.zoho.creator.framework.model.connection.ZCConnectionForm
import com.zoho.creator.framework.model.workflow.Task
import java.util.ArrayList
import java.util.HashMap
import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject

/**
 * Stateless parsers that turn server JSON responses into framework models. A response code of 3000
 * means success. Any JSONException from malformed or missing required data is rethrown as a
 * ZCException with type 5 and the parser's message.
 */
class JSONParserNew {
    companion object {

        /**
         * Unlike the connection parsers, a non-3000 code returns null here instead of throwing.
         * blueprint_field, current_stage and blueprint_id are required. A missing one raises a
         * JSONException, which becomes a ZCException.
         */
        fun parseBlueprintInfoResponse(response: String): ZCBlueprintInfo? {
            try {
                val responseObject = JSONObject(response)
                val responseCode = parseCodeInResponse(responseObject)
                if (responseCode == 3000) {
                    val blueprintInfoObject = responseObject.getJSONObject("blueprint_info")
                    val blueprintField = blueprintInfoObject.getString("blueprint_field")
                    val currentStage = blueprintInfoObject.getString("current_stage")
                    val blueprintId = blueprintInfoObject.getString("blueprint_id")
                    val transitions = ArrayList<ZCBlueprintTransition>()
                    // A missing transitions array yields a blueprint with an empty transition
                    // list, not an error.
                    val transitionsArray = blueprintInfoObject.optJSONArray("transitions")
                    if (transitionsArray != null) {
                        val transitionsArrayCount = transitionsArray.length()
                        for (index in 0 until transitionsArrayCount) {
                            val transitionObject = transitionsArray.getJSONObject(index)
                            val transitionId = transitionObject.optString("transition_id")
                            val transitionName = transitionObject.optString("display_name")
                            val isCompleted = transitionObject.optBoolean("is_completed", false)
                            val description = transitionObject.optString("description")
                            var mandatoryButtonText = ""
                            var nullButtonText = ""
                            var confirmationText = ""
                            // If confirmation_message is present, its buttons array is required.
                            // All three texts stay empty when there is no confirmation.
                            val hasConfirmation = transitionObject.has("confirmation_message")
                            if(hasConfirmation) {
                                val confirmationMessageObject = transitionObject.getJSONObject("confirmation_message")
                                confirmationText = confirmationMessageObject.optString("content")
                                val buttonsArray = confirmationMessageObject.getJSONArray("buttons")
                                val buttonsArrayCount = buttonsArray.length()

                                // If several buttons share a type, the last one's label wins.
                                // Buttons of other types are ignored.
                                for(indexValue in 0 until buttonsArrayCount)
                                {
                                    val buttonObject = buttonsArray.getJSONObject(indexValue)
                                    val buttonType = buttonObject.getInt("type")
                                    // Only buttons of type 1 and 2 carry a label that is read
                                    if(buttonType == 1)
                                    {
                                        mandatoryButtonText = buttonObject.getString("label")
                                    }
                                    if(buttonType == 2)
                                    {
                                        nullButtonText = buttonObject.getString("label")
                                    }
                                }
                            }

                            val transition = ZCBlueprintTransition(transitionId, transitionName,isCompleted,description,hasConfirmation,confirmationText,
                                    mandatoryButtonText,nullButtonText)
                            transitions.add(transition)
                        }
                    }

                    val blueprintInfo = ZCBlueprintInfo(blueprintId, blueprintField, currentStage, transitions)
                    return blueprintInfo
                }
            } catch (je: JSONException) {
                val errorMessage = ZOHOCreator.getResourceString().getString("an_error_has_occured")
                throw ZCException(errorMessage, 5, je.message)
            }

            return null
        }

        /**
         * The match is exact and case-sensitive. Any other value, including an empty string, falls
         * back to defaultEnv, which is PRODUCTION unless given.
         */
        private fun getEnvironmentForEnvString(envString: String, defaultEnv: ZCEnvironment = ZCEnvironment.PRODUCTION): ZCEnvironment {
            return when(envString)
            {
                "development" -> ZCEnvironment.DEVELOPMENT
                "stage" -> ZCEnvironment.STAGE
                "production" -> ZCEnvironment.PRODUCTION
                else -> defaultEnv
            }
        }

        /**
         * Builds one ZCConnection per entry. A single entry lacking the mandatory values makes the
         * whole call throw, not just that entry get skipped. A missing connections array returns
         * an empty list.
         */
        fun parseConnectionReferencesResponse(response: String): ArrayList<ZCConnection> {
            try {
                val responseJson = JSONObject(response)
                val code = parseCodeInResponse(responseJson)
                if (code == 3000) {
                    // A response without is_c6_workspace is treated as a C6 workspace.
                    val isC6Workspace = responseJson.optBoolean("is_c6_workspace", true)
                    val connections = ArrayList<ZCConnection>()

                    val connectionsJsonArray = responseJson.optJSONArray("connections")
                    if (connectionsJsonArray != null) {
                        for (i in 0 until connectionsJsonArray.length()) {
                            val connectionJsonObject = connectionsJsonArray.getJSONObject(i)
                            val linkName = connectionJsonObject.optString("link_name")
                            // When type is absent, optInt passes 0 to getConnectionType.
                            val type = ZCConnection.getConnectionType(connectionJsonObject.optInt("type"))
                            val connected = connectionJsonObject.optBoolean("connected", false)

                            // An entry is kept only if it has a non-blank link_name, a
                            // service_info key, and is either connected or carries permit_auth.
                            if (!linkName.isBlank() && connectionJsonObject.has("service_info") && (connected || connectionJsonObject.has("permit_auth"))) {
                                val connection = ZCConnection(linkName, type, isC6Workspace)
                                connection.connected = connected
                                // Passing the model's current value as the default leaves it
                                // unchanged when the key is absent.
                                connection.isEnvironmentBased = connectionJsonObject.optBoolean("is_environment_based", connection.isEnvironmentBased)

                                val serviceJsonObject = connectionJsonObject.optJSONObject("service_info")
                                if (serviceJsonObject != null) {
                                    connection.serviceLinkName = serviceJsonObject.optString("link_name")
                                    connection.serviceDisplayName = serviceJsonObject.optString("display_name")
                                    connection.serviceLogoUrl = serviceJsonObject.optString("logo_url")
                                }

                                val authJsonObject = connectionJsonObject.optJSONObject("permit_auth")
                                if (authJsonObject != null) {
                                    connection.isAuthorizationAllowed = authJsonObject.optBoolean("allowed", connection.isAuthorizationAllowed)
                                    connection.authorizationNotAllowedReason = authJsonObject.optString("reason")
                                }

                                connections.add(connection)
                            } else {
                                val errorMessage = ZOHOCreator.getResourceString().getString("an_error_has_occured")
                                throw ZCException(errorMessage, 5, "Mandatory values are not available in connections response")
                            }
                        }
                    }

                    return connections
                } else {
                    val message = responseJson.optString("message", ZOHOCreator.getResourceString().getString("an_error_has_occured"))
                    val errorCode = "Error code: $code"
                    throw ZCException(message, 5, errorCode)
                }
            } catch (je: JSONException) {
                val errorMessage = ZOHOCreator.getResourceString().getString("an_error_has_occured")
                throw ZCException(errorMessage, 5, je.message)
            }
        }

        /**
         * Returns component display names in response order. Blank names are dropped. A missing
         * components array gives an empty list.
         */
        fun parseComponentsResponseForConnection(response: String): ArrayList<String> {
            try {
                val responseJson = JSONObject(response)
                val code = parseCodeInResponse(responseJson)
                if (code == 3000) {
                    val components = ArrayList<String>()

                    val componentsJsonArray = responseJson.optJSONArray("components")
                    if (componentsJsonArray != null) {
                        for (i in 0 until componentsJsonArray.length()) {
                            val componentJsonObject = componentsJsonArray.getJSONObject(i)
                            val componentName = componentJsonObject.optString("display_name")
                            if (!componentName.isBlank()) {
                                components.add(componentName)
                            }
                        }
                    }

                    return components
                } else {
                    val message = responseJson.optString("message", ZOHOCreator.getResourceString().getString("an_error_has_occured"))
                    val errorCode = "Error code: $code"
                    throw ZCException(message, 5, errorCode)
                }
            } catch (je: JSONException) {
                val errorMessage = ZOHOCreator.getResourceString().getString("an_error_has_occured")
                throw ZCException(errorMessage, 5, je.message)
            }
        }

        /**
         * Account-level authorizations come from "authorization" and connection-level ones from
         * "connection". Either may be absent, leaving that property at its default.
         */
        fun parseExistingAuthorizationsResponseForConnection(response: String): ZCConnectionAuthorizations {
            try {
                val responseJson = JSONObject(response)
                val code = parseCodeInResponse(responseJson)
                if (code == 3000) {
                    val connectionAuth = ZCConnectionAuthorizations()
                    val authorizationsJsonObject = responseJson.optJSONObject("authorizations")
                    if (authorizationsJsonObject != null) {
                        val accountAuthJsonArray = authorizationsJsonObject.optJSONArray("authorization")
                        if (accountAuthJsonArray != null) {
                            connectionAuth.authorizations = parseAuthorizationsJsonArray(accountAuthJsonArray, ZCConnectionAuthorizationData.Type.ACCOUNT)
                        }

                        val connAuthJsonArray = authorizationsJsonObject.optJSONArray("connection")
                        if (connAuthJsonArray != null) {
                            connectionAuth.connections = parseAuthorizationsJsonArray(connAuthJsonArray, ZCConnectionAuthorizationData.Type.CONNECTION)
                        }
                    }
                    return connectionAuth
                } else if (code == 6050) {
                    return ZCConnectionAuthorizations()
                } else {
                    val message = responseJson.optString("message", ZOHOCreator.getResourceString().getString("an_error_has_occured"))
                    val errorCode = "Error code: $code"
                    throw ZCException(message, 5, errorCode)
                }
            } catch (je: JSONException) {
                val errorMessage = ZOHOCreator.getResourceString().getString("an_error_has_occured")
                throw ZCException(errorMessage, 5, je.message)
            }
        }

        /**
         * Entries with a blank id are skipped. The name may be empty.
         */
        private fun parseAuthorizationsJsonArray(jsonArray: JSONArray, type: ZCConnectionAuthorizationData.Type): ArrayList<ZCConnectionAuthorizationData> {
            val authorizations = ArrayList<ZCConnectionAuthorizationData>()
            for (i in 0 until jsonArray.length()) {
                val jsonObject = jsonArray.getJSONObject(i)
                val id = jsonObject.optString("id")
                if (!id.isBlank()) {
                    val name = jsonObject.optString("name")
                    val authorization = ZCConnectionAuthorizationData(name, id, type)
                    authorizations.add(authorization)
                }
            }
            return authorizations
        }

        /**
         * Returns true or throws. It never returns false.
         */
        fun parseReuseAuthorizationResponseForConnection(response: String): Boolean {
            try {
                val responseJson = JSONObject(response)
                val code = parseCodeInResponse(responseJson)
                if (code == 3000) {
                    return true
                } else {
                    val message = responseJson.optString("message", ZOHOCreator.getResourceString().getString("an_error_has_occured"))
                    val errorCode = "Error code: $code"
                    throw ZCException(message, 5, errorCode)
                }
            } catch (je: JSONException) {
                val errorMessage = ZOHOCreator.getResourceString().getString("an_error_has_occured")
                throw ZCException(errorMessage, 5, je.message)
            }
        }

        /**
         * The application must have a non-null appLinkName and appOwner. The !! operators throw a
         * NullPointerException, which the JSONException handler does not catch. When meta or
         * encryption is missing, modulus and exponent stay empty strings.
         */
        fun parseServiceAuthParamsResponseForConnection(response: String, zcApplication: ZCApplication): ZCConnectionForm {
            try {
                val responseJson = JSONObject(response)
                val code = parseCodeInResponse(responseJson)
                if (code == 3000) {
                    val fieldsJSONArrayList = ArrayList<ZCField>()
                    val fieldHashMap = HashMap<String, ZCField>()
                    var exponent = ""
                    var modulus = ""

                    val metaJson = responseJson.optJSONObject("meta")
                    if (metaJson != null) {
                        val encryptionJsonObject = metaJson.optJSONObject("encryption")
                        if (encryptionJsonObject != null) {
                            modulus = encryptionJsonObject.optString("modulus")
                            exponent = encryptionJsonObject.optString("exponent")
                        }

                        val fieldsJsonArray = metaJson.optJSONArray("fields")
                        if (fieldsJsonArray != null) {
                            for (i in 0 until fieldsJsonArray.length()) {
                                val fieldJsonObject = fieldsJsonArray.getJSONObject(i)
                                // Fields that parseFieldV2 returns as null are left out of both
                                // the list and the map.
                                val field = parseFieldV2(zcApplication, fieldJsonObject, zcApplication.appLinkName!!, "", zcApplication.appOwner!!, false, null, true, false, false, false)
                                if (field != null) {
                                    fieldsJSONArrayList.add(field)
                                    // The map is keyed by fieldName, so a repeated name keeps only
                                    // the last field in the map, while the list holds both.
                                    fieldHashMap[field.fieldName] = field
                                }
                            }
                            // Register each field as a dynamic lookup of the fields its lookup filter refers to
                            for (field in fieldsJSONArrayList)
                            {
                                if(field.lookupFilterFields.isNotEmpty())
                                {
                                    for(dynamicLookupFieldValue in field.lookupFilterFields)
                                    {
                                        val childField = fieldHashMap[dynamicLookupFieldValue]
                                        if(childField != null)
                                        {
                                            if(childField.dynamicLookupFields != null)
                                            {
                                                childField.dynamicLookupFields?.add(field)
                                            }
                                        }
                                    }
                                }
                            }
                        }
                    }

                    val connectionForm = ZCConnectionForm(fieldsJSONArrayList)
                    connectionForm.fieldHashMap = fieldHashMap
                    connectionForm.modulus = modulus
                    connectionForm.exponent = exponent
                    return connectionForm
                } else {
                    val message = responseJson.optString("message", ZOHOCreator.getResourceString().getString("an_error_has_occured"))
                    val errorCode = "Error code: $code"
                    throw ZCException(message, 5, errorCode)
                }
            } catch (je: JSONException) {
                val errorMessage = ZOHOCreator.getResourceString().getString("an_error_has_occured")
                throw ZCException(errorMessage, 5, je.message)
            }
        }

        /**
         * A non-3000 code does not throw here. It returns a result with isError true and the
         * server message, falling back to the generic error string.
         */
        fun parseAuthorizationCreationResponseForConnection(response: String): ZCActionResult {
            try {
                val actionResult = ZCActionResult()
                val responseJson = JSONObject(response)
                val code = parseCodeInResponse(responseJson)
                if (code == 3000) {
                    actionResult.isError = false
                    val tasksJsonArray = responseJson.optJSONArray("tasks")
                    // connectionsTaskActions is assigned only when a tasks array is present.
                    // Otherwise it keeps whatever default ZCActionResult gives it.
                    if (tasksJsonArray != null) {
                        val handlingTypes = ArrayList<Task>()
                        for (i in 0 until tasksJsonArray.length()) {
                            val taskJsonObject = tasksJsonArray.getJSONObject(i)
                            val task = taskJsonObject.optString("task")
                            // Tasks other than open_url are skipped silently.
                            if (task == "open_url")
                            {
                                val taskUrl = taskJsonObject.optString("url", "")
                                val taskHandlingType = taskJsonObject.optString("oauth_handling_type", "")

                                // Only url_interception and window_post_message are recognised.
                                // Any other or missing handling type maps to null.
                                val connTask = when (taskHandlingType) {
                                    "url_interception" -> OAuthConnectionAuthorizationTask.HandlingType.TYPE_INTERCEPTION
                                    "window_post_message" -> OAuthConnectionAuthorizationTask.HandlingType.TYPE_POST_MESSAGE
                                    else -> null
                                }

                                // An open_url task with a blank url or an unrecognised handling
                                // type makes the whole response throw, discarding tasks already
                                // collected.
                                if (connTask != null && !taskUrl.isBlank()) {
                                    handlingTypes.add(OAuthConnectionAuthorizationTask(taskUrl, connTask))
                                } else {
                                    val errorMessage = ZOHOCreator.getResourceString().getString("an_error_has_occured")
                                    throw ZCException(errorMessage, 5, "Invalid response values in Oauth tesk response")
                                }
                            }
                        }
                        actionResult.connectionsTaskActions = handlingTypes
                    }
                } else {
                    actionResult.isError = true
                    val message = responseJson.optString("message", ZOHOCreator.getResourceString().getString("an_error_has_occured"))
                    actionResult.mainErrorMessage = message
                }
                return actionResult
            } catch (je: JSONException) {
                val errorMessage = ZOHOCreator.getResourceString().getString("an_error_has_occured")
                throw ZCException(errorMessage, 5, je.message)
            }
        }

        fun parseOptionsResponseForConnection(response: String): ArrayList<ZCChoice> {
            try {
                val responseJson = JSONObject(response)
                val code = parseCodeInResponse(responseJson)
                if (code == 3000) {
                    val options = ArrayList<ZCChoice>()
                    val optionsJsonArray = responseJson.optJSONArray("options")
                    if (optionsJsonArray != null) {
                        for (i in 0 until optionsJsonArray.length()) {
                            val optionJsonObject = optionsJsonArray.getJSONObject(i)
                            // Each option must have an id, or parsing fails with a ZCException. A
                            // missing text gives an empty display value.
                            val key = optionJsonObject.getString("id")
                            val value = optionJsonObject.optString("text")
                            val choice = ZCChoice(key, value)
                            options.add(choice)
                        }
                    }

                    return options
                } else {
                    val message = responseJson.optString("message", ZOHOCreator.getResourceString().getString("an_error_has_occured"))
                    val errorCode = "Error code: $code"
                    throw ZCException(message, 5, errorCode)
                }
            } catch (je: JSONException) {
                val errorMessage = ZOHOCreator.getResourceString().getString("an_error_has_occured")
                throw ZCException(errorMessage, 5, je.message)
            }
        }
    }
}
