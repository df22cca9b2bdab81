package app.account.sync;

import app.network.HttpResponse;
import app.network.ResponseListener;
import e.a.s1;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public final class StrongTextCallback implements ResponseListener<String> {
    public final k.q.b.b<? super String, k.k_2> callback;

    public StrongTextCallback(k.q.b.b<? super String, k.k_2> callback) {
        this.callback = callback;
    }

    @Override // app.network.ResponseListener
    public void onError(int i, String str) {
        // Errors report null, the same as a page with nothing to extract.
        this.callback.a(null);
    }

    @Override // app.network.ResponseListener
    public void onSuccess(HttpResponse<String> httpResponse) {
        n.b.e.i_2 content;
        ArrayList<n.b.e.i_2> strongElements;
        n.b.e.i_2 document = s1.d(httpResponse != null ? httpResponse.body : null);
        String str = null;
        // If the document, "content" or "strong" lookup is missing, str stays null and callback is
        // still called.
        if (document != null && (content = document.f("content")) != null && (strongElements = content.g("strong")) != null) {
            StringBuilder builder = n.b.d.a.a();
            Iterator<n.b.e.i_2> it = strongElements.iterator();
            while (it.hasNext()) {
                n.b.e.i_2 next = it.next();
                // Adds one space between items and none before the first.
                if (builder.length() != 0) {
                    builder.append(" ");
                }
                builder.append(next.r());
            }
            String joined = n.b.d.a.a(builder);
            if (joined != null) {
                // The second space-separated word of the joined text is the result
                List parts = k.u.n_2.a(joined, new String[]{" "}, false, 0, 6);
                // With fewer than two words the result stays null. For example, items "Ann" and
                // "Lee Smith" join to "Ann Lee Smith", which gives "Lee".
                if (parts.size() >= 2) {
                    str = (String) parts.get(1);
                }
            }
        }
        this.callback.a(str);
    }
}
