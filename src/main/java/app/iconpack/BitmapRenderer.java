/*
 * Produces size-bounded bitmaps and PNG bytes. decodeScaled reads the image twice through the
 * supplied stream factory: first for its dimensions only, then decoding with a power-of-two sample
 * size from calculateSampleSize, and scaleDown then brings the longest side exactly to maxSize.
 * drawToPng sizes a canvas with fitSize, rasterises a Drawable into it and encodes the result,
 * while toPngBytes encodes an existing bitmap. Both $default helpers fill in MAX_SIZE (512) when
 * the size argument is left out.
 */
package app.iconpack;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

import kotlin.Pair;
import kotlin.TuplesKt;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Bitmap-Hilfen: speicherschonendes Dekodieren mit Herunterskalieren,
 * PNG-Kodierung sowie das Zeichnen beliebiger Drawables in ein Bitmap.
 */
public final class BitmapRenderer {

    public static final BitmapRenderer INSTANCE = new BitmapRenderer();

    private BitmapRenderer() {}

    /** Standard-Obergrenze für die längere Seite in Pixeln. */
    private static final int MAX_SIZE = 512;

    // ------------------------------------------------------------------
    //  Skalieren
    // ------------------------------------------------------------------

    /**
     * Serialisiert ein Bitmap verlustfrei als PNG-Bytes. Liefert null, wenn
     * das Komprimieren fehlschlägt.
     */
    @Nullable
    public final byte[] toPngBytes(@NotNull Bitmap bitmap) {
        ByteArrayOutputStream stream = new ByteArrayOutputStream();
        return bitmap.compress(Bitmap.CompressFormat.PNG, 100, stream)
                ? stream.toByteArray() : null;
    }

    /**
     * Dekodiert ein Bild aus den von [open] gelieferten Streams und skaliert
     * es auf höchstens [maxSize] herunter. Vergrößert nie. Liefert null, wenn
     * das Bild nicht dekodierbar ist.
     */
    @Nullable
    public final Bitmap decodeScaled(@NotNull kotlin.jvm.functions.Function0<? extends InputStream> open, int maxSize) throws IOException {
        // Erst nur die Maße lesen, dann grob herunter-sampeln (Speicherschonend)
        BitmapFactory.Options bounds = new BitmapFactory.Options();
        bounds.inJustDecodeBounds = true;
        // The factory is called twice because the bounds pass consumes the stream; each call must
        // yield a fresh stream positioned at the start of the image.
        InputStream probe = open.invoke();
        try {
            BitmapFactory.decodeStream(probe, null, bounds);
        } finally {
            probe.close();
        }

        // Non-positive dimensions mean the header could not be read as an image, so the full
        // decode is skipped.
        if (bounds.outWidth <= 0 || bounds.outHeight <= 0) return null;

        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inSampleSize = calculateSampleSize(bounds.outWidth, bounds.outHeight, maxSize);
        // Turns off density-based scaling so the decoded size depends only on the sample size and
        // the later scaleDown.
        options.inScaled = false;

        InputStream decodeStream = open.invoke();
        Bitmap decoded;
        try {
            decoded = BitmapFactory.decodeStream(decodeStream, null, options);
        } finally {
            decodeStream.close();
        }
        if (decoded == null) return null;

        // Sampling leaves the longest side at or above maxSize, so this step finishes the
        // reduction to the exact limit.
        return scaleDown(decoded, maxSize);
    }

    /**
     * Größte Zweierpotenz, bei der die längere Seite nach dem Sampeln noch
     * mindestens [maxSize] misst; 1 bei ungültigen Werten.
     */
    public final int calculateSampleSize(int width, int height, int maxSize) {
        int sample = 1;
        if (width > 0 && height > 0 && maxSize > 0) {
            int longest = Math.max(width, height);
            // Doubles while the next halving would still reach maxSize; for example, 2000x1500
            // with maxSize 512 checks 2000/2=1000 (sample becomes 2), then 2000/4=500, which stops
            // at 2.
            while (longest / (sample * 2) >= maxSize) {
                sample *= 2;
            }
        }
        return sample;
    }

