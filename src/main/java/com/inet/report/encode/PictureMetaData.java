package com.inet.report.encode;

import java.awt.Image;

/**
 * Interface with additional meta data with a picture for a given image decoder. This data will be used to find the optimal image size in a picture area without losing information.
 *
 */
public interface PictureMetaData {

    /**
     * Original width in the target resolution
     *
     * @return width or -1 if no information
     */
    public int getWidth();

    /**
     * Original height in the target resolution
     *
     * @return height or -1 if no information
     */
    public int getHeight();

    /**
     * Check if the image has multiple pages
     * 
     * @return true if it has multiple pages
     */
    public boolean isMultiPage();

    /**
     * Check if the image should be automatically scaled and aligned
     * 
     * @return true if the image should be automatically scaled and aligned
     */
    public boolean isAutoScaledAndAligned();

    /**
     * Create a thumbnail image of the background images.
     * 
     * @param maxWidth the maximum width
     * @param maxHeight the maximum height
     * @return the thumbnail or null
     */
    public Image createThumbnail( int maxWidth, int maxHeight );
}
