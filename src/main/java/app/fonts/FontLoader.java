/*
 * Fetches downloadable fonts through FontsContractCompat and caches the resulting Typeface under
 * the request identifier plus style. fetchFontResult does the blocking work. getFontSync runs it
 * inline or waits for it on the shared single-thread pool. getFontAsync merges concurrent requests
 * for the same key through pendingRequests, guarded by lock, so one fetch answers every waiting
 * callback. Result code 0 means success; any other code reports a failure.
 */
package app.fonts;

import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.Typeface;

import androidx.core.graphics.TypefaceCompat;
import androidx.core.provider.FontRequest;

import androidx.core.provider.FontsContractCompat.FontFamilyResult;
import androidx.core.provider.FontsContractCompat.FontInfo;

import java.util.ArrayList;
import java.util.concurrent.Callable;
import java.util.concurrent.Executor;
import java.util.concurrent.ExecutorService;

import androidx.collection.LruCache;
import androidx.collection.SimpleArrayMap;

import androidx.core.util.Consumer;

abstract class FontLoader {

    /**
     * Holds at most 16 typefaces, evicting the least recently used, keyed as built by
     * createCacheKey.
     */
    static final LruCache<String, Typeface> typefaceCache = new LruCache<>(16);
    /**
     * A key is present only while a fetch for it is running, and its list holds every callback
     * waiting for that fetch. It is read and changed only while holding lock.
     */
    static final SimpleArrayMap<String, ArrayList<Consumer<FontResult>>> pendingRequests = new SimpleArrayMap<>();
    static final Object lock = new Object();
    /**
     * Priority 10 is passed to Process.setThreadPriority, where larger values mean lower priority.
     * The single worker exits after 10000 ms idle.
     */
    private static final ExecutorService fontExecutor = FontExecutors.createThreadPool("fonts-androidx", 10, 10000);

    /**
     * Holds either a typeface with code 0 or a null typeface with a failure code.
     */
    static final class FontResult {
        final Typeface typeface;
        final int resultCode;

        FontResult(Typeface typeface) {
            this.typeface = typeface;
            this.resultCode = 0;
        }

        FontResult(int resultCode) {
            this.typeface = null;
            this.resultCode = resultCode;
        }

        boolean isSuccess() {
            return resultCode == 0;
        }
    }

    /**
     * Checks the cache again so that a queued task can reuse a typeface that another request
     * stored meanwhile. Otherwise it fetches and builds the typeface and caches it only on
     * success. It returns the code from getResultCode, -3 when no typeface could be built, or -1
     * when the provider package is missing.
     */
    static FontResult fetchFontResult(String key, Context context, FontRequest request, int style) {
        Typeface typeface = (Typeface) typefaceCache.get(key);
        if (typeface != null) {
            return new FontResult(typeface);
        }
        try {
            FontFamilyResult result = androidx.core.provider.FontsContractCompat.fetchFonts(context, null, request);
            int code = getResultCode(result);
            if (code != 0) {
                return new FontResult(code);
            }
            typeface = TypefaceCompat.createFromFontInfo(context, null, result.getFonts(), style);
            if (typeface != null) {
                typefaceCache.put(key, typeface);
                return new FontResult(typeface);
            }
            return new FontResult(-3);
        } catch (PackageManager.NameNotFoundException e) {
            return new FontResult(-1);
        }
    }

    /**
     * With timeoutMs -1, the fetch runs on the calling thread with no limit. Otherwise the call
     * waits up to timeoutMs for the fetch on fontExecutor, and a timeout or interrupt reports -3
     * and returns null. In every path the callback runs on the calling thread before this method
     * returns.
     */
    static Typeface getFontSync(final Context context, final FontRequest request,
            final FontResultCallback callback, final int style, int timeoutMs) {
        final String key = createCacheKey(request, style);
        Typeface typeface = (Typeface) typefaceCache.get(key);
        if (typeface != null) {
            callback.onResult(new FontResult(typeface));
            return typeface;
        }
        if (timeoutMs == -1) {
            FontResult result = fetchFontResult(key, context, request, style);
            callback.onResult(result);
            return result.typeface;
        }
        Callable<FontResult> task = new Callable<FontResult>() {
            @Override
            public FontResult call() {
                return fetchFontResult(key, context, request, style);
            }
        };
        try {
            FontResult result = (FontResult) FontExecutors.awaitWithTimeout(fontExecutor, task, timeoutMs);
            callback.onResult(result);
            return result.typeface;
        } catch (InterruptedException e) {
            callback.onResult(new FontResult(-3));
            return null;
        }
    }

