/*
 * Builds, on the Swing event thread, a window with a report viewer in the center and an input grid
 * below it. The grid holds a prompt panel, a multi-select box of four regions, and a Check button.
 * The button shows either the prompt's validation error or the selected regions.
 */
package com.inet.viewer.example;

import java.awt.BorderLayout;
import java.awt.GridLayout;
import java.util.Arrays;

import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SwingUtilities;

import com.inet.viewer.MultiSelectBox;
import com.inet.viewer.PromptData;
import com.inet.viewer.PromptInputPanel;
import com.inet.viewer.ReportViewer;
import com.inet.viewer.stub.PagedRenderData;

/**
 * A program that uses the viewer parts: a window with a report viewer on a report source of several pages, the input
 * of one number prompt and a multi-select box.
 */
public class ViewerExample {

    public static void main( String[] args ) {
        // Swing components are created and wired on the event dispatch thread, since Swing
        // components are not thread-safe.
        SwingUtilities.invokeLater( () -> {
            ReportViewer viewer = new ReportViewer();
            viewer.openReport( new PagedRenderData( 12 ) );

            PromptInputPanel prompt = new PromptInputPanel( null, new PromptData( "Year", 6 ), false );
            MultiSelectBox regions = new MultiSelectBox();
            for( String region : new String[] { "North", "East", "South", "West" } ) {
                regions.addItem( region );
            }
            JLabel result = new JLabel( " " );
            JButton check = new JButton( "Check" );
            check.addActionListener( e -> {
                // A null result from validateInput is taken as valid input; any other text is
                // shown as the error.
                String error = prompt.validateInput();
                result.setText( error != null ? error : "Year accepted, regions: " + Arrays.toString( regions.getSelectedValues() ) );
            } );

            // Zero rows with two columns lets the grid add rows as needed, so the six components
            // fill three rows of label and field.
            JPanel inputs = new JPanel( new GridLayout( 0, 2, 5, 5 ) );
            inputs.add( new JLabel( "Year" ) );
            inputs.add( prompt );
            inputs.add( new JLabel( "Regions" ) );
            inputs.add( regions );
            inputs.add( check );
            inputs.add( result );

            JFrame frame = new JFrame( "Report viewer" );
            // Closing the window ends the whole program, not just the frame.
            frame.setDefaultCloseOperation( JFrame.EXIT_ON_CLOSE );
            frame.add( viewer, BorderLayout.CENTER );
            frame.add( inputs, BorderLayout.SOUTH );
            frame.setSize( 900, 600 );
            frame.setVisible( true );
        } );
    }
}
