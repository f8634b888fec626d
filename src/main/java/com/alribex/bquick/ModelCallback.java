/*
 * Relays each task event first to the model and then to every activity in model.activities:
 * success goes to onTitleChanged, progress to onTimingEvent, errors to onDataEvent and cancels to
 * onMessageEvent. A null activity list skips the second step, and the model is still told.
 */
package com.alribex.bquick;

class ModelCallback implements ResponseListener {

    final BqModel model;

    ModelCallback(BqModel model) {
        this.model = model;
    }

    @Override
    public void onSuccess(String name) {
        model.onSuccess(name);
        if (model.activities != null) {
            for (BqActivity activity : model.activities) {
                activity.onTitleChanged(name);
            }
        }
    }

    @Override
    public void onProgress(String name, long count, long length) {
        model.onProgress(name, count, length);
        if (model.activities != null) {
            for (BqActivity activity : model.activities) {
                activity.onTimingEvent(name, count, length);
            }
        }
    }

    @Override
    public void onError(String name, int errorCode, String errorMsg) {
        model.onError(name, errorCode, errorMsg);
        if (model.activities != null) {
            for (BqActivity activity : model.activities) {
                activity.onDataEvent(name, errorCode, errorMsg);
            }
        }
    }

    @Override
    public void onCancel(String name) {
        model.onCancel(name);
        if (model.activities != null) {
            for (BqActivity activity : model.activities) {
                activity.onMessageEvent(name);
            }
        }
    }

    @Override
    public boolean onIntercept(String name, String response, String extra) {
        // Always approves, whatever name, response and extra are passed.
        return true;
    }

}
