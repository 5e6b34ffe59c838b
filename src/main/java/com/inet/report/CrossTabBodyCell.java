package com.inet.report;

import com.inet.annotations.PublicApi;
import com.inet.report.parser.FatalParserException;
import com.inet.report.parser.NodeParser;
import com.inet.report.parser.XMLTag;
import com.inet.report.util.AttributeApplier;

import java.io.PrintWriter;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Map;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

import org.w3c.dom.Node;
import org.xml.sax.Attributes;

/**
 * The container of report fields in a cell of a {@link CrossTab}.
 */
@PublicApi
public class CrossTabBodyCell implements NodeParser, Serializable {

    /**
     * The parent cross-tab
     */
    private final CrossTab crossTab;

    /**
     * The row header
     */
    private CrossTabHeader row;

    /**
     * The column header
     */
    private CrossTabHeader column;

    /**
     * The text objects in the cell
     */
    private final ArrayList<FieldElement> fieldElements;

    /**
     * x position in twips
     */
    private int x;

    /**
     * y position in twips
     */
    private int y;

    /**
     * width in twips
     */
    private int width;

    /**
     * height in twips
     */
    private int height;

    /**
     * a helper for the write of cell properties
     */
    @Deprecated
    private CellPropertiesWriter helper;

    /**
     * Creates a new cross-tab cell object with given properties.
     *
     * @param crossTab parent cross-tab
     * @param row the row coordinate
     * @param column the column coordinate
     */
    CrossTabBodyCell( @Nonnull CrossTab crossTab, @Nullable CrossTabHeader row, @Nullable CrossTabHeader column ) {
        // The list is created empty. Elements are added in summary order by addSummaryElement, or
        // by the parser.
        fieldElements = new ArrayList<>();
        this.crossTab = crossTab;
        this.row = row;
        this.column = column;
    }

    /**
     * @return the helper
     */
    @Deprecated
    @Nonnull
    CellPropertiesWriter getHelper() {
        // The writer is created lazily on first use and then reused for this cell.
        if (helper == null) {
            helper = new CellPropertiesWriter( this, crossTab.engine, crossTab.region, crossTab );
        }
        return helper;
    }

    /**
     * Returns the text object at the given index.
     *
     * @param idx index
     * @return FieldElement at the given index
     */
    @Nonnull
    public FieldElement getFieldElement( int idx ) {
        return fieldElements.get( idx );
    }

    /**
     * Returns the number of field elements in this cell
     *
     * @return the number of elements
     */
    public int getFieldElementCount() {
        return fieldElements.size();
    }

    /**
     * Returns the x position of this cell in an cross-tab object in twips. (1_440
     * twips = 1 inch).
     *
     * @return X position in twips.
     */
    public int getX() {
        return x;
    }

    /**
     * Returns the y position of this cell in an cross-tab object in twips. (1_440
     * twips = 1 inch).
     *
     * @return Y position in twips.
     */
    public int getY() {
        return y;
    }

    /**
     * Returns the width of this cell. (1_440 twips = 1 inch).
     *
     * @return width in twips.
     */
    public int getWidth() {
        return width;
    }

    /**
     * Returns the height of this cell. (1_440 twips = 1 inch).
     *
     * @return height in twips.
     */
    public int getHeight() {
        return height;
    }

    /**
     * Sets the x position of this cell in a CrossTab-object in twips. (1_440
     * twips = 1 inch).
     *
     * @param x the x position
     */
    void setX( int x ) {
        this.x = x;
    }

    /**
     * Sets the y position of this cell in a CrossTab-object in twips. (1_440
     * twips = 1 inch).
     *
     * @param y the y position
     */
    void setY( int y ) {
        this.y = y;
    }

    /**
     * Sets the width of this cell. (1_440 twips = 1 inch).
     *
     * @param width the width
     */
    void setWidth( int width ) {
        this.width = width;
    }

    /**
     * Sets the height of this cell. (1_440 twips = 1 inch).
     *
     * @param height the height
     */
    void setHeight( int height ) {
        this.height = height;
    }

