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
            kotlin.jvm.internal.Intrinsics.throwUninitializedPropertyAccessException("attachment");
            throw null;
        }
        String fileName = attachment.getFileName();
        // The cache file is set here and read back through getCacheFile below; if that returns
        // null, nothing is loaded and this method never hides the overlay.
        loadActivity.setCacheFile(new File(filePath, fileName));
        FileViewActivity fileViewActivity = this.action.activity;

        // Looks up the overlay only when invoked, not now, so it throws if the activity's loading
        // overlay is still unset at that moment.
        final class HideLoadingAction extends kotlin.jvm.internal.Lambda implements kotlin.jvm.functions.Function0 {
            @Override
            public Object invoke() {
                ProgressOverlay progressOverlay = AttachmentFileLoader.this.action.activity.loading;
                if (progressOverlay == null) {
                    kotlin.jvm.internal.Intrinsics.throwUninitializedPropertyAccessException("loading");
                    throw null;
                }
                progressOverlay.hide();
                return kotlin.Unit.INSTANCE;
            }

            public HideLoadingAction() {
                super(0);
            }
        }
        HideLoadingAction hideLoadingAction = new HideLoadingAction();
        File file = fileViewActivity.getCacheFile();
        if (file != null) {
            String path = file.toString();
            if (path != null) {
                kotlin.jvm.internal.Intrinsics.checkExpressionValueIsNotNull(path, "downloadedFile?.toString() ?: return");
                WebView webView = (WebView) fileViewActivity.findCachedView(ViewIds.fileViewWebView);
                // Overview mode together with a wide viewport makes the page open zoomed out to
                // fit its content width.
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
