/*
 * Immutable record of a finished Engine, its report URL and its execution time, passed to
 * EngineFinishListener.engineFinish.
 */
package com.inet.report.event;

import com.inet.annotations.PublicApi;
import com.inet.report.Engine;

import java.net.URL;

@PublicApi
public class EngineFinishEvent {
    private final Engine engine;

    private final URL reportUrl;

    private final long executionTime;

    public EngineFinishEvent(Engine engine, URL url, long executionTime) {
        super();
        this.engine = engine;
        this.reportUrl = url;
        this.executionTime = executionTime;
    }

    public Engine getEngine() {
        return engine;
    }

    public URL getUrl() {
        return reportUrl;
    }

    public long getExecutionTime() {
        return executionTime;
    }
}
