/*
 * Creates ViewClipPainter instances that all report to this factory, which keeps the smallest y
 * passed to recordClipY since the last reset, or Integer.MAX_VALUE if none was passed.
 */
package com.inet.report.encode.html;

import com.inet.html.PainterFactory;
import com.inet.html.ViewPainter;

class ClipPainterFactory implements PainterFactory {

    private int minClipY = Integer.MAX_VALUE;

    @Override
    public ViewPainter createInstance() {
        return new ViewClipPainter(this);
    }

    public void recordClipY(int y) {
        minClipY = Math.min(y, minClipY);
    }

    public void reset() {
        minClipY = Integer.MAX_VALUE;
    }

    public int getMinClipY() {
        return minClipY;
    }
}
