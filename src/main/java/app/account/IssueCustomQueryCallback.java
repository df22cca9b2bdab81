/*
 * Fills the custom-query list of the issue filter screen from a server response. On success the
 * queries are stored on the activity. Each query that has no project or belongs to the activity's
 * project is then appended as a clickable row, and its listener applies that query. Errors are
 * ignored.
 */
package app.account;

import android.widget.LinearLayout;

import java.util.ArrayList;

import app.ui.ids.ViewIds;
import app.network.HttpResponse;
import app.network.ResponseListener;
import jp.co.valraro.redminepm.activity.IssueFilterActivity;
import jp.co.valraro.redminepm.dto.CustomQueryDTO;
import jp.co.valraro.redminepm.dto.CustomQueryWrapperDTO;
import jp.co.valraro.redminepm.dto.ProjectDTO;
import jp.co.valraro.redminepm.view.TitleLabelClickableItemView;

public final class IssueCustomQueryCallback implements ResponseListener<CustomQueryWrapperDTO> {

    public final IssueFilterActivity activity;

    public IssueCustomQueryCallback(IssueFilterActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onSuccess(HttpResponse<CustomQueryWrapperDTO> httpResponse) {
        ArrayList<CustomQueryDTO> queriesDto;
        // A missing response, body or query list leaves the screen unchanged.
        if (httpResponse == null) {
            return;
        }
        CustomQueryWrapperDTO queryDto = httpResponse.body;
        if (queryDto == null || (queriesDto = queryDto.getQueries()) == null) {
            return;
        }
        this.activity.setCustomQueries(queriesDto);
        for (CustomQueryDTO dto : this.activity.getCustomQueries()) {
            Integer id = dto.getProjectID();
            ProjectDTO project = this.activity.project;
            // The activity's project must be set before a response arrives, since its id is read
            // for every query.
            int projectId = project.getProjectID();
            // Show queries of the current project and those not bound to any project
            if ((id == null || id.intValue() != projectId) && dto.getProjectID() != null) {
                // Example with current project 5: a query with project 5 or with no project is
                // kept, and one with project 7 is skipped.
                continue;
            }

            final TitleLabelClickableItemView itemView = new TitleLabelClickableItemView(this.activity.getActivity(), null);
            itemView.setLabel(dto.getName());
            // The text slot is cleared, so only the query name is displayed.
            itemView.setText("");
            itemView.setOnClickListener(new CustomQueryClickListener(dto, this));
            ((LinearLayout)this.activity.findCachedView(ViewIds.issueFilterCustomQueryList)).addView(itemView);
        }
    }

    @Override
    public void onError(int i, String str) {
    }
}
