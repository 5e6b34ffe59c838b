package com.inet.report;

import com.inet.annotations.PublicApi;
import com.inet.report.i18n.ReportErrorCode;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

/**
 * The data representation in a CrossTab.
 */
@PublicApi
public class CrossTabBody implements Serializable {
    /**
     * The parent cross-tab
     */
    private final CrossTab crossTab;

    /**
     * The list of cells
     */
    private final List<CrossTabBodyCell> cells;

    /**
     * The list of summary fields
     */
    private final List<SummaryField> summaryFields;

    /**
     * Creates a new cross-tab body.
     *
     * @param crossTab parent cross-tab
     */
    CrossTabBody( @Nonnull CrossTab crossTab ) {
        // The parent is fixed for the body's lifetime, and every listener and reference-holder
        // call below goes through it.
        this.crossTab = crossTab;
        cells = new ArrayList<>();
        summaryFields = new ArrayList<>();
    }

    /**
     * Returns the number of cells.
     *
     * @return the number of cells
     */
    public int getCellCount() {
        return cells.size();
    }

    /**
     * Removes the summary field at the given index and its elements from all cells.
     *
     * @param idx index to remove
     * @throws ReportException if index is equal to or bigger than size
     */
    public void removeSummaryField( int idx ) throws ReportException {
        // The upper bound is checked before the sign. An index that is too large raises a
        // ReportException, and only a negative one raises the negativeValue exception.
        if (idx>=summaryFields.size())
            throw ReportExceptionFactory.createReportException( ReportErrorCode.elementNotFound );
        if (idx<0)
            throw ArgumentChecks.negativeValue( "index", idx, null);
        // Every cell holds one field element per summary, in the same order. Removing index idx
        // from each cell keeps element i paired with summary i.
        SummaryField sf = summaryFields.remove( idx );
        for (int i = 0; i < cells.size(); i++) {
            CrossTabBodyCell bodyCell = cells.get( i );
            bodyCell.remove( idx );
        }
        // The cross-tab is dropped as a holder of the summarized field. getField2nd is not touched
        // here.
        if (sf.getField() != null)
            sf.getField().removeReferenceHolder( crossTab );
        // Listeners are notified only after the list and all cells agree again.
        crossTab.getCellChangeListener().updateSummaries();
        crossTab.getCellChangeListener().updateLayout();
    }

    /**
     * Move a summary field to a new position. Throws an exception if the from or
     * to argument is below 0 or not smaller than the number of summaries.
     *
     * @param from source index of the summary
     * @param to target index of the summary
     */
    public void moveSummaryField( int from, int to ) {
        // Both indexes are validated before anything is changed, so a bad argument leaves the
        // summaries and cells untouched.
        if (from>=summaryFields.size())
            throw ArgumentChecks.valueTooLarge( from, "from", null);
        if (to>=summaryFields.size())
            throw ArgumentChecks.valueTooLarge( to, "to", null);
        if (from<0)
            throw ArgumentChecks.negativeValue( "from", from, null);
        if (to<0)
            throw ArgumentChecks.negativeValue( "to", to, null);

        // Remove-then-insert has list semantics. For example, from=0, to=2 on [A,B,C] gives
        // [B,C,A]. Each cell repeats the same move so its elements stay aligned with the
        // summaries.
        SummaryField sf = summaryFields.remove( from );
        summaryFields.add( to, sf );
        for (int i = 0; i < cells.size(); i++) {
            CrossTabBodyCell bodyCell = cells.get( i );
            bodyCell.move( from, to );
        }
        crossTab.getCellChangeListener().updateSummaries();
        crossTab.getCellChangeListener().updateLayout();
    }

    /**
     * Get a summary field at a specified index.
     *
     * @param idx index to get
     * @return field at index
     */
    @Nonnull
    public SummaryField getSummaryField( int idx ) {
        return summaryFields.get( idx );
    }

    /**
     * @return the number of summaries
     */
    public int getSummaryFieldsCount() {
        return summaryFields.size();
    }

    /**
     * Adds a new summary field
     *
     * @param field the field to summarize
     * @param mode the summary operation
     * @return the summary field object
     */
    public SummaryField addSummaryField( @Nonnull Field field, int mode ) {
        // A new summary is always appended at the last position and takes the field's name.
        SummaryField newField = new SummaryField( crossTab.engine );
        newField.setName( field.getName() );
        newField.setField( field );
        newField.setSummaryOperation( mode );
        newField.setSummaryFieldType( 1 );
        addSummaryField( newField );
        return newField;
    }

