package com.inet.viewer;

import java.awt.BorderLayout;

import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.JPasswordField;
import javax.swing.JTextField;
import javax.swing.event.DocumentListener;
import javax.swing.text.JTextComponent;

/**
 * The input of one prompt value: a text field, a password field, or a combo box over the default
 * values.
 */
public class PromptTextField extends JPanel {

    private final int type;

    private final boolean allowEdit;

    private JTextField field;

    private JComboBox<Object> combo;

    /**
     * @param isCombo true for a combo box over the default values
     * @param password true for a password field
     * @param type the prompt's value type; empty text is the empty string for a string prompt (11)
     *            and no value for others
     * @param popupEditor whether a popup editor is wanted; this field has none
     * @param allowEdit true if the default values may be edited in the combo box
     */
    public PromptTextField(boolean isCombo, boolean password, int type, boolean popupEditor, boolean allowEdit) {
        super(new BorderLayout());
        this.type = type;
        this.allowEdit = allowEdit;
        if (isCombo) {
            combo = new JComboBox<>();
            combo.setEditable(allowEdit);
        } else {
            field = password ? new JPasswordField() : new JTextField();
        }
        add(getInputComponent(), BorderLayout.CENTER);
    }

    /**
     * @return the text field or the combo box
     */
    public JComponent getInputComponent() {
        return combo != null ? combo : field;
    }

    /**
     * Sets the width of a text field in columns.
     * @param columns the number of columns
     */
    public void setColumns(int columns) {
        if (field != null) {
            field.setColumns(columns);
        }
    }

    @Override
    public void setToolTipText(String text) {
        super.setToolTipText(text);
        getInputComponent().setToolTipText(text);
    }

    /**
     * Sets whether text can be entered; the combo box stays editable if its values may be edited.
     * @param editable true if text can be entered
     */
    public void setEditable(boolean editable) {
        if (combo != null) {
            combo.setEditable(editable || allowEdit);
        } else {
            field.setEditable(editable);
        }
    }

    @Override
    public boolean requestFocusInWindow() {
        return getInputComponent().requestFocusInWindow();
    }

    /**
     * Shows a value.
     * @param value the value, null for none
     */
    public void setSelectedValue(SinglePromptValue value) {
        if (combo != null) {
            combo.setSelectedItem(value);
        } else {
            field.setText(value == null ? "" : value.toString());
        }
    }

    /**
     * Adds a value to choose from to the combo box.
     * @param value the value
     */
    public void addValue(SinglePromptValue value) {
        if (combo != null) {
            combo.addItem(value);
        }
    }

    /**
     * @return the chosen SinglePromptValue, the text entered, or null when nothing is entered
     */
    public Object getValue() {
        Object value;
        if (combo == null) {
            value = field.getText();
        } else {
            value = combo.isEditable() ? combo.getEditor().getItem() : combo.getSelectedItem();
        }
        return "".equals(value) && type != 11 ? null : value;
    }

    /**
     * @return the text of the value entered
     */
    public String getText() {
        Object value = getValue();
        return value == null ? "" : value.toString();
    }

    /**
     * Adds a listener to the text being entered.
     * @param listener the listener
     */
    public void addDocumentListener(DocumentListener listener) {
        JTextComponent text = combo == null ? field : (JTextComponent)combo.getEditor().getEditorComponent();
        text.getDocument().addDocumentListener(listener);
    }
}