    /**
     * Sets the bounds.
     *
     * @param bounds x ,y, width, height
     */
    void setBounds( int... bounds ) {
        // At least four values are required, in the order x, y, width, height. Fewer values throw
        // ArrayIndexOutOfBoundsException.
        x = bounds[0];
        y = bounds[1];
        width = bounds[2];
        height = bounds[3];
    }

    /**
     * Remove a field by index.
     *
     * @param idx index to remove
     */
    void remove( int idx ) {
        // Element indexes match the body's summary indexes. The body applies this removal to every
        // cell at once.
        fieldElements.remove( idx );
    }

    /**
     * Add a summary to this cell.
     *
     * @param summaryField the summary field
     * @return the field element of this summary
     */
    @Nonnull
    FieldElement addSummaryElement( @Nonnull SummaryField summaryField ) {
        FieldElement fieldElement = new FieldElement( crossTab.engine, crossTab.region );
        fieldElement.setField( summaryField );
        // The cross-tab flag is set before the defaults are applied, and bold is set after them so
        // it is not overwritten.
        fieldElement.inCrossTab = true;
        fieldElements.add( fieldElement );
        fieldElement.applyCrossTabDefaults();
        fieldElement.setBold( true );
        // Only one dimension is set, depending on the summary orientation. The other dimension is
        // left as it is.
        if( crossTab.getOptions().getSummaryHorizontal() ) {
            fieldElement.setWidth( 2036 );
        } else {
            fieldElement.setHeight( 230 );
        }

        // The listener is registered last, so the setup above does not go through it.
        fieldElement.addPropertyChangeListener( crossTab.getCellChangeListener() );
        return fieldElement;
    }

    /**
     * Moves a field element.
     *
     * @param from the index to move
     * @param to the target position.
     */
    void move( int from, int to ) {
        // The same remove-then-insert as the body's summary list. For example, from=2, to=0 on
        // [A,B,C] gives [C,A,B].
        FieldElement e = fieldElements.remove( from );
        fieldElements.add( to, e );
    }


    /**
     * Adds a field element.
     *
     * @param e the field element to add
     */
    @Deprecated
    void addElement( @Nonnull FieldElement e ) {
        fieldElements.add( e );
        if( crossTab == null ) {
            return;
        }
        e.addPropertyChangeListener( crossTab.getCellChangeListener() );
    }

    /**
     * Returns the parent row header of this node.
     *
     * @return the row header
     */
    @Nonnull
    public CrossTabHeader getRow() {
        return row;
    }

    /**
     * Sets the row header.
     *
     * @param row the new row header
     */
    void setRow( @Nonnull CrossTabHeader row ) {
        this.row = row;
    }

    /**
     * Returns the parent column header of this node.
     *
     * @return the column header
     */
    @Nonnull
    public CrossTabHeader getColumn() {
        return column;
    }

