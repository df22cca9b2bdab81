/*
 * Shows a paged list of issues from the current account's server, either for the project passed in
 * the launching intent or across all projects, optionally only open issues assigned to the current
 * user. reloadIssues resets the paging state, bumps requestSeq, refetches the project if there is
 * one, then calls fetchIssues with refresh set. fetchIssues builds a GET for "/issues.json" with
 * limit, offset and filter parameters and appends the results to the issues list that IssueAdapter
 * also holds. requestSeq lets callbacks from requests started before the latest reload be ignored.
 * onCreateView must run before any reload, because it initializes the views these methods use.
 */
package app.issue.list

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.fragment.app.Fragment
import app.account.sync.CustomFieldValueDeserializer
import app.account.sync.IssuesCallback
import app.account.sync.IssuesCallback2
import app.account.sync.ProjectModel
import app.adapter.ItemListAdapter
import app.network.ApiClient
import app.network.ContentType
import app.network.Constants
import app.network.DateFormatter
import app.network.DialogHelper
import app.network.HttpMethod
import app.network.IconFiles
import app.network.Session
import app.progress.ProgressOverlay
import com.bumptech.glide.Glide
import com.google.gson.Gson
import com.google.gson.JsonDeserializer
import jp.co.valraro.redminepm.R
import jp.co.valraro.redminepm.activity.IssueEditActivity
import jp.co.valraro.redminepm.activity.IssueFilterActivity
import jp.co.valraro.redminepm.common.AppApplication
import jp.co.valraro.redminepm.dto.AccountDAO
import jp.co.valraro.redminepm.dto.CustomFieldValueType
import jp.co.valraro.redminepm.dto.IssueDTO
import jp.co.valraro.redminepm.dto.IssueFilterDAO
import jp.co.valraro.redminepm.dto.IssueFilterKeys
import jp.co.valraro.redminepm.dto.IssueStatusDAO
import jp.co.valraro.redminepm.dto.ProjectDTO
import jp.co.valraro.redminepm.dto.ProjectStatus
import jp.co.valraro.redminepm.dto.TrackerDAO
import jp.co.valraro.redminepm.view.RefreshableInfinityListView
import jp.co.valraro.redminepm.view.TrackerView
import okhttp3.Credentials
import okhttp3.FormBody
import okhttp3.Headers
import okhttp3.HttpUrl.Companion.toHttpUrl
import okhttp3.MediaType.Companion.toMediaTypeOrNull
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody
import java.lang.reflect.Type
import java.nio.charset.Charset
import java.util.Locale

/**
 * チケット一覧画面
 */
class IssueListFragment : Fragment() {

	/**
	 * Inflated in onCreateView; updateHeader reads its isAttachedToWindow, so it must exist before
	 * any header update.
	 */
	private lateinit var rootView: View

	/**
	 * Found in onCreateView by tag; reloadIssues and fetchIssues notify its adapter, so they must
	 * not run before the view is created.
	 */
	lateinit var infinityList: RefreshableInfinityListView<IssueDTO>
	private lateinit var headerView: TextView
	/**
	 * Shown at the start of each reload and hidden by every success, failure and
	 * project-fetch-error path of the current request.
	 */
	private lateinit var loadingView: ProgressOverlay

	/**
	 * Null when the intent has no "project" extra; then no project_id is sent and the filter menu
	 * item is hidden. Each reload replaces it with the freshly fetched project.
	 */
	private var project: ProjectDTO? = null
	/**
	 * False when the argument is absent; when true, saved filters are ignored and the header shows
	 * the user's name.
	 */
	private var onlyMine = false
	/**
	 * The same list instance is handed to IssueAdapter, so it is changed in place with clear and
	 * addAll; assigning a new list would leave the adapter showing the old one.
	 */
	@JvmField var issues = arrayListOf<IssueDTO>()

	private var filterTitle: String? = null
	/**
	 * Total reported by the last current successful response; the header shows 0 while it is null.
	 */
	private var issueTotal: Int? = null

	// ページ制御
	@JvmField var isLoading = false
	/**
	 * Set once the loaded count reaches the reported total; later paging calls then skip the
	 * request.
	 */
	@JvmField var reachedEnd = false
	private val pageLimit = 100
	/**
	 * Advances by pageLimit after each successful page, so after three pages the next request asks
	 * from offset 300.
	 */
	private var offset = 0
	/**
	 * Incremented by every reload; each fetch captures it, and its callbacks do nothing if a newer
	 * reload has happened since.
	 */
	private var requestSeq = 0

