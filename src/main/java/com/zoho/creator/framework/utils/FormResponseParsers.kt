package com.zoho.creator.framework.utils

import com.zoho.creator.framework.exception.ZCException
import com.zoho.creator.framework.model.components.form.ZCForm
import com.zoho.creator.framework.model.components.report.ZCRecordValue
import org.json.JSONException
import org.json.JSONObject

/*
 * Readers of form answers that come in other shapes than the V2 API's: a form meta cached by an
 * older (V1) build, and the answer of the V1 and bookings file uploads.
 */

/**
 * A form's meta that is not of the V2 API, as a V1 build cached it ({"response": ...}). This
 * build reads forms only from the V2 API (ZOHOCreatorFormUtil.isV2FormMeta tells them apart), so
 * such a meta cannot be used: it is reported as an error of type 2, and the form has to be
 * fetched again.
 */
@Suppress("UNUSED_PARAMETER")
@Throws(ZCException::class)
fun parseForForm(response: String?, appLinkName: String, appOwner: String, queryString: String?, checkRecordValues: Boolean, isEditMode: Boolean): ZCForm? {
    throw ZCException(ZOHOCreator.resourceString.getString("an_error_has_occured"), 2,
        "Cached form meta of $appOwner/$appLinkName is not of the V2 API")
}

/**
 * The answer of a file upload by the V1 or bookings path, which names the file the server keeps.
 * The bookings upload goes to the V2 upload (FormAPI.V2.newFileUploadURLBookings) and answers in
 * the V2 envelope, {"code": 3000, "data": {"filepath": ...}}; the path becomes the value's
 * fileValueId. An answer in any other shape, or with an error code, is an error of type 5.
 */
@Throws(ZCException::class)
fun parseAndSetFileUploadResponse(response: String, zcRecordValue: ZCRecordValue) {
    val errorText = ZOHOCreator.resourceString.getString("an_error_has_occured")
    val json = try {
        JSONObject(response)
    } catch (e: JSONException) {
        throw ZCException(errorText, 5, "File upload answer is not JSON: $response")
    }
    if (!json.has("code")) {
        throw ZCException(errorText, 5, "File upload answer has no code: $response")
    }
    JSONParserNew.parseAndSetFileUploadResponseV2(response, zcRecordValue)
}
