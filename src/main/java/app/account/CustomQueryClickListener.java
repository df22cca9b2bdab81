/*
 * Applies a chosen custom query to the stored issue filter: on tap it loads the saved custom-query
 * filter, writes the query's name and id into it, saves it and closes the filter screen.
 */
package app.account;

import android.view.View;

import jp.co.valraro.redminepm.activity.IssueFilterActivity;
import jp.co.valraro.redminepm.dto.CustomQueryDTO;
import jp.co.valraro.redminepm.dto.IssueFilterDTO;
import jp.co.valraro.redminepm.dto.IssueFilterKeys;

public final class CustomQueryClickListener implements View.OnClickListener {

    public final CustomQueryDTO dto;

    public final IssueCustomQueryCallback callback;

    public CustomQueryClickListener(CustomQueryDTO dto, IssueCustomQueryCallback callback) {
        this.dto = dto;
        this.callback = callback;
    }

    @Override
    public final void onClick(View view) {
        IssueFilterDTO filter = this.callback.activity.filterDao.getFilter(IssueFilterKeys.CUSTOM_QUERY.name());
        // If no custom-query filter is stored, the tap does nothing and the screen stays open.
        if (filter != null) {
            filter.setFilterValueKey(this.dto.getName());
            // The id is stored as text, so query id 12 becomes "12".
            filter.setFilterValue(String.valueOf(this.dto.getCustomQueryID()));
            this.callback.activity.filterDao.save(filter);
            this.callback.activity.finish();
        }
    }
}
