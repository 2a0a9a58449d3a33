/*
 * Multiplexes many small callback and factory roles behind one class: the constructor stores a
 * `kind` code and a `target`, and each interface method casts `target` to the type it needs, so
 * only the methods matching how the instance was built can run without a ClassCastException. The
 * roles include ending a billing proxy activity, probing an image stream's type, pooling hash
 * buffers in a queue, copying a stream to a file with a pooled array, and picking a loader or
 * product by `kind`.
 */
package app.audio.util;

import android.content.ContentResolver;
import android.content.Intent;
import android.content.res.AssetManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.ResultReceiver;
import android.util.Log;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultCallback;

import app.collections.PairHolder;
import app.media.StreamReaderAdapter;

import com.android.billingclient.api.ProxyBillingActivity;
import com.bumptech.glide.load.ImageHeaderParser$ImageType;
import com.google.android.gms.ads.OnUserEarnedRewardListener;
import com.google.android.gms.ads.rewarded.RewardItem;
import com.google.android.gms.internal.play_billing.zzb;

import engine.ResourceEngine;
import engine.ResourcePool;

import hashing.Buffer;
import hashing.Hasher;

import holders.Holder;

import imaging.Options;

import model.AssetFetcher;
import model.ErrorResult;
import model.FileFetcher;
import model.LoaderOptions;
import model.ModelLoader;
import model.SuccessResult;

import pool.ByteArrayPool;

import registry.Registry;

import rewarded.RewardHolder;

import stream.StreamFetcher;

import tasks.Job;

import time.Clock;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Type;
import java.nio.channels.FileChannel;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayDeque;
import java.util.Queue;

public final class Adapter implements ActivityResultCallback, imaging.ImageTypeParser, ads.AdListener, model.ModelLoaderFactory, model.DataFetcherFactory, model.ResourceFetcherFactory, imaging.ImageParserRegistry, ErrorResult, mediation.Listener, OnUserEarnedRewardListener, org.chromium.net.c_2, tasks.Initializable {
    public final int kind;
    public final Object target;

    /**
     * Caller chooses both the role code and the object it operates on; no check ties the two
     * together.
     */
    public Adapter(Object target, int kind) {
        this.kind = kind;
        this.target = target;
    }

    public Adapter(int kind) {
        this.kind = kind;
        // Kind 8 wraps this adapter itself; kind 11 gets an adapter with no delegate; every other
        // code gets the empty queue that acquireBuffer and releaseBuffer share.
        switch (kind) {
            case 8:
                this.target = new StreamReaderAdapter(this, 10);
                return;
            case 11:
                this.target = new StreamReaderAdapter((Object) null);
                return;
            default:
                this.target = new ArrayDeque();
                return;
        }
    }

    @Override
    public final Class getDataClass() {
        return InputStream.class;
    }

    @Override
    public final void onActivityResult(Object value) {
        // Only valid when `target` is the billing proxy activity; any other target fails at this
        // cast.
        ProxyBillingActivity target = (ProxyBillingActivity) this.target;
        ActivityResult result = (ActivityResult) value;

        Intent data = result.b;
        int responseCode = zzb.b(data, "ProxyBillingActivity").b;

        // The result goes out only when a receiver is present, and the extras stay null when the
        // result carries no intent.
        ResultReceiver resultReceiver = target.d;
        if (resultReceiver != null) {
            Bundle extras = null;
            if (data != null) {
                extras = data.getExtras();
            }

            resultReceiver.send(responseCode, extras);
        }

        // -1 is Activity.RESULT_OK, and a billing response code of 0 means success.
        boolean isResultOk = result.a == -1;
        boolean isResponseOk = responseCode == 0;
        if (!isResultOk || !isResponseOk) {
            Log.isLoggable("ProxyBillingActivity", 5);
        }

        // The activity is finished on every path, whether or not the purchase flow succeeded.
        target.finish();
    }

    @Override
    public final ImageHeaderParser$ImageType getType(imaging.Reader reader) throws IOException {
        Object stream = this.target;

        ImageHeaderParser$ImageType type;
        try {
            // Reading the header advances the stream, so the finally block rewinds it to its mark
            // even when getType throws, letting the next parser start from the same place.
            type = reader.getType((InputStream) stream);
        } finally {
            ((InputStream) stream).reset();
        }

        return type;
    }

    @Override
    public final Object listenTo(Job job) {
        // The returned Deferred is also registered on the job through a kind-1 callback, so it
        // follows the job's completion.
        tasks.Deferred deferred = new tasks.Deferred(job);
        job.addCallback(new tasks.DeferredCallback(1, this, deferred));

        return deferred;
    }

