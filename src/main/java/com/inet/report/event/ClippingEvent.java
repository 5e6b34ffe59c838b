/*
 * Event whose source is the clipped report Element, carrying the value before clipping and the
 * resulting clipped string.
 */
package com.inet.report.event;

import com.inet.annotations.PublicApi;
import com.inet.report.Element;

import java.util.EventObject;

@PublicApi
public class ClippingEvent extends EventObject {

    private Element element;

    private Object valueBeforeClip;

    private String clippedResult;

    /**
     * Delegates to the one-argument constructor; both constructors cast the source to Element, so
     * any other source throws ClassCastException.
     */
    public ClippingEvent(Object element, Object valueBeforeClip, String clippedResult) {
        this(element);
        this.element = (Element)element;
        this.valueBeforeClip = valueBeforeClip;
        this.clippedResult = clippedResult;
    }

    public ClippingEvent(Object element) {
        super(element);
        this.element = (Element)element;
    }

    public Element getElement() {
        return element;
    }

    public Object getValueBeforeClip() {
        return valueBeforeClip;
    }

    public String getClippedResult() {
        return clippedResult;
    }
}