	///////////////////////////////////////////////////
	// override
	///////////////////////////////////////////////////
	override fun onCreate(savedInstanceState: Bundle?) {
		super.onCreate(savedInstanceState)

		// The safe cast yields null when the extra is missing or of another type.
		project = activity?.intent?.getSerializableExtra("project") as? ProjectDTO
		onlyMine = arguments?.getBoolean("onlyMine") ?: false
	}

	override fun onCreateView(
		inflater: LayoutInflater,
		container: ViewGroup?,
		savedInstanceState: Bundle?
	): View {

		rootView = inflater.inflate(R.layout.fragment_issue_list, container, false)
		loadingView = ProgressOverlay(activity as Context, layoutInflater, container)
		setHasOptionsMenu(true)

		headerView = rootView.findViewById(R.id.issueListHeaderView)
		
		infinityList = rootView.findViewById<View>(R.id.issueListContainer).findViewWithTag("RefreshableInfinityListView")
		infinityList.adapter = IssueAdapter(this, issues)
		infinityList.handler = IssueItemDelegate(this)

		// Loading starts whenever a view is created, always from offset 0.
		reloadIssues()

		return rootView
	}

	override fun onCreateOptionsMenu(menu: Menu, inflater: MenuInflater) {
		inflater.inflate(R.menu.menu_issue_list, menu)

		project?.also {
			// A project whose status is END cannot get new issues from this screen.
			if (it.status == ProjectStatus.END) {
				menu.findItem(R.id.issueListAddButton)?.isVisible = false
			}
		}
	}

	override fun onPrepareOptionsMenu(menu: Menu) {
		val filterItem = menu.findItem(R.id.issueListFilterButton)
		// Filtering is only offered for a project's list.
		if (project == null) {
			filterItem.isVisible = false
		}
		// update menu.
		super.onPrepareOptionsMenu(menu)
	}

