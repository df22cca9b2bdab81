/*
 * Callback with no arguments that, when invoked, queues an AttachmentFileLoader on the activity's
 * UI thread to show the file saved under filePath.
 */
package app.account;

import jp.co.valraro.redminepm.activity.FileViewActivity;

public final class FileViewLoadAction extends kotlin.jvm.internal.Lambda<kotlin.Unit> implements kotlin.jvm.functions.Function0<kotlin.Unit> {
    public final FileViewActivity activity;
    public final String filePath;

    @Override
    public kotlin.Unit invoke() {
        this.activity.runOnUiThread(new AttachmentFileLoader(this));
        return kotlin.Unit.INSTANCE;
    }

    public FileViewLoadAction(FileViewActivity fileViewActivity, String str) {
        super(0);
        this.activity = fileViewActivity;
        this.filePath = str;
    }
}
