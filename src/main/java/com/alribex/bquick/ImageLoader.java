/*
 * Maps an image url to a file on disk and keeps one ImageCacheEntry per file name, either in a
 * strong map or a soft-reference map depending on useSoftCache. loadImageWithOptions is the entry
 * point: it picks the folder and name, finds or creates the entry, registers the listener through
 * requestBitmap, and then asks the application for a download or a thumbnail decode through
 * queueDownload or queueThumbnail. Those methods build a string key and pass it, with parameters,
 * to application.sendRequest along with the shared ImageLoadCallback. recentKeys keeps
 * strong-cache names in most-recent-first order, so trimToSize can recycle older bitmaps once the
 * memory budget is reached.
 */
package com.alribex.bquick;

import android.graphics.Bitmap;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Base64;

import com.alribex.bquick.util.DensityUtil;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.io.UnsupportedEncodingException;
import java.lang.ref.SoftReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public final class ImageLoader {

    /**
     * Default folder for downloaded files; a file url with its own folder overrides it.
     */
    private String cacheDir;

    /**
     * False selects the strong cache, which is the only map tracked in recentKeys and trimmed by
     * trimToSize.
     */
    boolean useSoftCache = false;

    Map<String, SoftReference<ImageCacheEntry>> softCache;

    Map<String, ImageCacheEntry> cache;

    /**
     * Strong-cache names, most recently inserted first at index 0.
     */
    private List<String> recentKeys;

    /**
     * Compared in trimToSize against summed pixel counts, so the default of 4 means 4 * 1024 *
     * 1024 pixels.
     */
    private int maxCacheMb = 4;

    int thumbnailSize;

    Map<String, Bitmap> bitmaps;

    /**
     * Per file name, whether the most recent download or thumbnail request asked for resumable
     * loading.
     */
    Map<String, Boolean> resumable;

    /**
     * Each entry maps to at most one listener, and requestBitmap detaches a listener from any
     * earlier entry.
     */
    Map<ImageCacheEntry, LoadListener> pendingListeners;

    private String authName = "";

    private String authPassword = "";

    private BqApplication application;

    private boolean wifiOnly;

    ImageLoader(BqApplication application, String cacheDir) {

        this.application = application;
        this.cacheDir = cacheDir;

        softCache = new HashMap<String, SoftReference<ImageCacheEntry>>();
        cache = new HashMap<String, ImageCacheEntry>();

        recentKeys = new ArrayList<String>();

        bitmaps = new HashMap<String, Bitmap>();
        resumable = new HashMap<String, Boolean>();
        pendingListeners = new HashMap<ImageCacheEntry, LoadListener>();

        // The default thumbnail size is 96dp, converted to pixels for this device.
        thumbnailSize = DensityUtil.dpToPx(application, 96f);
    }

    public void setMaxCacheMb(int maxCacheMb) {
        // Values below 1 are ignored, so the previous budget is kept.
        if (maxCacheMb >= 1) {
            this.maxCacheMb = maxCacheMb;
        }
    }

    public void setThumbnailSize(int thumbnailSize) {
        this.thumbnailSize = thumbnailSize;
    }

    /**
     * An empty url gives an empty name; loadImageWithOptions then returns null unless a file url
     * supplies the name.
     */
    public String resolvePath(String url) {
        String retPath = "";
        if (!DensityUtil.isEmpty(url)) {
            retPath = DensityUtil.toFileName(url);
        }
        return retPath;
    }

    public ImageCacheEntry loadImage(String url, LoadListener listener) {
        // Uses no fallback url, no preloading and no resumable loading.
        return loadImageWithOptions(url, "", listener, false, false);
    }

    public ImageCacheEntry loadImageWithOptions(String primaryUrl, String slaveUrl,
                                                LoadListener listener, boolean asPreload, boolean resumable) {
        String path = cacheDir;
        String defaultName = resolvePath(primaryUrl);
        String name;
        try {
            Uri uri;
            // The fallback url decides the folder and name only when the primary url is empty.
            if (TextUtils.isEmpty(primaryUrl)) {
                uri = Uri.parse(slaveUrl);
            } else {
                uri = Uri.parse(primaryUrl);
            }
            // For file urls the folder is the path minus the trailing "/name":
            // "/sdcard/pics/a.jpg" (18 chars) minus "/a.jpg" (6) gives "/sdcard/pics".
            if ("file".equals(uri.getScheme())) {
                name = uri.getLastPathSegment();
                String fullPath = uri.getPath();
                String folder = fullPath.substring(0, fullPath.length() - (name.length() + 1));
                // A file at the root, such as "/a.jpg", leaves an empty folder, so cacheDir is
                // kept.
                if (!TextUtils.isEmpty(folder)) {
                    path = folder;
                }
                if (TextUtils.isEmpty(name)) {
                    name = defaultName;
                }
            } else {
                name = defaultName;
            }
        } catch (Exception e) {
            // Any parsing failure, such as a url with no path segment, makes name.length() throw,
            // and the name derived from the url is used instead.
            e.printStackTrace();
            // Fall back to the name derived from the url.
            name = defaultName;
        }
        ImageCacheEntry entry = null;
        // An empty folder or name returns null without calling the listener.
        if (!DensityUtil.isEmpty(path) && !DensityUtil.isEmpty(name)) {
            // The file is already on disk, so only the in-memory entry and the bitmap decode are
            // needed.
            if (isFileExists(path, name)) {
                if (useSoftCache) {
                    SoftReference<ImageCacheEntry> ref = softCache.get(name);
                    if (ref == null) {
                        entry = new ImageCacheEntry(primaryUrl, path, name);
                        ref = new SoftReference<ImageCacheEntry>(entry);
                        softCache.put(name, ref);
                    } else {
                        // A cleared soft reference gives null, and the entry is then recreated and
                        // stored again.
                        entry = ref.get();
                        if (entry == null) {
                            entry = new ImageCacheEntry(primaryUrl, path,
                                    name);
                            ref = new SoftReference<ImageCacheEntry>(
                                    entry);
                            softCache.put(name, ref);
                        }
                    }
                } else {
                    entry = cache.get(name);
                    if (entry == null) {
                        entry = new ImageCacheEntry(primaryUrl, path, name);
                        putCache(name, entry);
                    }
                }
                if (entry != null) {
                    // The listener is registered and gets a progress report before it hears the
                    // outcome.
                    requestBitmap(entry, listener);
                    // No live bitmap: queue a thumbnail decode from the file; otherwise report
                    // success right away.
                    if (entry.isRecycled()) {
                        queueThumbnail(primaryUrl, path, name, resumable);
                    } else {
                        if (listener != null) {
                            listener.onLoaded(entry);
                        }
                    }
                }
            } else {
                // The file is missing, so a new entry always triggers a download request.
                if (useSoftCache) {
                    SoftReference<ImageCacheEntry> ref = softCache.get(name);
                    if (ref == null) {
                        entry = new ImageCacheEntry(primaryUrl, path, name);
                        ref = new SoftReference<ImageCacheEntry>(entry);
                        softCache.put(name, ref);
                        queueDownload(primaryUrl, slaveUrl, path, name, asPreload, resumable);
                        requestBitmap(entry, listener);
                    } else {
                        entry = ref.get();
                        if (entry == null) {
                            entry = new ImageCacheEntry(primaryUrl, path, name);
                            ref = new SoftReference<ImageCacheEntry>(entry);
                            softCache.put(name, ref);
                        }
                        requestBitmap(entry, listener);
                        if (entry.getBitmapReference() == null) {
                            queueDownload(primaryUrl, slaveUrl, path, name, asPreload, resumable);
                        } else if (entry.isRecycled()) {
                            queueThumbnail(primaryUrl, path, name, resumable);
                        }
                    }
                } else {
                    entry = cache.get(name);
                    if (entry == null) {
                        entry = new ImageCacheEntry(primaryUrl, path, name);
                        putCache(name, entry);
                        queueDownload(primaryUrl, slaveUrl, path, name, asPreload, resumable);
                        requestBitmap(entry, listener);
                    } else {
                        // The listener for an existing entry is registered again, and then work is
                        // queued according to the entry's state.
                        requestBitmap(entry, listener);
                        if (entry.getBitmapReference() == null) {
                            queueDownload(primaryUrl, slaveUrl, path, name, asPreload, resumable);
                        } else if (entry.isRecycled()) {
                            queueThumbnail(primaryUrl, path, name, resumable);
                        }
                    }
                }
            }
        }
        // The entry may not have a bitmap yet; results arrive later through the listener.
        return entry;
    }

    /**
     * Only the strong cache goes through here, which keeps recentKeys in step with cache.
     */
    void putCache(String name, ImageCacheEntry entry) {
        if (!DensityUtil.isEmpty(name) && entry != null) {
            cache.put(name, entry);
            touchKey(name);
        }
    }

    private void touchKey(String key) {
        if (!DensityUtil.isEmpty(key)) {
            // Removing an existing copy first keeps each key in the list exactly once.
            if (recentKeys.contains(key)) {
                recentKeys.remove(key);
            }
            recentKeys.add(0, key);
        }
    }

    /**
     * Walks keys from newest to oldest, summing pixel counts, and from the first key whose running
     * total reaches the budget it recycles that entry and all older ones. Example: with budget 4
     * (4194304 pixels) and entries of 2000000, 1500000 and 1000000 pixels, the total reaches
     * 4500000 at index 2, so only the third entry is recycled. Entries stay in cache and
     * recentKeys; only their bitmaps are freed.
     */
    final void trimToSize() {
        List<String> historyKeys = new ArrayList<String>(recentKeys);
        int index = -1;
        long size = 0;
        for (int i = 0; i < historyKeys.size(); i++) {
            String key = historyKeys.get(i);
            ImageCacheEntry entry = cache.get(key);
            if (entry != null) {
                size += entry.getMemorySize();
            }
            if (size >= maxCacheMb * 1024 * 1024) {
                index = i;
                break;
            }
        }
        if (index >= 0) {
            for (int i = index; i < historyKeys.size(); i++) {
                String key = historyKeys.get(i);
                ImageCacheEntry entry = cache.get(key);
                if (entry != null) {
                    entry.recycle();
                }
            }
        }
    }

    /**
     * Detaches the listener from earlier entries so it follows only its latest request; a null
     * listener is stored too, and clears other entries mapped to null. Progress is read from the
     * temp file and reported as a fraction from 0 to 1.
     */
    private void requestBitmap(ImageCacheEntry entry, LoadListener listener) {
        removeListener(listener);
        pendingListeners.put(entry, listener);
        loadFromTempFile(entry);
        if (listener != null) {
            listener.onProgress(entry, entry.getProgress() / 10000f);
        }
    }

    private boolean isTempFileExists(String folder, String name) {
        // A partial download sits next to the final file, with ".bqtmp" added to its name.
        File file = new File(folder, name + ".bqtmp");
        return file.exists();
    }

    private boolean isFileExists(String folder, String fileName) {
        File file = new File(folder, fileName);
        return file.exists();
    }

    void loadFromTempFile(ImageCacheEntry entry) {
        if (isTempFileExists(entry.getFolder(), entry.getFileName())) {
            // The first 8 bytes hold the total size, decoded by DensityUtil.bytesToLong, and the
            // rest is downloaded data: a 1032-byte file with a total of 2048 gives 1024/2048, or
            // progress 5000.
            File file = new File(entry.getFolder() + "/" + entry.getFileName() + ".bqtmp");
            byte[] size = new byte[8];
            RandomAccessFile rw = null;
            try {
                rw = new RandomAccessFile(file, "rw");
                rw.seek(0);
                rw.read(size, 0, 8);
                long totalSize = DensityUtil.bytesToLong(size);
                entry.updateProgress(file.length() - 8, totalSize);
            } catch (FileNotFoundException e) {
                // I/O errors are only printed, and the entry keeps its previous progress.
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            } finally {
                if (rw != null) {
                    try {
                        rw.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
        } else {
            // No temp file means nothing downloaded yet, so progress is set to 0.
            entry.updateProgress(0, 1);
        }
    }

    private String buildKey(int operation, String url, String path, String fileName) {
        String key = "";
        try {
            StringBuilder builder = new StringBuilder();
            // Key format is "operation#base64(url)#path#fileName"; Base64 keeps any '#' in the url
            // out of the key.
            builder.append(operation).append('#')
                    .append(Base64.encodeToString(url.getBytes("UTF-8"), Base64.DEFAULT)).append('#')
                    .append(path).append('#').append(fileName);
            key = builder.toString();
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        return key;
    }

    final String[] parseKey(String key) {
        String[] ret = new String[4];
        // Expects exactly four '#'-separated parts; otherwise all four array slots stay null.
        String[] parts = key.split("#");
        if (parts.length == ret.length) {
            ret[0] = parts[0];
            ret[1] = new String(Base64.decode(parts[1], Base64.DEFAULT));
            ret[2] = parts[2];
            ret[3] = parts[3];
        }
        return ret;
    }

    /**
     * When wifiOnly is false, every network is allowed.
     */
    private boolean isWifiAllowed() {
        // When wifiOnly is set, only a Wi-Fi connection reported by the application allows
        // downloads.
        boolean isWifiNetwork = BqApplication.getInstance()
                .getNetworkType() == ConnectivityManager.TYPE_WIFI;
        if (wifiOnly) {
            return isWifiNetwork;
        }
        return true;
    }

    private void queueDownload(String primaryUrl, String slaveUrl, String path,
                               String fileName, boolean asPreload, boolean resumable) {
        // The resumable flag is recorded even when the request is skipped below.
        this.resumable.put(fileName, resumable);
        // Downloads use operation code 11 in the key and the request; thumbnails use 21.
        String key = buildKey(11, primaryUrl, path, fileName);
        // Skipped when the application reports it already has this key.
        if (application.hasCache(key)) {
            return;
        }
        if (!isWifiAllowed()) {
            return;
        }
        Map<String, String> params = new HashMap<String, String>();
        params.put("path", path);
        params.put("name", fileName);
        // The fallback url travels as a parameter, for use by whoever handles the request.
        params.put("reserve_url", slaveUrl);
        // Credentials are sent only when both the name and the password are non-empty.
        if (!DensityUtil.isEmpty(authName) && !DensityUtil.isEmpty(authPassword)) {
            params.put("base_auth_name", authName);
            params.put("base_auth_pass", authPassword);
        }
        application.sendRequest(key, 11, primaryUrl, params, listener,
                asPreload);
    }

    /**
     * Thumbnail requests skip the existing-key and Wi-Fi checks and are never sent as preloads.
     */
    void queueThumbnail(String url, String path, String fileName,
                                boolean resumable) {
        this.resumable.put(fileName, resumable);
        Map<String, String> params = new HashMap<String, String>();
        params.put("path", path);
        params.put("name", fileName);
        String key = buildKey(21, url, path, fileName);
        application.sendRequest(key, 21, url, params,
                listener, false);
    }

    private void removeListener(LoadListener listener) {
        // Iterates over a copy of the entries, so removing from the map inside the loop does not
        // disturb the iteration.
        Set<Map.Entry<ImageCacheEntry, LoadListener>> entries = new HashSet<Map.Entry<ImageCacheEntry, LoadListener>>();
        entries.addAll(pendingListeners.entrySet());
        for (Map.Entry<ImageCacheEntry, LoadListener> entry : entries) {
            // Listeners are matched by identity, not by equals.
            if (entry.getValue() == listener) {
                pendingListeners.remove(entry.getKey());
            }
        }
    }

    /**
     * A single callback, bound to this loader, receives the responses for every download and
     * thumbnail request.
     */
    private ResponseListener listener = new ImageLoadCallback(this);

}
