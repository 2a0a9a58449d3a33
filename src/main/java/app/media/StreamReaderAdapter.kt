package app.media

import android.content.res.AssetManager
import android.os.ParcelFileDescriptor
import android.util.Base64
import android.webkit.WebView
import app.ads.AdLoadListener
import app.ads.AdRequest
import app.adstore.AdStore
import app.batch.Batch
import app.batch.BatchEntry
import app.boundary.BoundaryCasts
import app.connections.ConnectionStore
import app.display.DisplayAd
import app.engine.JobListener
import app.engine.LoadJob
import app.engine.ResourceListener
import app.events.BufferedEventSink
import app.executor.TaskExecutor
import app.header.ByteReader
import app.holder.AdapterHolder
import app.http.HttpBody
import app.loader.AssetFetcherSource
import app.loader.AssetPathLoader
import app.loader.ByteConverter
import app.loader.Loader
import app.loader.LoaderFactory
import app.loader.LoaderRegistry
import app.loading.AdLoadState
import app.pool.InstanceFactory
import app.recycle.PooledEntry
import app.rest.CancellableFuture
import app.rest.FutureCallback
import app.rest.PendingCall
import app.rest.ResponseAdapter
import app.rest.ResponseConverter
import app.reuse.ObjectPool
import app.rewarded.RewardedAd
import app.rewarded.RewardedAdSession
import app.settings.Settings
import app.support.ArgumentHolder
import app.tasks.TaskScheduler
import com.bumptech.glide.load.data.k_2
import com.bumptech.glide.load.resource.bitmap.DefaultImageHeaderParser.Reader.EndOfFileException
import com.google.android.gms.ads.OnUserEarnedRewardListener
import com.google.android.gms.ads.rewarded.RewardItem
import java.io.ByteArrayInputStream
import java.io.InputStream
import java.lang.reflect.Type
import java.math.BigDecimal
import java.nio.ByteBuffer
import java.nio.channels.FileChannel
import java.util.ArrayDeque
import java.util.Optional
import java.util.Queue
import java.util.concurrent.TimeUnit
import org.chromium.support_lib_boundary.WebViewProviderBoundaryInterface
import org.chromium.support_lib_boundary.WebViewProviderFactoryBoundaryInterface
import org.chromium.support_lib_boundary.WebkitToCompatConverterBoundaryInterface

/**
 * [kind] selects which role this instance plays; [delegate] holds the object that role works on.
 */