    @NotNull
    private final Bitmap scaleDown(@NotNull Bitmap bitmap, int maxSize) {
        int longest = Math.max(bitmap.getWidth(), bitmap.getHeight());
        // An image already within the limit is returned as the same instance, unchanged.
        if (longest <= maxSize) return bitmap;

        float factor = (float) maxSize / longest;
        // Both sides share one factor and are clamped to at least 1 so a very thin image keeps a
        // non-zero dimension; 1000x300 at 512 gives factor 0.512, hence 512x154.
        int width = Math.max(1, Math.round(bitmap.getWidth() * factor));
        int height = Math.max(1, Math.round(bitmap.getHeight() * factor));
        Bitmap scaled = Bitmap.createScaledBitmap(bitmap, width, height, true);
        // createScaledBitmap may hand back its input; recycling only a distinct source keeps the
        // returned bitmap usable.
        if (scaled != bitmap) {
            bitmap.recycle();
        }
        return scaled;
    }

    // ------------------------------------------------------------------
    //  Drawable zeichnen
    // ------------------------------------------------------------------

    /**
     * Zeichnet ein beliebiges Drawable in ein ARGB-Bitmap, dessen längere
     * Seite höchstens [maxSize] misst.
     *
     * @return PNG-Bytes des Bitmaps, oder null, wenn das
     *         Rendern/Encodieren fehlschlägt.
     */
    @Nullable
    public final byte[] drawToPng(@NotNull Drawable drawable, int maxSize) {
        Bitmap bitmap = null;
        try {
            Pair<Integer, Integer> layerSize = fitSize(
                    drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight(), maxSize);
            int width = layerSize.getFirst();
            int height = layerSize.getSecond();
            bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(bitmap);

            // Setting bounds to the full bitmap makes the drawable paint across the whole canvas.
            drawable.setBounds(0, 0, width, height);
            drawable.draw(canvas);

            ByteArrayOutputStream output = new ByteArrayOutputStream();
            if (bitmap.compress(Bitmap.CompressFormat.PNG, 100, output)) {
                return output.toByteArray();
            }
            return null;
        } catch (Exception error) {
            return null;
        } catch (OutOfMemoryError error) {
            return null;
        } finally {
            // The bitmap is recycled on every path, including after a successful encode, because
            // only the PNG bytes leave the method.
            if (bitmap != null) {
                bitmap.recycle();
            }
        }
    }

    public static /* synthetic */ Bitmap decodeScaled$default(BitmapRenderer bitmapRenderer, kotlin.jvm.functions.Function0 function0, int i, int i2, Object obj) throws IOException {
        // When bit 2 of the mask is set, the omitted size argument is replaced with MAX_SIZE.
        if ((i2 & 2) != 0) {
            i = MAX_SIZE;
        }
        return bitmapRenderer.decodeScaled(function0, i);
    }

    public static /* synthetic */ byte[] drawToPng$default(BitmapRenderer bitmapRenderer, Drawable drawable, int i, int i2, Object obj) {
        if ((i2 & 2) != 0) {
            i = MAX_SIZE;
        }
        return bitmapRenderer.drawToPng(drawable, i);
    }

    @NotNull
    public final Pair<Integer, Integer> fitSize(int baseWidth, int baseHeight, int maxSize) {
        // Unbekannte Eigenmaße -> Standardseite 192
        if (baseWidth <= 0) {
            // Drawables without intrinsic dimensions report non-positive values, for example a
            // plain colour fill; each such side falls back to 192.
            baseWidth = 192;
        }
        if (baseHeight <= 0) {
            baseHeight = 192;
        }
        int longest = Math.max(baseWidth, baseHeight);
        if (longest <= maxSize) {
            return TuplesKt.to(baseWidth, baseHeight);
        }
        // A 1024x768 drawable with maxSize 512 gives factor 0.5, hence 512x384; sizes already
        // within maxSize are kept as they are and never enlarged.
        float factor = (float) maxSize / longest;
        return TuplesKt.to(Math.max(1, Math.round(baseWidth * factor)), Math.max(1, Math.round(baseHeight * factor)));
    }
}
