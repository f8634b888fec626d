/*
 * Holds one image's source url, folder and file name, together with its full bitmap, a thumbnail
 * and download progress. Progress is kept in hundredths of a percent, from 0 to 10000. Equality
 * and hash use only the three strings, so an entry works as a map key for its file regardless of
 * the bitmaps it holds. Two separate lock objects guard the bitmap and thumbnail reads and
 * recycling.
 */
package com.alribex.bquick;

import android.graphics.Bitmap;

import java.lang.ref.SoftReference;

public final class ImageCacheEntry {

    /**
     * Zero-length arrays serve only as monitors, so the bitmap and the thumbnail can be locked
     * independently of each other.
     */
    private final byte[] bitmapLock = new byte[0];

    private final byte[] thumbnailLock = new byte[0];

    private Bitmap bitmap;

    private Bitmap thumbnail;

    private String url;

    private String folder;

    private String fileName;

    /**
     * Progress scale: 10000 means complete, so 2500 is 25%.
     */
    private int progress = 0;

    public ImageCacheEntry(String url, String folder, String fileName) {
        this.url = url;
        this.folder = folder;
        this.fileName = fileName;
        this.bitmap = null;
        this.thumbnail = null;
    }

    public void updateProgress(long transferredBytes, long totalBytes) {
        // Float division avoids integer truncation: 512 of 2048 bytes gives 0.25 * 10000 = 2500; a
        // zero total yields infinity, which the int cast clamps to Integer.MAX_VALUE, or 0 when
        // both counts are zero.
        progress = (int) (transferredBytes / (float) totalBytes * 10000);
    }

    public int getProgress() {
        return progress;
    }

    public String getUrl() {
        return url;
    }

    public String getFolder() {
        return folder;
    }

    public String getFileName() {
        return fileName;
    }

    Bitmap getBitmap() {
        return bitmap;
    }

    public SoftReference<Bitmap> getBitmapReference() {
        synchronized (bitmapLock) {
            // The wrapper is never null even without a bitmap; only its get() may return null.
            return new SoftReference<Bitmap>(bitmap);
        }
    }

    public SoftReference<Bitmap> getThumbnailReference() {
        synchronized (thumbnailLock) {
            return new SoftReference<Bitmap>(thumbnail);
        }
    }

    /**
     * Setting a bitmap marks the entry complete (10000); clearing it resets progress to 0.
     */
    public void setBitmap(Bitmap bitmap) {
        this.bitmap = bitmap;
        if (this.bitmap == null) {
            this.progress = 0;
        }else {
            this.progress = 10000;
        }
    }

    /**
     * Counts pixels, not bytes: a 100x200 bitmap plus a 10x10 thumbnail gives 20100; recycled or
     * missing bitmaps add nothing.
     */
    public long getMemorySize() {
        long pixels = 0;
        if (bitmap != null && !bitmap.isRecycled()) {
            pixels += (bitmap.getWidth() * bitmap.getHeight());
        }
        if (thumbnail != null && !thumbnail.isRecycled()) {
            pixels += (thumbnail.getWidth() * thumbnail.getHeight());
        }
        return pixels;
    }

    /**
     * Each bitmap is recycled and cleared under its own lock; afterwards isRecycled returns true.
     */
    public void recycle() {
        synchronized (bitmapLock) {
            if (bitmap != null && !bitmap.isRecycled()) {
                bitmap.recycle();
            }
            bitmap = null;
        }
        synchronized (thumbnailLock) {
            if (thumbnail != null && !thumbnail.isRecycled()) {
                thumbnail.recycle();
            }
            thumbnail = null;
        }
    }

    public boolean isRecycled() {
        // An entry that never had a bitmap also counts as recycled, so the loader treats it as
        // needing a load.
        return bitmap == null || bitmap.isRecycled();
    }

    @Override
    public boolean equals(Object o) {
        boolean result = false;
        if (o != null && o instanceof ImageCacheEntry) {
            ImageCacheEntry entry = (ImageCacheEntry) o;
            // Two entries are equal when url, folder and file name all match.
            result = (entry.getUrl().equals(getUrl()))
                    && (entry.getFolder().equals(getFolder()))
                    && (entry.getFileName().equals(getFileName()));
        }
        return result;
    }

    @Override
    public int hashCode() {
        int hash = 37;
        // Uses the same three strings as equals, so equal entries always get equal hashes.
        hash = hash + getUrl().hashCode() * 17 + getFolder().hashCode() * 17
                + getFileName().hashCode() * 17;
        return hash;
    }

}
