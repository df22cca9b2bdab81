/*
 * Builds a small badge: the constructor adds one padded TextView with white 12 sp text, and
 * setTextAndColor later sets its text and paints a rounded, solid background behind it, replacing
 * any earlier background.
 */
package jp.co.valraro.redminepm.view;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.widget.LinearLayout;
import android.widget.TextView;

import jp.co.valraro.redminepm.R;

/**
 * A tracker badge: the tracker name in white on the tracker's colour ("#RRGGBB").
 */
public final class TrackerView extends LinearLayout {
    public TextView textView;

    public TrackerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Density converts dp to pixels; at density 2.0, the 6 dp side padding becomes 12 px and
        // the 2 dp top and bottom padding becomes 4 px.
        float dp = getResources().getDisplayMetrics().density;
        textView = new TextView(context);
        textView.setId(R.id.trackerViewText);
        textView.setTextColor(Color.WHITE);
        // A size set without a unit is taken as scaled pixels (sp), so it follows the user's font
        // scale.
        textView.setTextSize(12);
        textView.setPadding((int) (6 * dp), (int) (2 * dp), (int) (6 * dp), (int) (2 * dp));
        addView(textView);
    }

    /**
     * A missing or unreadable colour shows the badge in grey.
     */
    public final void setTextAndColor(String text, String color) {
        textView.setText(text);
        int backgroundColor = Color.GRAY;
        if (color != null) {
            try {
                // Color.parseColor accepts "#RRGGBB" and "#AARRGGBB" and throws
                // IllegalArgumentException for anything else, including an empty string.
                backgroundColor = Color.parseColor(color);
            } catch (IllegalArgumentException e) {
                backgroundColor = Color.GRAY;
            }
        }
        GradientDrawable background = new GradientDrawable();
        background.setColor(backgroundColor);
        // The 4 dp corner radius is converted to pixels in the same way as the padding.
        background.setCornerRadius(4 * getResources().getDisplayMetrics().density);
        textView.setBackground(background);
    }
}
