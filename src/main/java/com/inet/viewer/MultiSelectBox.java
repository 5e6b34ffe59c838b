/*
 * Combines a text field and an arrow button into a combo box whose popup holds a filterable list
 * plus "multiple" and "select all" check boxes. Each item is wrapped in a SelectableItem whose
 * selected flag records what the user picked. The JList's own single selection only marks the
 * hovered or keyboard-highlighted row. Typing in the field narrows the list by prefix through
 * FilterListModel. Clicks and Enter/Space on the list pick or toggle items, and updateDisplay
 * mirrors the picks back into the field and the info label. The popup is created once by
 * getPopupMenu, first called while the listeners are added, and reused afterwards.
 */
package com.inet.viewer;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseMotionAdapter;
import java.util.ArrayList;
import java.util.List;

import javax.swing.AbstractListModel;
import javax.swing.BorderFactory;
import javax.swing.DefaultListCellRenderer;
import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;
import javax.swing.JSeparator;
import javax.swing.JTextField;
import javax.swing.ListCellRenderer;
import javax.swing.ListSelectionModel;
import javax.swing.ScrollPaneConstants;
import javax.swing.SwingUtilities;
import javax.swing.border.Border;
import javax.swing.event.PopupMenuEvent;
import javax.swing.event.PopupMenuListener;

import com.inet.viewer.i18n.Msg;
import com.inet.viewer.widgets.ArrowButton;

/**
 * Custom combo with multiple selection support
 */
public class MultiSelectBox extends JPanel {

    /**
     * Serves two roles: as a message template whose first "{0}" is replaced by a count, and as the
     * client property key on inputField that holds that count.
     */
    static final String multiSelectionText    = Msg.getMsg( "MultiBox.multiSelection" );
    private ListCellRenderer checkRenderer    = new CheckBoxCellRenderer();
    private ListCellRenderer labelRenderer    = new LabelCellRenderer();

    /**
     * In multi mode the field's text is emptied and the count of picked items is drawn over it
     * instead, so the overlay never mixes with typed text.
     */
    private JTextField inputField             = new JTextField() {

                                                  @Override
                                                  protected void paintComponent( Graphics g ) {
                                                      super.paintComponent( g );
                                                      // The property is set by updateDisplay only when
                                                      // multi mode has more than one pick, and cleared by
                                                      // clearListener on any click or key in the field.
                                                      // When it is null, nothing extra is painted.
                                                      Integer selectedValuesCount = (Integer) getClientProperty( multiSelectionText );
                                                      if( selectedValuesCount != null ) {
                                                          g.setColor( Color.GRAY );
                                                          int y = getHeight() - 8;
                                                          g.setFont( g.getFont().deriveFont( Font.ITALIC ) );
                                                          // For example, with 3 picks the template's "{0}"
                                                          // becomes "3", drawn in gray italic 4 px from the
                                                          // left with its baseline 8 px above the bottom edge.
                                                          g.drawString( multiSelectionText.replaceFirst( "\\{0\\}", selectedValuesCount.toString() ), 4, y );
                                                      }
                                                  }
                                              };

    private ArrowButton dropDownButton        = new ArrowButton( ArrowButton.DOWN );
    /**
     * The model is an inner-class instance, so the filter it applies and syncSelectAllCheck both
     * act on this box's own state.
     */
    private JList list                        = new JList( new FilterListModel() );
    private JCheckBox multipleCheck           = new JCheckBox( Msg.getMsg( "MultiBox.multiple" ) );
    private JCheckBox selectAllCheck          = new JCheckBox( Msg.getMsg( "MultiBox.selectAll" ) );
    private JLabel infoLabel                  = new JLabel();

    private JPopupMenu popupMenu;

    /**
     * Creates new MultiSelectBox
     */
    public MultiSelectBox() {
        super( new BorderLayout() );
        layoutComponents();
        addListeners();
    }

