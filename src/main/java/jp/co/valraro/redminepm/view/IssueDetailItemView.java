/*
 * Shows one labelled row of issue detail, made of a title, a contents line, an optional image and
 * a right chevron, all taken from an inflated layout. The constructor fills the title and, only
 * when the styled flag at index 0 is set, reveals the image. After that, each setter stores its
 * value in a public field and pushes it into the matching child view. Getters return the stored
 * field and do not read the views back.
 */
package jp.co.valraro.redminepm.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.main.common.base.Styleables;

import jp.co.valraro.redminepm.R;

public final class IssueDetailItemView extends LinearLayout {
    public TextView titleView;
    public TextView contentsView;
    public ImageView imageView;
    public ImageView chevronRightView;

    public IssueDetailItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
        inflate(context, R.layout.view_issue_detail_item, this);

        titleView = findViewById(R.id.issueDetailItemTitle);
        contentsView = findViewById(R.id.issueDetailItemContents);
        chevronRightView = findViewById(R.id.issueDetailItemChevronRight);

        // Only the XML attributes are read here, with no default style, so a row declared without
        // them gets a null title text and no image.
        TypedArray attributes = context.getTheme().obtainStyledAttributes(attrs, Styleables.IssueDetailItemView, 0, 0);
        this.titleView.setText(attributes.getString(2));

        // imageView stays null unless this flag is true, so for such rows getImageView returns
        // null and setImage only records the drawable.
        if (attributes.getBoolean(0, false)) {
            this.imageView = findViewById(R.id.issueDetailItemImage);
            if (this.imageView != null) this.imageView.setVisibility(View.VISIBLE);
            if (this.imageView != null)
                this.imageView.setImageDrawable(attributes.getDrawable(1));
        }
        // The TypedArray must be recycled once, after its last read, and must not be read again
        // afterwards.
        attributes.recycle();
    }

    public Drawable image;
    public String label;
    public String text;
    public boolean iconChevronRight;

    public final Drawable getImage() {
        return this.image;
    }

    /**
     * Returns only what setLabel stored; the title set from attributes in the constructor is not
     * copied into this field.
     */
    public final String getLabel() {
        return this.label;
    }

    public final String getText() {
        return this.text;
    }

    public final ImageView getImageView() {
        return this.imageView;
    }

    public final boolean getIconChevronRight() {
        return this.iconChevronRight;
    }

    public final void setIconChevronRight(boolean value) {
        this.iconChevronRight = value;
        // The field starts false, but the chevron's visibility until this is first called comes
        // from the layout.
        this.chevronRightView.setVisibility(this.iconChevronRight ? VISIBLE : View.GONE);
    }

    public final void setImage(Drawable value) {
        this.image = value;
        if (this.imageView != null) this.imageView.setImageDrawable(this.image);
    }

    public final void setLabel(String value) {
        this.label = value;
        this.titleView.setText(this.label);
    }

    public final void setText(String value) {
        this.text = value;
        this.contentsView.setText(this.text);
    }

}
