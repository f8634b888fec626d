/*
 * Shows reminder summaries as text rows drawn directly on a Button. setRemindSimpleInfos copies
 * the strings and resizes the view to fit them, and onDraw paints each row left-aligned with alpha
 * fading by row. Row positions and the total height both come from lineHeight, leaving one
 * lineHeight of space below the last row.
 */
package com.alribex.remind.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.widget.Button;
import android.widget.LinearLayout;

import com.alribex.bquick.util.DensityUtil;

/**
 * 提醒列表view
 */
public class OperatorRemindsView extends Button {

    private String[] texts;
    private int lineHeight, lineY, textColor;
    private Paint textPaint;

    public OperatorRemindsView(Context context) {
        super(context);
        init();
    }

    public OperatorRemindsView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public OperatorRemindsView(Context context, AttributeSet attrs,
                               int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        // Every row position and the view's height are multiples of this value.
        lineHeight = DensityUtil.dpToPx(getContext(), 15f);

        // Read once here, so a later setTextColor call on the button does not change the drawn
        // rows.
        textColor = getCurrentTextColor();

        textPaint = new Paint();
        textPaint.setAntiAlias(true);
        textPaint.setTextSize(getTextSize());
        textPaint.setColor(textColor);

        lineY = 0;
    }

    /**
     * 设置须要显示的提醒列表
     */
    public void setRemindSimpleInfos(String... infos) {
        // Cleared first so that a null or empty call leaves nothing to draw.
        texts = null;
        final int height;
        if (infos == null || infos.length <= 0) {
            height = 0;
        } else {
            // Three infos with lineHeight 45 give (3 × 2 + 1) × 45 = 315 px: baselines at 90, 180
            // and 270, plus 45 px below the last row.
            height = (infos.length * 2 + 1) * lineHeight;
            texts = new String[infos.length];
            // Copying means later changes to the caller's array do not alter the rows.
            System.arraycopy(infos, 0, texts, 0, infos.length);
        }
        // Replaces any existing layout params with full-width LinearLayout params that carry the
        // computed height.
        setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, height));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        canvas.drawColor(this.getDrawingCacheBackgroundColor());
        if (texts != null) {
            for (int i = 0; i < texts.length; i++) {
                // The shift binds after the subtraction, so alpha is (255 - 40i) ANDed with the
                // colour's own alpha, e.g. opaque text fades 255, 215, 175 for rows 0-2; from the
                // eighth row on it stays 0.
                textPaint.setColor(textColor & (0x00FFFFFF + (Math.max(0, 255 - i * 40) << 24)));
                // Row i's baseline is 2 × (i + 1) lineHeights down, drawn at x = 0 with the
                // paint's default left alignment.
                lineY = lineHeight * 2 * (i + 1);
                canvas.drawText(texts[i], 0, lineY, textPaint);
            }
        }
    }
}