    /**
     * Layout the components
     */
    private void layoutComponents() {
        add( inputField, BorderLayout.CENTER );
        add( dropDownButton, BorderLayout.EAST );
        dropDownButton.setName( "btnDropDownMultiSelectionCombo" );
        list.setName( "listMultiSelection" );
        multipleCheck.setName( "chkMulti" );
        selectAllCheck.setName( "chkAll" );
        infoLabel.setName( "lInfo" );
        dropDownButton.setFocusable( false );
        dropDownButton.setDeltaX( 4 );
        // getPreferredSize is overridden below to return the larger of the field and button
        // heights, so the button is stretched to match the row height.
        dropDownButton.setPreferredSize( new Dimension( dropDownButton.getPreferredSize().width, getPreferredSize().height ) );
    }

    /**
     * Get the popup menu
     * 
     * @return popup menu
     */
    JPopupMenu getPopupMenu() {
        if( popupMenu == null ) {
            JPanel dropDownPanel = new JPanel( new BorderLayout() );

            //init list
            list.setCellRenderer( labelRenderer );
            list.setVisibleRowCount( 6 );
            // Single selection is enough because the JList selection only tracks the highlighted
            // row; multiple picks are kept in the SelectableItem flags.
            list.setSelectionMode( ListSelectionModel.SINGLE_SELECTION );
            JScrollPane listScroll = new JScrollPane( list );
            listScroll.setBorder( null );
            listScroll.setHorizontalScrollBarPolicy( ScrollPaneConstants.HORIZONTAL_SCROLLBAR_NEVER );

            //init footer
            JPanel optionsPanel = new JPanel( new BorderLayout() );
            optionsPanel.add( new JSeparator(), BorderLayout.NORTH );
            optionsPanel.setBackground( list.getBackground() );
            JPanel optionsPanel2 = new JPanel( new FlowLayout( FlowLayout.LEFT, 0, 0 ) );
            optionsPanel2.setBackground( list.getBackground() );
            Dimension checkBoxSize = multipleCheck.getPreferredSize();
            // The extra 30 px widen each check box, leaving a gap before the next component in the
            // left-aligned flow row.
            multipleCheck.setPreferredSize( new Dimension( checkBoxSize.width + 30, checkBoxSize.height ) );
            optionsPanel2.add( multipleCheck );
            multipleCheck.setOpaque( false );
            multipleCheck.setFocusable( false );
            optionsPanel2.add( selectAllCheck );
            selectAllCheck.setPreferredSize( new Dimension( selectAllCheck.getPreferredSize().width + 30, checkBoxSize.height ) );
            // "Select all" stays disabled until multi mode is switched on by the multipleCheck
            // listener.
            selectAllCheck.setEnabled( false );
            selectAllCheck.setOpaque( false );
            selectAllCheck.setFocusable( false );
            optionsPanel2.add( infoLabel );
            optionsPanel.add( optionsPanel2, BorderLayout.CENTER );
            //assemble 
            dropDownPanel.add( listScroll, BorderLayout.CENTER );
            dropDownPanel.add( optionsPanel, BorderLayout.SOUTH );

            popupMenu = new JPopupMenu() {

                @Override
                public Dimension getPreferredSize() {
                    // Keeps the popup exactly as wide as the combo itself, while its height comes
                    // from the list and the footer.
                    return new Dimension( MultiSelectBox.this.getSize().width, super.getPreferredSize().height );
                }
            };
            popupMenu.add( dropDownPanel );
        }
        return popupMenu;
    }

