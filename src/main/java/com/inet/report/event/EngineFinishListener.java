/*
 * Requires engineFinish; updateProgress defaults to doing nothing, so implementers may ignore
 * progress.
 */
package com.inet.report.event;

import com.inet.annotations.PublicApi;

@PublicApi
public interface EngineFinishListener {

    public void engineFinish(EngineFinishEvent event);

    public default void updateProgress(int progress) {
    }
}
