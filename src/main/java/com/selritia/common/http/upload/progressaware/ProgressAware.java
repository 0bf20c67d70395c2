package com.selritia.common.http.upload.progressaware;

import android.view.View;

/**
 * 进度显示接口
 */
public interface ProgressAware {
    /**
     * Returns id of ProgressAware object (often it's {@link android.view.View View} {@link
     * android.view.View#getId() id})
     */
    int getId();

    /** Returns wrapped view */
    View getWrappedView();

    /**
     * Sets progress for this view.
     * 
     * @return true - if progress was set; false - if progress wasn't set
     */
    boolean setProgress(final int percent);

    /**
     * Takes a View visibility constant.
     */
    void setVisibility(int visibile);

    /**
     * True once the wrapped view is gone and progress should no longer be shown on it.
     */
    boolean isCollected();

}
