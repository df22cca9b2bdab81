package app.account.sync

import app.network.HttpResponse
import app.network.ResponseListener

class RetryCallback(private val login: RedmineApi.LoginCallback) : ResponseListener<String> {
    // Once the preceding request succeeds, issue the original request again.
    override fun onSuccess(response: HttpResponse<String>?) {
        login.owner.loadParsed(login.contentType, login.listener)
    }

    /**
     * A failed preceding request reaches the original listener as success with a null response.
     */
    override fun onError(code: Int, description: String?) {
        login.listener.onSuccess(null)
    }
}