    /**
     * Returns the typeface only on a cache hit, and the callback then runs immediately on the
     * calling thread. Otherwise it returns null and delivers the result later through
     * executeWithCallback's handler.
     */
    static Typeface getFontAsync(final Context context, final FontRequest request,
            final int style, Executor executor, final FontResultCallback callback) {
        final String key = createCacheKey(request, style);
        Typeface typeface = (Typeface) typefaceCache.get(key);
        if (typeface != null) {
            callback.onResult(new FontResult(typeface));
            return typeface;
        }
        Consumer<FontResult> resultCallback = new Consumer<FontResult>() {
            @Override
            public void accept(FontResult result) {
                // Turns a null value from CallbackTask into failure code -3, so callers never
                // receive a null FontResult.
                if (result == null) {
                    result = new FontResult(-3);
                }
                callback.onResult(result);
            }
        };
        // When a fetch for this key is already running, the callback joins its list and no second
        // fetch starts. For example, two calls for "id-0" made before the first completes cause
        // one fetch, and both callbacks get its result.
        synchronized (lock) {
            ArrayList<Consumer<FontResult>> pending = (ArrayList<Consumer<FontResult>>) pendingRequests.get(key);
            if (pending != null) {
                pending.add(resultCallback);
                return null;
            }
            ArrayList<Consumer<FontResult>> list = new ArrayList<>();
            list.add(resultCallback);
            pendingRequests.put(key, list);
        }
        Callable<FontResult> task = new Callable<FontResult>() {
            @Override
            public FontResult call() {
                try {
                    return fetchFontResult(key, context, request, style);
                } catch (Throwable t) {
                    // Any Throwable becomes -3, so the task always produces a result and the
                    // pending list for this key is always drained.
                    return new FontResult(-3);
                }
            }
        };
        // A null executor falls back to the shared single-thread pool.
        Executor exec = executor != null ? executor : fontExecutor;
        FontExecutors.executeWithCallback(exec, task, new Consumer<FontResult>() {
            @Override
            public void accept(FontResult result) {
                ArrayList<Consumer<FontResult>> pending;
                // The key is removed under the lock before dispatching. A request arriving
                // afterwards then hits the cache or starts a new fetch instead of joining a list
                // that is already being delivered. The callbacks themselves run outside the lock.
                synchronized (lock) {
                    pending = (ArrayList<Consumer<FontResult>>) pendingRequests.get(key);
                    if (pending == null) {
                        return;
                    }
                    pendingRequests.remove(key);
                }
                int count = 0;
                while (count < pending.size()) {
                    pending.get(count).accept(result);
                    count++;
                }
            }
        });
        return null;
    }

    // Maps the provider status and the per-font result codes to a single result code.
    private static int getResultCode(FontFamilyResult result) {
        // Provider status 0 with no fonts gives 1. Otherwise the first font with a non-zero code
        // decides: a negative code becomes -3 and a positive one passes through, so codes [0, 2]
        // give 2 and [0, -5] give -3. All zeros give 0. Status 1 maps to -2, and any other status
        // to -3.
        if (result.getStatusCode() == 0) {
            FontInfo[] fonts = result.getFonts();
            if (fonts == null || fonts.length == 0) {
                return 1;
            }
            for (FontInfo font : fonts) {
                int resultCode = font.getResultCode();
                if (resultCode != 0) {
                    if (resultCode < 0) {
                        return -3;
                    }
                    return resultCode;
                }
            }
            return 0;
        }
        if (result.getStatusCode() == 1) {
            return -2;
        }
        return -3;
    }

    /**
     * An identifier "q" with style 1 gives the key "q-1", so each style is cached separately.
     */
    private static String createCacheKey(FontRequest request, int style) {
        return request.getIdentifier() + "-" + style;
    }
}