	override fun onOptionsItemSelected(item: MenuItem): Boolean {
		val intent: Intent
		val requestCode: Int

		// Request code 2 (new issue) and 3 (filter) are the codes onActivityResult checks to
		// decide on a reload.
		if (item.itemId == R.id.issueListAddButton) {
			intent = Intent(activity, IssueEditActivity::class.java)
			intent.putExtra("project", project)
			intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP or Intent.FLAG_ACTIVITY_SINGLE_TOP)
			requestCode = 2

		} else if (item.itemId == R.id.issueListFilterButton) {
			intent = Intent(activity, IssueFilterActivity::class.java)
			intent.putExtra("project", project)
			intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP or Intent.FLAG_ACTIVITY_SINGLE_TOP)
			requestCode = 3

		} else {
			return false
		}

		startActivityForResult(intent, requestCode)

		return false
	}


	override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
		super.onActivityResult(requestCode, resultCode, data)

		// Request code 1 is not launched from this menu, but a RESULT_OK with it also triggers a
		// reload.
		var reload = requestCode == 1 && resultCode == Activity.RESULT_OK
		// 新規作成
		reload = reload || (requestCode == 2 && resultCode == Activity.RESULT_OK)
		// フィルター（結果コードに関係なく再読み込み）
		reload = reload || requestCode == 3

		if (reload) {
			reloadIssues()
		}
	}

	///////////////////////////////////////////////////
	// Private
	///////////////////////////////////////////////////
	fun reloadIssues() {

		// Clearing these flags lets the fetch below always proceed even if an older request is
		// still running; that older request's callbacks are dropped because requestSeq changes.
		isLoading = false
		reachedEnd = false
		offset = 0
		requestSeq++

		// チケットをロード
		loadingView.show()

		// Issues are fetched only after the project refetch succeeds; on failure the list keeps
		// its old rows and only an error dialog appears.
		project?.also {
			// プロジェクトを再取得
			ProjectModel().fetchProject(it.projectID, { project ->
				this.project = project
				// チケット一覧
				fetchIssues(true) {
					infinityList.adapter?.notifyDataSetChanged()
					loadingView.hide()
				}

			}, { message ->
				loadingView.hide()
				// No dialog is shown when the fragment has no context or the message is null.
				context?.let { ctx ->
					message?.also {
						DialogHelper(ctx).showErrorDialog(it)
					}
				}
			})

		} ?: kotlin.run {
			// チケット一覧
			fetchIssues(true, {infinityList.adapter?.notifyDataSetChanged(); loadingView.hide()})
		}

		// タイトル更新
		filterTitle = if (onlyMine) null else IssueFilterDAO().getFilter(IssueFilterKeys.CUSTOM_QUERY.name)?.filterValueKey
		// A saved custom query name wins unless onlyMine; otherwise the user's name, or the
		// project's name. It is set before the asynchronous fetches finish, so it uses the project
		// name held before the refetch.
		if (filterTitle == null) {
			filterTitle = if (onlyMine) {
				// The name order follows the device language: with first name "A" and last name
				// "B", a family-name-first language gives "B A", others "A B".
				Session.account?.let { account ->
					val firstName = account.firstName ?: ""
					val lastName = account.lastName ?: ""
					if (Constants.familyNameFirstLanguages.contains(Locale.getDefault().language)) {
						"$lastName $firstName"
					} else {
						"$firstName $lastName"
					}
				}

			} else {
				project?.name
			}
		}
		updateHeader()
	}

	private fun updateHeader() {
		// HeaderView
		if (activity == null || !rootView.isAttachedToWindow) return

		// With no title and no total yet, the header is formatted with "" and 0.
		headerView.text = resources.getString(R.string.ISSUE_LIST_HEADER, filterTitle ?: "", issueTotal ?: 0)
	}

	fun fetchIssues(refresh: Boolean, onDone: (() -> Unit)?)
	{
		// 読み込み中・終端でも完了処理が無ければそのまま読み込む
		if (isLoading || reachedEnd) {
			onDone?.also {
				it.invoke()
				return
			}
		}

		isLoading = true

		ApiClient().apply {
			// The custom field deserializer is registered on this new client only, before the
			// response is parsed.
			client.typeAdapters = mapOf<Type, JsonDeserializer<*>>(CustomFieldValueType::class.java to CustomFieldValueDeserializer())

			// Request Action
			val project = this@IssueListFragment.project
			val onlyMine = this@IssueListFragment.onlyMine
			val seq = requestSeq
			val fail = fail@{ message: String? ->
				if (seq != requestSeq) return@fail Unit
				isLoading = false
				loadingView.hide()
				onDone?.invoke()
				Unit
			}
			val success = success@{ total: Int?, issues: ArrayList<IssueDTO>? ->
				if (seq != requestSeq) return@success Unit
				// A null total leaves reachedEnd false, so paging continues until the caller
				// stops.
				issueTotal = total
				updateHeader()

				// Old rows are cleared only when the first page arrives, so they stay visible
				// while it loads.
				if (refresh) {
					this@IssueListFragment.issues.clear()
				}

				if (issues != null) {
					this@IssueListFragment.issues.addAll(issues)
				}

				isLoading = false
				loadingView.hide()

				// Example: total 250 with pages of 100; after the third page the list holds 250,
				// so reachedEnd becomes true.
				if (total != null && total <= this@IssueListFragment.issues.size) {
					reachedEnd = true
				}
				// Advances by the full page size whatever number of rows came back.
				offset += pageLimit

				onDone?.invoke()
				Unit
			}

			val action = IssuesCallback2(fail, success)
			// Parameters
			val params = hashMapOf<String, Any>()

			params["limit"] = pageLimit
			params["offset"] = offset

			project?.also {
				params["project_id"] = it.projectID
			}

			// "My issues" mode always uses these fixed parameters and ignores all saved filters.
			if (onlyMine) {
				params["status_id"] = "open"
				params["sort"] = "updated_on:desc"
				params["include"] = "attachments"
				params["assigned_to_id"] = "me"

			} else {
				val dao = IssueFilterDAO()
				// When a custom query is saved, only limit, offset, project_id and query_id are
				// sent.
				val filterQuery = dao.getFilter(IssueFilterKeys.CUSTOM_QUERY.name)?.let {
					it.filterValue?.toInt()
				}
				if (filterQuery != null) {	// カスタムクエリーが設定されている場合は適用
					params["query_id"] = filterQuery

				} else {
					// Default
					params["status_id"] = "open"
					params["sort"] = "updated_on:desc"
					params["include"] = "attachments"

					// Setting from saved filters
					dao.getFilter(IssueFilterKeys.ISSUE_FILTER_STATUS.name)?.let {
						it.filterValue?.also { value ->
							params["status_id"] = value
						}
					}
					dao.getFilter(IssueFilterKeys.ISSUE_FILTER_TRACKER.name)?.let {
						it.filterValue?.also { value ->
							params["tracker_id"] = value
						}
					}
					dao.getFilter(IssueFilterKeys.ISSUE_FILTER_USER.name)?.let {
						it.filterValue?.also { value ->
							params["assigned_to_id"] = value
						}
					}
					dao.getFilter(IssueFilterKeys.ISSUE_FILTER_PRIORITY.name)?.let {
						it.filterValue?.also { value ->
							params["priority_id"] = value
						}
					}
					dao.getFilter(IssueFilterKeys.ISSUE_FILTER_VERSION.name)?.let {
						it.filterValue?.also { value ->
							params["fixed_version_id"] = value
						}
					}
					dao.getFilter(IssueFilterKeys.ISSUE_FILTER_CATEGORY.name)?.let {
						it.filterValue?.also { value ->
							params["category_id"] = value
						}
					}
					// A saved order is appended after a colon: sort item "priority" with order
					// "desc" gives "priority:desc"; without an order the bare field replaces the
					// default sort.
					dao.getFilter(IssueFilterKeys.ISSUE_FILTER_SORT_ITEM.name)?.let {item ->
						item.filterValue?.also { sort ->
							var sortValue = sort
							dao.getFilter(IssueFilterKeys.ISSUE_FILTER_ORDER.name)?.let {order ->
								order.filterValue?.also {
									sortValue = "$sort:$it"
								}
							}
							params["sort"] = sortValue
						}
					}
				}
			}

			// Request
			val method = HttpMethod.GET
			val contentType = ContentType.JSON
			val headers = hashMapOf<String, String>()

			// An empty session is filled from the stored current account; if there is still none,
			// an exception is thrown before any request.
			if (Session.account == null) {
				Session.account = AccountDAO.getCurrent()
			}
			val account = Session.account ?: throw Exception()
			// The API key header is sent as an empty string when the account has no key.
			headers["X-Redmine-API-Key"] = account.apiKey ?: ""

			// 末尾のスラッシュを除去
			val domain = account.domain
			// A trailing slash is dropped so that joining with "/issues.json" does not produce a
			// double slash.
			val baseUrl = if (domain != null && domain.endsWith("/")) {
				domain.substring(0, domain.length - 1)
			} else {
				domain
			}
			val url = "$baseUrl/issues.json"

			val basicID = Session.account?.basicID
			val basicPassword = Session.account?.basicPassword

			val headersBuilder = Headers.Builder()
			for ((key, value) in headers) {
				headersBuilder.add(key, value)
			}

			// For GET, every parameter becomes a query parameter; a URL that cannot be parsed is
			// reported through the action with code 0 and no request is sent.
			val requestBuilder = if (method == HttpMethod.GET) {
				try {
					val urlBuilder = url.toHttpUrl().newBuilder()
					params.forEach { key, value ->
						urlBuilder.addQueryParameter(key, value.toString())
					}
					Request.Builder().url(urlBuilder.build()).headers(headersBuilder.build())
				} catch (e: IllegalArgumentException) {
					action.onError(0, e.localizedMessage)
					return
				}
			} else {
				Request.Builder().url(url).headers(headersBuilder.build())
			}

			val mediaType = when (contentType) {
				ContentType.JSON -> "application/json; charset=utf-8"
				ContentType.HTML -> "text/html; charset=utf-8"
				ContentType.IMAGE -> "image/jpeg;"
			}

			// The body is only attached for POST, PUT, DELETE and PATCH; a GET sends none.
			val body = if (contentType == ContentType.HTML) {
				val formBuilder = FormBody.Builder()
				params.forEach { key, value ->
					formBuilder.add(key, value.toString())
				}
				formBuilder.build()
			} else {
				val json = Gson().toJson(params)
				json.toRequestBody(mediaType.toMediaTypeOrNull())
			}

			when (method) {
				HttpMethod.GET -> requestBuilder.get()
				HttpMethod.POST -> requestBuilder.post(body)
				HttpMethod.PUT -> requestBuilder.put(body)
				HttpMethod.DELETE -> requestBuilder.delete(body)
				HttpMethod.PATCH -> requestBuilder.patch(body)
			}

			// Basic認証
			if (basicID != null && basicPassword != null) {
				requestBuilder.header("Authorization", Credentials.basic(basicID, basicPassword, Charset.defaultCharset()))
			}

			// Sent asynchronously; IssuesCallback delivers the result to the fail or success
			// closure through the action.
			client.okHttpClient.newCall(requestBuilder.build()).enqueue(IssuesCallback(client, action, contentType))
		}
	}

	///////////////////////////////////////////////////
	// Inner Class
	///////////////////////////////////////////////////
	class IssueAdapter(private val fragment: IssueListFragment, items: ArrayList<IssueDTO>) : ItemListAdapter<IssueDTO>(items) {
		override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ItemViewHolder<IssueDTO> {
			val view: View = LayoutInflater.from(parent.context)
				.inflate(R.layout.view_issue_cell, parent, false)

			return IssueViewHolder(fragment, view)
		}

		/**
		 * Keeps the fragment so icon loading can use its context.
		 */
		class IssueViewHolder(val fragment: IssueListFragment, view: View): ItemViewHolder<IssueDTO>(view) {
			val titleView: TextView = view.findViewById(R.id.issueCellTitle)
			val issueIdView: TextView = view.findViewById(R.id.issueCellIssueId)
			val statusView: TextView = view.findViewById(R.id.issueCellStatus)
			val iconView: ImageView = view.findViewById(R.id.issueCellIcon)
			val assigneeView: TextView = view.findViewById(R.id.issueCellName)
			val trackerView: TrackerView = view.findViewById(R.id.issueCellTracker)
			val priorityView: TextView = view.findViewById(R.id.issueCellPriority)
			val updatedOnView: TextView = view.findViewById(R.id.issueCellUpdatedOn)

			/**
			 * Rows are reused, so every field and the background are set on each bind; the
			 * background is reset to the table color before the closed-status check so a reused
			 * row does not keep the disabled color.
			 */
			override fun bind(dto: IssueDTO, position: Int) {

				titleView.text = dto.subject
				issueIdView.text = "#${dto.issueID}"
				statusView.text = dto.issueStatus?.name
				assigneeView.text = dto.assignedTo?.name

				dto.tracker?.also { tracker ->
					// Tracker Color
					Session.account?.pkID?.also {
						// Tracker color is looked up by account, issue project and tracker; a
						// color not stored is passed as null.
						val trackerData = TrackerDAO.get(it, dto.project.id, tracker.id)
						trackerView.setTextAndColor(tracker.name, trackerData?.color)
					}
				}

				priorityView.text = dto.priority?.name
				updatedOnView.text = DateFormatter.getRelativeTime(dto.updatedOn)

				val c = AppApplication.appContext
				itemView.setBackgroundColor(c.getColor(R.color.table))

				// Icon
				Session.account?.pkID?.also {accountID ->
					fragment.context?.also {ctx ->
						val iconFile = IconFiles.instance.getIconFile(accountID, dto.assignedTo?.id)
						// An existing icon file is loaded, a missing file falls back to the person
						// drawable, and no icon file clears the image.
						iconFile?.also {file ->
							val glide = Glide.with(ctx)
							val builder = if (file.exists()) {
								glide.load(file)

							} else {
								val loadId = R.drawable.icon_person
								glide.load(loadId)
							}

							if (builder.into(iconView) == null) {
								iconView.setImageDrawable(null)
							}
						} ?: kotlin.run {
							iconView.setImageDrawable(null)
						}
					}

					// Status IsClosed
					dto.issueStatus?.also {
						val issueStatus = IssueStatusDAO.get(accountID, dto.project.id, it.id)
						// Issues whose status is stored as closed get the disabled background;
						// unknown statuses keep the table color.
						if (issueStatus?.isClosed == true) {
							c.getColor(R.color.table_disabled).also {color ->
								itemView.setBackgroundColor(color)
							}
						}
					}
				}
			}
		}
	}
}
