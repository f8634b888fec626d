/*
 * Exercises four of the base library's views under Robolectric with native graphics, so drawing
 * produces real pixels to inspect. Each test builds a view, lays it out as a square through draw,
 * then asserts on refresh counts, child widths or pixel alpha. The list tests share the refreshes
 * counter, which pullList's listener increments, and feed touches straight into onTouchEvent.
 */
package com.alribex.bquick.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.FrameLayout;

import com.alribex.bquick.ImageCacheEntry;
import com.alribex.bquick.TestApplication;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/**
 * The base library's views that no screen of the app uses yet, each driven as its user would.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = TestApplication.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class BquickViewsTest {
    /**
     * JUnit makes a new instance for each test, so the count starts at 0 every time.
     */
    private int refreshes = 0;

    @Test
    public void aTapAfterABaseHeaderRefreshDoesNotRefreshAgain() {
        BqListView list = pullList(BqListView.BASE_HEADER);
        // A 400 px pull down from the top of the 400 px list must count exactly one refresh.
        touch(list, MotionEvent.ACTION_DOWN, 0);
        touch(list, MotionEvent.ACTION_MOVE, 400);
        touch(list, MotionEvent.ACTION_UP, 400);
        assertEquals(1, refreshes);

        // After the header status is set back to 0, a down and an up at the same y, with no move
        // between them, must leave the count at 1.
        list.setHeaderStatus(0);
        touch(list, MotionEvent.ACTION_DOWN, 400);
        touch(list, MotionEvent.ACTION_UP, 400);
        assertEquals(1, refreshes);
    }

    @Test
    public void aSmallMoveAfterAThinBarRefreshDoesNotRefreshAgain() {
        BqListView list = pullList(BqListView.GOOGLE_HEADER);
        touch(list, MotionEvent.ACTION_DOWN, 0);
        touch(list, MotionEvent.ACTION_MOVE, 300);
        // A further 1 px move comes before the release, and the refresh still counts once.
        touch(list, MotionEvent.ACTION_MOVE, 301);
        touch(list, MotionEvent.ACTION_UP, 301);
        assertEquals(1, refreshes);

        list.setHeaderStatus(0);
        // A new gesture from 301 moved 10 px down is checked before any up, so a refresh fired by
        // the move alone would show here.
        touch(list, MotionEvent.ACTION_DOWN, 301);
        touch(list, MotionEvent.ACTION_MOVE, 311);
        assertEquals(1, refreshes);
    }

    @Test
    public void theDatePickersWheelsTakeHalfItsWidthAtTheFirstMeasure() {
        BqDatePicker picker = new BqDatePicker(RuntimeEnvironment.getApplication());
        // Both sides are exact, and each of the two wheels must get 400 / 2 = 200 px on this first
        // measure, with no layout before it.
        picker.measure(View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(100, View.MeasureSpec.EXACTLY));
        assertEquals(200, picker.getChildAt(0).getMeasuredWidth());
        assertEquals(200, picker.getChildAt(1).getMeasuredWidth());
    }

    @Test
    public void theLoadClocksPointerTurnsOverTheCentredFace() {
        BqLoadClockView clock = new BqLoadClockView(RuntimeEnvironment.getApplication());
        // On the 200 px square, (200 - 48) / 2 = 76 places the face; the 48 px corner square
        // starting at 0 is the one checked empty.
        Bitmap drawn = draw(clock, 200);
        // The 48 px face and pointer sit at 76..124; the corner stays empty.
        assertEquals(0, countPainted(drawn, 0, 48));
        assertNotEquals(0, countPainted(drawn, 76, 124));
    }

    @Test
    public void theGaussViewDrawsItsProgressRing() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        BqGaussImageView view = new BqGaussImageView(activity);
        view.onProgress(new ImageCacheEntry("http://example.com/a.png", "", "a"), 0.5f);
        // The ring's rightmost point is (120 + 22, 120) = (142, 120); shifting that pixel right by
        // 24 keeps only its alpha byte.
        FrameLayout parent = new FrameLayout(activity);
        parent.addView(view);
        // Width 240 gives a ring of radius 22 around (120, 120); half of it is drawn, on the right.
        assertNotEquals(0, draw(parent, 240).getPixel(142, 120) >>> 24);
    }

    /**
     * Builds a two-row list with the given header type whose refresh listener bumps refreshes,
     * lays it out, re-requests the header's layout and lays it out again at 400 px before any
     * touch.
     */
    private BqListView pullList(int headerType) {
        Context context = RuntimeEnvironment.getApplication();
        BqListView list = new BqListView(context);
        list.setHeaderType(headerType);
        list.setAdapter(new ArrayAdapter<String>(context, android.R.layout.simple_list_item_1, new String[] {"a", "b"}));
        list.setOnRefreshListener(new ResetCallback() {
            public void onReset() {
                refreshes++;
            }
        });
        draw(list, 400);
        // The header reads its width from the last layout, so it is measured once more.
        list.getChildAt(0).requestLayout();
        draw(list, 400);
        return list;
    }

    private static void touch(View view, int action, float y) {
        // Every event sits at x 10 and only y varies; calling onTouchEvent directly skips dispatch
        // and interception, and the event is recycled once handled.
        MotionEvent event = MotionEvent.obtain(0, 0, action, 10, y, 0);
        view.onTouchEvent(event);
        event.recycle();
    }

    /** Lays the view out as a square of that side and draws it. */
    private static Bitmap draw(View view, int side) {
        int spec = View.MeasureSpec.makeMeasureSpec(side, View.MeasureSpec.EXACTLY);
        view.measure(spec, spec);
        view.layout(0, 0, side, side);
        // ARGB_8888 keeps an alpha byte for every pixel, which countPainted and the ring check
        // read.
        Bitmap bitmap = Bitmap.createBitmap(side, side, Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        return bitmap;
    }

    /** The pixels with any alpha in the square from..to on both axes. */
    private static int countPainted(Bitmap bitmap, int from, int to) {
        int painted = 0;
        // The range is half-open on both axes: 76 to 124 covers 48 columns by 48 rows, 2304
        // pixels; any non-zero alpha, 1 to 255, counts as painted.
        for (int x = from; x < to; x++) {
            for (int y = from; y < to; y++) {
                painted += bitmap.getPixel(x, y) >>> 24 == 0 ? 0 : 1;
            }
        }
        return painted;
    }
}
