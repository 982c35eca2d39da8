/*
 * Crops a bitmap to the smallest rectangle holding every pixel with nonzero alpha, as a step in
 * Glide's transformation pipeline. transform scans the bitmap once, row by row, and widens four
 * bounds. The constant ID feeds both the disk cache key and hashCode, and equals treats any two
 * instances as equal, so Glide treats them as one transformation.
 */
package app.image;

import android.graphics.Bitmap;

import androidx.annotation.NonNull;

import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool;
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;

/** Glide transformation for channel logos: crops the transparent border around the logo, so it fills the picon area. */
public class ImageTransform extends BitmapTransformation {
    private static final String ID = "app.image.ImageTransform";

    @Override
    protected Bitmap transform(@NonNull BitmapPool pool, @NonNull Bitmap source, int outWidth, int outHeight) {
        int width = source.getWidth();
        int height = source.getHeight();
        // Left and top start past the last pixel and right and bottom at -1, so the first opaque
        // pixel sets all four bounds. If right is still -1 after the scan, no pixel was opaque.
        int left = width, top = height, right = -1, bottom = -1;
        // One row buffer is reused for every row, so only a width-sized array is allocated.
        int[] row = new int[width];
        for (int y = 0; y < height; y++) {
            source.getPixels(row, 0, width, 0, y, width, 1);
            for (int x = 0; x < width; x++) {
                // Alpha is the top byte of the ARGB int. The unsigned shift leaves it in the range
                // 0 to 255.
                if ((row[x] >>> 24) != 0) {
                    if (x < left) left = x;
                    if (x > right) right = x;
                    if (y < top) top = y;
                    // Rows are visited in increasing y, so the latest opaque row is always the
                    // lowest.
                    bottom = y;
                }
            }
        }
        // Fully transparent, or nothing to crop: the logo stays as it is
        if (right < 0 || (left == 0 && top == 0 && right == width - 1 && bottom == height - 1)) {
            return source;
        }
        // For example, opaque pixels spanning x 3..96 and y 5..94 in a 100x100 bitmap give a 94x90
        // bitmap taken from (3,5).
        return Bitmap.createBitmap(source, left, top, right - left + 1, bottom - top + 1);
    }

    @Override
    public void updateDiskCacheKey(@NonNull MessageDigest messageDigest) {
        messageDigest.update(ID.getBytes(StandardCharsets.UTF_8));
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof ImageTransform;
    }

    @Override
    public int hashCode() {
        return ID.hashCode();
    }
}
