package unnamed;

import java.util.function.BiConsumer;

import kotlin.jvm.internal.Intrinsics;

import okhttp3.FormBody;
import okhttp3.HttpUrl;

/**
 * Mode 0 adds each entry as a query parameter to an {@link HttpUrl.Builder},
 * mode 1 adds it as a form field to a {@link FormBody.Builder}.
 */
public final class QueryParamEncoder implements BiConsumer<Object, Object> {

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
				Intrinsics.throwJavaNpe("key");
				throw null;
			}
			if (value == null) {
				Intrinsics.throwJavaNpe("value");
				throw null;
			}
			HttpUrl.Builder builder = (HttpUrl.Builder) this.target;
			String valueToAdd = value.toString();
			// addQueryParameter percent-encodes the name and the value and appends them as one
			// pair to the builder's query.
			builder.addQueryParameter(name, valueToAdd);
		} else if (mode != 1) {
			throw null;
		} else {
			String name2 = (String) t;
			Object value2 = (Object) u;
			if (name2 == null) {
				Intrinsics.throwJavaNpe("key");
				throw null;
			} else if (value2 != null) {
				FormBody.Builder builder2 = (FormBody.Builder) this.target;
				String valueToAdd2 = value2.toString();
				if (valueToAdd2 != null) {
					// Names and values are form-encoded with the builder's charset and added
					// together, so their indexes stay aligned.
					builder2.add(name2, valueToAdd2);
					return;
				}
				Intrinsics.throwJavaNpe("value");
				throw null;
			} else {
				Intrinsics.throwJavaNpe("value");
				throw null;
			}
		}
	}

	public QueryParamEncoder(int mode2, Object target2) {
		this.mode = mode2;
		this.target = target2;
	}
}
