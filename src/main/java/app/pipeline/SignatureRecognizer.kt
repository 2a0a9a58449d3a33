/*
 * Assembles a streaming recognition pipeline for one session catalog and returns it as a success,
 * or returns a failure. A signature generator is created first, then a ring buffer sized from the
 * sample rate, which is reset for a fresh pass. A reader over that buffer feeds a single-thread
 * signature producer. An HTTP client, header providers and an API client feed a match service and
 * matcher, and a match loop ties the matcher to the producer. A match publisher bundles all of
 * these for the stream coroutine to drive.
 */
package app.pipeline

import api.ApiClient
import com.shazam.jalvito.JalviToException
import errors.CatalogException
import headers.CompositeHeaderProvider
import headers.DefaultHeaderProvider
import headers.HeaderProvider
import headers.RequestHeaders
import http.HttpClient
import java.util.concurrent.CancellationException
import java.util.concurrent.Executors
import kotlin.jvm.internal.Ref
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.currentCoroutineContext
import kotlinx.coroutines.withContext
import locale.LocaleProvider
import mapping.ChainedMapper
import mapping.ResultMapper
import matching.Matcher
import parsing.ResponseParser
import jalvito.match.RecognitionResult
import jalvito.match.ResultFailure
import jalvito.match.ResultSuccess
import jalvito.match.SampleRate
import jalvito.match.SessionCatalog
import service.MatchService
import session.MatchLoop
import signature.SignatureGeneratorCoroutine
import signature.StreamingSignatureGenerator
import transform.MatchTransformer

public class SignatureRecognizer {

    public suspend fun recognize(catalog: SessionCatalog, audioSampleRate: SampleRate, numberOfSamples: Int): RecognitionResult {
        // Generator creation runs on the default dispatcher, and a failure result is returned
        // unchanged before any buffer is allocated.
        val generatorResult = withContext(Dispatchers.Default) {
            SignatureGeneratorCoroutine(audioSampleRate).run()
        }
        val success = when (generatorResult) {
            is ResultFailure -> return generatorResult
            is ResultSuccess -> generatorResult
        }

        // The ring buffer holds six times the sample rate, split by the number of samples
        val bufferSize = Ref.IntRef()
        // For example, a sample rate value of 48000 gives 288000. The value goes through a shared
        // Ref that the chunk coroutine reads.
        bufferSize.element = audioSampleRate.value * 6
        // The context is captured before switching dispatchers, so the chunk coroutine receives
        // the caller's context instead of Default's.
        val callerContext = currentCoroutineContext()
        val ringBufferResult = runCatching {
            withContext(Dispatchers.Default) {
                SignatureChunkCoroutine(callerContext, numberOfSamples, bufferSize).run()
            }
        }
        val cancellation = ringBufferResult.exceptionOrNull()
        // Cancellation is rethrown, so runCatching does not turn a cancelled call into an ordinary
        // failure result.
        if (cancellation != null && cancellation is CancellationException) {
            throw cancellation
        }
        val error = ringBufferResult.exceptionOrNull()
        if (error != null) {
            // An OutOfMemoryError while building the buffer maps to code 2. Any other throwable,
            // such as a divide by zero, maps to code 1.
            val code = if (error is OutOfMemoryError) 2 else 1
            return ResultFailure(JalviToException(code, error))
        }
        val ringBuffer = ringBufferResult.getOrThrow()

        // Start a new pass over the buffer from the beginning
        ringBuffer.started = true
        val writePosition = ringBuffer.writePosition
        writePosition.set(0L)
        // The reader below copies this position and version, so both must be set before it is
        // built.
        ringBuffer.version += 1L

        // A generator success that does not carry a StreamingSignatureGenerator throws
        // ClassCastException here.
        val streamingSignatureGenerator = success.data as StreamingSignatureGenerator
        val reader = RingBufferReader()
        reader.buffer = ringBuffer
        reader.position = writePosition.get()
        reader.version = ringBuffer.version
        // Each call creates its own single-thread executor, which is used only by this signature
        // producer.
        val executor = Executors.newSingleThreadExecutor()
        val signatureProducer = SignatureProducer(executor, streamingSignatureGenerator, reader, catalog)

        if (catalog !is SessionCatalog) {
            throw CatalogException("Unsupported Catalog")
        }
        val localeProvider = LocaleProvider(catalog.locale)
        val developerTokenProvider = catalog.developerTokenProvider
        val httpClient = HttpClient()
        val headerProviders = listOf<HeaderProvider>(DefaultHeaderProvider(0), DefaultHeaderProvider(1))
        // The two default header providers are merged into one composite, which the request
        // headers consult along with the catalog's locale.
        val requestHeaders = RequestHeaders(localeProvider, CompositeHeaderProvider(headerProviders))
        val apiClient = ApiClient(httpClient, developerTokenProvider, requestHeaders)
        // Responses from the service pass through a chained mapper around the response parser. The
        // matcher applies a second chain around ResultMapper(0).
        val matchService = MatchService(apiClient, ChainedMapper(1, ResponseParser))
        val matcher = Matcher(streamingSignatureGenerator, matchService, ChainedMapper(0, ResultMapper(0)), catalog)

        val dispatcher = Dispatchers.Default
        // The loop is configured through its fields instead of a constructor, and all four are set
        // here before it goes to the publisher.
        val matchLoop = MatchLoop()
        matchLoop.catalog = catalog
        matchLoop.matcher = matcher
        matchLoop.signatureProducer = signatureProducer
        matchLoop.dispatcher = dispatcher

        // SignatureStreamCoroutine and CatalogCollectCoroutine later read the loop, the producer
        // and the mappers back from this publisher.
        val matchPublisher = MatchPublisher(
            catalog,
            ringBuffer,
            signatureProducer,
            matchLoop,
            ResultMapper(2),
            MatchTransformer(1, ResultMapper(1)),
            MatchTransformer(0, ResultMapper(1))
        )
        // No audio has been matched yet; the success only carries the assembled publisher.
        return ResultSuccess(matchPublisher)
    }
}
