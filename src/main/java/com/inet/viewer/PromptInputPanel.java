/*
 * Builds a single-value prompt editor around one PromptTextField. build reads the PromptData to
 * choose combo, password and popup-date modes, loads the default values and preselects a starting
 * value. getPromptValue turns whatever the editor holds into a prompt value, and validateInput
 * checks it against the PromptData limits and, if it passes, writes it back into the PromptData.
 * findMatchingValue swaps a preset value for the equal entry from the default list.
 */
package com.inet.viewer;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.util.Vector;

import javax.swing.JDialog;
import javax.swing.JPanel;
import javax.swing.SwingUtilities;
import javax.swing.event.DocumentListener;

/**
 *
 * Default panel for single constant parameter(can be combo or single input)
 */
public class PromptInputPanel extends JPanel implements PromptInput, PromptView {

    protected PromptData promptData;
    protected PromptTextField        editor;
    private final boolean allowEdit;

    public PromptInputPanel(JDialog dialog, PromptData promptData, boolean allowEditDefaultValues) {
        this.promptData = promptData;
        this.allowEdit = allowEditDefaultValues;
        // build runs inside the constructor, so promptData and allowEdit must be assigned before
        // it.
        build();

    }

    void build() {
        setLayout(new BorderLayout(5, 5));

        // A non-empty default list or prompt type 8 makes the editor a combo.
        boolean isCombo =
                (promptData.getDefaultValuesField() != null && promptData.getDefaultValuesField().size() > 0)
                        || promptData.type == 8;

        // The popup date editor is used only for a changeable type-11 prompt with no minimum that
        // is neither a range nor multi-valued.
        boolean isPopupDateEditor =
                promptData.minValue == null && !promptData.isRange && !promptData.isMultipleAllowed() && promptData.isChangeable()
                        && promptData.getType() == 11;
        editor = new PromptTextField(isCombo, promptData.getEditMask().equalsIgnoreCase("password"), promptData.getType(),
                isPopupDateEditor, allowEdit);
        addDefaultValues(promptData.getDefaultValuesField());

        editor.setColumns(15);
        editor.setToolTipText(com.inet.viewer.i18n.Msg.getMsg("prompt.enter_prompt"));
        add(editor, BorderLayout.CENTER);
        editor.setEditable(promptData.isChangeable());
        editor.getInputComponent().setFocusable(true);
        // The immediate focus request can only succeed if the panel is already displayable; the
        // deferred request repeats it after pending event-queue work, when the dialog may be
        // showing.
        editor.getInputComponent().requestFocusInWindow();
        SwingUtilities.invokeLater(new Runnable() {
            @Override
            public void run() {
                editor.requestFocusInWindow();
            }
        });
        if (promptData.setValues != null) {
            if (promptData.setValues instanceof SinglePromptValue) {
                // findMatchingValue returns its input when nothing matches, so val is null only
                // when the prompt value object is null; that null is still selected for a type-11
                // prompt with no minimum.
                SinglePromptValue val =
                        findMatchingValue(promptData.getDefaultValuesField(),
                                (SinglePromptValue)promptData.getPromptValueObject(),
                                promptData.isChangeable());
                if (val != null || promptData.getType() == 11 && promptData.minValue == null) {
                    editor.setSelectedValue(val);
                }
            } else if (promptData.setValues instanceof RangePromptValue) {
                // it shouldn't be a range type

            } else if (promptData.setValues instanceof MultiPromptValue) {
                // For a preset multi value the editor starts from an empty value of the prompt's
                // type rather than from any of its entries.
                final SinglePromptValue val = new SinglePromptValue(promptData.type);
                editor.setSelectedValue(val);
            }
        } else {
            // With no preset value, a multi-valued prompt starts from an empty typed value and any
            // other prompt from no selection.
            if (promptData.multipleAllowed) {
                final SinglePromptValue val = new SinglePromptValue(promptData.type);
                editor.setSelectedValue(val);
            } else {
                editor.setSelectedValue(null);
            }
        }

    }

    @Override
    public Dimension getPreferredSize() {
        // Only the width follows the layout; the height is pinned at 26 pixels.
        Dimension size = super.getPreferredSize();
        return new Dimension(size.width, 26);
    }

