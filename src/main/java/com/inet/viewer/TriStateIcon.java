/*
 * Paints a 16-pixel cross box for the current status and, if a second icon was given, paints that
 * icon just to its right. The reported width covers both icons, the height only the box. status
 * and visible are package fields read on each paint, and each paint records its position for
 * getBounds.
 */
package com.inet.viewer;

import java.awt.Color;
import java.awt.Component;
import java.awt.Graphics;
import java.awt.Rectangle;

import javax.swing.Icon;

/**
 * Draws a cross mark, inside a sunken box (status 2) or a raised box
 * (status 3); status 0 paints nothing.
 * 
 * 
 */
class TriStateIcon implements Icon {

    private int width;

    private int height;

    private Icon fileIcon;

    /**
     * The initial status 1 matches none of the box branches, so the cross is drawn with no box, in
     * whatever color the Graphics already has.
     */
    int status = 1;

    boolean visible = true;

    private int lastX, lastY;

    public TriStateIcon(Icon fIcon, boolean visible) {
        this.fileIcon = fIcon;
        this.width = 16;
        this.height = 16;
        this.visible = visible;
    }

    /*
     * (non-Javadoc)
     * @see javax.swing.Icon#paintIcon(java.awt.Component, java.awt.Graphics, int, int)
     */
    @Override
    public void paintIcon(Component c, Graphics g, int x, int y) {
        if (!visible) {
            return;
        }

        // The unshifted paint position is recorded, so getBounds returns the 16 by 16 box at the
        // given coordinates, without the file icon.
        lastX = x;
        lastY = y;
        Color dColor = g.getColor();

        // All drawing starts two pixels below the requested y.
        y += 2;

        if (status == 2) {

            g.setColor(Color.gray);
            g.drawLine(x, y, x + 15, y);// TOP OUTER
            g.drawLine(x, y, x, y + 15);// LEFT OUTER

            g.setColor(Color.darkGray);
            g.drawLine(x + 1, y + 1, x + 14, y + 1);// TOP INNER
            g.drawLine(x + 1, y + 1, x + 1, y + 14);// LEFT INNER

            g.setColor(Color.white);
            g.drawLine(x + 1, y + 15, x + 14, y + 15);// BOTTOM OUTER
            g.drawLine(x + 2, y + 14, x + 14, y + 14);// BOTTOM INNER
            g.drawLine(x + 15, y + 1, x + 15, y + 15);// RIGHT OUTER
            g.drawLine(x + 14, y + 2, x + 14, y + 15);// RIGHT INNER

            g.setColor(Color.black);
            // The extra step moves the cross down and right inside the sunken box. Example: with x
            // = 0 the cross starts at pixel 5 for status 2, but at pixel 4 for status 3, which
            // gets only the later increment.
            x++;
            y++;

        } else if (status == 3) {

            g.setColor(Color.white);
            g.drawLine(x, y, x + 15, y);// TOP OUTER
            g.drawLine(x, y, x, y + 14);// LEFT OUTER

            g.drawLine(x + 1, y + 1, x + 14, y + 1);// TOP INNER
            g.drawLine(x + 1, y + 1, x + 1, y + 14);// LEFT INNER

            g.setColor(Color.darkGray);
            g.drawLine(x, y + 15, x + 15, y + 15);// BOTTOM OUTER
            g.drawLine(x + 15, y, x + 15, y + 15);// RIGHT OUTER

            g.setColor(Color.gray);
            g.drawLine(x + 1, y + 14, x + 14, y + 14);// BOTTOM INNER
            g.drawLine(x + 14, y + 1, x + 14, y + 14);// RIGHT INNER

            g.setColor(Color.black);

        } else if (status == 0) {
            // The caller's color is restored even though nothing was drawn.
            g.setColor(dColor);
            return;
        }

        x++;
        // Each diagonal is three one-pixel lines side by side, giving a thick cross from offset 3
        // to offset 10.
        g.drawLine(x + 3, y + 3, x + 10, y + 10);
        g.drawLine(x + 3, y + 4, x + 9, y + 10);
        g.drawLine(x + 4, y + 3, x + 10, y + 9);

        g.drawLine(x + 10, y + 3, x + 3, y + 10);
        g.drawLine(x + 10, y + 4, x + 4, y + 10);
        g.drawLine(x + 9, y + 3, x + 3, y + 9);

        g.drawRect(x + 9, y + 3, 1, 1);

        // Restores the caller's Graphics color so later painting keeps its own color.
        g.setColor(dColor);

        if (this.fileIcon != null) {
            // The file icon is placed 16 pixels right of the shifted origin, so it moves down and
            // right along with the cross.
            fileIcon.paintIcon(c, g, x + this.width, y);
        }
    }

    /*
     * (non-Javadoc)
     * @see javax.swing.Icon#getIconWidth()
     */
    @Override
    public int getIconWidth() {
        return (fileIcon != null) ? width + this.fileIcon.getIconWidth() : width;
    }

    /*
     * (non-Javadoc)
     * @see javax.swing.Icon#getIconHeight()
     */
    @Override
    public int getIconHeight() {
        return height;
    }

    public Rectangle getBounds() {
        return new Rectangle(lastX, lastY, width, height);
    }

}
