/*
 * Row view showing one issue attachment: the constructor inflates the attachment layout and keeps
 * its icon, name, description and size views, and setAttachment fills them. Provisional
 * attachments show only a picture icon and file name. Other attachments also show relative
 * creation time with the author, and a human-readable size.
 */
package app.progress;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.network.Constants;
import app.network.DateFormatter;

import jp.co.valraro.redminepm.R;
import jp.co.valraro.redminepm.dto.AttachmentDTO;
import jp.co.valraro.redminepm.dto.NameDTO;


public final class AttachmentView extends LinearLayout {
    /**
     * Set only through setAttachment, which also redraws the row.
     */
    private AttachmentDTO attachment;
    public ImageView icon;
    public TextView name;
    public TextView description;
    public TextView size;
    public final AttachmentDTO getAttachment() {
        return attachment;
    }

    public final void setAttachment(AttachmentDTO attachment) {
        this.attachment = attachment;
        // A null attachment is stored but leaves the views showing whatever they showed before.
        if (attachment != null) {
            if (attachment.isProvisional()) {
                icon.setImageResource(R.drawable.icon_picture);
                name.setText(attachment.getFileName());
                description.setText(null);
                description.setVisibility(View.GONE);
                size.setText(null);
                size.setVisibility(View.GONE);
                return;
            }
            // Content types listed among Constants' image types get the picture icon; anything
            // else gets the generic attachment icon.
            icon.setImageResource(Constants.Companion.getImageContentTypes().contains(attachment.getContentType())
                    ? R.drawable.icon_picture : R.drawable.icon_attachments);
            name.setText(attachment.getFileName());
            String createdOn = DateFormatter.INSTANCE.getRelativeTime(attachment.getCreatedOn());
            NameDTO author = attachment.getAuthor();
            // Relative time, a dash, then the author name; with no author, %s prints null, so the
            // text ends in " - null".
            String format = String.format("%s - %s",
                    new Object[] { createdOn, author != null ? author.getName() : null });
            kotlin.jvm.internal.Intrinsics.checkExpressionValueIsNotNull((Object) format, "java.lang.String.format(format, *args)");
            description.setText(format);
            description.setVisibility(View.VISIBLE);
            // Each unit is 1024 times the last, and the first threshold the size falls below picks
            // the divisor, so 1536 bytes gives 1.5 in KB.
            float fileSize = attachment.getFileSize();
            float kilo = 1024;
            float mega = kilo * kilo;
            float giga = mega * kilo;
            float tera = giga * kilo;
            float peta = tera * kilo;
            float value;
            String unit;
            if (fileSize < kilo) {
                value = fileSize;
                unit = "B";
            } else if (fileSize < mega) {
                value = fileSize / kilo;
                unit = "KB";
            } else if (fileSize < giga) {
                value = fileSize / mega;
                unit = "MB";
            } else if (fileSize < tera) {
                value = fileSize / giga;
                unit = "GB";
            } else if (fileSize < peta) {
                value = fileSize / tera;
                unit = "TB";
            } else {
                // Sizes of 1024 to the fifth power bytes or more are not scaled and show as 0.0
                // with no unit.
                value = 0.0f;
                unit = "";
            }
            // One decimal with the default locale's grouping separators, so in an English locale
            // 1000 bytes shows as 1,000.0B and 2048000 bytes as 2.0MB.
            String format2 = String.format("%,.1f", new Object[] { Float.valueOf(value) });
            kotlin.jvm.internal.Intrinsics.checkExpressionValueIsNotNull((Object) format2, "java.lang.String.format(this, *args)");
            TextView sizeView = this.size;
            StringBuilder text = new StringBuilder();
            text.append(format2);
            text.append(unit);
            sizeView.setText(text.toString());
            // Description and size are made visible again because an earlier provisional
            // attachment may have hidden them.
            size.setVisibility(View.VISIBLE);
        }
    }

    public AttachmentView(Context context, AttributeSet attrs, int defaultsMask) {
        // The 2 flag in the mask means attrs was left at its default, null.
        super(context, (defaultsMask & 2) != 0 ? null : attrs);
        if (context == null) {
            kotlin.jvm.internal.Intrinsics.throwJavaNpe("context");
            throw null;
        }
        // Inflates the layout with this view as parent, so the lookups below search its children;
        // each lookup must find its view, or the null check throws.
        View.inflate(context, R.layout.view_issue_detail_attachment, this);
        View findViewById = findViewById(R.id.issueDetailAttachmentIcon);
        kotlin.jvm.internal.Intrinsics.checkExpressionValueIsNotNull((Object) findViewById, "findViewById(R.id.issueDetailAttachmentIcon)");
        icon = (ImageView) findViewById;
        findViewById = findViewById(R.id.issueDetailAttachmentName);
        kotlin.jvm.internal.Intrinsics.checkExpressionValueIsNotNull((Object) findViewById, "findViewById(R.id.issueDetailAttachmentName)");
        name = (TextView) findViewById;
        findViewById = findViewById(R.id.issueDetailAttachmentDescription);
        kotlin.jvm.internal.Intrinsics.checkExpressionValueIsNotNull((Object) findViewById, "findViewById(R.id.issueD\u2026ailAttachmentDescription)");
        description = (TextView) findViewById;
        findViewById = findViewById(R.id.issueDetailAttachmentSize);
        kotlin.jvm.internal.Intrinsics.checkExpressionValueIsNotNull((Object) findViewById, "findViewById(R.id.issueDetailAttachmentSize)");
        this.size = (TextView) findViewById;
    }
}
