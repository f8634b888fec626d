/*
 * Keeps the loader's image cache entries, decoded bitmaps and listeners in step with task events.
 * Each event name is split by the loader into a type code, url, folder and file name, and the file
 * name keys every map used here. Type 11 events report download progress and, once finished, queue
 * a type 21 decode. onIntercept decodes the file and parks the bitmap in loader.bitmaps, and the
 * type 21 event in onError moves it onto the entry and tells the waiting listener. Entries come
 * from the soft-reference cache or the plain cache, as loader.useSoftCache selects.
 */
package com.alribex.bquick;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.alribex.bquick.util.DensityUtil;

import java.lang.ref.SoftReference;

class ImageLoadCallback implements ResponseListener {

    final ImageLoader loader;

    ImageLoadCallback(ImageLoader loader) {
        this.loader = loader;
    }

    /**
     * Does nothing; finished downloads and decoded bitmaps are handled in onError, chosen by type
     * and error code.
     */
    @Override
    public void onSuccess(String name) {

    }

    @Override
    public void onProgress(String name, long count, long length) {
        String[] infos = loader.parseKey(name);
        // Names that don't split into exactly four parts are ignored.
        if (infos == null || infos.length != 4) return;

        // A first part that isn't a number makes Integer.valueOf throw NumberFormatException.
        int type = Integer.valueOf(infos[0]);
        // Decode events (type 21) carry no progress and are dropped here.
        if (type != 11) return;
        String url = infos[1];
        String folder = infos[2];
        String file = infos[3];
        if (DensityUtil.isEmpty(url) || DensityUtil.isEmpty(folder) || DensityUtil.isEmpty(file))
            return;

        // Find the file's entry or create one. In soft mode, a missing reference and a reference
        // whose entry was already collected both get a fresh entry stored under the file name, so
        // later events find that same object.
        ImageCacheEntry entry;
        if (loader.useSoftCache) {
            SoftReference<ImageCacheEntry> ref = loader.softCache.get(file);
            if (ref == null) {
                entry = new ImageCacheEntry(url, folder, file);
                ref = new SoftReference<ImageCacheEntry>(entry);
                loader.softCache.put(file, ref);
            } else {
                entry = ref.get();
                if (entry == null) {
                    entry = new ImageCacheEntry(url, folder, file);
                    ref = new SoftReference<ImageCacheEntry>(entry);
                    loader.softCache.put(file, ref);
                }
            }

        } else {
            // New entries go in through loader.putCache.
            entry = loader.cache.get(file);
            if (entry == null) {
                entry = new ImageCacheEntry(url, folder, file);
                loader.putCache(file, entry);
            }
        }

        if (entry != null) {
            // The listener gets count divided by length, so count 512 of length 2048 is reported
            // as 0.25.
            entry.updateProgress(count, length);
            LoadListener listener = loader.pendingListeners.get(entry);
            if (listener != null) {
                listener.onProgress(entry, (float) count / length);
            }
        }
    }

