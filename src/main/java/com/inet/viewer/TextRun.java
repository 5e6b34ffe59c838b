package com.inet.viewer;

import java.awt.Shape;
import java.awt.font.TextLayout;
import java.awt.geom.AffineTransform;
import java.awt.geom.Rectangle2D;
import java.util.ArrayList;

/**
 * A run of text with its text layout(s), position and transform.
 * 
 * @see TextLayout
 */
class TextRun {

    /**
     * The (first) text layout
     */
    private TextLayout layout;

    /**
     * The text layouts, one per character, for glyph orientation 3
     */
    private ArrayList  layouts;

    /**
     * The layout transform
     */
    private AffineTransform transform;

    /**
     * Horizontal position of the string
     */
    int           x;

    /**
     * Vertical position of the string
     */
    int           y;

    /**
     * Offset of the text run
     */
    int           offset;

    /**
     * The start index of the text run
     */
    int           startIndex;

    /**
     * The underlying text string
     */
    String        str;

    /**
     * The text orientation
     */
    private int   glyphOrientation;

    /**
     * Initialize the text run
     * 
     * @param layout the text layout
     * @param transform the layout transform
     * @param x horizontal position
     * @param y vertical position
     * @param offset the offset of the run
     * @param str the string
     * @param startIndex the start index
     * @param glyphOrientation the text orientation
     */
    TextRun( TextLayout layout, AffineTransform transform, int x, int y, int offset, String str, int startIndex, int glyphOrientation ) {
        this.layout = layout;
        this.x = x;
        this.y = y;
        this.transform = transform;
        this.offset = offset;
        this.str = str;
        this.startIndex = startIndex;
        this.glyphOrientation = glyphOrientation;
    }

    /**
     * The constructor for a run with multiple layouts
     * 
     * @param layouts the text layouts, the first is used as main layout
     * @param transform the layout transform
     * @param x horizontal position
     * @param y vertical position
     * @param offset the offset of the run
     * @param str the string
     * @param startIndex the start index
     * @param glyphOrientation the text orientation; 1 and 2 are vertical flipped, 3 uses the multiple layouts
     */
    TextRun( ArrayList layouts, AffineTransform transform, int x, int y, int offset, String str, int startIndex, int glyphOrientation ) {
        this.layouts = layouts;
        // The first layout supplies ascent, descent and leading for the whole run.
        this.layout = (TextLayout) this.layouts.get( 0 );
        this.x = x;
        this.y = y;
        this.transform = transform;
        this.offset = offset;
        this.str = str;
        this.startIndex = startIndex;
        this.glyphOrientation = glyphOrientation;
    }

    /**
     * @see java.lang.Object#equals(java.lang.Object)
     */
    @Override
    public boolean equals( Object obj ) {
        if( obj instanceof TextRun ) {
            TextRun other = (TextRun) obj;
            // Equality uses only position, offset and text. Layouts, transform, start index and
            // orientation are ignored.
            return( x == other.x && y == other.y && offset == other.offset && str.equals( other.str ) );
        }

        return false;
    }

    /**
     * @return glyphOrientation
     */
    int getGlyphOrientation() {
        return glyphOrientation;
    }

    /**
     * Empty text run
     */
    static final TextRun EMPTY = new TextRun( (TextLayout) null, null, -1, -1, -1, null, 0, 0 );

    /**
     * Get text horizontal advance of the entire text run
     * 
     * @return text advance.
     */
    float getAdvance() {
        return measureAdvance( str.length() );
    }

    /**
     * Depending on the orientation, measure advance. In multi layout case, the advance is accumulated.
     * 
     * @param length the virtual length to do the measurement
     * @return the advance
     */
    private float measureAdvance( int length ) {
        // For orientations 1 and 2 every character takes one line height. For example, with ascent
        // 10 and descent 3, 4 characters measure 52.
        if( glyphOrientation == 2 || glyphOrientation == 1 ) {
            // vertical flipped
            return verticalOffset( length );
        }

        // Orientation 3 needs at least length layouts, one per character.
        if( glyphOrientation == 3 ) {
            // do the sum of the layouts until the given length
            float advance = 0;
            for( int i = 0; i < length; i++ ) {
                TextLayout layout = (TextLayout) layouts.get( i );
                advance += layout.getAdvance();
            }
            return advance;
        }

        // Other orientations use the width of the logical highlight over characters 0 to length.
        return (float) layout.getLogicalHighlightShape( 0, length ).getBounds2D().getWidth();
    }

