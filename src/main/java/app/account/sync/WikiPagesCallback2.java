package app.account.sync;

import app.network.HttpResponse;
import app.network.ResponseListener;
import java.util.ArrayList;

import jp.co.valraro.redminepm.dto.WikiDTO;
import jp.co.valraro.redminepm.dto.WikiPagesWrapperDTO;

/**
 * Delivers the wiki page list to callback, after buildTokenList has been applied to it.
 */
public final class WikiPagesCallback2 implements ResponseListener<WikiPagesWrapperDTO> {
    public final kotlin.jvm.functions.Function1<? super ArrayList<WikiDTO>, kotlin.Unit> callback;
    public final WikiMarkupRenderer converter;

    public WikiPagesCallback2(WikiMarkupRenderer wikiMarkupRenderer, kotlin.jvm.functions.Function1<? super ArrayList<WikiDTO>, kotlin.Unit> callback) {
        this.converter = wikiMarkupRenderer;
        this.callback = callback;
    }

    @Override // app.network.ResponseListener
    public void onSuccess(HttpResponse<WikiPagesWrapperDTO> httpResponse) {
        WikiPagesWrapperDTO wikiPagesWrapperDTO;
        ArrayList<WikiDTO> wikiPages;
        // A missing response, body or list returns here without ever calling callback.
        if (httpResponse == null || (wikiPagesWrapperDTO = httpResponse.body) == null || (wikiPages = wikiPagesWrapperDTO.getWikiPages()) == null) {
            return;
        }
        ArrayList<WikiDTO> buildHierarchy = this.converter.buildTokenList(wikiPages);
        this.callback.invoke(buildHierarchy);
    }

    @Override // app.network.ResponseListener
    public void onError(int i, String str) {
        try {
            // Every error status, including 500 or above, gives callback null,
            // so null must be treated as a failed load.
            if (500 <= i) {
                this.callback.invoke(null);
                return;
            }
            this.callback.invoke(null);
        } catch (Throwable thrown) {
            throw rethrow(thrown);
        }
    }

    // Rethrows a checked exception without declaring it.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