    /**
     * Adds a new summary on the last position.
     *
     * @param summaryField the summary field to add
     */
    void addSummaryField( @Nonnull SummaryField summaryField ) {
        // The summary and one new element per existing cell are added at the same last index,
        // which keeps cells aligned with the summary list.
        summaryFields.add( summaryField );
        for (int i = 0; i < cells.size(); i++) {
            CrossTabBodyCell bodyCell = cells.get( i );
            bodyCell.addSummaryElement( summaryField );
        }
        crossTab.getCellChangeListener().updateSummaries();
        crossTab.getCellChangeListener().updateLayout();
        // The holder of the summarized field moves from the summary object to the cross-tab. This
        // matches what removeSummaryField and resetReferences undo.
        Field field = summaryField.getField();
        if (field != null) {
            field.removeReferenceHolder( summaryField );
            field.addReferenceHolder( crossTab );
        }
    }

    /**
     * Synchronize the summary-field-list with the cells.<br>
     * Adds the summaries of the first cell's field elements that are not yet
     * in the summary list.
     */
    void syncSummaryFields() {
        // Only the first cell is consulted, and all cells are assumed to hold the same number of
        // elements. If the first cell has no more elements than there are summaries, nothing is
        // added. An empty body also adds nothing.
        if (cells.size() > 0) {
            CrossTabBodyCell ce = cells.get( 0 );
            for (int i = summaryFields.size(); i < ce.getFieldElementCount(); i++) {
                FieldElement fe = ce.getFieldElement( i );
                summaryFields.add( (SummaryField)fe.getField() );
            }
        }
    }

    /**
     * Recreate all references.
     */
    void setReferences() {
        // Syncing runs first so that summaries known only through parsed cell elements also get
        // their references.
        syncSummaryFields();
        for (int i = 0; i < summaryFields.size(); i++) {
            SummaryField summaryField = summaryFields.get( i );
            if (summaryField.getField() != null)
                summaryField.getField().addReferenceHolder( crossTab );
            if (summaryField.getField2nd() != null)
                summaryField.getField2nd().addReferenceHolder( crossTab );
        }
        for (int i = 0; i < cells.size(); i++) {
            CrossTabBodyCell ce = cells.get( i );
            for (int j = 0; j < ce.getFieldElementCount(); j++) {
                ce.getFieldElement( j ).setReferences();
            }
        }
    }

    /**
     * Clear all references.
     */
    void resetReferences() {
        for (int i = 0; i < summaryFields.size(); i++) {
            SummaryField summaryField = summaryFields.get( i );
            if (summaryField.getField() != null)
                summaryField.getField().removeReferenceHolder( crossTab );
            summaryField.resetReferences();
        }
        for (int i = 0; i < cells.size(); i++) {
            CrossTabBodyCell ce = cells.get( i );
            for (int j = 0; j < ce.getFieldElementCount(); j++) {
                ce.getFieldElement( j ).resetReferences();
            }
        }
    }

    /**
     * Returns the cell at the given index.
     *
     * @param idx index
     * @return CrossTabBodyCell at the given index
     */
    public CrossTabBodyCell getCell( int idx ) {
        return cells.get( idx );
    }

    /**
     * Returns the cell within one row and column.
     *
     * @param rowIndex the row
     * @param columnIndex the column
     * @return the cell matching the row and column
     */
    @Nonnull
    public CrossTabBodyCell getCell( int rowIndex, int columnIndex ) {
        CrossTabHeader row = crossTab.getRows().get( rowIndex );
        CrossTabHeader column = crossTab.getColumns().get( columnIndex );
        // Cells are stored from the last column to the first, and within a column from the last
        // row to the first. With 2 rows and 3 columns (6 cells), row 0/column 0 maps to 6-0-0-1=5,
        // and row 1/column 2 maps to 6-1-4-1=0.
        int pos = cells.size() - rowIndex - columnIndex * crossTab.getRows().size() - 1;
        CrossTabBodyCell cell = cells.get( pos );
        if( cell.getRow() == row && cell.getColumn() == column ) {
            return cell;
        }

        // Sort the cells if they are not in the expected order anymore
        Collections.sort( cells, new CellComparator( crossTab ) );
        cell = cells.get( pos );
        if( cell.getRow() == row && cell.getColumn() == column ) {
            return cell;
        }
        throw new IllegalStateException( "Cell not found: " + rowIndex + ", " + columnIndex );
    }

    /**
     * Add a new cell at the end.
     *
     * @return the new cell. A row and column is not set.
     */
    @Nonnull
    CrossTabBodyCell appendCell() {
        // A cell without row and column gets no summary elements. When the body is read from XML,
        // its elements are added by parsing.
        return insertCell( cells.size(), null, null );
    }

    /**
     * Remove all cells belong to a column or row
     *
     * @param header the header to detect
     */
    void removeCellsFor( @Nullable CrossTabHeader header ) {
        // Headers are compared by identity. A null header removes every cell whose row or column
        // is null.
        for( int i = 0; i < cells.size(); i++ ) {
            CrossTabBodyCell cell = cells.get( i );
            if( cell.getRow() == header || cell.getColumn() == header ) {
                cells.remove( i );
                // The index is stepped back so the element that shifted into slot i is checked
                // too.
                i--;
            }
        }
    }

