/*
 * An ImageView that centre-crops its image and receives image loading callbacks as a LoadListener.
 * Both progress and completion pass the cache entry to a BqRoundImageSetTask posted to the view.
 * The task therefore runs on the UI thread, whichever thread delivers the callback.
 */
package com.alribex.bquick.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.alribex.bquick.ImageCacheEntry;
import com.alribex.bquick.LoadListener;
import com.alribex.bquick.util.DensityUtil;

public class BqRoundImageView extends ImageView implements LoadListener {

    public BqRoundImageView(Context context) {
        super(context);
        setupScaleType();
    }

    public BqRoundImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setupScaleType();
    }

    public BqRoundImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        setupScaleType();
    }

    public void setShowDefaultNoTip(boolean showDefaultNoTip) {
        postInvalidate();
    }

    private void setupScaleType() {
        setScaleType(ScaleType.CENTER_CROP);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
    }

    @Override
    public void onProgress(ImageCacheEntry entry, float percent) {
        // Posts one task per progress callback, then also requests a redraw.
        post(new BqRoundImageSetTask(this, entry));
        postInvalidate();
    }

    @Override
    public void onLoaded(ImageCacheEntry entry) {
        // The final load applies the entry once more, with the same task as progress updates.
        post(new BqRoundImageSetTask(this, entry));
    }

    /**
     * Returns null for a null bitmap instead of calling the rounding helper.
     */
    Bitmap toRounded(Bitmap bitmap) {
        if (bitmap != null)
            return DensityUtil.toRoundedBitmap(bitmap);
        else
            return null;
    }


}
