/*
 * Row view showing one journal entry of an issue. The constructor stores the project and binds the
 * layout's image and text views. setJournal fills them with the user's name and icon, the relative
 * date, the notes, and a detail text built from the journal and project. Nothing is drawn unless
 * the session has an account with a pkID.
 */
package app.progress;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.network.DateFormatter;
import app.network.IconFiles;
import app.network.Session;

import com.bumptech.glide.Glide;

import java.io.File;

import jp.co.valraro.redminepm.R;
import jp.co.valraro.redminepm.dto.AccountDTO;
import jp.co.valraro.redminepm.dto.JournalDAO;
import jp.co.valraro.redminepm.dto.JournalDTO;
import jp.co.valraro.redminepm.dto.NameDTO;
import jp.co.valraro.redminepm.dto.ProjectDTO;


@SuppressLint({"ViewConstructor"})
public final class JournalView extends LinearLayout {
    // Assigning this field directly does not redraw; setJournal stores it and updates the views.
    public JournalDTO journal;
    public ImageView icon;
    public TextView userName;
    public TextView date;
    public TextView detail;
    public TextView note;
    public final JournalDTO getJournal() {
        return journal;
    }

    public final void setJournal(JournalDTO journal) {
        this.journal = journal;
        // With a null journal, no account or no pkID, the views keep their previous content.
        if (journal != null) {
            AccountDTO account = Session.INSTANCE.getAccount();
            if (account != null) {
                Integer pkID = account.getPkID();
                if (pkID != null) {
                    int intValue = pkID.intValue();
                    TextView textView = this.userName;
                    NameDTO user = journal.getUser();
                    textView.setText(user != null ? user.getName() : null);
                    IconFiles iconFiles = IconFiles.instance;
                    NameDTO user2 = journal.getUser();
                    // The icon file is looked up by the account's pkID and the journal user's id,
                    // passing null when the journal has no user.
                    File iconFile = iconFiles.getIconFile(intValue, user2 != null ? Integer.valueOf(user2.getId()) : null);
                    // Without an icon file the image view is left unchanged, so a reused view can
                    // keep an earlier picture.
                    if (iconFile != null) {
                        Context context = getContext();
                        // A context that is not an Activity also skips the image load.
                        Activity activity = context instanceof Activity ? (Activity) context : null;
                        // Images are only loaded while the hosting activity is alive.
                        if (activity != null && !activity.isDestroyed()) {
                            // Glide loads the file as a bitmap, showing the person icon until it
                            // is ready.
                            Glide.with(getContext()).asBitmap().load(iconFile).placeholder(R.drawable.icon_person).into(icon);
                        }
                    }
                    date.setText(DateFormatter.INSTANCE.getRelativeTime(journal.getCreatedOn()));
                    note.setText(journal.getNotes());
                    // The note row is hidden when the journal has no notes and shown otherwise.
                    note.setVisibility(journal.getNotes() == null ? View.GONE : View.VISIBLE);
                    // The detail text comes from JournalDAO, combining this journal with the
                    // project given at construction.
                    detail.setText(JournalDAO.INSTANCE.joinJournals(journal, project));
                }
            }
        }
    }

    // Set once in the constructor, where it must be non-null.
    public ProjectDTO project;
    // Both context and project must be non-null, and every child view lookup must succeed, or
    // construction throws.
    public JournalView(Context context, AttributeSet attrs, ProjectDTO project) {
        super(context, attrs);
        if (context == null) {
            kotlin.jvm.internal.Intrinsics.throwJavaNpe("context");
            throw null;
        }
        if (project == null) {
            kotlin.jvm.internal.Intrinsics.throwJavaNpe("project");
            throw null;
        }
        this.project = project;
        View.inflate(context, R.layout.view_issue_detail_journal, this);
        View findViewById = findViewById(R.id.issueDetailJournalImage);
        kotlin.jvm.internal.Intrinsics.checkExpressionValueIsNotNull((Object) findViewById, "findViewById(R.id.issueDetailJournalImage)");
        icon = (ImageView) findViewById;
        findViewById = findViewById(R.id.issueDetailJournalUserName);
        kotlin.jvm.internal.Intrinsics.checkExpressionValueIsNotNull((Object) findViewById, "findViewById(R.id.issueDetailJournalUserName)");
        userName = (TextView) findViewById;
        findViewById = findViewById(R.id.issueDetailJournalDate);
        kotlin.jvm.internal.Intrinsics.checkExpressionValueIsNotNull((Object) findViewById, "findViewById(R.id.issueDetailJournalDate)");
        date = (TextView) findViewById;
        findViewById = findViewById(R.id.issueDetailJournalDetail);
        kotlin.jvm.internal.Intrinsics.checkExpressionValueIsNotNull((Object) findViewById, "findViewById(R.id.issueDetailJournalDetail)");
        detail = (TextView) findViewById;
        findViewById = findViewById(R.id.issueDetailJournalNote);
        kotlin.jvm.internal.Intrinsics.checkExpressionValueIsNotNull((Object) findViewById, "findViewById(R.id.issueDetailJournalNote)");
        note = (TextView) findViewById;
    }
}
