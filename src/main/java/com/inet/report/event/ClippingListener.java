/*
 * Listener interface that receives ClippingEvent objects through clippingOnElement.
 */
package com.inet.report.event;

import com.inet.annotations.PublicApi;

import java.util.EventListener;

@PublicApi
public interface ClippingListener extends EventListener {

    public void clippingOnElement(ClippingEvent event);

}
