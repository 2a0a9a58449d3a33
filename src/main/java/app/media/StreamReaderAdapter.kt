/*
 * Wraps one delegate object and offers helpers whose meaning depends on what that delegate is: a
 * WebView provider factory, a ParcelFileDescriptor, an InputStream, a Type or a CharArray of
 * number text. Each method casts delegate to the type it needs, so calling a method that does not
 * match the delegate throws ClassCastException. The companion decodes base64 image data URLs and
 * parses BigDecimal text, sending long text through a kind 14 instance whose toBigDecimal and
 * buildDecimal build long digit runs in pieces.
 */
package app.media

import android.os.ParcelFileDescriptor
import android.util.Base64
import android.webkit.WebView
import java.io.ByteArrayInputStream
import java.io.EOFException
import org.chromium.support_lib_boundary.util.BoundaryInterfaceReflectionUtil
import java.io.InputStream
import java.lang.reflect.Type
import java.math.BigDecimal
import java.nio.ByteBuffer
import java.nio.channels.FileChannel
import java.util.ArrayDeque
import org.chromium.support_lib_boundary.WebViewProviderBoundaryInterface
import org.chromium.support_lib_boundary.WebViewProviderFactoryBoundaryInterface
import org.chromium.support_lib_boundary.WebkitToCompatConverterBoundaryInterface

/**
 * [kind] selects which role this instance plays; [delegate] holds the object that role works on.
 */
