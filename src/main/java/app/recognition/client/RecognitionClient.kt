/*
 * Sends an audio signature to the match endpoint and turns the reply into a RecognitionResult. On
 * the IO dispatcher it base64-encodes the signature into a data URI, picks a stored or default
 * header value, and calls the Retrofit interface with a bearer token. A thrown error becomes a
 * RecognitionClientError typed by HTTP status. Exceptions listed in the response go through the
 * client's exceptionMapper. A second step maps the client error type to an ErrorCode, while a
 * success is passed with the signature to the injected errorMapper.
 */
package app.recognition.client

import android.util.Base64
import app.media3.AppConfig
import app.recognition.header.HeaderValue
import app.recognition.header.StoredHeaderProvider
import com.shazam.jalvito.internal.catalog.shazam.server.model.RequestBody
import com.shazam.jalvito.internal.catalog.shazam.server.model.ResponseBody
import com.shazam.jalvito.internal.catalog.shazam.server.model.Signature
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import recognition.RecognitionError
import retrofit2.HttpException
import jalvito.match.ErrorCode
import jalvito.match.RecognitionResult
import jalvito.match.ResultFailure
import jalvito.match.ResultSuccess
import jalvito.match.Signature2
import kotlin.coroutines.cancellation.CancellationException

class RecognitionClient(
    private val service: ShazamServerService,
    private val errorMapper: (Signature2, ResponseBody) -> Any
) : ShazamcodeRecognizer {

    override suspend fun recognize(
        signature: Signature2
    ): RecognitionResult {

        // Assumes the injected service is a JalvitoNetworkClient; any other implementation
        // throws ClassCastException here.
        val networkClient = service as JalvitoNetworkClient

        val result: RecognitionResult = withContext(Dispatchers.IO) {

            val retrofitInterface =
                networkClient.retrofit.b(TrackInfo::class.java)

            // Encode signature to base64
            val base64 = Base64.encodeToString(
                signature.dataRepresentation,
                Base64.DEFAULT
            ).replace("\n", "")   // remove newlines

            // Example: signature bytes 01 02 03 encode to AQID, giving
            // data:audio/vnd.shazam.sig;base64,AQID.
            val signatureUri =
                "data:audio/vnd.shazam.sig;base64,$base64"

            val requestSignature = Signature(signatureUri)

            val response = try {
                // Token lookup and the cast below sit inside the try, so a failure in either is
                // caught and reported as UNKNOWN rather than thrown.
                val token = AppConfig.developerToken.value

                val headerProvider =
                    networkClient.headerProvider as StoredHeaderProvider
                val stored = headerProvider.store.read(headerProvider.source)
                // If the store returns null, StoredHeaderProvider.DEFAULT is used, so the request
                // always carries a value for this header.
                val header = if (stored != null) {
                    HeaderValue(stored.value)
                } else {
                    StoredHeaderProvider.DEFAULT
                }

                retrofitInterface.match(
                    "Bearer $token",
                    "application/json; charset=utf-8",
                    "JalviTo/2.0.2 Android",
                    header.value,
                    RequestBody(requestSignature)
                )
            } catch (cause: Throwable) {

                // Cancellation is rethrown so a cancelled coroutine stops instead of being
                // reported as a failed match.
                if (cause is CancellationException) {
                    throw cause
                }

                // Example: an HTTP 503 becomes SERVER_ERROR, a 401 becomes UNAUTHORIZED, and a 404
                // or any non-HTTP exception becomes UNKNOWN.
                val type = when {
                    cause is HttpException && cause.code() in 500..599 ->
                        ErrorType.SERVER_ERROR
                    cause is HttpException && cause.code() == 401 ->
                        ErrorType.UNAUTHORIZED
                    else ->
                        ErrorType.UNKNOWN
                }

                // Leaves the withContext block early, so the response checks below are skipped.
                return@withContext ResultFailure(
                    RecognitionClientError(
                        type = type,
                        cause = cause
                    )
                )
            }

            // A missing results object or exceptions list counts as no errors and yields a
            // success.
            val errors =
                response.results?.exceptions ?: emptyList()

            if (errors.isEmpty()) {
                ResultSuccess(response)
            } else {
                ResultFailure(
                    networkClient.exceptionMapper(errors)
                )
            }
        }

        return when (val api = result) {

            is ResultFailure -> {

                // The cast requires every failure reason, including what exceptionMapper returns,
                // to be a RecognitionClientError; any other reason throws ClassCastException.
                val error = api.reason as RecognitionClientError

                // A null type throws NullPointerException here; NO_CATALOG shares
                // MATCH_ATTEMPT_FAILED with server and unknown errors.
                val errorCode = when (error.type!!) {
                    ErrorType.UNAUTHORIZED ->
                        ErrorCode.UNAUTHORIZED

                    ErrorType.SERVER_ERROR,
                    ErrorType.UNKNOWN,
                    ErrorType.NO_CATALOG ->
                        ErrorCode.MATCH_ATTEMPT_FAILED

                    ErrorType.INVALID_SIGNATURE ->
                        ErrorCode.INVALID_SIGNATURE

                    ErrorType.INVALID_SIGNATURE_DURATION ->
                        ErrorCode.INVALID_SIGNATURE_DURATION
                }

                ResultFailure(
                    RecognitionError(
                        matchError = errorCode,
                        cause = error.cause,
                        isRecoverable =
                            error.type == ErrorType.SERVER_ERROR
                    )
                )
            }

            is ResultSuccess ->
                ResultSuccess(
                    errorMapper(
                        signature,
                        api.data
                    )
                )
        }
    }
}
