package app.account.sync

import app.network.ApiException
import app.network.ContentType
import app.network.HttpMethod
import app.network.HttpResponse
import app.network.ResponseListener
import app.network.Session
import jp.co.valraro.redminepm.dto.AccountDAO
import jp.co.valraro.redminepm.dto.AccountDTO
import util.html.HtmlUtil

class RedmineApi {
    private val apiClient = ClientUtil.shared.apiClient
    private val htmlClient = ClientUtil.shared.htmlClient

    private val currentUserURL = "/users/current.json"
    private val currentLoginURL = "/login"
    private val currentLogoutURL = "/logout"

    /**
     * Any error from the preceding step is replaced by E003001 before reaching the callback. With
     * no error, the current user is requested as JSON.
     */
    inner class CurrentUserFetcher(private val callback: (ApiException?) -> Unit, private val account: AccountDTO): (ApiException?) -> Unit {
        override fun invoke(error: ApiException?) {
            if (error != null) {
                this.callback(ApiException(ApiException.ErrorCode.E003001))
                return
            }

            apiClient.request(
                callback = AccountSyncCallback(this),
                method = HttpMethod.GET,
                path = currentUserURL,
                params = null,
                headers = null,
                body = null,
                contentType = ContentType.JSON)
        }
    }

    inner class AccountSyncCallback(private val callback: (ApiException?) -> Unit): ResponseListener<Map<String, Any>> {
        override fun onSuccess(response: HttpResponse<Map<String, Any>>?) {
            // This starts from the session account's basic parameters when one exists, and the
            // fields set below overwrite or add to them.
            val params = if (Session.INSTANCE.account != null) Session.INSTANCE.account?.basicParam() else HashMap<String, String>()
            // provision_agreement, api_key and id are required, and a missing one ends with
            // E401002. login and nick_name default to empty strings.
            val isProvision = response?.body?.get("provision_agreement") ?: return callback(ApiException(ApiException.ErrorCode.E401002))
            val apiKey = response?.body?.get("api_key") ?: return callback(ApiException(ApiException.ErrorCode.E401002))
            // Gson decodes JSON numbers inside a map as Double, so an id of 42 arrives as 42.0 and
            // is stored below as "42".
            val id = (response?.body?.get("id") ?: return callback(ApiException(ApiException.ErrorCode.E401002))) as Double
            val login = (response?.body?.get("login") ?: "") as String
            val nickname = (response?.body?.get("nick_name") ?: "") as String

            // Any positive value maps to "1", and zero or a negative value maps to "0".
            params?.set(AccountDTO.IS_PROVISION, if ((isProvision as Double).toInt() > 0) "1" else "0")
            params?.set(AccountDTO.LOGIN_ID, login)
            params?.set(AccountDTO.NICKNAME, nickname)
            params?.set(AccountDTO.API_KEY, apiKey as String)
            params?.set(AccountDTO.USER_ID, id.toInt().toString())

            val account = AccountDAO.create(params as HashMap<String, String>) ?: return callback(ApiException(ApiException.ErrorCode.E401003))

            // This runs only after the account was created, so a failure above leaves defaultAuth
            // and the session account unchanged.
            ClientUtil.shared.defaultAuth = null
            Session.INSTANCE.account = account

            callback(null)
        }

        /**
         * Every HTTP failure, whatever its code, is reported as E401001.
         */
        override fun onError(code: Int, message: String?) {
            callback(ApiException(ApiException.ErrorCode.E401001))
        }
    }

    inner class LoginCallback(private val callback: (ApiException?) -> Unit, private val account: AccountDTO): ResponseListener<String> {
        override fun onSuccess(response: HttpResponse<String>?) {
            // A page that cannot be parsed ends with E001002.
            val doc = HtmlUtil.parse(response?.body) ?: return callback(ApiException(ApiException.ErrorCode.E001002))

            val responseUrl = response?.url
            var serverURL = account.domain

            // 末尾のスラッシュを取り除く
            if (serverURL.last().toString() == "/") {
                serverURL = serverURL.substring(0, (serverURL.length - 1))
            }
            // With the trailing slash removed, a response URL equal to the domain plus "/login"
            // gives urlPath "/login". If the response URL is not longer than the domain, urlPath
            // stays empty and is treated as not the login page.
            var urlPath = ""
            if (responseUrl != null && responseUrl.length > serverURL.length) {
                urlPath = responseUrl.substring(serverURL.length)
            }

            if (urlPath != currentLoginURL) {
                // ログイン画面以外が返った場合は一度ログアウトする
                var csrfParam: String? = null
                var csrfToken: String? = null

                val metas = doc.select("meta")
                for (meta in metas) {
                    if (meta.attr("name") == "csrf-param") {
                        csrfParam = meta.attr("content")
                    } else if (meta.attr("name") == "csrf-token") {
                        csrfToken = meta.attr("content")
                    }
                }

                val params = HashMap<String, String>()
                // The CSRF pair is sent only when both meta tags were found.
                if (csrfToken != null && csrfParam != null) {
                    params[csrfParam] = csrfToken
                }
                // After the logout POST, the login page is requested again with this same
                // callback, so its result passes through this check once more. A logout failure is
                // reported through this callback's onError.
                htmlClient.request(object : ResponseListener<String> {
                    override fun onSuccess(response: HttpResponse<String>?) {
                        // ログアウト後にログイン画面を取得し直す
                        htmlClient.request(this@LoginCallback, HttpMethod.GET, currentLoginURL, headers = null,
                            params = null, body = null, contentType = ContentType.HTML);
                    }

                    override fun onError(code: Int, message: String?) {
                        this@LoginCallback.onError(code, message)
                    }
                }, HttpMethod.POST, currentLogoutURL, headers = null,
                    params = params, body = null, contentType = ContentType.HTML);
                return
            }

            // If several inputs carry authenticity_token, the last one wins.
            val targets = doc.select("input")
            var authenticityToken: String? = null

            for (target in targets) {
                if (target.attr("name") == "authenticity_token") {
                    authenticityToken = target.attr("value")
                }
            }

            val params = HashMap<String, String>()
            account.loginID?.let { params.put("username", it) }
            account.password?.let { params.put("password", it) }
            params["autologin"] = "1"
            params["login"] = ""
            if (authenticityToken != null) {
                params["authenticity_token"] = authenticityToken
            }

            // The result of the login POST is handled by FlashErrorCallback, which receives the
            // original callback.
            htmlClient.request(FlashErrorCallback(callback), HttpMethod.POST, currentLoginURL, headers = null,
                params = params, body = null, contentType = ContentType.HTML);
        }


        override fun onError(code: Int, message: String?) {
            callback(ApiException(ApiException.ErrorCode.E001001))
        }
    }
}
