/*
 * Animation listener that, when an animation ends, makes the given view visible and then runs an
 * optional follow-up action. Start and repeat events do nothing.
 */
package com.alribex.bqcalendar;

import android.view.View;
import android.view.animation.Animation;

class AnimationEndListener implements Animation.AnimationListener {
    final SettingActivity activity;
    final View view;
    final Runnable endAction;

    AnimationEndListener(SettingActivity activity, View view, Runnable endAction) {
        this.activity = activity;
        this.view = view;
        this.endAction = endAction;
    }

    @Override
    public void onAnimationStart(Animation animation) {

    }

    @Override
    public void onAnimationEnd(Animation animation) {
        // The view is shown before the action runs, so the action already sees it visible.
        view.setVisibility(View.VISIBLE);
        if (endAction != null) {
            endAction.run();
        }
    }

    @Override
    public void onAnimationRepeat(Animation animation) {

    }
}
