/*
 * Draws a round color swatch button: a circle in the chosen color, centered in the view, with an
 * icon bitmap drawn over it while selected. setColor and setSelected store their value, update the
 * paint or flag, and post a redraw. onDraw reads both fields.
 */
package com.alribex.bqcalendar.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.widget.Button;
import android.widget.RemoteViews;

import com.alribex.bqcalendar.R;
import com.alribex.bqcalendar.SrlApplication;

@RemoteViews.RemoteView
public class ActionBarColorSelectItemView extends Button {

    /**
     * Starting fill color. initView copies it into the paint, so later changes must go through
     * setColor to keep the field and the paint in step.
     */
    private int color = 0xFF33B5E5;

    public int getColor() {
        return color;
    }

    public void setColor(int color) {
        this.color = color;
        paint.setColor(color);
        postInvalidate();
    }

    private Paint paint;

    private Bitmap icon;

    public ActionBarColorSelectItemView(Context context) {
        super(context);
        initView();
    }

    public ActionBarColorSelectItemView(Context context, AttributeSet attr) {
        super(context, attr);
        initView();
    }

    public ActionBarColorSelectItemView(Context context, AttributeSet attr, int defStyle) {
        super(context, attr, defStyle);
        initView();
    }

    /**
     * All three constructors call this, so the paint and the icon exist before the first draw.
     */
    private void initView() {
        setBackgroundColor(Color.TRANSPARENT);

        paint = new Paint();
        paint.setAntiAlias(true);
        paint.setColor(color);
        icon = BitmapFactory.decodeResource(getResources(), R.drawable.ic_setting_ok);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Half the shorter side, so the circle fits. For example, an 80×60 view gives radius 30,
        // centered at (40,30).
        float radius = Math.min(getWidth(), getHeight()) / 2.0f;

        int x = getWidth() / 2;
        int y = getHeight() / 2;

        canvas.drawCircle(x, y, radius, paint);

        if (selected) {
            // The icon is scaled to 90% of the view size. When a new bitmap comes back, the old
            // one goes to SrlApplication.recycleBitmap and is replaced, so later draws scale the
            // already scaled copy. The reference check covers the case where the same bitmap is
            // returned.
            Bitmap bitmap = Bitmap.createScaledBitmap(icon, (int) (getWidth() / 10.0f * 9.0f),
                    (int) (getHeight() / 10.0f * 9.0f), true);
            if (bitmap != icon) {
                SrlApplication.recycleBitmap(icon);
                icon = bitmap;
            }
            canvas.drawBitmap(icon, x - icon.getWidth() / 2, y - icon.getHeight() / 2, null);
        }
    }

    private boolean selected;

    @Override
    public boolean isSelected() {
        return selected;
    }

    /**
     * Does not call super, so onDraw reads only this field, not View's own selected state.
     */
    @Override
    public void setSelected(boolean selected) {
        this.selected = selected;
        postInvalidate();
    }
}