    /**
     * Add specific listeners
     */
    private void addListeners() {

        //when pressing on the drop down button show the popup
        dropDownButton.addMouseListener( new MouseAdapter() {

            @Override
            public void mousePressed( MouseEvent e ) {
                // Only opens the popup; pressing the button while it is already showing does
                // nothing here.
                if( !getPopupMenu().isVisible() ) {
                    Long lastPopupCloseTimestamp = (Long) getPopupMenu().getClientProperty( "KEY_POPUP_INVISIBLE_TIME" );
                    // A press within 200 ms of the popup closing is ignored. This stops the same
                    // click that dismissed the popup from reopening it at once.
                    if( lastPopupCloseTimestamp == null || System.currentTimeMillis() - lastPopupCloseTimestamp > 200 ) {
                        ( (FilterListModel) list.getModel() ).setFilter( null ); //sets all items/reset filtering
                        // The filter is cleared first, so the popup always opens on the full item
                        // list.
                        setPopupVisible( true );
                        list.requestFocusInWindow();
                    }
                }
            }

        } );

        //show popup when pressing UP/DOWN keys
        inputField.addKeyListener( new KeyAdapter() {

            @Override
            public void keyPressed( KeyEvent e ) {
                // UP/DOWN open the popup when it is hidden. When it is open they are forwarded to
                // the list so the highlighted row moves while focus stays in the field.
                if( e.getKeyCode() == KeyEvent.VK_UP || e.getKeyCode() == KeyEvent.VK_DOWN ) {
                    if( !getPopupMenu().isVisible() ) {
                        ( (FilterListModel) list.getModel() ).setFilter( null ); //sets all items/reset filtering
                        setPopupVisible( true );
                        list.requestFocusInWindow();
                    } else
                        list.dispatchEvent( e );
                }
            }

            /**
             * Filter items list when releasing keys
             */
            @Override
            public void keyReleased( KeyEvent e ) {
                // Arrow, function and other action keys, modifier keys alone, ESC and ENTER do
                // not refilter. Every other key release filters by the current text.
                int keyCode = e.getKeyCode();
                // A bare modifier key, an action key such as an arrow or function key, ESC and
                // ENTER leave the filter unchanged. Every other key release refilters by the
                // current text.
                boolean modifier = keyCode == KeyEvent.VK_SHIFT || keyCode == KeyEvent.VK_CONTROL || keyCode == KeyEvent.VK_ALT
                                || keyCode == KeyEvent.VK_ALT_GRAPH || keyCode == KeyEvent.VK_META;
                if( !e.isActionKey() && !modifier && keyCode != KeyEvent.VK_ESCAPE && keyCode != KeyEvent.VK_ENTER ) {
                    // The selected flags are cleared over the model's current size, so when a
                    // filter is active only the visible items lose their picks.
                    FilterListModel listModel = (FilterListModel) list.getModel();
                    //remove selections
                    for( int i = 0; i < list.getModel().getSize(); i++ )
                        ( (SelectableItem) list.getModel().getElementAt( i ) ).selected = false;
                    listModel.setFilter( inputField.getText() );
                    // Only a non-empty text sets a filter. After an edit that leaves the field
                    // empty, the popup is neither shown nor hidden.
                    if( listModel.isFiltered() ) {
                        // For example, typing "Ap" with items Apple and Banana leaves one match,
                        // so the popup is shown. Typing "Z" leaves none, so it is hidden.
                        final boolean hasItems = listModel.getSize() > 0;
                        SwingUtilities.invokeLater( new Runnable() {

                            @Override
                            public void run() {
                                // Runs after the current key event finishes. Focus goes back to
                                // the field so typing can continue while the popup is open.
                                setPopupVisible( hasItems );
                                if( hasItems )
                                    inputField.requestFocusInWindow();
                            }
                        } );
                    }
                }
            }
        } );

        //change specific behavior when multi selection enabled or disabled
        multipleCheck.addItemListener( new ItemListener() {

            @Override
            public void itemStateChanged( ItemEvent e ) {
                // Switching mode in either direction drops the existing picks. A single pick never
                // carries over into multi mode, and multi picks never leak into single mode.
                boolean enabled = e.getStateChange() == ItemEvent.SELECTED;
                //remove selections
                for( int i = 0; i < list.getModel().getSize(); i++ )
                    ( (SelectableItem) list.getModel().getElementAt( i ) ).selected = false;

                // The check renderer shows each item's selected flag as a check box, while the
                // label renderer shows only text.
                list.setCellRenderer( enabled ? checkRenderer : labelRenderer );
                selectAllCheck.setEnabled( enabled );
                // Resyncing after the picks are cleared keeps "select all" from staying checked
                // when it no longer matches the list.
                syncSelectAllCheck();
                updateDisplay();
                list.repaint();
            }
        } );

        selectAllCheck.addItemListener( new ItemListener() {

            @Override
            public void itemStateChanged( ItemEvent e ) {
                // The property is set by syncSelectAllCheck while it changes the box from code.
                // That programmatic change must not select or deselect every item.
                if( selectAllCheck.getClientProperty( "KEY_OFF_LISTENER" ) == null ) {
                    boolean selected = e.getStateChange() == ItemEvent.SELECTED;
                    ( (FilterListModel) list.getModel() ).setAllSelected( selected );
                    list.repaint();
                    updateDisplay();
                }
            }
        } );

        // Both renderers use the check-box row height, so rows keep the same height when the
        // renderer is swapped on a mode change.
        list.setFixedCellHeight( ( (Component) checkRenderer ).getPreferredSize().height );
        final MouseAdapter listMouse = new MouseAdapter() {

            @Override
            public void mousePressed( MouseEvent e ) {
                // locationToIndex returns -1 for an empty list.
                int cellIdx = list.locationToIndex( e.getPoint() );
                if( cellIdx != -1 ) {
                    SelectableItem item = (SelectableItem) list.getModel().getElementAt( cellIdx );
                    // In multi mode a click toggles one item and keeps the popup open. In single
                    // mode it makes that item the only pick, closes the popup and copies the
                    // item's text into the field.
                    if( isMultiSelection() ) {
                        item.selected = !item.selected;
                        updateDisplay();
                        syncSelectAllCheck();
                        list.repaint();
                    } else {
                        //remove selections
                        for( int i = 0; i < list.getModel().getSize(); i++ )
                            ( (SelectableItem) list.getModel().getElementAt( i ) ).selected = false;

                        item.selected = true;
                        setPopupVisible( false );
                        // Sets the text directly rather than through updateDisplay, which has the
                        // same effect for a single pick.
                        inputField.setText( item.toString() );
                    }
                }
            }
        };
        list.addMouseListener( listMouse );

        list.addMouseMotionListener( new MouseMotionAdapter() {

            @Override
            public void mouseMoved( MouseEvent e ) {
                int cellIdx = list.locationToIndex( e.getPoint() );
                if( cellIdx != -1 ) {
                    // Moves the highlight to follow the mouse. Both renderers paint the list's
                    // selected index with the selection background.
                    list.setSelectedIndex( cellIdx );
                    list.repaint();
                }
            }
        } );

        getPopupMenu().addPopupMenuListener( new PopupMenuListener() {

            @Override
            public void popupMenuWillBecomeVisible( PopupMenuEvent e ) {
                String text = inputField.getText();
                // When the popup opens, the row whose text exactly equals the field text is
                // highlighted and scrolled into view; otherwise no row is highlighted.
                list.clearSelection();
                if( text.length() > 0 ) {
                    FilterListModel model = (FilterListModel) list.getModel();
                    for( int i = 0; i < model.getSize(); i++ ) {
                        if( model.getElementAt( i ).toString().equals( text ) ) {
                            list.setSelectedIndex( i );
                            list.ensureIndexIsVisible( i );
                            return;
                        }
                    }
                }
            }

            @Override
            public void popupMenuWillBecomeInvisible( PopupMenuEvent e ) {
                // Records the close time that the drop-down button's press handler compares
                // against its 200 ms window.
                getPopupMenu().putClientProperty( "KEY_POPUP_INVISIBLE_TIME", new Long( System.currentTimeMillis() ) );
                SwingUtilities.invokeLater( new Runnable() {

                    @Override
                    public void run() {
                        // Deferred so that focus returns to the field after the popup has finished
                        // hiding.
                        inputField.requestFocus();
                        inputField.requestFocusInWindow();
                    }
                } );

            }

            @Override
            public void popupMenuCanceled( PopupMenuEvent e ) {
            }
        } );

        //select item from list on enter/spacebar
        list.addKeyListener( new KeyAdapter() {

            @Override
            public void keyPressed( KeyEvent e ) {
                // Enter or Space with no modifier keys acts like a click on the highlighted row.
                // When no row is highlighted, indexToLocation returns null and nothing happens.
                if( ( e.getKeyCode() == KeyEvent.VK_ENTER || e.getKeyCode() == KeyEvent.VK_SPACE ) && e.getModifiers() == 0 ) {
                    Point pt = list.indexToLocation( list.getSelectedIndex() );
                    if( pt != null )
                        listMouse.mousePressed( new MouseEvent( list, MouseEvent.MOUSE_PRESSED, System.currentTimeMillis(), 0, pt.x, pt.y, 1, false,
                                        MouseEvent.BUTTON1 ) );
                }
            }
        } );

        //on enter pressed from keyboard
        inputField.addActionListener( new ActionListener() {

            @Override
            public void actionPerformed( ActionEvent e ) {
                // Enter in the field picks the highlighted row only while the popup is open; with
                // the popup closed it has no effect here.
                if( getPopupMenu().isVisible() ) {
                    Point pt = list.indexToLocation( list.getSelectedIndex() );
                    if( pt != null )
                        listMouse.mousePressed( new MouseEvent( list, MouseEvent.MOUSE_PRESSED, System.currentTimeMillis(), 0, pt.x, pt.y, 1, false,
                                        MouseEvent.BUTTON1 ) );
                }
            }
        } );

        final ActionListener clearListener = new ActionListener() {

            @Override
            public void actionPerformed( ActionEvent e ) {
                // Removing the overlay count lets the user see and edit the field's own text.
                if( inputField.getClientProperty( multiSelectionText ) != null ) {
                    inputField.putClientProperty( multiSelectionText, null );
                    inputField.repaint();
                }
            }
        };
        //clear the "[X items selected]" whenever text field is clicked/keyed
        inputField.addMouseListener( new MouseAdapter() {

            @Override
            public void mousePressed( MouseEvent e ) {
                clearListener.actionPerformed( null );
            }
        } );
        // Hooking both keyTyped and keyPressed clears the overlay on any key, including keys that
        // type no character.
        inputField.addKeyListener( new KeyAdapter() {

            @Override
            public void keyTyped( KeyEvent e ) {
                clearListener.actionPerformed( null );
            }

            @Override
            public void keyPressed( KeyEvent e ) {
                clearListener.actionPerformed( null );
            }
        } );
    }

