package app.account;

import jp.co.valraro.redminepm.activity.FileViewActivity;

public final class FileViewLoadAction extends k.q.c.j_2 implements k.q.b.a {
    public final FileViewActivity activity;
    public final String filePath;

    @Override
    public Object invoke() {
        this.activity.runOnUiThread(new AttachmentFileLoader(this));
        return k.k_2.a;
    }

    public FileViewLoadAction(FileViewActivity fileViewActivity, String str) {
        super(0);
        this.activity = fileViewActivity;
        this.filePath = str;
    }
}
