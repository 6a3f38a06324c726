package assistservice

import android.app.Service
import android.content.Intent
import android.os.IBinder
import app.drasaria.ApiParam
import app.drasaria.DrasaRiaContract
import app.drasaria.DrasaRiaPayload
import app.drasaria.DrasaRiaRequest
import app.drasaria.DrasaRiaResult
import oassistapi.DrasaRiaApi.ApiMatch

/**
 * A service that answers assistant requests over DrasaRiaContract: a subclass matches the API name
 * and dispatches the match; a name that matches nothing is answered with CODE_API_NOT_FOUND.
 */
abstract class AssistServiceBase : Service() {

    abstract fun matchApi(apiName: String, params: List<ApiParam>): ApiMatch?

    abstract fun dispatchApi(api: ApiMatch): java.util.concurrent.Future<DrasaRiaResult>

    private val binder = object : DrasaRiaContract.DrasaRiaContractStub() {
        override fun getStatus(request: DrasaRiaRequest?): Int =
            if (request != null && matchApi(request.apiName, request.params) != null) 0 else CODE_API_NOT_FOUND

        override fun getDetail(request: DrasaRiaRequest?): DrasaRiaResult {
            val match = request?.let { matchApi(it.apiName, it.params) }
                ?: return DrasaRiaResult(DrasaRiaPayload(DrasaRiaPayload.Item(), null), CODE_API_NOT_FOUND)
            return dispatchApi(match).get()
        }
    }

    override fun onBind(intent: Intent): IBinder? = binder

    companion object {
        const val CODE_API_NOT_FOUND = 102
    }
}
