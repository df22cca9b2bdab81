/*
 * Handles the response of an issue detail request. A returned issue is stored on the activity. Its
 * custom fields are then completed from locally stored definitions for the signed-in account and
 * the issue's project, and the project is fetched. The given onSuccess action runs only when a
 * project arrives. Every other outcome, including a request error, ends by hiding the loading
 * indicator.
 */
package app.account;

import app.account.sync.ProjectModel;
import app.network.HttpResponse;
import app.network.ResponseListener;
import app.network.Session;
import jp.co.valraro.redminepm.activity.IssueDetailActivity;
import jp.co.valraro.redminepm.dto.AccountDTO;
import jp.co.valraro.redminepm.dto.CustomFieldDAO;
import jp.co.valraro.redminepm.dto.CustomFieldDTO;
import jp.co.valraro.redminepm.dto.IssueDTO;
import jp.co.valraro.redminepm.dto.IssueWrapperDTO;
import jp.co.valraro.redminepm.dto.ProjectDTO;
import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Lambda;

public final class IssueDetailLoadCallback implements ResponseListener<IssueWrapperDTO> {

    public final IssueDetailActivity activity;

    /**
     * Action run once both the issue and its project are stored on the activity.
     */
    public final Function0<Unit> onSuccess;

    public IssueDetailLoadCallback(IssueDetailActivity activity, Function0<Unit> onSuccess) {
        this.activity = activity;
        this.onSuccess = onSuccess;
    }

    @Override
    public void onSuccess(HttpResponse<IssueWrapperDTO> wrapper) {
        // A null response, body or issue only dismisses the loading indicator.
        if (wrapper == null) {
            this.activity.getLoading().hide();
            return;
        }
        IssueWrapperDTO data = wrapper.body;
        if (data == null) {
            this.activity.getLoading().hide();
            return;
        }
        IssueDTO issue = data.getIssue();
        if (issue != null) {
            // The issue is stored before the account checks, so the activity keeps it even when
            // the project is never fetched.
            this.activity.issue = issue;
            // The project id comes from the new issue, so the issue must carry a non-null project
            // here.
            int projectId = this.activity.getIssue().getProject().getId();
            AccountDTO account = Session.INSTANCE.getAccount();
            // Without a signed-in account or its id, neither custom fields nor the project are
            // loaded, onSuccess never runs and only the loading indicator is dismissed.
            if (account != null) {
                Integer id = account.getPkID();
                if (id != null) {
                    int accountId = id;
                    // Complete the issue's custom fields with the locally stored definitions
                    Iterable<CustomFieldDTO> iterable = this.activity.getIssue().getCustomFields();
                    if (iterable != null) {
                        for (CustomFieldDTO customField : iterable) {
                            CustomFieldDAO dao = CustomFieldDAO.INSTANCE;
                            int id2 = this.activity.getIssue().getProject().getId();
                            // The lookup is keyed by account id, project id and field id; a field
                            // with no stored definition keeps the values sent by the server.
                            CustomFieldDTO cf = dao.get(accountId, id2, customField.getCustomFieldID());
                            if (cf != null) {
                                // Each attribute below is overwritten with the stored copy, so
                                // locally kept settings such as regexp, required flag and list
                                // values replace those in the response.
                                customField.setPkID(cf.getPkID());
                                customField.setAccountID(cf.getAccountID());
                                customField.setProjectID(cf.getProjectID());
                                customField.setCustomFieldID(cf.getCustomFieldID());
                                customField.setRegexp(cf.getRegexp());
                                customField.setDefaultValue(cf.getDefaultValue());
                                customField.setCustomizedType(cf.getCustomizedType());
                                customField.setVisible(cf.getVisible());
                                customField.setFieldFormat(cf.getFieldFormat());
                                customField.setRequired(cf.getRequired());
                                customField.setMultiple(cf.getMultiple());
                                customField.setTrackers(cf.getTrackers());
                                customField.setList(cf.getList());
                                customField.setExistsNew(cf.getExistsNew());
                            }
                        }
                    }

                    // Receives the fetched project. The loader is hidden first. Only a non-null
                    // project is stored and followed by onSuccess, so a null project leaves the
                    // screen without the success action.
                    final class IssueDetailProjectCallback extends Lambda<Unit>
                        implements Function1<ProjectDTO, Unit> {

                        @Override
                        public Unit invoke(ProjectDTO project) {
                            IssueDetailLoadCallback.this.activity.getLoading().hide();
                            if (project != null) {
                                IssueDetailActivity issueDetailActivity = IssueDetailLoadCallback.this.activity;
                                issueDetailActivity.project = project;
                                IssueDetailLoadCallback.this.onSuccess.invoke();
                                return Unit.INSTANCE;
                            }
                            return Unit.INSTANCE;
                        }

                        IssueDetailProjectCallback() {
                            super(1);
                        }
                    }

                    // Receives a project fetch failure; the message is ignored and the loader is
                    // hidden.
                    final class IssueDetailErrorCallback extends Lambda<Unit>
                        implements Function1<String, Unit> {

                        @Override
                        public Unit invoke(String str) {
                            IssueDetailLoadCallback.this.activity.getLoading().hide();
                            return Unit.INSTANCE;
                        }

                        IssueDetailErrorCallback() {
                            super(1);
                        }
                    }

                    ProjectModel projectModel = new ProjectModel();
                    IssueDetailProjectCallback onSuccess = new IssueDetailProjectCallback();
                    IssueDetailErrorCallback onFailure = new IssueDetailErrorCallback();
                    // Both callbacks hide the loading indicator, so it is dismissed whether the
                    // project fetch succeeds or fails.
                    projectModel.fetchProject(projectId, onSuccess, onFailure);
                } else {
                    this.activity.getLoading().hide();
                }
            } else {
                this.activity.getLoading().hide();
            }
        } else {
            this.activity.getLoading().hide();
        }
    }

    /**
     * The status code and message are unused; a failed request only hides the loader.
     */
    @Override
    public void onError(int i, String str) {
        this.activity.getLoading().hide();
    }
}