    /**
     * Searches the value which is defined in the PromptData
     * "defaultValuesField" ( @see PromptData#defaultValuesField )
     *
     * @param defaultValuesField
     * @param singlePromptValue
     * @param changeable
     * @return the same value if not found .
     */
    static SinglePromptValue findMatchingValue(final Vector defaultValuesField, final SinglePromptValue singlePromptValue,
            final boolean changeable) {
        // A null value or an empty default list returns the input unchanged.
        if (singlePromptValue == null || defaultValuesField.size() <= 0) {
            return singlePromptValue;
        }
        int defaultValuesNum = defaultValuesField.size();
        // The first default in list order whose value equals the given one wins. A range default
        // is checked only when changeable, start before end, and a single default with a null
        // value is skipped. Example: with defaults Range(1,5) and Single(5) and value 5, a
        // changeable prompt gets the range's end object and a fixed one gets Single(5).
        for (int i = 0; i < defaultValuesNum; i++) {
            Object currentField = defaultValuesField.get(i);
            // If it was a range before
            if (currentField instanceof RangePromptValue) {
                if (changeable) {
                    SinglePromptValue minSVal = ((RangePromptValue)currentField).getStartValue();
                    SinglePromptValue maxSVal = ((RangePromptValue)currentField).getEndValue();
                    if (minSVal.getValue().equals(singlePromptValue.getValue())) {
                        return minSVal;
                    }
                    if (maxSVal.getValue().equals(singlePromptValue.getValue())) {
                        return maxSVal;
                    }
                }
            } else if (currentField instanceof SinglePromptValue) {
                SinglePromptValue currentVal = (SinglePromptValue)currentField;
                if ((currentVal.getValue() != null)
                        && (currentVal.getValue().equals(singlePromptValue.getValue()))) {
                    return currentVal;
                }
            }
        }
        return singlePromptValue;
    }

    /**
     * Like findMatchingValue, a range default adds its start and end as two separate entries, and
     * only when the prompt is changeable; every other entry is added as a single value.
     */
    void addDefaultValues(Vector defaultValues) {
        for (int i = 0; i < defaultValues.size(); i++) {
            if (defaultValues.get(i) instanceof RangePromptValue) {
                if (promptData.isChangeable()) {
                    SinglePromptValue min = ((RangePromptValue)defaultValues.get(i)).getStartValue();
                    SinglePromptValue max = ((RangePromptValue)defaultValues.get(i)).getEndValue();
                    editor.addValue(min);
                    editor.addValue(max);
                }
            } else {
                editor.addValue((SinglePromptValue)defaultValues.get(i));
            }
        }
    }

    /**
     * All kinds of checks for the input value of Parameter.
     * Params will be adjusted as necessary.
     * @return the error message as String or null
     */
    @Override
    public String validateInput() {
        try {
            SinglePromptValue singlePromptValue = (SinglePromptValue)getPromptValue();
            if (!promptData.withinLimits(singlePromptValue)) {
                // When the check fails, a null value gets the enter-prompt message and any other
                // value the out-of-limits message, each followed by the PromptData range
                // explanation.
                String errorText;
                if (singlePromptValue == null) {
                    errorText = com.inet.viewer.i18n.Msg.getMsg("prompt.enter_prompt");
                } else {
                    errorText = com.inet.viewer.i18n.Msg.getMsg("prompt.isnt_within_limits");
                }
                String rangeExplanation = promptData.getRangeExplanationMsg();
                return errorText + rangeExplanation;
            } else {
                // Only a value that passes the limit check is stored back into the PromptData.
                promptData.setValues(singlePromptValue);
            }
        } catch (Exception e) {
            // Any exception, including one from getPromptValue or the cast above, becomes the
            // returned error text.
            return e.getMessage();
        }
        return null;
    }

    /**
     *  class implemented interface
     */
    @Override
    public JPanel getPanel() {
        return this;
    }

    /**
     *  class implemented interface
     */
    @Override
    public PromptValue getPromptValue() throws Exception {
        SinglePromptValue singlePromptValue;
        // Editor values that are already SinglePromptValue or MultiPromptValue are returned as
        // they are, and null stays null; anything else is wrapped in a SinglePromptValue of the
        // prompt's type built from its string form.
        Object value = editor.getValue();
        if (value instanceof SinglePromptValue) {
            singlePromptValue = (SinglePromptValue)value;
        } else if (value instanceof MultiPromptValue) {
            return (MultiPromptValue)value;
        } else if (editor.getValue() == null) {
            return null;
        } else {
            singlePromptValue = new SinglePromptValue(promptData.getType(), editor.getValue().toString());
        }
        return singlePromptValue;
    }

    String getText() {
        return editor.getText();
    }

    public void addDocumentListener(DocumentListener cl) {
        editor.addDocumentListener(cl);
    }

    PromptTextField getEditor() {
        return editor;
    }
}
