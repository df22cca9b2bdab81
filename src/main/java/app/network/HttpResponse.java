package app.network;

/**
 * Http response.
 *
 * @property [body] response body.
 * @property [html] response body as text.
 * @property [httpStatus] [HttpStatus] code.
 * @property [url] request url.
 */
public final class HttpResponse<T> {
    public final T body;
    public final String html;
    public final int httpStatus;
    public final String url;

    /**
     * Http response.
     *
     * @param [body] response body.
     * @param [html] response body as text.
     * @param [httpStatus] [HttpStatus] code.
     * @param [url] request url.
     */
    public HttpResponse(T body, String html, int httpStatus, String url) {
        this.body = body;
        this.html = html;
        this.httpStatus = httpStatus;
        this.url = url;
    }

    public String toString() {
        StringBuilder builder = new StringBuilder("HttpResponse(body=");
        builder.append(body);
        builder.append(", html=");
        builder.append(html);
        builder.append(", httpStatus=");
        builder.append(httpStatus);
        builder.append(", url=");
        builder.append(url);
        builder.append(")");
        return builder.toString();
    }

    /**
     * Mixes body, html, httpStatus and url in that order with multiplier 31, counting a null field
     * as 0, so it uses the same fields equals compares.
     */
    public int hashCode() {
        T value = body;
        int result = (value != null ? value.hashCode() : 0) * 31;
        String hash = html;
        // Example: body, html and url all null with status 200 gives ((0 + 0) * 31 + 200) * 31 =
        // 6200.
        result = ((result + (hash != null ? hash.hashCode() : 0)) * 31 + httpStatus) * 31;
        hash = url;
        result += hash != null ? hash.hashCode() : 0;
        return result;
    }

    /**
     * Identity returns true at once; otherwise the other object must be an HttpResponse with all
     * four fields matching.
     */
    public boolean equals(Object other) {
        if (this != other) {
            boolean equal;
            if (other instanceof HttpResponse) {
                HttpResponse ins = (HttpResponse) other;
                if (kotlin.jvm.internal.Intrinsics.areEqual(this.body, ins.body) && kotlin.jvm.internal.Intrinsics.areEqual((Object) this.html, (Object) ins.html) && this.httpStatus == ins.httpStatus && kotlin.jvm.internal.Intrinsics.areEqual((Object) this.url, (Object) ins.url)) {
                    equal = true;
                    return equal;
                }
            }

            equal = false;
            return equal;
        } else {
            return true;
        }
    }
}