    /**
     * Update input field/info label with new selection
     */
    private void updateDisplay() {
        // Picks are collected from every entry, not only the visible ones, so items hidden by a
        // filter still count.
        Object values[] = ( (FilterListModel) list.getModel() ).getSelectedItems();
        boolean multi = isMultiSelection() && values.length > 1;
        // For example, with 3 picks in multi mode the count 3 is stored for the overlay and the
        // field text is emptied. With 1 pick the item's text is shown and no count is stored.
        inputField.putClientProperty( multiSelectionText, isMultiSelection() && values.length > 1 ? new Integer( values.length ) : null );
        switch( values.length ) {
        case 0:
            inputField.setText( "" );
            break;
        case 1:
            // A null wrapped value is shown as an empty string.
            inputField.setText( values[0] != null ? values[0].toString() : "" );
            break;
        default:
            inputField.setText( "" );
            break;
        }
        // The info label repeats the count only when more than one item is picked in multi mode.
        infoLabel.setText( multi ? multiSelectionText.replaceFirst( "\\{0\\}", String.valueOf( values.length ) ) : "" );
        inputField.repaint();
    }

    /**
     * Set the state of the 'select all' checkbox (selected or not) without triggering its listener
     */
    private void syncSelectAllCheck() {
        // setSelected fires the item listener synchronously, and that listener sees this flag and
        // skips its select-all work. setSelected fires only when the state actually changes.
        selectAllCheck.putClientProperty( "KEY_OFF_LISTENER", Boolean.TRUE );
        selectAllCheck.setSelected( ( (FilterListModel) list.getModel() ).allSelected() );
        // The flag is removed only after the pending events have run, so a listener call queued by
        // this change is still suppressed.
        SwingUtilities.invokeLater( new Runnable() {

            @Override
            public void run() {
                selectAllCheck.putClientProperty( "KEY_OFF_LISTENER", null );
            }
        } );
    }

