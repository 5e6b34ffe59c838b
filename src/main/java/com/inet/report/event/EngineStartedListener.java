/*
 * Internal callback that receives an Engine and its source URL through engineStarted.
 */
package com.inet.report.event;

import com.inet.annotations.InternalApi;
import com.inet.report.Engine;

import java.net.URL;

@InternalApi
public interface EngineStartedListener {

    public void engineStarted(Engine engine, URL sourceUrl);
}
