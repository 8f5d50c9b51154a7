/*
 * Callback through which a running task reports an integer progress value.
 */
package com.dravovia.liangjiaju.client.util;

/**
 * ITaskPublishProgress.java :  task publish progress
 * <p>
 */
public interface ITaskPublishProgress {
    public void taskPublishProgress(Integer progress);
}
