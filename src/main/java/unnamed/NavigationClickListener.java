/*
 * Handles taps on a settings screen, choosing by a fixed action code what to open through the host
 * SettingsFragment. Codes 0 to 2 start in-app screens (account list, licenses, help), 3 opens a
 * social profile in its app or else in the browser, 4 opens the store review page with a web
 * fallback, and 5 opens a web site. Any other code throws on click.
 */
package unnamed;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.view.View;

import app.issue.list.SettingsFragment;

import jp.co.valraro.redminepm.R;
import jp.co.valraro.redminepm.activity.AccountListActivity;
import jp.co.valraro.redminepm.activity.HelpActivity;
import jp.co.valraro.redminepm.activity.LicenseActivity;
import jp.co.valraro.redminepm.common.AppApplication;

import kotlin.jvm.internal.Intrinsics;

public final class NavigationClickListener implements View.OnClickListener {

	public final int action;

	/**
	 * Cast to SettingsFragment in every branch, so a host of another type fails with
	 * ClassCastException when clicked.
	 */
	public final Object host;

	@Override
	public final void onClick(View v) {
		int action = this.action;
		// Serves as the installed flag for action 3: it starts at 1 and drops to 0 only when the
		// package lookup fails.
		int i = 1;
		if (action != 0) {
			if (action != 1) {
				if (action != 2) {
					if (action != 3) {
						if (action != 4) {
							if (action == 5) {
								Intent intent = new Intent("android.intent.action.VIEW", Uri.parse("https://www.company.example/?utm_source=App-Android&utm_medium=Android&utm_campaign=App-Android"));
								SettingsFragment settingsFragment = (SettingsFragment) this.host;
								// An intent whose data equals the empty Uri is skipped rather than
								// started.
								if (!Intrinsics.areEqual(intent.getData(), Uri.EMPTY)) {
									settingsFragment.startActivity(intent);
									return;
								}
								return;
							}
							throw null;
						} else {
							// Open the store review page, falling back to the web review page
							Context context = ((SettingsFragment) this.host).getFragment().getContext();
							// If no activity can handle the store Uri, the catch retries with the
							// web review Uri; a failure on that second attempt is not caught.
							try {
								Uri uri = Uri.parse(context.getString(R.string.COMMON_REVIEW_MARKET));
								if (!Intrinsics.areEqual(uri, Uri.EMPTY)) {
									context.startActivity(new Intent("android.intent.action.VIEW", uri));
								}
							} catch (ActivityNotFoundException e) {
								Uri uri = Uri.parse(context.getString(R.string.COMMON_REVIEW_URL));
								if (!Intrinsics.areEqual(uri, Uri.EMPTY)) {
									context.startActivity(new Intent("android.intent.action.VIEW", uri));
								}
							}
							return;
						}
					} else {
						PackageManager packageManager = AppApplication.appContext.getPackageManager();
						String fbUrl = "fb://profile/000000000000000";
						try {
							// The result is ignored; only a NameNotFoundException matters, marking
							// the app as absent so the web address is used.
							packageManager.getPackageInfo("com.facebook.katana", 1);
						} catch (PackageManager.NameNotFoundException e) {
							i = 0;
						}
						if (i == 0) {
							fbUrl = "https://www.facebook.com/example-page/";
						}
						Intent intent2 = new Intent("android.intent.action.VIEW", Uri.parse(fbUrl));
						((SettingsFragment) this.host).startActivity(intent2);
						return;
					}
				} else {
					((SettingsFragment) this.host).startActivity(new Intent(((SettingsFragment) this.host).getContext(), HelpActivity.class));
					return;
				}
			} else {
				((SettingsFragment) this.host).startActivity(new Intent(((SettingsFragment) this.host).getContext(), LicenseActivity.class));
				return;
			}
		} else {
			Intent intent3 = new Intent(((SettingsFragment) this.host).getContext(), AccountListActivity.class);
			// The account list is the only screen here started with this extra, set to true.
			intent3.putExtra("HAS_BACK", true);
			((SettingsFragment) this.host).startActivity(intent3);
			return;
		}
	}

	public NavigationClickListener(int action2, Object host2) {
		this.action = action2;
		this.host = host2;
	}
}
