/*
 * Static helpers that keep no state of their own: pixel conversion, platform and screen checks,
 * text tests, a stable MD5-based cache name for a url, an eight-byte big-endian encoding of a
 * long, reading an HTTP entity into text, and two bitmap helpers for EXIF rotation and circular
 * crops. Each method stands alone, and none needs another to be called first.
 */
package com.alribex.bquick.util;

import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.media.ExifInterface;
import android.os.Build;
import android.text.TextUtils;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.ByteBuffer;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.zip.GZIPInputStream;

import org.apache.http.Header;
import org.apache.http.HttpEntity;

/**
 * Small static helpers shared by the library and the app: sizes, strings, the 8-byte length
 * header of download temp files, response bodies and bitmaps.
 */
public final class DensityUtil {

    /**
     * Private so the class is never instantiated; every member is static.
     */
    private DensityUtil() {
    }

    /**
     * Converts dp to whole pixels for the context's display density, rounded to nearest.
     */
    public static int dpToPx(Context context, float dp) {
        float density = context.getResources().getDisplayMetrics().density;
        // Adding 0.5 before the cast rounds positive values to nearest: density 1.5 and 21 dp give
        // 31.5 + 0.5 = 32 px.
        return (int) (density * dp + 0.5f);
    }

    public static boolean isLollipopOrLater() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP;
    }

    public static boolean isEmpty(String text) {
        return TextUtils.isEmpty(text);
    }

    /**
     * True for null, empty or whitespace-only text.
     */
    public static boolean isBlank(String text) {
        // trim strips leading and trailing characters up to space, so a string of spaces and tabs
        // counts as blank.
        return text == null || text.trim().length() == 0;
    }

    /**
     * True on large and extra-large screens.
     */
    public static boolean isLargeScreen() {
        // Reads the system resources rather than a context's, and the mask keeps only the size
        // bits; LARGE and XLARGE are the size values at or above LARGE.
        int size = Resources.getSystem().getConfiguration().screenLayout
                & Configuration.SCREENLAYOUT_SIZE_MASK;
        return size >= Configuration.SCREENLAYOUT_SIZE_LARGE;
    }

    /**
     * The cache file name of a url: the hex MD5 of its UTF-8 bytes, the same for the same url.
     */
    public static String toFileName(String url) {
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(url.getBytes("UTF-8"));
            StringBuilder sb = new StringBuilder();
            for (byte b : digest) {
                // Masking to 0..255 stops negative bytes from sign-extending, so each byte gives
                // exactly two hex digits and a 16-byte digest gives a 32-character name.
                sb.append(String.format("%02x", b & 0xff));
            }
            return sb.toString();
        } catch (NoSuchAlgorithmException | IOException e) {
            // Used when MD5 or UTF-8 is unavailable; clearing the sign bit keeps the decimal hash
            // non-negative, so the name never starts with '-'.
            return String.valueOf(url.hashCode() & 0x7fffffff);
        }
    }

    /**
     * Eight bytes, most significant first; bytesToLong reads them back.
     */
    public static byte[] longToBytes(long value) {
        // ByteBuffer is big-endian by default, so 1L becomes seven zero bytes followed by 1.
        return ByteBuffer.allocate(8).putLong(value).array();
    }

    public static long bytesToLong(byte[] bytes) {
        // Only the first eight bytes are read, so extra bytes are ignored; an array shorter than
        // eight throws IndexOutOfBoundsException.
        return ByteBuffer.wrap(bytes, 0, 8).getLong();
    }

    /**
     * The body as UTF-8 text, un-gzipped when the response says gzip. A null entity gives "".
     */
    public static String entityToString(HttpEntity entity) throws IOException {
        if (entity == null) {
            return "";
        }
        InputStream is = entity.getContent();
        if (is == null) {
            return "";
        }
        // Content-Encoding is matched in lower case and as a substring, so "GZIP" and "x-gzip"
        // also switch on decompression.
        Header encoding = entity.getContentEncoding();
        if (encoding != null && encoding.getValue() != null
                && encoding.getValue().toLowerCase().contains("gzip")) {
            is = new GZIPInputStream(is);
        }
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            int n;
            // The body is read in 4 KB chunks and decoded only once it is complete, so a UTF-8
            // character split across two chunks still decodes correctly.
            while ((n = is.read(buffer)) != -1) {
                out.write(buffer, 0, n);
            }
            return out.toString("UTF-8");
        } finally {
            // Closes the stream, gzip-wrapped or not, whether the read succeeds or throws.
            is.close();
        }
    }

    /**
     * Degrees to rotate the photo at path upright, from its EXIF orientation; 0 when unknown.
     */
    public static int getExifRotation(String path) {
        try {
            // A missing tag gives ORIENTATION_NORMAL, which falls to the default 0; flipped and
            // transposed orientations also give 0, because only pure rotations are mapped.
            int orientation = new ExifInterface(path).getAttributeInt(
                    ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);
            switch (orientation) {
                case ExifInterface.ORIENTATION_ROTATE_90:
                    return 90;
                case ExifInterface.ORIENTATION_ROTATE_180:
                    return 180;
                case ExifInterface.ORIENTATION_ROTATE_270:
                    return 270;
                default:
                    return 0;
            }
        } catch (IOException e) {
            // A file that cannot be read is treated as already upright.
            return 0;
        }
    }

    /**
     * A circular crop from the centre of the bitmap, as wide as its shorter side.
     */
    public static Bitmap toRoundedBitmap(Bitmap bitmap) {
        int size = Math.min(bitmap.getWidth(), bitmap.getHeight());
        // ARGB_8888 keeps an alpha channel, so the corners outside the circle stay transparent.
        Bitmap output = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(output);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        canvas.drawCircle(size / 2f, size / 2f, size / 2f, paint);
        // SRC_IN keeps the bitmap's pixels only where the circle was drawn. It must be set after
        // the circle is drawn and before the bitmap is.
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
        // Centres the square source: a 200x100 bitmap gives size 100, left 50 and top 0, so the
        // source rect is (50,0)-(150,100).
        int left = (bitmap.getWidth() - size) / 2;
        int top = (bitmap.getHeight() - size) / 2;
        canvas.drawBitmap(bitmap, new Rect(left, top, left + size, top + size),
                new Rect(0, 0, size, size), paint);
        return output;
    }
}
