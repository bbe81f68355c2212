/*
 * Reads the error code and message from a JSON response whose top level holds an "error" object.
 * Both public methods get that object through getErrorObject. They fall back to -1 or an empty
 * string when the object or field is missing, null or of another type.
 */
package app.errors

import org.json.JSONObject

object ErrorParser {

    @JvmStatic
    fun getErrorCode(response: String): Int {
        val errorObject = getErrorObject(response)
        // The code must parse as an Int: a value of "404" or 404.5 returns -1.
        return if (errorObject != null && errorObject.has("code") && !errorObject.isNull("code") && errorObject.get("code") is Int) {
            errorObject.getInt("code")
        } else -1
    }

    private fun getErrorObject(json: String): JSONObject? {
        // An empty string returns null without parsing, while non-empty text that is not valid
        // JSON makes the JSONObject constructor throw JSONException to the caller.
        if (json.isNotEmpty()) {
            val response = JSONObject(json)
            if (response.has("error") && !response.isNull("error") && response.get("error") is JSONObject) {
                return response.getJSONObject("error")
            }
        }
        return null
    }

    @JvmStatic
    fun getErrorMessage(response: String): String {
        val errorObject = getErrorObject(response)
        if (errorObject != null && errorObject.has("message") && !errorObject.isNull("message") && errorObject.get("message") is String) {
            return errorObject.getString("message")
        }
        return ""
    }
}
