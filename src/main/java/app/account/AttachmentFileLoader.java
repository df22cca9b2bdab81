package app.account;

import android.webkit.WebView;

import java.io.File;

import app.ui.ids.ViewIds;
import app.progress.ProgressOverlay;
import jp.co.valraro.redminepm.activity.FileViewActivity;
import jp.co.valraro.redminepm.dto.AttachmentDTO;

public final class AttachmentFileLoader implements Runnable {
    public final FileViewLoadAction action;

    @Override
    public final void run() {
        FileViewLoadAction fileViewLoadAction = this.action;
        FileViewActivity loadActivity = fileViewLoadAction.activity;
        String filePath = fileViewLoadAction.filePath;
        AttachmentDTO attachment = loadActivity.attachment;
        if (attachment == null) {
            k.q.c.i_2.b("attachment");
            throw null;
        }
        String fileName = attachment.getFileName();
        loadActivity.cacheFile = new File(filePath, fileName);
        FileViewActivity fileViewActivity = this.action.activity;

        final class HideLoadingAction extends k.q.c.j_2 implements k.q.b.a {
            @Override
            public Object invoke() {
                ProgressOverlay progressOverlay = AttachmentFileLoader.this.action.activity.loader;
                if (progressOverlay == null) {
                    k.q.c.i_2.b("loading");
                    throw null;
                }
                progressOverlay.hide();
                return k.k_2.a;
            }

            public HideLoadingAction() {
                super(0);
            }
        }
        HideLoadingAction hideLoadingAction = new HideLoadingAction();
        File file = fileViewActivity.cacheFile;
        if (file != null) {
            String path = file.toString();
            if (path != null) {
                k.q.c.i_2.a(path, "downloadedFile?.toString() ?: return");
                WebView webView = (WebView) fileViewActivity.findCachedView(ViewIds.fileViewWebView);
                webView.getSettings().setLoadWithOverviewMode(true);
                webView.getSettings().setUseWideViewPort(true);
                webView.setWebViewClient(new ErrorFinishClient(hideLoadingAction, path));
                StringBuilder stringBuilder = new StringBuilder();
                stringBuilder.append("file://");
                stringBuilder.append(path);
                webView.loadUrl(stringBuilder.toString());
            }
        }
    }

    public AttachmentFileLoader(FileViewLoadAction fileViewLoadAction) {
        this.action = fileViewLoadAction;
    }
}
