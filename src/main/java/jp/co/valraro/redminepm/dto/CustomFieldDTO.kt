/*
 * Holds one custom field's definition and its current value. Gson fills it from JSON, where "id",
 * "possible_values" and "value" map to the renamed or private fields. The public list, value and
 * values properties wrap those raw fields. list flattens each possible-value map to its "value"
 * entry, while value and values read and write through the nested value object.
 */
package jp.co.valraro.redminepm.dto

import com.google.gson.annotations.SerializedName
import java.io.Serializable

data class CustomFieldDTO(
        var pkID : Int,
        var accountID : Int,
        var projectID : Int,

        @SerializedName("id")
        var customFieldID : Int,

        var name : String,
        var regexp : String? = null,
        var defaultValue : String? = null,
        var customizedType : String? = null,
        var visible : Boolean = false,
        var fieldFormat : String? = null,
        var required : Boolean = false,
        var multiple : Boolean = false,
        var trackers : ArrayList<TrackerDTO>? = null,

        @SerializedName("possible_values")
        private var rawList : ArrayList<HashMap<String,String>>? = null,

        @SerializedName("value")
        private var rawValue : CustomFieldValueType? = null,

        var existsNew : Boolean = false

) : Serializable {

    var list: List<String>?
        get() {
            // A map with no "value" key becomes "", so [{"value":"A"},{}] reads as ["A",""].
            return rawList?.map { it["value"] ?: "" }
        }
        set(value) {
            val newList = ArrayList<HashMap<String,String>>()
            value?.forEach {
                newList.add(hashMapOf("value" to it))
            }
            // The setter replaces the whole raw list, and a null input stores an empty list rather
            // than null.
            rawList = newList
        }

    var value : String?
        get() {
            return rawValue?.value
        }
        set(value) {
            // If rawValue is null, the safe call skips the assignment and the value is lost.
            rawValue?.value = value
        }

    var values: ArrayList<String>?
        get() {
            return rawValue?.values
        }
        set(value) {
            rawValue?.values = value
        }

}
