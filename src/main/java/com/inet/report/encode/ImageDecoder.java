package com.inet.report.encode;

import java.awt.Image;

/**
 * Turns the bytes of a picture into an image.
 */
public interface ImageDecoder {

    /**
     * Returns the decoded picture.
     *
     * @param w the width of the area the picture is drawn in, in pixels
     * @param h the height of the area the picture is drawn in, in pixels
     * @return the image, or null if the bytes hold no valid picture
     */
    Image getImage( int w, int h );
}
