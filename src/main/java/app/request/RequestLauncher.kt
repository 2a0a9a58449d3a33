/*
 * Turns a Request into a ListenableFuture by running the service's fetch in a coroutine and
 * wrapping the resulting Deferred.
 */
package app.request

import app.actions2.SharedUtils
import app.coroutines.Scopes
import app.coroutines.MainDispatcherHolder
import app.model.Request
import app.model.Response
import app.util.AppHelpers
import com.google.common.util.concurrent.ListenableFuture
import kotlinx.coroutines.async

class RequestLauncher(service: AppHelpers) {
    @JvmField val service: AppHelpers = service

    /**
     * The fetch runs on MainDispatcherHolder's dispatcher, and its result is cast to Response.
     */
    fun submit(request: Request): ListenableFuture<Response> = SharedUtils.toListenableFuture(
        Scopes.create(MainDispatcherHolder.dispatcher).async { service.fetchPayload(request) as Response }
    )
}
