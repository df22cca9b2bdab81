/*
 * Shows the license screen: the in-app product's title, then either its price and a buy button
 * when the license is free or an upgraded-state view otherwise, plus a restore button in both
 * cases. onCreate opens a billing connection first and hands the handler an action that builds the
 * UI, so the views are filled only when the handler invokes it. Purchase results come back through
 * the listener methods. A found purchase or a confirmed restore marks the session PRO and restarts
 * the activity, so bindUi then takes the non-free branch.
 */
package jp.co.valraro.redminepm.activity;

import android.content.DialogInterface;
import android.os.Bundle;
import android.view.Menu;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.widget.Toolbar;

import app.ui.ids.ViewIds;
import app.account.BaseActivity;
import app.account.LicenseLoadHandler;
import app.network.BillingManager;
import app.network.DialogHelper;
import app.network.LicenseType;
import app.network.Session;

import i.a.a.a.b0;
import i.a.a.a.x;

import java.util.HashMap;
import java.util.List;

import jp.co.valraro.redminepm.R;

import kotlin.Unit;

public final class LicenseActivity extends BaseActivity implements BillingManager.PurchaseListener {
    /**
     * Created in onCreate; outside code reads it through getPurchaseManager, which throws while it
     * is still null.
     */
    public BillingManager purchaseManager;
    /**
     * While this is null, bindUi sets the name and price texts to null.
     */
    public b0 skuDetails;

    public HashMap viewCache12;
    public List<? extends x> purchases;

    /**
     * Builds the whole screen from the session's current license type. It is reached through the
     * action that onCreate passes to the billing handler.
     */
    public static final void bindUi(LicenseActivity activity) {
        activity.setContentView(R.layout.activity_license);
        activity.setSupportActionBar((Toolbar) activity.findCachedView(ViewIds.commonToolbar));
        ActionBar actionBar = activity.getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
        }
        ActionBar actionBar2 = activity.getSupportActionBar();
        if (actionBar2 != null) {
            actionBar2.setTitle(activity.getString(R.string.LICENSE_TITLE));
        }
        TextView textView = (TextView) activity.findCachedView(ViewIds.licenseItemName);
        kotlin.jvm.internal.Intrinsics.checkExpressionValueIsNotNull((Object) textView, "licenseItemName");
        b0 details = activity.skuDetails;
        textView.setText(details != null ? details.c.optString("title") : null);
        if (Session.INSTANCE.getLicenseType() == LicenseType.FREE) {
            TextView textView2 = (TextView) activity.findCachedView(ViewIds.licenseStatus);
            kotlin.jvm.internal.Intrinsics.checkExpressionValueIsNotNull((Object) textView2, "licenseStatus");
            b0 details2 = activity.skuDetails;
            textView2.setText(details2 != null ? details2.c.optString("price") : null);
            ImageView imageView = (ImageView) activity.findCachedView(ViewIds.licenseBuyUpIcon);
            kotlin.jvm.internal.Intrinsics.checkExpressionValueIsNotNull((Object) imageView, "licenseBuyUpIcon");
            // 8 is View.GONE: a free user sees the price and no upgrade icon, and the buy row gets
            // the listener built with 0.
            imageView.setVisibility(8);
            ((LinearLayout) activity.findCachedView(ViewIds.licenseBuyButton)).setOnClickListener(new unnamed.LicenseButtonListener(0, activity));
        } else {
            TextView textView3 = (TextView) activity.findCachedView(ViewIds.licenseStatus);
            kotlin.jvm.internal.Intrinsics.checkExpressionValueIsNotNull((Object) textView3, "licenseStatus");
            textView3.setText(activity.getString(R.string.LICENSE_BUYUP));
            ImageView imageView2 = (ImageView) activity.findCachedView(ViewIds.licenseBuyUpIcon);
            kotlin.jvm.internal.Intrinsics.checkExpressionValueIsNotNull((Object) imageView2, "licenseBuyUpIcon");
            // 0 is View.VISIBLE. In this branch no click listener is set on the buy row, and its
            // foreground is cleared.
            imageView2.setVisibility(0);
            LinearLayout linearLayout = (LinearLayout) activity.findCachedView(ViewIds.licenseBuyButton);
            kotlin.jvm.internal.Intrinsics.checkExpressionValueIsNotNull((Object) linearLayout, "licenseBuyButton");
            linearLayout.setForeground(null);
        }

