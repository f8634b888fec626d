/*
 * Shows a bitmap at an offset and lets the user drag a crop box over it, dimming everything
 * outside the box. cropRect is kept in image coordinates, and every test against the view first
 * adds offsetX/offsetY and then compares with the four limit fields. In a gesture, ACTION_DOWN
 * asks hitTest which handle was pressed, and each ACTION_MOVE passes an integer step to the
 * matching drag or move method and schedules a redraw. ACTION_UP or a cancel puts the handle back
 * to idle. The drag methods keep cropWidth and cropHeight in step with cropRect and end in
 * clampCropRect, which steps back a move that left the limits.
 */
package com.alribex.bquick.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * Crop overlay view for avatar editing.
 */
public class BqAvatarCutView extends View {

    /**
     * Handle codes that hitTest returns and touchHandle stores; only their distinctness matters:
     * edges are 11 to 14, corners 21 to 24 and moving the box is 30. They are final with constant
     * initializers, so onTouchEvent can use them as case labels.
     */
    public final int idleHandle = 0;
    public final int leftEdgeHandle = 11;
    public final int rightEdgeHandle = 12;
    public final int topEdgeHandle = 13;
    public final int bottomEdgeHandle = 14;
    public final int topLeftHandle = 21;
    public final int topRightHandle = 22;
    public final int bottomLeftHandle = 23;
    public final int bottomRightHandle = 24;
    public final int moveHandle = 30;

    private Paint strokePaint;
    private Paint maskPaint;

    /**
     * Smallest size the drag methods allow; a step that would go below it is undone whole. At 0,
     * an edge may meet the opposite edge but not cross it.
     */
    public int minCropWidth = 0;
    public int minCropHeight = 0;

    private Bitmap sourceBitmap = null;

    private int viewWidth = 0;
    private int viewHeight = 0;
    private int pivotX = 0;
    private int pivotY = 0;
    private int imageWidth = 0;
    private int imageHeight = 0;
    private float showZoom = 0;

    /**
     * Position of the bitmap's top-left corner in the view; adding it turns a cropRect coordinate
     * into a view coordinate.
     */
    private int offsetX = 0;
    private int offsetY = 0;
    /**
     * View-coordinate bounds that cropRect plus the offset must stay inside.
     */
    private int leftLimit = 0;
    private int topLimit = 0;
    private int rightLimit = 0;
    private int bottomLimit = 0;
    private int spareOffset = 0;

    /**
     * Size kept beside cropRect: moveCrop and clampCropRect rebuild right and bottom from it, so
     * any drag that moves one side must change it by the same amount.
     */
    private int cropWidth = 0;
    private int cropHeight = 0;
    private Rect cropRect = new Rect();

    /**
     * True offers only the four corner handles, whose drags change width and height by one shared
     * delta; false offers the four edge handles.
     */
    private boolean keepSquare = true;
    private int handleSize = 0;
    /**
     * Fixed at ACTION_DOWN for the whole gesture, so a drag keeps working the same handle even
     * after the finger leaves its band.
     */
    private int touchHandle = 0;
    private float lastTouchX = 0;
    private float lastTouchY = 0;

    public BqAvatarCutView(Context context) {
        super(context);
        initPaints(context);
    }

