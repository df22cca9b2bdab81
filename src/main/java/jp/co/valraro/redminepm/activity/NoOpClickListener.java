/*
 * Stateless shared dialog listener that ignores clicks, for buttons needing a listener but no
 * action.
 */
package jp.co.valraro.redminepm.activity;

import android.content.DialogInterface;

public final class NoOpClickListener implements DialogInterface.OnClickListener {
    public static final NoOpClickListener INSTANCE = new NoOpClickListener();

    @Override
    public final void onClick(DialogInterface dialogInterface, int i) {
    }
}
