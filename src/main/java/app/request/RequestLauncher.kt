package app.request

import app.actions2.SharedUtils
import app.coroutines.Scopes
import app.dispatch.MainDispatcherHolder
import app.model.Request
import app.model.RequestService
import app.model.Response
import app.util.AppHelpers
import com.google.common.util.concurrent.ListenableFuture

class RequestLauncher(service: RequestService) {
    @JvmField val service: AppHelpers = service

    /**
     * Each call creates a new scope on the main dispatcher and returns the asynchronous fetch as a
     * ListenableFuture.
     */
    fun submit(request: Request): ListenableFuture<Response> = SharedUtils.toListenableFuture(
        SharedUtils.startAsync(Scopes.create(MainDispatcherHolder.dispatcher), null, { service.fetchPayload(request) }, 3)
    )
}