    /**
     * Show or hide the popup menu
     * 
     * @param visible true to show, false to hide the popup menu.
     */
    public void setPopupVisible( boolean visible ) {
        // Acts only on a real change of state. Showing places the popup at the combo's left edge,
        // directly below it.
        if( visible != getPopupMenu().isVisible() ) { // a new state for the popup is being set
            if( visible )
                getPopupMenu().show( this, 0, getHeight() );
            else
                getPopupMenu().setVisible( false );
        }
    }

    /**
     * Get the preferred size
     * 
     * @return preferred size
     */
    @Override
    public Dimension getPreferredSize() {
        Dimension textSize = inputField.getPreferredSize();
        Dimension btnSize = dropDownButton.getPreferredSize();
        // The width is never below 400 px, even when the field and button together are narrower.
        return new Dimension( Math.max( 400, textSize.width + btnSize.width ), Math.max( textSize.height, btnSize.height ) );
    }

    /**
     * Supportive class to hold all combo selectable elements
     */
    private class FilterListModel extends AbstractListModel {

        /**
         * Holds every SelectableItem in insertion order. Filtering never removes entries; it only
         * maps view positions onto them.
         */
        private List entries       = new ArrayList();
        /**
         * Null means no filter. Otherwise entry i of this array is the entries position shown at
         * view row i; it may be empty when nothing matches.
         */
        private int filteredIndices[];