    public BqAvatarCutView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initPaints(context);
    }

    public BqAvatarCutView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initPaints(context);
    }

    public float getShowZoom() {
        return showZoom;
    }

    public void setKeepSquare(boolean keepSquare) {
        this.keepSquare = keepSquare;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                lastTouchX = event.getX();
                lastTouchY = event.getY();
                touchHandle = hitTest(lastTouchX, lastTouchY);
                break;

            case MotionEvent.ACTION_MOVE:
                // The cast truncates toward zero, so 2.7 px gives 2 and -0.9 px gives 0.
                int deltaX = (int) (event.getX() - lastTouchX);
                int deltaY = (int) (event.getY() - lastTouchY);

                switch (touchHandle) {
                    case moveHandle:
                        moveCrop(deltaX, deltaY);
                        break;
                    case leftEdgeHandle:
                        dragLeftEdge(deltaX, deltaY);
                        break;
                    case rightEdgeHandle:
                        dragRightEdge(deltaX, deltaY);
                        break;
                    case topEdgeHandle:
                        dragTopEdge(deltaX, deltaY);
                        break;
                    case bottomEdgeHandle:
                        dragBottomEdge(deltaX, deltaY);
                        break;
                    case topLeftHandle:
                        dragTopLeftCorner(deltaX, deltaY);
                        break;
                    case topRightHandle:
                        dragTopRightCorner(deltaX, deltaY);
                        break;
                    case bottomLeftHandle:
                        dragBottomLeftCorner(deltaX, deltaY);
                        break;
                    case bottomRightHandle:
                        dragBottomRightCorner(deltaX, deltaY);
                        break;
                    default:
                        break;
                }

                // Each delta is measured from the previous event, not from ACTION_DOWN, so the
                // drag methods always get one step at a time.
                lastTouchX = event.getX();
                lastTouchY = event.getY();
                postInvalidate();
                break;

            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
            case MotionEvent.ACTION_OUTSIDE:
                // With the handle cleared, a move falls to the default case until a new
                // ACTION_DOWN picks a handle.
                touchHandle = idleHandle;
                break;

            default:
                break;
        }

        // initPaints makes the view clickable, so View.onTouchEvent returns true for ACTION_DOWN,
        // and that keeps the rest of the gesture coming here.
        return super.onTouchEvent(event);
    }

    /**
     * Undoes a step on whichever axis left the view limits. Example with offsetX 0, rightLimit 500
     * and cropWidth 100: a move of +30 from left 390 gives right 520, so left goes back to 390 and
     * right to 490. Each branch that runs rebuilds right and bottom from the stored size.
     */
    private void clampCropRect(int deltaX, int deltaY) {
        if (cropRect.left + offsetX < leftLimit || cropRect.right + offsetX > rightLimit) {
            cropRect.left = cropRect.left - deltaX;
            cropRect.right = cropRect.left + cropWidth;
            cropRect.bottom = cropRect.top + cropHeight;
        }

        if (cropRect.top + offsetY < topLimit || cropRect.bottom + offsetY > bottomLimit) {
            cropRect.top = cropRect.top - deltaY;
            cropRect.right = cropRect.left + cropWidth;
            cropRect.bottom = cropRect.top + cropHeight;
        }
    }

    /**
     * Shifts the box without resizing it. It tests only the view limits, through clampCropRect,
     * and does not check 0 or the image size.
     */
    private void moveCrop(int deltaX, int deltaY) {
        cropRect.left += deltaX;
        cropRect.top += deltaY;
        cropRect.right = cropRect.left + cropWidth;
        cropRect.bottom = cropRect.top + cropHeight;
        clampCropRect(deltaX, deltaY);
    }

    /**
     * Edge drags apply the delta first, then test it against the image bounds 0..imageWidth (image
     * coordinates), the view limits and the minimum size. A failing step is undone whole. Otherwise
     * the stored width follows the edge.
     */
    private void dragLeftEdge(int deltaX, int deltaY) {
        cropRect.left += deltaX;
        // Example: right 300, minCropWidth 50, left 240; a delta of +15 gives 255, which is above
        // 250, so left returns to 240 and cropWidth is unchanged.
        boolean outOfRange = cropRect.left < 0 || cropRect.left > cropRect.right - minCropWidth
                || cropRect.left + offsetX < leftLimit;
        if (outOfRange) {
            cropRect.left -= deltaX;
        } else {
            cropWidth -= deltaX;
            clampCropRect(deltaX, deltaY);
        }
    }

    private void dragRightEdge(int deltaX, int deltaY) {
        // Mirror of dragLeftEdge: right must stay at or below imageWidth, at least minCropWidth
        // past left, and within rightLimit; a positive delta grows cropWidth.
        cropRect.right += deltaX;
        boolean outOfRange = cropRect.right > imageWidth || cropRect.right < cropRect.left + minCropWidth
                || cropRect.right + offsetX > rightLimit;
        if (outOfRange) {
            cropRect.right -= deltaX;
        } else {
            cropWidth += deltaX;
            clampCropRect(deltaX, deltaY);
        }
    }

    /**
     * Uses only deltaY for the edge; deltaX is passed on to clampCropRect alone.
     */
    private void dragTopEdge(int deltaX, int deltaY) {
        cropRect.top += deltaY;
        boolean outOfRange = cropRect.top < 0 || cropRect.top > cropRect.bottom - minCropHeight
                || cropRect.top + offsetY < topLimit;
        if (outOfRange) {
            cropRect.top -= deltaY;
        } else {
            cropHeight -= deltaY;
            clampCropRect(deltaX, deltaY);
        }
    }

    private void dragBottomEdge(int deltaX, int deltaY) {
        cropRect.bottom += deltaY;
        boolean outOfRange = cropRect.bottom > imageHeight || cropRect.bottom < cropRect.top + minCropHeight
                || cropRect.bottom + offsetY > bottomLimit;
        if (outOfRange) {
            cropRect.bottom -= deltaY;
        } else {
            cropHeight += deltaY;
            clampCropRect(deltaX, deltaY);
        }
    }

    /**
     * The axis with the larger step sets one delta for both sides, so a square box stays square.
     * Example: deltaX 5, deltaY -8 gives -8, which moves left and top out by 8 and grows both
     * sizes by 8; on a tie the vertical step wins.
     */
    private void dragTopLeftCorner(int deltaX, int deltaY) {
        int delta = Math.abs(deltaX) > Math.abs(deltaY) ? deltaX : deltaY;
        cropRect.left += delta;
        cropRect.top += delta;

        // If any of the six checks fails, both sides are undone, so the box never changes shape.
        boolean outOfRange = cropRect.left < 0 || cropRect.left > cropRect.right - minCropWidth
                || cropRect.top < 0 || cropRect.top > cropRect.bottom - minCropHeight
                || cropRect.left + offsetX < leftLimit || cropRect.top + offsetY < topLimit;
        if (outOfRange) {
            cropRect.left -= delta;
            cropRect.top -= delta;
        } else {
            cropWidth -= delta;
            cropHeight -= delta;
            clampCropRect(deltaX, deltaY);
        }
    }

    /**
     * Example: deltaX 3, deltaY -10 gives delta 10, so right moves out by 10, top moves up by 10
     * and both sizes grow by 10.
     */
    private void dragTopRightCorner(int deltaX, int deltaY) {
        // vertical movement grows the box when dragged upwards
        int delta = Math.abs(deltaX) > Math.abs(deltaY) ? deltaX : -deltaY;
        cropRect.right += delta;
        cropRect.top -= delta;

        boolean outOfRange = cropRect.right > imageWidth || cropRect.right < cropRect.left + minCropWidth
                || cropRect.top < 0 || cropRect.top > cropRect.bottom - minCropHeight
                || cropRect.right + offsetX > rightLimit || cropRect.top + offsetY < topLimit;
        if (outOfRange) {
            cropRect.right -= delta;
            cropRect.top += delta;
        } else {
            cropWidth += delta;
            cropHeight += delta;
            clampCropRect(deltaX, deltaY);
        }
    }

    /**
     * A negative delta grows the box. Example: deltaX -6, deltaY 2 gives -6, so left moves out by
     * 6, bottom moves down by 6 and both sizes grow by 6.
     */
    private void dragBottomLeftCorner(int deltaX, int deltaY) {
        // vertical movement shrinks the box when dragged upwards
        int delta = Math.abs(deltaX) > Math.abs(deltaY) ? deltaX : -deltaY;
        cropRect.left += delta;
        cropRect.bottom -= delta;

        boolean outOfRange = cropRect.left < 0 || cropRect.left > cropRect.right - minCropWidth
                || cropRect.bottom > imageHeight || cropRect.bottom < cropRect.top + minCropHeight
                || cropRect.left + offsetX < leftLimit || cropRect.bottom + offsetY > bottomLimit;
        if (outOfRange) {
            cropRect.left -= delta;
            cropRect.bottom += delta;
        } else {
            cropWidth -= delta;
            cropHeight -= delta;
            clampCropRect(deltaX, deltaY);
        }
    }

    /**
     * Dragging right or down grows the box; deltaX -4, deltaY 9 gives 9, which grows both sizes by
     * 9.
     */
    private void dragBottomRightCorner(int deltaX, int deltaY) {
        int delta = Math.abs(deltaX) > Math.abs(deltaY) ? deltaX : deltaY;
        cropRect.right += delta;
        cropRect.bottom += delta;

        boolean outOfRange = cropRect.right > imageWidth || cropRect.right < cropRect.left + minCropWidth
                || cropRect.bottom > imageHeight || cropRect.bottom < cropRect.top + minCropHeight
                || cropRect.right + offsetX > rightLimit || cropRect.bottom + offsetY > bottomLimit;
        if (outOfRange) {
            cropRect.right -= delta;
            cropRect.bottom -= delta;
        } else {
            cropWidth += delta;
            cropHeight += delta;
            clampCropRect(deltaX, deltaY);
        }
    }

    /**
     * Bands reach handleSize / 2 (integer division) to each side of an edge line. They are tested
     * before the interior, so a press near the border resizes the box rather than moving it.
     */
    private int hitTest(float x, float y) {
        boolean insideCrop = x >= cropRect.left + offsetX
                && x <= cropRect.right + offsetX
                && y >= cropRect.top + offsetY
                && y <= cropRect.bottom + offsetY;

        // Each edge is split at its midpoint, and each half belongs to the nearer corner. Example
        // with offset 0, a box of 100..300 by 50..250 and handleSize 40: (110, 120) is within 20
        // px of the left edge and in the top half, so the result is topLeftHandle. A point exactly
        // at a midpoint goes to whichever corner is tested first.
        if (keepSquare) {
            if ((x >= cropRect.left + offsetX - handleSize / 2 && x <= cropRect.left + offsetX + handleSize / 2
                    && y >= cropRect.top + offsetY && y <= cropRect.top + offsetY + cropHeight / 2)
                    || (y >= cropRect.top + offsetY - handleSize / 2 && y <= cropRect.top + offsetY + handleSize / 2
                    && x >= cropRect.left + offsetX && x <= cropRect.left + offsetX + cropWidth / 2)) {
                return topLeftHandle;
            }

            if ((x >= cropRect.right + offsetX - handleSize / 2 && x <= cropRect.right + offsetX + handleSize / 2
                    && y >= cropRect.top + offsetY && y <= cropRect.top + offsetY + cropHeight / 2)
                    || (y >= cropRect.top + offsetY - handleSize / 2 && y <= cropRect.top + offsetY + handleSize / 2
                    && x >= cropRect.left + offsetX + cropWidth / 2 && x <= cropRect.right + offsetX)) {
                return topRightHandle;
            }

            if ((x >= cropRect.left + offsetX - handleSize / 2 && x <= cropRect.left + offsetX + handleSize / 2
                    && y >= cropRect.top + offsetY + cropHeight / 2 && y <= cropRect.bottom + offsetY)
                    || (y >= cropRect.bottom + offsetY - handleSize / 2 && y <= cropRect.bottom + offsetY + handleSize / 2
                    && x >= cropRect.left + offsetX && x <= cropRect.left + offsetX + cropWidth / 2)) {
                return bottomLeftHandle;
            }

            if ((x >= cropRect.right + offsetX - handleSize / 2 && x <= cropRect.right + offsetX + handleSize / 2
                    && y >= cropRect.top + offsetY + cropHeight / 2 && y <= cropRect.bottom + offsetY)
                    || (y >= cropRect.bottom + offsetY - handleSize / 2 && y <= cropRect.bottom + offsetY + handleSize / 2
                    && x >= cropRect.left + offsetX + cropWidth / 2 && x <= cropRect.right + offsetX)) {
                return bottomRightHandle;
            }
        } else {
            // Near a corner the bands overlap, and the left and right edges are tested first, so
            // they win.
            if (x >= cropRect.left + offsetX - handleSize / 2 && x <= cropRect.left + offsetX + handleSize / 2
                    && y >= cropRect.top + offsetY && y <= cropRect.bottom + offsetY) {
                return leftEdgeHandle;
            }
            if (x >= cropRect.right + offsetX - handleSize / 2 && x <= cropRect.right + offsetX + handleSize / 2
                    && y >= cropRect.top + offsetY && y <= cropRect.bottom + offsetY) {
                return rightEdgeHandle;
            }
            if (y >= cropRect.top + offsetY - handleSize / 2 && y <= cropRect.top + offsetY + handleSize / 2
                    && x >= cropRect.left + offsetX && x <= cropRect.right + offsetX) {
                return topEdgeHandle;
            }
            if (y >= cropRect.bottom + offsetY - handleSize / 2 && y <= cropRect.bottom + offsetY + handleSize / 2
                    && x >= cropRect.left + offsetX && x <= cropRect.right + offsetX) {
                return bottomEdgeHandle;
            }
        }

        if (insideCrop) {
            return moveHandle;
        }

        return idleHandle;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        viewWidth = getWidth();
        viewHeight = getHeight();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (sourceBitmap != null) {
            // The bitmap's top-left is placed at the same offset that hitTest adds to cropRect.
            canvas.drawBitmap(sourceBitmap, offsetX, offsetY, null);
            if (strokePaint != null) {
                canvas.drawRect(cropRect.left + offsetX, cropRect.top + offsetY,
                        cropRect.right + offsetX, cropRect.bottom + offsetY, strokePaint);
                // The four strips cover the image minus the box without overlapping: full-height
                // strips to the left and right, then top and bottom strips only between the box's
                // sides. Each dimmed pixel is therefore filled once.
                canvas.drawRect(offsetX, offsetY, cropRect.left + offsetX, offsetY + imageHeight, maskPaint);
                canvas.drawRect(cropRect.right + offsetX, offsetY, offsetX + imageWidth, offsetY + imageHeight, maskPaint);
                canvas.drawRect(cropRect.left + offsetX, offsetY, cropRect.right + offsetX, cropRect.top + offsetY, maskPaint);
                canvas.drawRect(cropRect.left + offsetX, cropRect.bottom + offsetY,
                        cropRect.right + offsetX, offsetY + imageHeight, maskPaint);
            }
        }
    }

    private void initPaints(Context context) {
        setWillNotDraw(false);
        setClickable(true);

        strokePaint = new Paint();
        strokePaint.setAntiAlias(true);
        strokePaint.setColor(0xff33b5e5);
        strokePaint.setStyle(Paint.Style.STROKE);
        strokePaint.setStrokeWidth(3f);

        maskPaint = new Paint();
        maskPaint.setAntiAlias(true);
        // Alpha 0xaa makes the mask translucent, so the image outside the box stays visible but
        // darker.
        maskPaint.setColor(0xaa000000);
        maskPaint.setStyle(Paint.Style.FILL);
    }
}