    /**
     * Adds one cell for every column header, using the given header as the row of the new cells.
     *
     * @param row the header set as row of the new cells
     */
    void addColumnCells( @Nonnull CrossTabHeader row ) {
        CrossTabHeaderList columns = crossTab.getColumns();
        int cc = columns.size();
        int rc = crossTab.getRows().size();
        for( int i = 0; i < cc; i++ ) {
            // Each insert shifts later cells by one, so the positions step by rc. For example,
            // rc=3 and cc=2 give positions 2 and 5.
            insertCell( ( i + 1 ) * rc - 1, row, columns.get( i ) );
        }
    }

    /**
     * Appends one cell for every row header, using the given header as the column of the new cells.
     *
     * @param column the header set as column of the new cells
     */
    void addRowCells( @Nonnull CrossTabHeader column ) {
        CrossTabHeaderList rows = crossTab.getRows();
        int count = rows.size();
        for( int i = 0; i < count; i++ ) {
            CrossTabHeader row = rows.get( i );
            // These cells are appended at the end regardless of the expected order. getCell sorts
            // them when it first misses.
            insertCell( cells.size(), row, column );
        }
    }

    /**
     * Implement the insertCell
     *
     * @param pos position to add
     * @param row row to set or null
     * @param column column to set or null
     * @return the cell
     */
    @Nonnull
    private CrossTabBodyCell insertCell( int pos, @Nullable CrossTabHeader row, @Nullable CrossTabHeader column ) {
        CrossTabBodyCell cell = new CrossTabBodyCell( crossTab, row, column );
        cells.add( pos, cell );
        // Summary elements are only created for cells that have both headers. This keeps
        // appendCell cells empty for the parser.
        if( row != null && column != null ) {
            int sc = summaryFields.size();
            for( int i = 0; i < sc; i++ ) {
                cell.addSummaryElement( summaryFields.get( i ) );
            }
        }
        return cell;
    }

    /**
     * Return the index of the cell that contains the element.
     *
     * @param element the element to look for
     * @return the index or -1 if not found
     */
    int indexOfElement( @Nullable Element element ) {
        // The search runs backwards and compares by identity. An element that is equal but not the
        // same object is not found.
        for( int i = cells.size() - 1; i >= 0; i-- ) {
            CrossTabBodyCell bodyCell = cells.get( i );
            for( int g = bodyCell.getFieldElementCount() - 1; g >= 0; g-- ) {
                if( element == bodyCell.getFieldElement( g ) ) {
                    return i;
                }
            }
        }
        return -1;
    }

    /**
     * Add the listener on all elements within this body.
     */
    void addPropertyListeners() {
        CellChangeListener listener = crossTab.getCellChangeListener();
        for( int k = 0; k < cells.size(); k++ ) {
            CrossTabBodyCell cell = cells.get( k );
            int fe = cell.getFieldElementCount();
            for( int i = 0; i < fe; i++ ) {
                FieldElement fieldElement = cell.getFieldElement( i );
                fieldElement.addPropertyChangeListener( listener );
            }
        }
    }

    /**
     * This ordering is the one the index formula in getCell relies on: descending by column index,
     * then descending by row index.
     */
    private static class CellComparator implements Comparator {

        private final CrossTabHeaderList rows;

        private final CrossTabHeaderList columns;

        private CellComparator( @Nonnull CrossTab ct ) {
            this.rows = ct.getRows();
            this.columns = ct.getColumns();
        }

        /**
         * Sort the cells in the order:
         * <ul>
         * <li>from the last column to the first
         * <li>within a column, from the last row to the first
         * </ul>
         *
         * @param bc0 cell 1 to compare with cell 2
         * @param bc1 cell 2 to compare with cell 1
         * @return 1 if cell 1 must be after cell 2, 0 for equals or -1 if cell 1
         *         must be before cell 2
         */
        public int compareCells( CrossTabBodyCell bc0, CrossTabBodyCell bc1 ) {
            int cidx0 = columns.indexOfHeader( bc0.getColumn() );
            int cidx1 = columns.indexOfHeader( bc1.getColumn() );
            if( cidx0 == cidx1 ) {
                int ridx0 = rows.indexOfHeader( bc0.getRow() );
                int ridx1 = rows.indexOfHeader( bc1.getRow() );
                return ridx0 < ridx1 ? 1 : ridx0 == ridx1 ? 0 : -1;
            }
            // Cells of different columns never compare as equal. A lower column index sorts later.
            return cidx0 < cidx1 ? 1 : -1;
        }

        /**
         * {@inheritDoc}
         */
        @Override
        public int compare( Object o1, Object o2 ) {
            return compareCells( (CrossTabBodyCell)o1, (CrossTabBodyCell)o2 );
        }
    }
}