        /**
         * Get the size of the model
         * 
         * @return the number of elements in the model
         */
        @Override
        public int getSize() {
            // With entries Apple, Apricot and Banana and filter "Ap", this array is [0, 1], so the
            // size is 2.
            return isFiltered() ? filteredIndices.length : entries.size();
        }

        /**
         * Get element at specific index
         * 
         * @param index 0-based
         * @return the element at specified index
         */
        @Override
        public Object getElementAt( int index ) {
            if( index >= 0 && index < getSize() )
                return entries.get( isFiltered() ? filteredIndices[index] : index );
            // Indices are checked against the filtered size, so a row hidden by the filter cannot
            // be reached by its unfiltered index.
            throw new IllegalArgumentException( "index is out of range " + index );
        }

        /**
         * Set the filter and fire content changed
         * 
         * @param filter used to filter the combo items
         */
        public void setFilter( String filter ) {
            int oldSize = getSize();
            // Matching is a case-sensitive prefix test on the item's text. A null or empty filter
            // shows all entries again.
            if( filter != null && filter.length() > 0 ) {//filter items
                List allMatching = new ArrayList();
                //which items match?
                for( int i = 0; i < entries.size(); i++ )
                    if( entries.get( i ).toString().startsWith( filter ) ) {
                        allMatching.add( new Integer( i ) );
                    }
                //set filtered indices
                filteredIndices = new int[allMatching.size()];
                for( int i = 0; i < allMatching.size(); i++ )
                    filteredIndices[i] = ( (Integer) allMatching.get( i ) ).intValue();
            } else
                filteredIndices = null;
            // The set of visible items changes, and "select all" reflects only the visible items,
            // so it is resynced.
            syncSelectAllCheck();
            // Reports the old range as changed. When the list was empty before, the range ends at
            // -1.
            fireContentsChanged( this, 0, oldSize - 1 );
        }

        /**
         * Check if the list is filtered
         * 
         * @return true is filtered, false otherwise
         */
        public boolean isFiltered() {
            return filteredIndices != null;
        }

        /**
         * Get selected items by user
         * @return array of Objects selected by user
         */
        public Object[] getSelectedItems() {
            // Returns the wrapped values rather than the SelectableItem objects, in insertion
            // order, ignoring any filter.
            List selected = new ArrayList();
            for( int i = 0; i < entries.size(); i++ ) {
                SelectableItem item = (SelectableItem) entries.get( i );
                if( item.selected )
                    selected.add( item.value );
            }
            return selected.toArray();
        }

        /**
         * Set the selection state of all elements currently in the list
         * @param flag the new selection state
         */
        public void setAllSelected( boolean flag ) {
            for( int i = 0; i < getSize(); i++ )
                ( (SelectableItem) getElementAt( i ) ).selected = flag;
        }

