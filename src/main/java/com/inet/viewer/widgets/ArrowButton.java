package com.inet.viewer.widgets;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Graphics2D;

import javax.swing.JButton;

/**
 * A button that shows a small arrow.
 */
public class ArrowButton extends JButton {

    /** Directions of the arrow. */
    public static final int UP = 1, RIGHT = 2, DOWN = 3, LEFT = 4;

    private static final int ARROW_WIDTH = 8;

    private final int direction;

    /**
     * @param direction UP, RIGHT, DOWN or LEFT
     */
    public ArrowButton(int direction) {
        this.direction = direction;
    }

    /**
     * Sets the space on each side of the arrow; the preferred width follows from it.
     * @param deltaX the space in pixels
     */
    public void setDeltaX(int deltaX) {
        setPreferredSize(new Dimension(ARROW_WIDTH + 2 * deltaX, getPreferredSize().height));
    }

    @Override
    protected void paintComponent(Graphics g) {
        super.paintComponent(g);
        Graphics2D g2 = (Graphics2D)g.create();
        g2.translate(getWidth() / 2, getHeight() / 2);
        g2.rotate(Math.PI / 2 * (direction - UP));
        g2.setColor(isEnabled() ? getForeground() : Color.GRAY);
        g2.fillPolygon(new int[] { -ARROW_WIDTH / 2, ARROW_WIDTH / 2, 0 }, new int[] { 2, 2, -2 }, 3);
        g2.dispose();
    }
}