    /**
     * Get ascent of text layout.
     * 
     * @return text ascent
     */
    float getAscent() {
        return layout.getAscent();
    }

    /**
     * Get descent of the text layout.
     * 
     * @return text descent
     */
    float getDescent() {
        return layout.getDescent();
    }

    /**
     * Get highlight shape for given range
     * 
     * @param start the start of the range
     * @param limit the end of the range
     * @return the shape for the range
     */
    Shape getLogicalHighlightShape( int start, int limit ) {
        // the first exception case is flipped vertical
        if( start != limit && ( glyphOrientation == 2 || glyphOrientation == 1 ) ) {
            // The rectangle runs along the text from start with a length of limit - start
            // characters, and is one full line high including leading. It is then mapped through
            // the layout transform.
            double lineHeight = getAscent() + getDescent() + layout.getLeading();
            Rectangle2D.Double rect = new Rectangle2D.Double( verticalOffset( start ), -lineHeight + getDescent() / 2, verticalOffset( limit - start ),
                    lineHeight );
            return transform.createTransformedShape( rect );
        }

        // the second exception case uses the multiple layouts
        if( glyphOrientation == 3 ) {
            double lineHeight = getAscent() + getDescent() + layout.getLeading();
            // include the preceding character in the range
            if( start > 0 ) {
                start--;
            }
            float startAdvance = measureAdvance( start );
            float endAdvance = measureAdvance( limit );
            Rectangle2D.Double rect = new Rectangle2D.Double( startAdvance, -lineHeight + getAscent() / 2 - layout.getLeading(), endAdvance - startAdvance,
                    lineHeight );
            return transform.createTransformedShape( rect );
        }

        Shape shape = layout.getLogicalHighlightShape( start, limit );

        if( glyphOrientation == 3 ) {
            shape = AffineTransform.getTranslateInstance( 0, getAscent() / 2 - getDescent() ).createTransformedShape( shape );
        }

        return transform.createTransformedShape( shape );
    }

    /**
     * Get the (first) text layout
     * @return TextLayout
     */
    TextLayout getLayout() {
        return layout;
    }

    /**
     * Hit testing with coordinates
     * 
     * @param x for horizontal, y for vertical
     * @param y for horizontal
     * @return hit index
     */
    public int hitTestIndex( float x, float y ) {

        // the first exception case is flipped vertical
        if( glyphOrientation == 2 || glyphOrientation == 1 ) {
            // the index needs to be clipped to the string
            int vtrIndex = (int) ( x / ( getAscent() + getDescent() ) + 0.5f );
            // Rounds to the nearest character boundary. For example, x = 20 with a line height of
            // 13 gives 20/13 + 0.5 ≈ 2.04, so index 2. The result is clamped to 0 through
            // str.length().
            return Math.min( Math.max( vtrIndex, 0 ), str.length() );
        }

        // the second exception case uses the multiple layouts
        if( glyphOrientation == 3 ) {
            // find the hit by walking through the layouts
            float advance = 0;
            int hit;
            // Returns the first character whose midpoint lies to the right of x. If x is past
            // every midpoint, the result is str.length().
            for( hit = 0; hit < str.length(); hit++ ) {
                advance = measureAdvance( hit );
                TextLayout nextlayout = (TextLayout) layouts.get( hit );
                float width = nextlayout.getAdvance();
                // if the position is inside the next glyph, break the loop
                if( advance + width / 2 > x ) {
                    break;
                }
            }

            return hit;
        }

        return layout.hitTestChar( x, y ).getInsertionIndex();
    }

    /**
     * Vertical length of the given number of characters
     * 
     * @param length the given number of characters
     * @return vertical length
     */
    private float verticalOffset( int length ) {
        // Vertical runs give every character the same extent, ascent plus descent.
        return ( layout.getAscent() + layout.getDescent() ) * length;
    }

    /**
     * Get layout transform
     * @return AffineTransform
     */
    AffineTransform getTransform() {
        return transform;
    }
}
