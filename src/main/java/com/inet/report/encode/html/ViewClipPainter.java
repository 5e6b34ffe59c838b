/*
 * Decides for each view whether it is painted in the current clip. A view that starts inside the
 * clip but ends below it is skipped, and its top is sent to the shared factory so the next page
 * begins there.
 */
package com.inet.report.encode.html;

import com.inet.html.ViewPainter;

import java.awt.Graphics;
import java.awt.Rectangle;
import java.awt.Shape;

public class ViewClipPainter implements ViewPainter {

    private boolean clipped;

    private final ClipPainterFactory painterFactory;

    ViewClipPainter(ClipPainterFactory painterFactory) {
        this.painterFactory = painterFactory;
    }

    @Override
    public boolean paint(Graphics g, Shape allocation) {
        // After a call that set clipped, every later call on this painter returns false.
        if (clipped) {
            return false;
        }
        Rectangle bounds = allocation.getBounds();
        if (bounds.width == 0 || bounds.height == 0) {
            return false;
        }
        Rectangle clipBounds = g.getClipBounds();
        if (clipBounds == null) {
            clipped = true;
            return true;
        }
        if (bounds.getMaxY() < clipBounds.getMinY()) {
            return false;
        } else if (bounds.getMaxY() > clipBounds.getMaxY()) {
            // A view that starts at or above the clip top but runs past the bottom is painted
            // anyway; with a clip of 400–1000, a view at 900–1100 records 900, while one at
            // 300–1100 is painted.
            if (bounds.y > clipBounds.y) {
                // view does not fit on this page; remember where the next page has to start
                painterFactory.recordClipY((int)bounds.getMinY());
                return false;
            }
        }
        clipped = bounds.height < clipBounds.height;
        return true;
    }

    @Override
    public Object clone() throws CloneNotSupportedException {
        return new ViewClipPainter(painterFactory);
    }
}