// The merged libraries' own roles that call their internals (Glide's asset loaders, engine job
// factory and pool, Retrofit's future and Optional adapters, OkHttp's connection pool, the ad
// SDKs' load and reward listeners, the event batch sink, Cronet) were left out with their
// interfaces: no public form, and no app code builds them.
class StreamReaderAdapter(
    var delegate: Any?,
    var kind: Int
) {
    constructor(): this(4)
    constructor(kind: Int): this(
        null, kind
    ) {
        // Kind 13 builds its own delegate, a queue.
        if(this.kind == 13) {
            this.delegate = ArrayDeque<Any>(0);
        }
    }
    companion object {
        /**
         * Accepts only text that starts with data:image and whose part before the first comma ends
         * in ;base64, then decodes everything after that comma; for data:image/png;base64,AAAA the
         * header is data:image/png;base64 and AAAA is decoded. Each failed check throws
         * IllegalArgumentException.
         */
        @JvmStatic
        fun decodeBase64Image(dataURL: String): ByteArrayInputStream {
            val prefix = "data:image"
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

        /**
         * Text under 500 characters goes straight to the BigDecimal constructor; longer text is
         * built in pieces of at most a tenth of its length, so 1000 characters give pieces of at
         * most 100 digits. Any NumberFormatException is rethrown with the input quoted, cut to its
         * first 1000 characters plus the full length when longer.
         */
        @JvmStatic
        fun parseBigDecimal(chars: CharArray): BigDecimal {
            val len = chars.size;
            try {
                if (len < 500) {
                    return BigDecimal(chars);
                }
                return StreamReaderAdapter(chars, 14).toBigDecimal(
                    len / 10
                );
            } catch (e: NumberFormatException) {
                val message = e.message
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
    /**
     * delegate must be the provider factory; BoundaryInterfaceReflectionUtil wraps the object it
     * returns so that object can be called through the boundary interface.
     */
    fun createWebView(webView: WebView): WebViewProviderBoundaryInterface {
        return BoundaryInterfaceReflectionUtil.castToSuppLibClass(
            WebViewProviderBoundaryInterface::class.java,
            (this.delegate as WebViewProviderFactoryBoundaryInterface).createWebView(webView)
        ) as WebViewProviderBoundaryInterface;
    };
    fun getWebkitToCompatConverter(): WebkitToCompatConverterBoundaryInterface {
        return BoundaryInterfaceReflectionUtil.castToSuppLibClass(
            WebkitToCompatConverterBoundaryInterface::class.java,
            (this.delegate as WebViewProviderFactoryBoundaryInterface).getWebkitToCompatConverter()
        ) as WebkitToCompatConverterBoundaryInterface;
    };
    /**
     * Kind 9 reports ByteBuffer, every other kind InputStream.
     */
    fun getDataClass(): Class<*> {
        if (this.kind == 9) {
            return ByteBuffer::class.java;
        } else {
            return InputStream::class.java;
        }
    };
    fun getType(): Type {
        return this.delegate as Type;
    }
    fun getSupportedFeatures2(): Array<String> { return (this.delegate as WebViewProviderFactoryBoundaryInterface).supportedFeatures };
    fun getChannel2(): FileChannel {
        val fd = this.delegate as ParcelFileDescriptor;
        // A stat size of -1 means the descriptor is not a regular file, so it is closed here
        // before throwing; otherwise an AutoCloseInputStream takes it over and closes it along
        // with the stream.
        if (fd.getStatSize() == -1L) {
            fd.close();
            throw IllegalArgumentException("Not a file: " + fd)
        } else {
            return ParcelFileDescriptor.AutoCloseInputStream(fd).channel
        }
    }

    fun wrapBuffer(bytes: ByteArray): ByteBuffer {
        return ByteBuffer.wrap(bytes);
    }
    /**
     * Fills buffer from index 0 until n bytes have arrived or the stream ends, and returns the
     * count; for n 10 with 4 bytes left it returns 4. EOFException is thrown only when the stream
     * ended before any byte arrived, and n 0 returns 0.
     */
    fun readFully(n: Int, buffer: ByteArray): Int {

        var offset = 0
        var read = 0
        while (offset < n
            && (this.delegate as InputStream).read(
                buffer,
                offset,
                n - offset
            ).also { read = it } != -1
        ) {
            offset += read
        }

        if (offset == 0 && read == -1) {
            throw EOFException()
        }

        return offset
    }
    /**
     * Big-endian: bytes 0x12 then 0x34 give 0x1234.
     */
    fun readUnsignedShort(): Int { return readByte().toInt() shl 8 or (readByte().toInt() and 0xFF) }
    /**
     * Returns the next byte as 0 to 255 and turns end of stream into EOFException instead of -1.
     */
    fun readByte(): Short {
        val delegate = this.delegate as InputStream;
        val bite = delegate.read();
        if (bite == -1) {
            throw EOFException()
        }
        return bite.toShort();
    }
    /**
     * Returns how many bytes were actually skipped, 0 for negative n, stopping early at end of
     * stream.
     */
    fun skipBytes(n: Long): Long {
        if (n < 0) {
            return 0
        }
        var toSkip = n
        while (toSkip > 0) {
            val delegate = this.delegate as InputStream;
            val skipped = delegate.skip(toSkip)
            // skip may return 0 before the end, so one byte is read to tell a stall from end of
            // stream; a byte read this way counts as skipped.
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
        // One pass records the sign, the exponent marker and the decimal point and counts fraction
        // digits into scale; a sign before any e is the number's own and moves start past it. For
        // -12.345e2 this gives start 1, negative, decimalPos 3, scale 3, expNumPos 7.
        for (pos in 0 until intLen) {
            val c = chars.get(pos);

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
        // The exponent lowers the scale, and intLen is cut to end at the e; for -12.345e2, exp 2
        // turns scale 3 into 1 and intLen becomes 7. The difference is taken as Long so a huge
        // exponent fails with a range message instead of wrapping.
        if (expNumPos >= 0) {
            val expStr =
                String(chars, expNumPos + 1, intLen - expNumPos - 1);
            exp = (expStr).toInt();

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

        // Integer digits are moved exp places right and fraction digits are built as a whole
        // number shifted back by their count: for -12.345e2, 12 becomes 1200 and 345 becomes 34.5,
        // summing to 1234.5, which setScale(1) keeps and the sign negates.
        if (decimalPos >= 0) {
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
        if (scale != 0) {
            result = result.setScale(scale);
        }
        if (negative) {
            result = result.negate();
        }
        return result;
    }

    /**
     * Turns precision characters from start into a BigDecimal moved scale places right. Longer
     * runs than maxPrecision are halved recursively, the left half shifted by the right half's
     * length: 123456 with maxPrecision 4 and scale 0 gives 123000 plus 456. An empty run, such as
     * the integer part of .5, gives zero.
     */
    fun buildDecimal(
        start: Int,
        precision: Int,
        scale: Int,
        maxPrecision: Int
    ) : BigDecimal {
        if (precision > maxPrecision) {
            val left = precision / 2;
            return buildDecimal(
                start,
                left,
                scale + precision - left,
                maxPrecision
            ).add(buildDecimal(start + left, precision - left, scale, maxPrecision));
        }
        if (precision == 0) {
            return BigDecimal.ZERO;
        }
        return BigDecimal(this.delegate as CharArray,
            start,
            precision
        ).movePointRight(scale);
    }
}