class StreamReaderAdapter(
    var delegate: Any?,
    var kind: Int
) : WebViewProviderSource, InstanceFactory,
    LoaderFactory, AssetFetcherSource,
    ByteConverter, ByteReader,
    AdLoadListener, OnUserEarnedRewardListener,
    org.chromium.net.c_2, ResponseAdapter, ResponseConverter {
    /**
     * The default kind is 4.
     */
    constructor(): this(4)
    constructor(kind: Int): this(
        null, kind
    ) {
        // Kinds 13 and 18 build their own delegate: 13 a queue used by recycle(), 18 a connection
        // store.
        if(this.kind == 13) {
            this.delegate = ArrayDeque<Any>(0);
        } else if (this.kind == 18) {
            this.delegate = ConnectionStore(TimeUnit.MINUTES, TaskScheduler.DEFAULT);
        }
    }
    constructor(settings: Settings): this(null, 3)
    /**
     * The argument is not stored; the delegate is a holder around this instance.
     */
    constructor(source: Any?): this(null, 11) {
        this.delegate = AdapterHolder(this);
    }
    constructor(timeout: TimeUnit): this(timeout, TaskScheduler.DEFAULT)
    constructor(timeout: TimeUnit, taskRunner: TaskScheduler): this(
        ConnectionStore(
            timeout,
            taskRunner
        )
    )
    constructor(delegate: ConnectionStore): this(delegate, 18) { }

    companion object {
        @JvmStatic
        fun decodeBase64Image(dataURL: String): ByteArrayInputStream {
            val prefix = "data:image"
            // Example: "data:image/png;base64,AAAA" passes the checks. Only the text after the
            // first comma is decoded.
            if (!dataURL.startsWith(prefix)) {
                throw IllegalArgumentException("Not a valid image data URL.")
            }
            val startIndex = dataURL.indexOf(',')
            if (startIndex == -1) {
                throw IllegalArgumentException("Missing comma in data URL.")
            }

            val imageMeta = dataURL.substring(0, startIndex)
            if (!imageMeta.endsWith(";base64")) {
                throw IllegalArgumentException("Not a base64 image data URL.")
            }

            val imageDataString = dataURL.substring(startIndex + 1)
            val decodedBytes = Base64.decode(imageDataString, Base64.DEFAULT)

            return ByteArrayInputStream(decodedBytes)
        }

        @JvmStatic
        fun parseBigDecimal(chars: CharArray): BigDecimal {
            val len = chars.size;
            try {
                // Input of 500 chars or more is parsed in pieces of at most len/10 digits. For
                // example, 5000 chars gives 500-digit pieces.
                if (len < 500) {
                    return BigDecimal(chars);
                }
                return StreamReaderAdapter(chars, 14).toBigDecimal(
                    len / 10
                );
            } catch (e: NumberFormatException) {
                val message = e.message
                // At most 1000 chars are quoted. 2500 chars gives the first 1000 plus "(truncated,
                // full length is 2500 chars)".
                val descriptor =
                    if (chars.size <= 1000) String(chars)
                    else ("" + String(
                        chars.copyOfRange(0, 1000)
                    ) + "(truncated, full length is " + chars.size + " chars)")

                throw NumberFormatException(
                    "Value \"$descriptor\" can not be represented as `java.math.BigDecimal`, reason: " + (message
                        ?: "Not a valid number representation")
                );
            }
        }
    }
    public override fun onUserEarnedReward(reward: RewardItem) {
        (this.delegate as RewardedAdSession).destination.onUserEarnedReward()
    };
    /**
     * A null batch throws NullPointerException here.
     */
    fun enqueue(
        collection: Batch?,
        messages: ArrayList<*>
    ) { (this.delegate as BufferedEventSink).offer(
        BatchEntry(
            collection!!,
            messages
        )
    ) };
    public override fun openAsset(
        source: AssetManager,
        value: String
    ): k_2 { return k_2(
        source,
        value,
        0
    ) }
    public override fun createLoader(originalUrl: LoaderRegistry): Loader {
        return AssetPathLoader(
            delegate as AssetManager,
            this
        )
    }
    public override fun listenTo(events0: PendingCall): Any {
        val subscriber = CancellableFuture(events0);
        events0.enqueue(FutureCallback(
            0,
            this,
            subscriber
        ));
        return subscriber;
    }
    public override fun toOption(o: Any?): Optional<*> {
        // Yields an empty Optional when the converter returns null.
        return Optional.ofNullable((this.delegate as ResponseConverter).toOption(o as HttpBody));
    }
    @Synchronized
    fun recycle(bundle: PooledEntry) {
        bundle.source = null;
        bundle.target = null;
        (delegate as Queue<Any>).offer(bundle);
    };
    public override fun onAdLoaded() {
        // Kind 15 stores a DisplayAd and every other kind a RewardedAd, keyed by request id. A
        // mismatched ad fails the cast.
        when(this.kind) {
            15 -> {
                val delegate = this.delegate as AdLoadState
                (delegate.store as AdStore).loadedAds.put(
                    (delegate.request as AdRequest).id, delegate.ad as DisplayAd
                );
            }
            else -> {
                val delegate = this.delegate as AdLoadState
                (delegate.store as AdStore).loadedAds.put(
                    (delegate.request as AdRequest).id, delegate.ad as RewardedAd
                );
            }
        }
    };
    public override fun createBundle(): Any {
        val delegate = this.delegate as ArgumentHolder;
        return LoadJob(
            delegate.first as TaskExecutor,
            delegate.second as TaskExecutor,
            delegate.third as TaskExecutor,
            delegate.fourth as TaskExecutor,
            delegate.fifth as JobListener,
            delegate.sixth as ResourceListener,
            delegate.seventh as ObjectPool
        ) as Any;
    };
    public override fun createWebView(webView: WebView): WebViewProviderBoundaryInterface {
        return BoundaryCasts.castTo(
            WebViewProviderBoundaryInterface::class.java,
            (this.delegate as WebViewProviderFactoryBoundaryInterface).createWebView(webView)
        ) as WebViewProviderBoundaryInterface;
    };
    public override fun getWebkitToCompatConverter(): WebkitToCompatConverterBoundaryInterface {
        return BoundaryCasts.castTo(
            WebkitToCompatConverterBoundaryInterface::class.java,
            (this.delegate as WebViewProviderFactoryBoundaryInterface).getWebkitToCompatConverter()
        ) as WebkitToCompatConverterBoundaryInterface;
    };
    public override fun getDataClass(): Class<*> {
        // Kind 9 yields ByteBuffer and every other kind InputStream.
        if (this.kind == 9) {
            return ByteBuffer::class.java;
        } else {
            return InputStream::class.java;
        }
    };
    public override fun getType(): Type {
        return this.delegate as Type;
    }
    public override fun getSupportedFeatures2(): Array<String> { return (this.delegate as WebViewProviderFactoryBoundaryInterface).supportedFeatures };
    public override fun getChannel2(): FileChannel {
        val fd = this.delegate as ParcelFileDescriptor;
        // A stat size of -1 means the descriptor is not a regular file. It is closed before
        // throwing so that it does not leak.
        if (fd.getStatSize() == -1L) {
            fd.close();
            throw IllegalArgumentException("Not a file: " + fd)
        } else {
            // From here on the descriptor belongs to the stream and closes with it.
            return ParcelFileDescriptor.AutoCloseInputStream(fd).channel
        }
    }

    override fun wrapBuffer(bytes: ByteArray): ByteBuffer {
        return ByteBuffer.wrap(bytes);
    }
    override fun readFully(n: Int, buffer: ByteArray): Int {

        var offset = 0
        var read = 0
        // Reads until n bytes arrive or the stream ends. n = 0 returns 0 without reading.
        while (offset < n
            && (this.delegate as InputStream).read(
                buffer,
                offset,
                n - offset
            ).also { read = it } != -1
        ) {
            offset += read
        }

        // Throws only when the stream ended before any byte was read. A short but nonempty read
        // returns its count.
        if (offset == 0 && read == -1) {
            throw EndOfFileException()
        }

        return offset
    }
    /**
     * Big-endian: bytes 0x12 then 0x34 give 0x1234.
     */
    override fun readUnsignedShort(): Int { return readByte().toInt() shl 8 or (readByte().toInt() and 0xFF) }
    override fun readByte(): Short {
        val delegate = this.delegate as InputStream;
        val bite = delegate.read();
        if (bite == -1) {
            throw EndOfFileException()
        }
        return bite.toShort();
    }
    override fun skipBytes(n: Long): Long {
        // A negative count skips nothing.
        if (n < 0) {
            return 0
        }
        var toSkip = n
        while (toSkip > 0) {
            val delegate = this.delegate as InputStream;
            val skipped = delegate.skip(toSkip)
            // When skip() makes no progress, reading a single byte either advances or detects the
            // end of the stream.
            if (skipped <= 0) {
                val read = delegate.read();
                if (read == -1) {
                    // EOF
                    break
                } else {
                    toSkip--
                }
            } else {
                toSkip -= skipped
            }
        }
        // This is less than n only when the stream ended first.
        return n - toSkip
    }

    // Parses the wrapped characters, building long digit runs from pieces of at most maxPrecision digits.
    fun toBigDecimal(maxPrecision: Int): BigDecimal {
        val chars = this.delegate as CharArray;

        var intLen = chars.size;
        var expNumPos = /* -1 if no exponent */-1;
        var scale = 0;
        var decimalPos = /* -1 if no decimal point */-1;
        var signSeen = false;
        var expSignSeen = false;
        var start = 0;
        var negative = false;
        for (pos in 0 until intLen) {
            val c = chars.get(pos);

            // A sign before the exponent marker moves the digit start past it. A sign after the
            // marker stays in the exponent text.
            if (c == '+' || c == '-') {
                if (expNumPos < 0) {
                    if (signSeen) {
                        throw NumberFormatException("Multiple signs in number");
                    }
                    start = pos + 1;
                    signSeen = true;
                    if (c == '-') {
                        negative = true;
                    }
                } else {
                    if (expSignSeen) {
                        throw NumberFormatException("Multiple signs in exponent");
                    }
                    expSignSeen = true;
                }
            } else if (c == 'e' || c == 'E') {
                if (expNumPos >= 0) {
                    throw NumberFormatException("Multiple exponent markers");
                }
                expNumPos = pos;
            } else if (c == '.') {
                if (decimalPos >= 0) {
                    throw NumberFormatException("Multiple decimal points");
                }
                decimalPos = pos;
            } else {
                // Only count the digits after the decimal point and before the exponent
                if (decimalPos >= 0 && expNumPos == -1) {
                    ++scale;
                }
            }
        }

        val exp: Int;
        if (expNumPos >= 0) {
            val expStr =
                String(chars, expNumPos + 1, intLen - expNumPos - 1);
            // Accepts a leading sign. An empty or oversized exponent throws NumberFormatException,
            // which the caller rewraps.
            exp = (expStr).toInt();

            // Computed as a Long so that an out-of-range result is caught instead of wrapping.
            val adjScale = scale.toLong() - exp;

            if (adjScale > Int.MAX_VALUE || adjScale < Int.MIN_VALUE) {
                throw NumberFormatException(
                    "Scale out of range: " + adjScale + " while adjusting " + "scale " + scale + " to exponent " + exp);
            }

            scale = adjScale.toInt();
            intLen = expNumPos;
        } else {
            exp = 0;
        }

        var result: BigDecimal ;

        if (decimalPos >= 0) {
            // For "12.345e2", the integer part 12 moves right by 2 to make 1200. The fraction 345
            // moves by 2 - 3 = -1 to make 34.5. The sum is 1234.5.
            result = buildDecimal(start,
                decimalPos - start,
                exp,
                maxPrecision
            );
            val precisionAdd = intLen - decimalPos - 1;
            result = result.add(buildDecimal(decimalPos + 1,
                precisionAdd,
                exp - precisionAdd,
                maxPrecision
            ));
        } else {
            result = buildDecimal(start,
                intLen - start,
                exp,
                maxPrecision
            );
        }
        // Restores the scale read from the text, so "1.50" keeps two fraction digits.
        if (scale != 0) {
            result = result.setScale(scale);
        }
        // The pieces are built from unsigned digit runs, so the sign is applied last.
        if (negative) {
            result = result.negate();
        }
        return result;
    }

    fun buildDecimal(
        start: Int,
        precision: Int,
        scale: Int,
        maxPrecision: Int
    ) : BigDecimal {
        // Splits the run in half, shifting the left half by the right half's length. For example,
        // 10 digits at maxPrecision 4 become 5 + 5, and each of those becomes 2 + 3. maxPrecision
        // must be at least 1, or a single digit would split forever.
        if (precision > maxPrecision) {
            val left = precision / 2;
            return buildDecimal(
                start,
                left,
                scale + precision - left,
                maxPrecision
            ).add(buildDecimal(start + left, precision - left, scale, maxPrecision));
        }
        // An empty run, such as the integer part of ".5", counts as zero.
        if (precision == 0) {
            return BigDecimal.ZERO;
        }
        // A negative scale moves the point left.
        return BigDecimal(this.delegate as CharArray,
            start,
            precision
        ).movePointRight(scale);
    }
}
