package app.account;

import android.app.Activity;
import android.widget.Toast;

import app.network.DialogHelper;
import jp.co.valraro.redminepm.R;
import jp.co.valraro.redminepm.activity.WikiEditActivity;

public final class WikiSaveCallback extends k.q.c.j_2 implements k.q.b.b {
    public final WikiEditActivity activity;

    @Override
    public Object a(Object object) {
        String message = (String) object;
        if (message != null) {
            new DialogHelper(this.activity).showErrorDialog(message);
        } else {
            Activity activity = this.activity;
            if (activity == null) {
                k.q.c.i_2.a("activity");
                throw null;
            }
            String string = activity.getString(R.string.INFO_CREATED);
            k.q.c.i_2.a(string, "getString(R.string.INFO_CREATED)");
            if (!activity.isFinishing()) {
                Toast toast = Toast.makeText(activity, string, 1);
                toast.setGravity(48, 0,
                        activity.getResources().getDimensionPixelSize(R.dimen.commonToastYOffsetMargin));
                toast.show();
            }
            activity.finish();
        }
        return k.k_2.a;
    }

    public WikiSaveCallback(WikiEditActivity wikiEditActivity) {
        super(1);
        this.activity = wikiEditActivity;
    }
}
