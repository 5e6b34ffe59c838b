package com.inet.report.encode;

import java.awt.Color;
import java.awt.FontMetrics;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.image.BufferedImage;

/**
 * Stands in for a picture that can not be decoded: an image that shows why.
 */
public class ErrDecoder implements ImageDecoder {

    private final String message;

    /**
     * Creates the decoder.
     *
     * @param message the text that the image shows
     */
    public ErrDecoder( String message ) {
        this.message = message;
    }

    /**
     * Returns a white image of the requested size with a red frame and the message, wrapped at word ends.
     * {@inheritDoc}
     */
    @Override
    public Image getImage( int w, int h ) {
        BufferedImage image = new BufferedImage( Math.max( w, 1 ), Math.max( h, 1 ), BufferedImage.TYPE_INT_RGB );
        Graphics2D g = image.createGraphics();
        g.setColor( Color.WHITE );
        g.fillRect( 0, 0, w, h );
        g.setColor( Color.RED );
        g.drawRect( 0, 0, w - 1, h - 1 );
        g.setColor( Color.BLACK );
        FontMetrics metrics = g.getFontMetrics();
        int y = 2 + metrics.getAscent();
        String line = "";
        for( String word : message.split( " " ) ) {
            String longer = line.isEmpty() ? word : line + ' ' + word;
            if( !line.isEmpty() && metrics.stringWidth( longer ) > w - 4 ) {
                g.drawString( line, 2, y );
                y += metrics.getHeight();
                longer = word;
            }
            line = longer;
        }
        g.drawString( line, 2, y );
        g.dispose();
        return image;
    }
}
