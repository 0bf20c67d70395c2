/*
 * Puts bitmaps into ImageViews by trying three sources in turn: an in-memory LRU cache keyed by
 * url, width and height, then a local file read by Util.getBitmapFromLocal, then a download on a
 * shared five-thread pool. A downloaded bitmap goes back to the view through a Handler made on the
 * calling thread, and is also stored in the cache. The public overloads fill a LoaderImageOptions
 * and pass it to load(ImageView, String, LoaderImageOptions). That method fills in sizes and the
 * placeholder before the private worker runs. A separate path for ImageViewProgress reports
 * progress through message codes 0 to 3 and records failed urls in errorUrlSet.
 */
package com.selritia.oa_school.widget.AsyncImageLoader;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Message;
import android.support.v4.util.LruCache;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;

import com.selritia.common.util.image.ImageUtil;
import com.selritia.oa_school.R;
import com.selritia.oa_school.config.App;
import com.selritia.oa_school.util.Util;
import com.selritia.oa_school.util.io.URLConnectionDownloader;

import java.util.HashSet;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class AsyncImageLoader {
    /**
     * Every load shares these five threads, so a sixth download queues until one finishes.
     */
    private static final ExecutorService pool = Executors.newFixedThreadPool(5);
    /**
     * One cache serves every caller; getBitmapCache hands out this same instance.
     */
    private static final BitmapCache bitmapCache = new BitmapCache();
    /**
     * Only the ImageViewProgress path reads or writes this set; clear() empties it and a tap on
     * the failure image removes one url.
     */
    private static final HashSet<String> errorUrlSet = new HashSet<String>();
    /**
     * This placeholder is used whenever options.defaultPhoto is still 0.
     */
    private static final int default_icon = R.drawable.asyncimage_default_bg;

    /**
     *  suitableImage 为true
     *  options.width = iv.getWidth();
     *  options.height = iv.getHeight();
     * */
    public static void loadDrawableSuitableImage(final Context context,
                                                 final ImageView image, final String imageUrl, boolean isRoundCorner) {
        // The size is taken from the view in load; if the view is not laid out yet, its 0 width
        // and height are kept rather than replaced by the screen size, so the cache key ends in
        // _0_0.
        LoaderImageOptions options = new LoaderImageOptions();
        options.isRoundCorner = isRoundCorner;
        options.isSuitableImage = true;
        load(image, imageUrl, options);
    }

    public static void loadDrawable(final Context context, final ImageView iv,
            final String imageUrl) {
        // With all options left at their defaults this gives a screen-sized image with square
        // corners and the default placeholder.
        load(iv, imageUrl, new LoaderImageOptions());
    }

    /**
     * 是否圆角, 默认图片
     * **/
    public static void loadDrawable(final ImageView iv,
            final String imageUrl, boolean isRoundCorner) {
        LoaderImageOptions options = new LoaderImageOptions();
        options.isRoundCorner = isRoundCorner;
        load(iv, imageUrl, options);
    }

    public static void loadDrawable(final Context context,
            final ImageView image, final String imageUrl, final int height) {
        LoaderImageOptions options = new LoaderImageOptions();
        // Width stays 0 here, so load replaces it with the screen width.
        options.height = height;
        load(image, imageUrl, options);
    }

    public static void loadDrawable(final ImageView image,
            final String imageUrl, final int width, final int height) {
        LoaderImageOptions options = new LoaderImageOptions();
        options.width = width;
        options.height = height;
        load(image, imageUrl, options);
    }

    /**
     * 加载图片到iv
     *
     * @param iv
     *            ImageView
     * @param imageUrl
     *            String
     * @param height
     *            int
     * @param isRoundCorner
     *            boolean
     */
    public static void load(final ImageView iv, final String imageUrl,
            final int height, final boolean isRoundCorner) {
        LoaderImageOptions options = new LoaderImageOptions();
        options.height = height;
        options.isRoundCorner = isRoundCorner;
        load(iv, imageUrl, options);
    }

    /**
     * 加载图片到iv
     *
     * @param iv
     *            ImageView
     * @param imageUrl
     *            String
     * @param width
     *            int
     * @param height
     *            int
     * @param isRoundCorner
     *            boolean 是否圆角
     */
    public static void load(final ImageView iv, final String imageUrl,
            final int width, final int height, final boolean isRoundCorner) {
        LoaderImageOptions options = new LoaderImageOptions();
        options.width = width;
        options.height = height;
        options.isRoundCorner = isRoundCorner;
        load(iv, imageUrl, options);
    }

    /**
     * The passed options object is changed in place, so reusing it keeps the resolved sizes.
     * Example: height 200 and width 0 on a 1080-pixel-wide screen gives width 1080, height 200 and
     * cache key url_1080_200. A null iv does nothing; when iv is non-null, options must not be
     * null.
     */
    public static void load(final ImageView iv, final String imageUrl,
            LoaderImageOptions options) {
        if (iv != null) {
            if (options.isSuitableImage) {
                options.width = iv.getWidth();
                options.height = iv.getHeight();
            } else {
                if (options.width == 0) {
                    options.width = App.getInstance().getScreenWidth();
                }
                if (options.height == 0) {
                    options.height = App.getInstance().getScreenHeight();
                }
            }

            if (options.defaultPhoto == 0) {
                options.defaultPhoto = default_icon;
            }

            load(iv, imageUrl, options.width, options.height,
                    options.isRoundCorner, options.defaultPhoto);
        }
    }

    /**
     * A cache hit or a local-file hit sets the image at once, and a local hit is also cached.
     * Otherwise the placeholder is shown now and the download runs on the pool. The result arrives
     * as message 1 and is applied with a fade.
     */
    private static void load(final ImageView image, final String imageUrl,
            final int width, final int height, final boolean isRoundCorner,
            final int defaultImagePhoto) {
        Bitmap bitmap = null;
        try {
            if (image != null) {
                bitmap = bitmapCache.get(imageUrl, width, height);
                if (bitmap != null) {
                    setImageBitmapRoundCorner(image, bitmap, isRoundCorner);
                } else {
                    bitmap = Util.getBitmapFromLocal(imageUrl, width, height);
                    if (bitmap != null) {
                        bitmapCache.put(imageUrl, width, height, bitmap);
                        setImageBitmapRoundCorner(image, bitmap, isRoundCorner);
                    } else {
                        image.setImageResource(defaultImagePhoto);

                        // The Handler binds to the calling thread's Looper, so this method must be
                        // called from a thread that has one, such as the UI thread; the bitmap is
                        // then set on that thread.
                        final Handler handler = new Handler() {
                            public void handleMessage(Message message) {
                                if (message.what == 1) {
                                    setImageBitmap(image, message,
                                            isRoundCorner);
                                }
                            }
                        };

                        pool.execute(new Runnable() {
                            public void run() {
                                Bitmap bitmap = null;
                                try {
                                    // A non-http url jumps to the catch below, so nothing is
                                    // downloaded and the placeholder stays.
                                    if (!Util.isHttpUrl(imageUrl))
                                        throw new Exception();

                                    URLConnectionDownloader.download(imageUrl,
                                            Util.getpath(imageUrl));
                                    bitmap = Util.getBitmapFromLocal(imageUrl,
                                            width, height);
                                    // The obj may be null if the saved file fails to decode;
                                    // setImageBitmapRoundCorner ignores null and the cache put
                                    // below skips it.
                                    handler.sendMessage(handler.obtainMessage(
                                            1, bitmap));
                                    bitmapCache.put(imageUrl, width, height,
                                            bitmap);
                                } catch (Exception e2) {
                                    Util.imageRecycled(bitmap);
                                }
                            }
                        });
                    }
                }
            }
        } catch (Exception e) {
            // Any exception in the synchronous part swaps in the reload image in place of the
            // placeholder or the cached bitmap.
            Log.e("AAA", e.getMessage());
            Util.imageRecycled(bitmap);
            image.setImageResource(R.drawable.asyncimage_reload_bg);
        }
    }

    /**
     * A width or height of 0 means screen size unless isSuitableImage is set, and a defaultPhoto
     * of 0 means default_icon.
     */
    public static class LoaderImageOptions {
        public int height;
        public int width;
        public int defaultPhoto;
        public boolean isSuitableImage;
        public boolean isRoundCorner;
    }

    /**
     * The width is always the screen width. An empty url throws to the outer catch and leaves the
     * view untouched. Handler codes: 0 is progress, 1 starts loading, 2 delivers the bitmap, 3 is
     * failure. A url already in errorUrlSet skips the download and goes straight to code 3.
     */
    public static void load(final ImageViewProgress image,
            final String imageUrl, final int height, final boolean clickable) {
        Bitmap bitmap = null;
        try {
            final int width = App.getInstance().getScreenWidth();
            if (TextUtils.isEmpty(imageUrl))
                throw new Exception();

            bitmap = bitmapCache.get(imageUrl, width, height);
            if (bitmap != null) {
                image.setImageBitmap(bitmap);
                if (clickable)
                    image.setClickListener(imageUrl);
            } else {
                bitmap = Util.getBitmapFromLocal(imageUrl, width, height);
                if (bitmap != null) {
                    image.setImageBitmap(bitmap);
                    if (clickable)
                        image.setClickListener(imageUrl);
                    bitmapCache.put(imageUrl, width, height, bitmap);
                } else {
                    final Handler handler = new Handler() {
                        public void handleMessage(Message message) {
                            try {
                                if (message.what == 0) {
                                    // obj is turned into text and then parsed, so any number type
                                    // or numeric string works; anything else throws and the empty
                                    // catch swallows it.
                                    image.setProgress(Float.valueOf(String
                                            .valueOf(message.obj)));
                                } else if (message.what == 1) {
                                    image.init();
                                } else if (message.what == 2) {
                                    image.setPorterDuffMode(false);
                                    image.setLoading(false);
                                    Util.setGone(image);
                                    Util.setVisible(image);
                                    setImageBitmap(image, message, false);
                                    if (clickable)
                                        image.setClickListener(imageUrl);
                                } else if (message.what == 3) {
                                    // Once recorded, later load calls for this url skip the
                                    // download until the click below removes it.
                                    errorUrlSet.add(imageUrl);

                                    image.setPorterDuffMode(false);
                                    image.setLoading(false);
                                    image.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
                                    image.setImageResource(R.drawable.asyncimage_nodata_bg);
                                    // A tap retries the whole load with the same height and
                                    // clickable flag.
                                    image.setOnClickListener(new View.OnClickListener() {

                                        @Override
                                        public void onClick(View v) {
                                            errorUrlSet.remove(imageUrl);
                                            load(image, imageUrl, height,
                                                    clickable);
                                        }
                                    });
                                }
                            } catch (Exception e) {
                            }
                        }
                    };

                    // The failure is posted, not handled inline, so the failure image is applied
                    // after this call returns.
                    if (errorUrlSet.contains(imageUrl)) {
                        handler.sendEmptyMessage(3);
                    } else {
                        pool.execute(new Runnable() {
                            public void run() {
                                Bitmap bitmap = null;
                                try {
                                    // Messages on one Handler are handled in the order sent, so
                                    // init runs before any progress that downloadShowProgress
                                    // posts.
                                    handler.sendEmptyMessage(1);
                                    URLConnectionDownloader
                                            .downloadShowProgress(handler,
                                                    imageUrl);
                                    bitmap = Util.getBitmapFromLocal(imageUrl,
                                            width, height);
                                    // A null decode counts as a failure (code 3) here, while the
                                    // ImageView path posts the null on.
                                    if (bitmap == null) {
                                        throw new Exception();
                                    }
                                    handler.sendMessage(handler.obtainMessage(
                                            2, bitmap));
                                    bitmapCache.put(imageUrl, width, height,
                                            bitmap);
                                } catch (Exception e) {
                                    handler.sendEmptyMessage(3);
                                    Util.imageRecycled(bitmap);
                                }
                            }
                        });
                    }
                }
            }
        } catch (Exception e) {
            // The view is not changed here, so for an empty url it keeps whatever it showed
            // before.
            Util.imageRecycled(bitmap);
        }
    }

    /**
     * Drops every cached bitmap and forgets failed urls, so the next loads try the network again.
     */
    public static void clear() {
        errorUrlSet.clear();
        AsyncImageLoader.bitmapCache.clear();
    }

    /**
     * Removes the exact key, then every sized key of the form url_W_H with integer W and H.
     * Example for "a.jpg": "a.jpg_720_1280" and "a.jpg_0_-1" go, but "a.jpg_big_1_2" stays. The
     * loop walks snapshot(), a copy, so removing entries does not disturb it.
     */
    public static void clear(String url) {
        AsyncImageLoader.bitmapCache.clear(url);
        String prefix = url + "_";
        for (String key : bitmapCache.mMemoryCache.snapshot().keySet()) {
            if (key.startsWith(prefix)
                    && key.substring(prefix.length()).matches("-?\\d+_-?\\d+")) {
                bitmapCache.mMemoryCache.remove(key);
            }
        }
    }

    private static void setImageBitmap(ImageView iv, Message message,
            boolean isRoundCorner) {
        // The fade only plays if the view is visible; a null bitmap in message.obj is then
        // ignored.
        if (iv.getVisibility() == View.VISIBLE)
            Util.doAnimationFade(iv);
        setImageBitmapRoundCorner(iv, (Bitmap) message.obj, isRoundCorner);
    }

    /**
     * 设置是否圆角显示
     *
     * @param iv
     * @param bitmap
     * @param isRoundCorner
     */
    private static void setImageBitmapRoundCorner(final ImageView iv,
            Bitmap bitmap, boolean isRoundCorner) {
        // A null view or bitmap does nothing; round corners use a radius of 16.
        if ((iv != null) && (bitmap != null)) {
            if (isRoundCorner) {
                iv.setImageBitmap(ImageUtil.getRoundedCornerBitmap(bitmap, 16.0F));
            } else {
                iv.setImageBitmap(bitmap);
            }
        }
    }

    public static BitmapCache getBitmapCache() {
        return bitmapCache;
    }

    public static class BitmapCache {
        /**
         * The budget is one eighth of the maximum heap in bytes, e.g. 256 MB of heap gives 32 MB.
         * sizeOf returns bytes, so the LRU limit is in bytes; a 1080x1920 ARGB_8888 bitmap counts
         * 4320 * 1920 = 8,294,400.
         */
        int maxMemory = (int) Runtime.getRuntime().maxMemory();
        int mCacheSize = maxMemory / 8;
        private LruCache<String, Bitmap> mMemoryCache = new LruCache<String, Bitmap>(
                mCacheSize) {
            @Override
            protected int sizeOf(String key, Bitmap bitmap) {
                if (bitmap == null)
                    return 0;
                else
                    return bitmap.getRowBytes() * bitmap.getHeight();
            }
        };

        /**
         * If the key is already present, the first bitmap is kept and this one is dropped;
         * exceptions from the cache are swallowed.
         */
        public void put(String key, Bitmap bitmap) {
            try {
                if (mMemoryCache.get(key) == null) {
                    mMemoryCache.put(key, bitmap);
                }
            } catch (Exception e) {
            }
        }

        /**
         * Builds url_width_height, the same key get(url, width, height) looks up and clear(url)
         * matches.
         */
        public void put(String url, int width, int height, Bitmap bitmap) {
            if ((url != null) && (bitmap != null)) {
                put(url + "_" + width + "_" + height, bitmap);
            }
        }

        /**
         * A miss or any exception returns null.
         */
        public Bitmap get(String key) {
            try {
                if (mMemoryCache != null) {
                    Bitmap bitmap = mMemoryCache.get(key);
                    if (bitmap != null) {
                        return bitmap;
                    } else {
                        mMemoryCache.remove(key);
                    }
                }
            } catch (Exception e) {
            }
            return null;
        }

        /**
         * This looks up width 0, so it only finds entries stored with width 0.
         */
        public Bitmap get(String url, int height) { // 获取图片按指定高（高清图）
            return get(url + "_0_" + height);
        }

        public Bitmap get(String url, int width, int height) { // 获取图片按指定高、宽
            return get(url + "_" + width + "_" + height);
        }

        public void clear() {
            mMemoryCache.evictAll();
        }

        /**
         * Removes just this exact key; AsyncImageLoader.clear(url) also removes the sized
         * variants.
         */
        public void clear(String key) {
            mMemoryCache.remove(key);
        }
    }

}