    @Override
    public final Object create() {
        Object created;
        switch (this.kind) {
            // Kind 3 expects a pair holding a pool and a clock; every other kind builds a SHA-256
            // hasher instead.
            case 3:
                PairHolder holder = (PairHolder) this.target;
                created = new ResourceEngine((ResourcePool) holder.first, (Clock) holder.second);
                return created;
            default:
                try {
                    created = new Hasher(MessageDigest.getInstance("SHA-256"));
                    return created;
                } catch (NoSuchAlgorithmException e) {
                    // SHA-256 must exist on every Java platform, so the checked exception is
                    // rethrown unchecked rather than declared.
                    throw new RuntimeException(e);
                }
        }
    }

    @Override
    public final com.bumptech.glide.load.data.e_2 openDataFetcher(Uri uri) {
        return new com.bumptech.glide.load.data.a_2((ContentResolver) this.target, uri, 1);
    }

    @Override
    public final Type getGenericType() {
        return (Type) this.target;
    }

    @Override
    public final FileChannel getChannel() throws FileNotFoundException {
        return (new FileInputStream((File) this.target)).getChannel();
    }

    @Override
    public final Object wrapBuffer(byte[] bytes) {
        return new ByteArrayInputStream(bytes);
    }

    public final Buffer acquireBuffer() {
        Object pooled;
        // Polls under the queue's own monitor, the same lock releaseBuffer takes, so the two never
        // interleave on the deque.
        synchronized ((Queue) this.target) {
            pooled = (Buffer) ((Queue) this.target).poll();
        }

        Buffer buffer = (Buffer) pooled;
        if (pooled == null) {
            buffer = new Buffer();
        }

        return buffer;
    }

    @Override
    public final boolean write(Object data, File file, Options options) {
        InputStream input = (InputStream) data;
        ByteArrayPool arrayPool = (ByteArrayPool) this.target;
        // The copy array comes from the pool: a 200,000-byte stream needs at least four reads
        // (three of 65,536 bytes and one of 3,392).
        byte[] buffer = (byte[]) arrayPool.get(65536, byte[].class);
        boolean success = false;
        OutputStream output = null;

        try {
            output = new FileOutputStream(file);
            while(true) {
                int read = input.read(buffer);
                if (read == -1) {
                    break;
                }

                output.write(buffer, 0, read);
            }

            // The stream is closed before `success` is set, so a failed flush on close still makes
            // the method return false.
            output.close();
            success = true;
        } catch (IOException e) {
            Log.isLoggable("StreamEncoder", 3);
        } finally {
            if (output != null) {
                try {
                    output.close();
                } catch (IOException e) {
                }
            }

            // The array goes back to the pool whether or not the copy succeeded.
            arrayPool.put(buffer);
        }

        return success;
    }

    @Override
    public final com.bumptech.glide.load.data.k_2 openAsset(AssetManager manager, String path) {
        return new com.bumptech.glide.load.data.k_2(manager, path, 1);
    }

    @Override
    public final ModelLoader createLoader(LoaderOptions options) {
        StreamReaderAdapter streamReaderAdapter;

        // Kind 6 reads assets, kind 8 reads files through the adapter built in the constructor,
        // kind 10 yields a result object, and any other kind, 11 included, falls through to a
        // stream fetcher.
        switch (this.kind) {
            case 6:
                return new AssetFetcher((AssetManager) this.target, this);
            case 8:
                streamReaderAdapter = (StreamReaderAdapter) this.target;
                return new FileFetcher(streamReaderAdapter, 1);
            case 10:
                return new SuccessResult(this);
        }

        streamReaderAdapter = (StreamReaderAdapter) this.target;

        return new StreamFetcher(streamReaderAdapter);
    }

    public final void releaseBuffer(Buffer buffer) {
        synchronized ((Queue) this.target) {
            // The pool holds at most 10 buffers; an eleventh release is simply dropped for the
            // garbage collector.
            if (((Queue) this.target).size() < 10) {
                ((Queue) this.target).offer(buffer);
            }

        }
    }

    @Override
    public final void onAdLoaded() {
        Holder holder;
        // Both branches store the loaded ad in the registry under the identity's id; kind 12
        // treats it as a rewarded payload and every other kind as a display value.
        switch (this.kind) {
            case 12:
                holder = (Holder) this.target;

                ((Registry) holder.registry).entries.put(
                        ((mediation.Identity) holder.identity).id,
                        (rewarded.Payload) holder.ad
                );
                break;
            default:
                holder = (Holder) this.target;

                ((Registry) holder.registry).entries.put(
                        ((mediation.Identity) holder.identity).id,
                        (display.Value) holder.ad
                );
        }
    }

    @Override
    public final void onUserEarnedReward(RewardItem item) {
        ((RewardHolder) this.target).callback.onUserEarnedReward();
    }
}
