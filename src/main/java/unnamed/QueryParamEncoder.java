package unnamed;

import java.util.ArrayList;
import java.util.List;
import java.util.function.BiConsumer;

import kotlin.jvm.internal.Intrinsics;

import okhttp3.FormBody;
import okhttp3.HttpUrl;

/**
 * Mode 0 adds each entry as a query parameter to an {@link HttpUrl.Builder},
 * mode 1 adds it as a form field to a {@link FormBody.Builder}.
 */
public final class QueryParamEncoder<T, U> implements BiConsumer<Object, Object> {

	/**
	 * Selects the builder: 0 adds query parameters, 1 adds form fields. Any other value makes
	 * accept throw NullPointerException.
	 */
	public final int mode;

	/**
	 * Must be an HttpUrl.Builder in mode 0 and a FormBody.Builder in mode 1, or the cast in accept
	 * throws ClassCastException.
	 */
	public final Object target;

	@Override
	public final void accept(Object t, Object u) {
		int mode = this.mode;
		if (mode == 0) {
			String name = (String) t;
			Object value = (Object) u;
			if (name == null) {
				Intrinsics.a("key");
				throw null;
			}
			if (value == null) {
				Intrinsics.a("value");
				throw null;
			}
			HttpUrl.Builder builder = (HttpUrl.Builder) this.target;
			String valueToAdd = value.toString();
			String str = null;
			// The query list is null on a builder without a query, so it is created before the
			// first pair goes in.
			if (builder.encodedQueryNamesAndValues == null) {
				builder.encodedQueryNamesAndValues = new ArrayList();
			}
			List<String> list = builder.encodedQueryNamesAndValues;
			if (list != null) {
				// The list stores pairs flattened as name, value, name, value, so a name is always
				// followed by its value.
				list.add(HttpUrl.Companion.a(HttpUrl.Companion, name, 0, 0, " !\"#$&'(),/:;<=>?@[]\\^`{|}~", false, false, true, false, null, 219));
				List<String> list2 = builder.encodedQueryNamesAndValues;
				if (list2 != null) {
					if (valueToAdd != null) {
						str = HttpUrl.Companion.a(HttpUrl.Companion, valueToAdd, 0, 0, " !\"#$&'(),/:;<=>?@[]\\^`{|}~", false, false, true, false, null, 219);
					}
					list2.add(str);
					return;
				}
				Intrinsics.a();
				throw null;
			}
			Intrinsics.a();
			throw null;
		} else if (mode != 1) {
			throw null;
		} else {
			String name2 = (String) t;
			Object value2 = (Object) u;
			if (name2 == null) {
				Intrinsics.a("key");
				throw null;
			} else if (value2 != null) {
				FormBody.Builder builder2 = (FormBody.Builder) this.target;
				String valueToAdd2 = value2.toString();
				if (valueToAdd2 != null) {
					// Names and values live in two parallel lists and are added together to keep
					// their indexes aligned. The builder's charset is passed here, where the query
					// mode passes null.
					builder2.names.add(HttpUrl.Companion.a(HttpUrl.Companion, name2, 0, 0, " \"':;<=>@[]^`{}|/\\?#&!$(),~", false, false, true, false, builder2.charset, 91));
					builder2.values.add(HttpUrl.Companion.a(HttpUrl.Companion, valueToAdd2, 0, 0, " \"':;<=>@[]^`{}|/\\?#&!$(),~", false, false, true, false, builder2.charset, 91));
					return;
				}
				Intrinsics.a("value");
				throw null;
			} else {
				Intrinsics.a("value");
				throw null;
			}
		}
	}

	public QueryParamEncoder(int mode2, Object target2) {
		this.mode = mode2;
		this.target = target2;
	}
}