        ((LinearLayout) activity.findCachedView(ViewIds.licenseRestoreButton)).setOnClickListener(new unnamed.LicenseButtonListener(1, activity));
    }

    /**
     * Static accessor that throws UninitializedPropertyAccessException naming the property when
     * purchaseManager is null.
     */
    public static final BillingManager getPurchaseManager(LicenseActivity activity) {
        BillingManager billingManager = activity.purchaseManager;
        if (billingManager != null) {
            return billingManager;
        }
        kotlin.jvm.internal.Intrinsics.throwUninitializedPropertyAccessException("purchaseManager");
        throw null;
    }

    public static final void access$relaunch(LicenseActivity activity) {
        activity.relaunch();
    }

    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        final class BindUiAction extends kotlin.jvm.internal.Lambda implements kotlin.jvm.functions.Function0 {
            @Override
            public Object invoke() {
                LicenseActivity.bindUi(LicenseActivity.this);
                return Unit.INSTANCE;
            }

            public BindUiAction() {
                super(0);
            }
        }
        BindUiAction bindUiAction = new BindUiAction();
        this.purchaseManager = new BillingManager(this);
        BillingManager billingManager = this.purchaseManager;
        if (billingManager != null) {
            // The listener is registered before startConnection, so callbacks arising from the
            // connection reach this activity.
            billingManager.listener = this;
            billingManager.startConnection(new LicenseLoadHandler(this, bindUiAction));
            return;
        }
        kotlin.jvm.internal.Intrinsics.throwUninitializedPropertyAccessException("purchaseManager");
        throw null;
    }

    /**
     * Marks the session PRO, then finishes and restarts the activity with the same intent. The two
     * zero transitions suppress the close and open animations, so the screen appears to refresh in
     * place.
     */
    public final void relaunch() {
        Session.INSTANCE.setLicenseType(LicenseType.PRO);
        finish();
        overridePendingTransition(0, 0);
        startActivity(getIntent());
        overridePendingTransition(0, 0);
    }

    @Override
    public void onPurchaseFound(x purchase) {
        // A null purchase throws a NullPointerException; any non-null purchase relaunches without
        // being inspected.
        if (purchase != null) {
            relaunch();
            return;
        }
        kotlin.jvm.internal.Intrinsics.throwJavaNpe("purchase");
        throw null;
    }

    @Override
    public void onSuccess() {
        // Confirms a restore. Its OK action relaunches the activity, and cancel is turned off, so
        // OK is the button offered.
        DialogHelper dialogHelper = new DialogHelper(getActivity());
        DialogHelper.DialogParams params = new DialogHelper.DialogParams(null, null, false, null, null, null, null, null, false, 511);
        params.setMessage(getString(R.string.INFO_LICENSE_RESTORED));
        params.setActionOK(new DialogInterface.OnClickListener() {
            @Override
            public final void onClick(DialogInterface dialogInterface, int i) {
                LicenseActivity.access$relaunch(LicenseActivity.this);
            }
        });
        params.setHasCancel(false);
        dialogHelper.showDialog(params);
    }

    @Override
    public void onFailure() {
        // Reports a failed restore with an OK action that does nothing, leaving the license state
        // unchanged.
        DialogHelper dialogHelper = new DialogHelper(getActivity());
        DialogHelper.DialogParams params = new DialogHelper.DialogParams(null, null, false, null, null, null, null, null, false, 511);
        params.setMessage(getString(R.string.ERROR_LICENSE_RESTORE_FAILED));
        params.setActionOK(NoOpClickListener.INSTANCE);
        params.setHasCancel(false);
        dialogHelper.showDialog(params);
    }

    /**
     * Same lazy ID cache as the other screens; get and put autobox the int key.
     */
    public View findCachedView(int i) {
        if (this.viewCache12 == null) {
            this.viewCache12 = new HashMap();
        }
        View view = (View) this.viewCache12.get(i);
        if (view == null) {
            view = findViewById(i);
            this.viewCache12.put(i, view);
        }
        return view;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflates the license menu before the default handling runs.
        getMenuInflater().inflate(R.menu.menu_license, menu);
        return super.onCreateOptionsMenu(menu);
    }
}
