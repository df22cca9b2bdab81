/*
 * Extracts one word from an HTML page. The texts of all strong elements inside the element with id
 * content are joined with single spaces, and the second space-separated word goes to callback.
 * callback gets null when the page, the content element or a second word is missing, and on any
 * error.
 */
package app.account.sync;

import app.network.HttpResponse;
import app.network.ResponseListener;
import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import org.jsoup.internal.StringUtil;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;
import org.jsoup.select.Elements;
import util.html.HtmlUtil;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public final class StrongTextCallback implements ResponseListener<String> {
    public final Function1<? super String, Unit> callback;

    public StrongTextCallback(Function1<? super String, Unit> callback) {
        this.callback = callback;
    }

    @Override // app.network.ResponseListener
    public void onError(int i, String str) {
        this.callback.invoke(null);
    }

    @Override // app.network.ResponseListener
    public void onSuccess(HttpResponse<String> httpResponse) {
        Element content;
        Elements strongElements;
        Document document = HtmlUtil.parse(httpResponse != null ? httpResponse.body : null);
        String str = null;
        if (document != null && (content = document.getElementById("content")) != null && (strongElements = content.getElementsByTag("strong")) != null) {
            // borrowBuilder takes a pooled builder, and releaseBuilder returns its text and puts
            // it back in the pool, so the two calls have to stay paired.
            StringBuilder builder = StringUtil.borrowBuilder();
            Iterator<Element> it = strongElements.iterator();
            while (it.hasNext()) {
                Element next = it.next();
                // A separator is added only once the builder is non-empty, so an empty first text
                // adds no leading space.
                if (builder.length() != 0) {
                    builder.append(" ");
                }
                builder.append(next.text());
            }
            String joined = StringUtil.releaseBuilder(builder);
            if (joined != null) {
                // The second space-separated word of the joined text is the result
                List parts = kotlin.text.StringsKt.split(joined, new String[]{" "}, false, 0);
                // Strong texts "Total" and "12.5" join to "Total 12.5" and give "12.5". Spaces
                // inside one element count too, so "Spent time" and "3" give "time". A single word
                // gives null.
                if (parts.size() >= 2) {
                    str = (String) parts.get(1);
                }
            }
        }
        this.callback.invoke(str);
    }
}