    @Override
    public void onError(String name, int errorCode, String errorMsg) {
        String[] infos = loader.parseKey(name);
        if (infos == null || infos.length != 4) return;

        int type = Integer.valueOf(infos[0]);

        if (11 == type) {
            String url = infos[1];
            String folder = infos[2];
            String file = infos[3];
            if (DensityUtil.isEmpty(url) || DensityUtil.isEmpty(folder) || DensityUtil.isEmpty(file))
                return;

            // A file with no recorded flag counts as not resumable; the flag is handed on with the
            // decode request.
            Boolean resumable = loader.resumable.get(file);
            boolean flag = (resumable != null && resumable);

            ImageCacheEntry entry;
            if (loader.useSoftCache) {
                SoftReference<ImageCacheEntry> ref = loader.softCache.get(file);
                if (ref == null) {
                    entry = new ImageCacheEntry(url, folder, file);
                    ref = new SoftReference<ImageCacheEntry>(entry);
                    loader.softCache.put(file, ref);
                } else {
                    entry = ref.get();
                    if (entry == null) {
                        entry = new ImageCacheEntry(url, folder, file);
                        ref = new SoftReference<ImageCacheEntry>(entry);
                        loader.softCache.put(file, ref);
                    }
                }

            } else {
                entry = loader.cache.get(file);
                if (entry == null) {
                    entry = new ImageCacheEntry(url, folder, file);
                    loader.putCache(file, entry);
                }
            }

            if (entry != null) {
                // loadFromTempFile runs before the listener is called, and the entry's progress is
                // divided by 10000, so 2500 is reported as 0.25.
                loader.loadFromTempFile(entry);
                LoadListener listener = loader.pendingListeners.get(entry);
                if (listener != null) {
                    listener.onProgress(entry, entry.getProgress() / 10000.0F);
                }
                // A finished download (10000) or a file already there (-6) queues the decode
                // (type 21) of the same url, folder and file. A failed one leaves no file to decode.
                if (errorCode == 10000 || errorCode == -6)
                    loader.queueThumbnail(url, folder, file, flag);
            }
        } else if (21 == type) {
            String url = infos[1];
            String folder = infos[2];
            String file = infos[3];
            if (DensityUtil.isEmpty(url) || DensityUtil.isEmpty(folder) || DensityUtil.isEmpty(file))
                return;

            ImageCacheEntry entry;
            if (loader.useSoftCache) {
                SoftReference<ImageCacheEntry> ref = loader.softCache.get(file);
                if (ref == null) {
                    entry = new ImageCacheEntry(url, folder, file);
                    ref = new SoftReference<ImageCacheEntry>(entry);
                    loader.softCache.put(file, ref);
                } else {
                    entry = ref.get();
                    if (entry == null) {
                        entry = new ImageCacheEntry(url, folder, file);
                        ref = new SoftReference<ImageCacheEntry>(entry);
                        loader.softCache.put(file, ref);
                    }
                }

            } else {
                entry = loader.cache.get(file);
                if (entry == null) {
                    entry = new ImageCacheEntry(url, folder, file);
                    loader.putCache(file, entry);
                }
            }

            if (entry != null) {
                // The bitmap is taken out of loader.bitmaps, so a second type 21 event for the
                // same file finds nothing and notifies no one; a null bitmap leaves the entry
                // unchanged.
                Bitmap bitmap = loader.bitmaps.get(file);
                loader.bitmaps.remove(file);
                if (bitmap != null) {
                    entry.setBitmap(bitmap);

                    LoadListener listener = loader.pendingListeners.get(entry);
                    if (listener != null) {
                        listener.onLoaded(entry);
                    }
                }

            }
        }
    }

    @Override
    public void onCancel(String name) {

    }

    @Override
    public boolean onIntercept(String url, String folder, String file) {
        // The first decode only fills in the image bounds and allocates no pixels.

        BitmapFactory.Options opts = new BitmapFactory.Options();
        opts.inJustDecodeBounds = true;
        String path = folder + "/" + file;
        BitmapFactory.decodeFile(path, opts);

        Bitmap bitmap = null;
        // A bitmap already held by the file's cache entry is reused; with an empty url, folder or
        // file the cache is not consulted and the file is always decoded.
        if (!DensityUtil.isEmpty(url) && !DensityUtil.isEmpty(folder) && !DensityUtil.isEmpty(file)) {
            ImageCacheEntry entry;
            if (loader.useSoftCache) {
                SoftReference<ImageCacheEntry> ref = loader.softCache.get(file);
                if (ref != null) {
                    entry = ref.get();
                    if (entry != null) {
                        bitmap = entry.getBitmap();
                    }
                }
            } else {
                entry = loader.cache.get(file);
                if (entry != null) {
                    bitmap = entry.getBitmap();
                }
            }
        }

        // no usable cached bitmap: decode a downsampled copy from the file
        if (bitmap == null || bitmap.isRecycled()) {
            loader.trimToSize();
            // The larger side divided by thumbnailSize, rounded down, becomes inSampleSize with 1
            // as the floor: a 3000x2000 image with thumbnailSize 300 gives 10, and a 200x150 image
            // gives 0, raised to 1. The decoder may round the value down to a power of two.
            int scale = 1;
            if (opts.outWidth > opts.outHeight) {
                scale = opts.outWidth / loader.thumbnailSize;
            } else {
                scale = opts.outHeight / loader.thumbnailSize;
            }
            opts.inSampleSize = scale >= 1 ? scale : 1;

            opts.inJustDecodeBounds = false;
            bitmap = BitmapFactory.decodeFile(path, opts);
            loader.trimToSize();
        }

        // Any live bitmap, whether reused or newly decoded, is left in loader.bitmaps for the type
        // 21 event in onError to collect.
        if (bitmap != null && !bitmap.isRecycled()) {
            loader.bitmaps.put(file, bitmap);
        }

        return (bitmap != null && !bitmap.isRecycled());
    }

}