    /**
     * Sets the column header.
     *
     * @param column the column header
     */
    void setColumn( @Nonnull CrossTabHeader column ) {
        this.column = column;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public boolean isDOMParser() {
        return false;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void parseDOM( Node root, Map<String, Object> context ) throws FatalParserException {
        // only the sax parser is supported
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public NodeParser parseElement( XMLTag group, String tagName, Attributes atts, Map<String, Object> context ) throws FatalParserException {
        if (group!=null) {
            switch( group ) {
            // Cell properties are consumed directly. Returning null means no child parser handles
            // nested content.
            case CrossTabCellProperties:
                parseCellProperty(tagName, atts);
                return null;
            case CommonProperties:
            case BorderProperties:
            case HyperlinkProperties:
                return null;
            default:
                // go on at the element parsing
            }
        }

        XMLTag tag = XMLTag.getValueOf(tagName);
        switch (tag) {
            case Element:
                // The nth Element tag binds to the nth summary, because the element count grows
                // with each call. The body must already hold that summary, or getSummaryField
                // fails.
                FieldElement fieldElement = addSummaryElement( crossTab.getBody().getSummaryField( fieldElements.size() ) );
                // Bold from addSummaryElement is cleared, so only the stored attributes decide it.
                fieldElement.setBold( false );
                AttributeApplier.applyAttributes( fieldElement, atts );
                return fieldElement;
            default:
        }
        return null;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void parseEndElement( XMLTag group, String tag, Map<String, Object> context ) throws FatalParserException {
        // nothing to do
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void parseText( String text, Map<String, Object> map ) {
        // the crosstab cell has no text
    }

    /**
     * Known Cross-Tab Cell attributes
     */
    enum CrossTabCellAttribute {
        DefaultAttribute,
        MarginX,
        MarginY
    }

    /**
     * Parse an attribute for a {@link CrossTabCellAttribute}. Only the first cell of the body applies it.
     *
     * @param curtag the tag
     * @param atts the attributes
     */
    private void parseCellProperty( String curtag, @Nonnull Attributes atts ) {
        // The margins are cross-tab-wide options. Every cell writes them, but only the body's
        // first cell reads them back.
        if (crossTab.getBody().getCell( 0 ) != this)
            return;
        String value = atts.getValue( "value" );
        // A property without a value attribute is ignored.
        if( value == null ) {
            return;
        }
        CrossTabCellAttribute tag;
        try {
            tag = CrossTabCellAttribute.valueOf( curtag );
        } catch( IllegalArgumentException e ) {
            tag = CrossTabCellAttribute.DefaultAttribute;
        }
        switch( tag ) {
            case MarginX:
                // A value that is not an integer throws NumberFormatException here.
                crossTab.getOptions().setCellMarginsX( Integer.parseInt( value ) );
                break;
            case MarginY:
                crossTab.getOptions().setCellMarginsY( Integer.parseInt( value ) );
                break;
            default:
        }
    }

    /**
     * Writes the cell properties to the output stream for xml-saving.
     *
     * @param w writer-stream
     * @param spc space-count
     */
    private void writeCellProperties( PrintWriter w, int spc ) {
        // The post-increment keeps the wrapper tags at the current indent and puts the properties
        // one level deeper.
        String space = BaseUtils.getIndent( spc++ );
        StringBuilder b = new StringBuilder();
        XmlWriter.appendProperty( b, spc, CrossTabCellAttribute.MarginX.name(), XmlWriter.toXmlString( crossTab.getOptions().getCellMarginsX() ) );
        XmlWriter.appendProperty( b, spc, CrossTabCellAttribute.MarginY.name(), XmlWriter.toXmlString( crossTab.getOptions().getCellMarginsY() ) );

        // The wrapper tags are only written when at least one property was appended.
        if( b.length() > 0 ) {
            w.print( space + "<" + "CrossTabCellProperties" + ">\n" );
            w.print( b.toString() );
            w.print( space + "<" + "/" + "CrossTabCellProperties" + ">\n" );
        }
    }

    /**
     * Writes the cell information in XML Format to the output stream.
     *
     * @param w output stream
     * @param spc space count
     */
    void writeXml( PrintWriter w, int spc ) {
        String space = BaseUtils.getIndent( spc++ );

        StringBuilder s = new StringBuilder();

        s.append( space + "<" + "Element" );
        s.append( XmlWriter.attribute( "type", "CrosstabCell" ) );
        // The count attribute records how many field elements follow. On reading, each of them is
        // bound to the summary at the same index.
        s.append( XmlWriter.attribute( "count", XmlWriter.toXmlString( fieldElements.size() ) ) );

        s.append( XmlWriter.attribute( "x_position", XmlWriter.toXmlString( getX() ) ) );
        s.append( XmlWriter.attribute( "y_position", XmlWriter.toXmlString( getY() ) ) );
        s.append( XmlWriter.attribute( "width", XmlWriter.toXmlString( getWidth() ) ) );
        s.append( XmlWriter.attribute( "height", XmlWriter.toXmlString( getHeight() ) ) );

        s.append( ">\n" );
        w.print( s.toString() );
        // Properties are written before the field elements, in the same order the parser meets
        // them.
        writeCellProperties( w, spc );

        for( int i = 0; i < fieldElements.size(); i++ ) {
            FieldElement fieldElement = fieldElements.get( i );
            fieldElement.writeElementXml( w, spc );
        }
        w.print( space + "<" + "/" + "Element" + ">\n" );
    }
}
