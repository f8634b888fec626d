/*
 * Replaces the platform content setup with its own view tree. onCreate builds rootLayout once, and
 * every setContentView puts the caller's view into contentContainer and installs rootLayout.
 * Subclasses must call super.onCreate before setContentView, or contentContainer is still null.
 */
package com.alribex.bquick;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import com.alribex.bquick.util.DensityUtil;

/**
 * Base of every screen. rootLayout holds the app-drawn actionBar and, below it (or under it when
 * the bar overlays), contentContainer with the content view and maskView on top. The back button
 * finishes the screen unless another listener is set. handler runs on the main thread.
 */
public class BqActivity extends FragmentActivity {
	protected BqActionBar actionBar;
	/**
	 * Bound to the main looper, so posted runnables run on the UI thread whichever thread posts
	 * them.
	 */
	protected Handler handler = new Handler(Looper.getMainLooper());
	protected View maskView;
	protected ViewGroup contentContainer;
	protected ViewGroup rootLayout;
	/**
	 * False by default: the content sits below the bar.
	 */
	private boolean actionBarOverlay;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		rootLayout = new RelativeLayout(this);

		actionBar = new BqActionBar(this);
		// The bar needs an id for the BELOW rule in layoutContent.
		actionBar.setId(View.generateViewId());
		actionBar.setOnBackClickListener(new FinishClickListener(this));
		actionBar.pageListener = new BqActivityPageListener(this);

		contentContainer = new FrameLayout(this);
		maskView = new View(this);
		maskView.setBackgroundResource(DrawableIds.background_semi_transparent);
		// Added before the bar, so the bar is drawn over the content when it overlays it.
		rootLayout.addView(contentContainer);
		rootLayout.addView(actionBar, new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.MATCH_PARENT, DensityUtil.dpToPx(this, 48)));
		// Applies the initial params; setActionBarOverlay applies them again.
		layoutContent();
	}

	@Override
	public void setContentView(int layoutResID) {
		View view = LayoutInflater.from(this).inflate(layoutResID, null);
		setContentView(view);
	}

	/**
	 * Puts view into contentContainer, under maskView, and shows rootLayout.
	 */
	@Override
	public void setContentView(View view) {
		contentContainer.removeAllViews();
		contentContainer.addView(view);
		// Added after the content view, so the mask covers it.
		contentContainer.addView(maskView);
		super.setContentView(rootLayout);
	}

	/**
	 * true lays the content under the action bar, false below it.
	 */
	public void setActionBarOverlay(boolean overlay) {
		actionBarOverlay = overlay;
		layoutContent();
	}

	private void layoutContent() {
		// Below the bar, or from the top when the bar overlays the content or is gone.
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
		if (!actionBarOverlay) {
			params.addRule(RelativeLayout.BELOW, actionBar.getId());
			params.alignWithParent = true;
		}
		contentContainer.setLayoutParams(params);
	}

	public void postToHandler(Runnable runnable) {
		// The runnable runs later on the main thread, not during this call.
		handler.post(runnable);
	}

	/**
	 * Called with each colour given to the action bar's background.
	 */
	protected void onIndexSelected(int color) {
	}

	/**
	 * Hooks a model's requests report to: started, progress, result, cancelled.
	 */
	protected void onTitleChanged(String name) {
	}

	protected void onTimingEvent(String name, long count, long length) {
	}

	protected void onDataEvent(String name, int code, String message) {
	}

	protected void onMessageEvent(String name) {
	}
}
