/*
 * Gson deserializer for CustomFieldValueType that accepts either one value or an array of values.
 * Each element, or the single value, is converted to String through the context, so numbers become
 * text: [1, "a"] gives values ["1", "a"], and 5 gives value "5".
 */
package app.account.sync;

import com.google.gson.JsonArray;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Iterator;

import jp.co.valraro.redminepm.dto.CustomFieldValueType;

public final class CustomFieldValueDeserializer implements JsonDeserializer<CustomFieldValueType> {

    @Override // JsonDeserializer
    public CustomFieldValueType deserialize(JsonElement json, Type type, JsonDeserializationContext context) {
        // All three arguments must be non-null; a null one throws a NullPointerException that
        // names it.
        if (json == null) {
            kotlin.jvm.internal.Intrinsics.throwJavaNpe("json");
            throw null;
        } else if (type == null) {
            kotlin.jvm.internal.Intrinsics.throwJavaNpe("typeOfT");
            throw null;
        } else if (context == null) {
            kotlin.jvm.internal.Intrinsics.throwJavaNpe("context");
            throw null;
        } else {
            CustomFieldValueType customFieldValueType = new CustomFieldValueType();
            // A JsonArray input sets values, with each element converted to String. Any other
            // input sets value. Only one of the two is set.
            if (json instanceof JsonArray) {
                ArrayList arrayList = new ArrayList();
                Iterator<JsonElement> it = json.getAsJsonArray().iterator();
                while (it.hasNext()) {
                    arrayList.add((String) context.deserialize(it.next(), String.class));
                }
                // The list is copied into a new ArrayList before it is stored. An empty JSON array
                // gives an empty values list.
                customFieldValueType.setValues(new ArrayList(arrayList));
            } else {
                customFieldValueType.setValue((String) context.deserialize(json, String.class));
            }
            return customFieldValueType;
        }
    }
}
