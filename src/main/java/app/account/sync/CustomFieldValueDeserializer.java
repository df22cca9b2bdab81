package app.account.sync;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Iterator;

import jp.co.valraro.redminepm.dto.CustomFieldValueType;

/**
 * Builds a CustomFieldValueType from either a list of strings or a single string.
 */
public final class CustomFieldValueDeserializer implements i.d.d.p<CustomFieldValueType> {

    @Override // i.d.d.p
    public CustomFieldValueType a(i.d.d.q json, Type type, i.d.d.o context) {
        // A null json, type or context throws at once.
        if (json == null) {
            k.q.c.i_2.a("json");
            throw null;
        } else if (type == null) {
            k.q.c.i_2.a("typeOfT");
            throw null;
        } else if (context == null) {
            k.q.c.i_2.a("context");
            throw null;
        } else {
            CustomFieldValueType customFieldValueType = new CustomFieldValueType(null, null, 3, null);
            // An i.d.d.n_2 input sets values, with each element converted to String. Any other
            // input sets value. Only one of the two is set.
            if (json instanceof i.d.d.n_2) {
                ArrayList arrayList = new ArrayList();
                Iterator<i.d.d.q> it = json.a().iterator();
                while (it.hasNext()) {
                    arrayList.add(((i.d.d.e0.a0.m_2.b) context).a(it.next(), String.class));
                }
                customFieldValueType.setValues(new ArrayList(arrayList));
            } else {
                customFieldValueType.setValue((String) ((i.d.d.e0.a0.m_2.b) context).a(json, String.class));
            }
            return customFieldValueType;
        }
    }
}
