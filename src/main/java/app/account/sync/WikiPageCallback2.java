/*
 * Passes one wiki page to callback after WikiMarkupRenderer.renderLinks has processed it. A null
 * response, body or page returns without calling callback at all, while every error status calls
 * it with null, so an empty reply leaves the caller with no call.
 */
package app.account.sync;

import app.network.HttpResponse;
import app.network.ResponseListener;
import jp.co.valraro.redminepm.dto.WikiDTO;
import jp.co.valraro.redminepm.dto.WikiPageWrapperDTO;

public final class WikiPageCallback2 implements ResponseListener<WikiPageWrapperDTO> {
    public final kotlin.jvm.functions.Function1<? super WikiDTO, kotlin.Unit> callback;
    public final WikiMarkupRenderer converter;

    public WikiPageCallback2(WikiMarkupRenderer wikiMarkupRenderer, kotlin.jvm.functions.Function1<? super WikiDTO, kotlin.Unit> callback) {
        this.converter = wikiMarkupRenderer;
        this.callback = callback;
    }

    @Override // app.network.ResponseListener
    public void onSuccess(HttpResponse<WikiPageWrapperDTO> httpResponse) {
        WikiPageWrapperDTO wikiPageWrapperDTO;
        WikiDTO wikiPage;
        if (httpResponse == null || (wikiPageWrapperDTO = httpResponse.body) == null || (wikiPage = wikiPageWrapperDTO.getWikiPage()) == null) {
            return;
        }
        // callback receives the converted page, not the raw page from the body.
        WikiDTO renderLinks = this.converter.renderLinks(wikiPage);
        this.callback.invoke(renderLinks);
    }

    @Override // app.network.ResponseListener
    public void onError(int i, String str) {
        try {
            // Status 500 or above gives callback null. Lower statuses give
            // callback null.
            if (500 <= i) {
                this.callback.invoke(null);
                return;
            }
            this.callback.invoke(null);
        } catch (Throwable thrown) {
            // Anything callback throws passes up unchanged; the catch neither wraps it nor
            // swallows it.
            throw rethrow(thrown);
        }
    }

    // Rethrows a checked exception without declaring it.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
