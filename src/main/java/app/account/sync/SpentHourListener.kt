/*
 * Adapts ResponseListener<SpentHourWrapperDTO> to two lambdas. A parsed body yields its totalCount
 * and timeEntries; a missing body or any error calls error with a possibly null message, and the
 * HTTP code is dropped.
 */
package app.account.sync

import app.network.HttpResponse
import app.network.ResponseListener
import jp.co.valraro.redminepm.dto.SpentHourDTO
import jp.co.valraro.redminepm.dto.SpentHourWrapperDTO

class SpentHourListener(
    private val error: (String?) -> Unit,
    private val callback: (Int, ArrayList<SpentHourDTO>) -> Unit
) : ResponseListener<SpentHourWrapperDTO> {

    override fun onSuccess(response: HttpResponse<SpentHourWrapperDTO>?) {
        val data = response?.body
        if (data != null) {
            callback(data.totalCount, data.timeEntries)
            return
        }
        error(null)
    }

    override fun onError(code: Int, message: String?) {
        error(message)
    }

}
