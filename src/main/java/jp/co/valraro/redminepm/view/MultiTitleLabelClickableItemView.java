/*
 * Builds a clickable list row with a title, an optional subtitle, a chevron and a separator from
 * an inflated layout. The constructor applies the title, subtitle and chevron attributes through
 * the same setters used later, so the subtitle layout rule holds from the start. Title and
 * subtitle text live only in their TextViews, while the chevron and separator flags are mirrored
 * in public fields. setSubtitle keeps the title's saved layout params so the title can switch
 * between filling the row and sharing it with the subtitle.
 */
package jp.co.valraro.redminepm.view;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import app.main.common.base.Styleables;
import app.ui.ids.ViewIds;

import java.util.HashMap;

import jp.co.valraro.redminepm.R;

public final class MultiTitleLabelClickableItemView extends LinearLayout {
    public boolean hideChevron = true;
    public boolean hasSeparator = true;

    public TextView titleView;
    public TextView subtitleView;
    public ImageView chevronView;
    public LinearLayout rootLayout;

    public int basePaddingLeft;

    public MultiTitleLabelClickableItemView(Context context) {
        this(context, null);
    }

    public MultiTitleLabelClickableItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
        inflate(context, R.layout.view_multi_title_clickable_item, this);

        titleView = findViewById(R.id.multiTitleClickableItemTitle);
        subtitleView = findViewById(R.id.multiTitleClickableItemSubtitle);
        chevronView = findViewById(R.id.multiTitleClickableItemChevron);
        rootLayout = findViewById(R.id.multiTitleClickableItemRootLayout);
        // The layout's left padding is captured once, so setPaddingLeft adds an indent to this
        // base rather than to whatever padding was last applied.
        basePaddingLeft = rootLayout.getPaddingLeft();

        TypedArray attributes = context.getTheme().obtainStyledAttributes(attrs, Styleables.MultiTitleLabelClickableItemView, 0, 0);
        this.setTitle(attributes.getString(4));
        this.setSubtitle(attributes.getString(2));
        // A missing attribute reads as false, so the chevron is shown by default even though the
        // field starts as true.
        this.setHideChevron(attributes.getBoolean(1, false));
        ColorStateList textColor = attributes.getColorStateList(3);
        if (textColor != null) {
            this.titleView.setTextColor(textColor);
            this.subtitleView.setTextColor(textColor);
        }

        // Without a background attribute the row falls back to the table colour resource.
        Drawable background = attributes.getDrawable(0);
        if (background != null) {
            this.setBackground(background);
        } else {
            this.setBackground(ContextCompat.getDrawable(context, R.color.table));
        }
        attributes.recycle();
    }

    public HashMap viewCache;

    /**
     * Lookups are memoised by id in a lazily created map. A null result is stored too, but null
     * reads as a miss, so that id is searched again on the next call.
     */
    public View findCachedViewById(int viewId) {
        if (viewCache == null)
            viewCache = new HashMap();
        View id = (View) viewCache.get(viewId);
        if (id == null) {
            id = findViewById(viewId);
            viewCache.put(viewId, id);
        }
        return id;
    }

    public final boolean getHasSeparator() {
        return hasSeparator;
    }

    public final boolean getHideChevron() {
        return hideChevron;
    }

    public final String getSubtitle() {
        CharSequence text = this.subtitleView.getText();
        // Only String text is returned; any other CharSequence, such as a spanned one, gives null.
        return (String) (!(text instanceof String) ? null : text);
    }

    public final String getTitle() {
        CharSequence text = this.titleView.getText();
        return (String) (!(text instanceof String) ? null : text);
    }

    public final void setHasSeparator(boolean value) {
        this.hasSeparator = value;
        View multiTitleClickableItemSeparator = findCachedViewById(ViewIds.multiTitleClickableItemSeparator);
        // INVISIBLE keeps the separator's space, so the row's height stays the same when it is
        // hidden.
        multiTitleClickableItemSeparator.setVisibility(this.hasSeparator ? VISIBLE : View.INVISIBLE);
    }

    public final void setHideChevron(boolean value) {
        this.hideChevron = value;
        this.chevronView.setVisibility(this.hideChevron ? View.GONE : VISIBLE);
    }

    public final void setPaddingLeft(int value) {
        LinearLayout multiTitleClickableItemRootLayout = this.rootLayout;
        // Example: with a base padding of 16, a value of 24 gives 40, calling again with 24 still
        // gives 40, and 0 restores the original 16.
        multiTitleClickableItemRootLayout.setPadding(this.basePaddingLeft + value, rootLayout.getPaddingTop(), rootLayout.getPaddingRight(), rootLayout.getPaddingBottom());
    }

    public ViewGroup.LayoutParams savedTitleLayoutParams;
    public final void setSubtitle(String value) {
        this.subtitleView.setText(value);
        // An empty or null subtitle hides the subtitle and stretches the title over the row. The
        // title's previous params are saved only the first time, so later empty calls don't
        // overwrite them with the stretched ones.
        if (value == null || value.length() == 0) {
            ViewGroup.LayoutParams layoutParamsHelper = titleView.getLayoutParams();
            if (savedTitleLayoutParams == null)
                savedTitleLayoutParams = layoutParamsHelper;

            titleView.setLayoutParams(new LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT
            ));
            this.subtitleView.setVisibility(View.GONE);
        } else {
            // If no empty subtitle was ever set, nothing was saved and the title keeps its current
            // params.
            if (null != savedTitleLayoutParams)
                this.titleView.setLayoutParams(this.savedTitleLayoutParams);
            this.subtitleView.setVisibility(VISIBLE);
        }
    }

    public final void setTitle(String value) {
        this.titleView.setText(value);
    }

}