        /**
         * Check if all the elements in the list are selected (value set to 'true')
         * @return true only if all elements are selected.
         */
        public boolean allSelected() {
            // Checks only the visible items. An empty view counts as all selected, so a filter
            // with no matches leaves "select all" checked.
            for( int i = 0; i < getSize(); i++ ) {
                if( !( (SelectableItem) getElementAt( i ) ).selected )
                    return false;
            }
            return true;
        }
    }
    
    /**
     * Add a new object to the combo
     * 
     * @param obj item to be displayed
     */
    public void addItem( Object obj ) {
        ( (FilterListModel) list.getModel() ).entries.add( new SelectableItem( obj ) );
    }

    /**
     * Get the input field
     * 
     * @return input field
     */
    public JTextField getInputField() {
        return inputField;
    }

    /**
     * Support class for internal values of the combo
     */
    private static class SelectableItem {

        /**
         * The wrapped user object, which getSelectedItems and getSelectedValues return as is.
         */
        private Object value;
        /**
         * The user's pick for this item. It is independent of the JList selection, which only
         * marks the highlighted row.
         */
        private boolean selected;

        /**
         * Constructor
         * @param val item to be wrapped
         */
        public SelectableItem( Object val ) {
            value = val;
        }

        /**
         * The text representation of the item, an empty string for a null item
         */
        @Override
        public String toString() {
            return value == null ? "" : value.toString();
        }
    }

    /**
     * Renderer for items in check mode. 
     */
    private class CheckBoxCellRenderer extends JCheckBox implements ListCellRenderer {

        public CheckBoxCellRenderer() {
            super();
            // Opaque so the background set per cell is actually painted.
            setOpaque( true );
        }

        /**
         * @see javax.swing.ListCellRenderer#getListCellRendererComponent(javax.swing.JList, java.lang.Object, int, boolean, boolean)
         */
        @Override
        public Component getListCellRendererComponent( JList list, Object value, int index, boolean isSelected, boolean cellHasFocus ) {
            SelectableItem item = (SelectableItem) value;
            if( item != null ) {
                setSelected( item.selected );
                setText( item.toString() );
            }
            // The highlight is taken from the list's selected index, which follows the mouse.
            setBackground( list.getSelectedIndex() == index ? list.getSelectionBackground() : list.getBackground() );
            return this;
        }

    }

    /**
     * Default renderer for combo items
     */
    private class LabelCellRenderer extends DefaultListCellRenderer {

        /**
         * One shared border indents each label 4 px from the left.
         */
        private Border border = BorderFactory.createEmptyBorder( 0, 4, 0, 0 );

        /**
         * @see javax.swing.ListCellRenderer#getListCellRendererComponent(javax.swing.JList, java.lang.Object, int, boolean, boolean)
         */
        @Override
        public Component getListCellRendererComponent( JList jList, Object value, int i, boolean isSelected, boolean cellHasFocus ) {
            // The default renderer returns itself, so label and this are the same component;
            // setBackground below therefore styles the returned label.
            JLabel label = (JLabel) super.getListCellRendererComponent( jList, value, i, isSelected, cellHasFocus );
            label.setBorder( border );
            SelectableItem item = (SelectableItem) value;
            if( item != null )
                label.setText( item.toString() );
            setBackground( jList.getSelectedIndex() == i ? jList.getSelectionBackground() : jList.getBackground() );
            return label;
        }
    }

    /**
     * Check if the combo is in state of 'multi selection'
     * @return true if multi selection mode is on, false otherwise
     */
    public boolean isMultiSelection() {
        // Multi mode is exactly the state of the "multiple" check box in the popup footer.
        return multipleCheck.isSelected();
    }

    /**
     * Get user selected values. Note that if there are no user selections made but the 
     * text input field contains a text, this text will be returned as an 
     * Object array with a single element.
     * @return array of selected values
     */
    public Object[] getSelectedValues() {
        // Picks take precedence over the text. Typed text is returned as a one-element array only
        // when nothing is picked, and an empty field with no picks gives an empty array.
        Object[] values = ( (FilterListModel) list.getModel() ).getSelectedItems();
        String text = inputField.getText();
        if( values.length == 0 && text.length() > 0 )
            return new Object[]{ text };
        return values;
    }
}
