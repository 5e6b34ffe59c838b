/*
 * Checks a PromptInputPanel for a number prompt limited to 1 to 100. An empty field and an
 * out-of-range value each give a message that names the range. A valid value gives null and is
 * stored into the prompt data as a BigDecimal. A prompt that has default values gets a combo box
 * as its input instead of a text field.
 */
package com.inet.viewer;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.math.BigDecimal;

import javax.swing.JComboBox;
import javax.swing.JTextField;

import org.junit.jupiter.api.Test;

class PromptInputPanelTest {

    @Test
    void numberPromptChecksItsInput() {
        PromptData prompt = new PromptData("Amount", 6);
        prompt.minValue = new BigDecimal(1);
        prompt.maxValue = new BigDecimal(100);
        PromptInputPanel panel = new PromptInputPanel(null, prompt, false);
        // The cast holds for a prompt without default values, whose editor uses a plain text
        // field.
        JTextField field = (JTextField)panel.getEditor().getInputComponent();
        assertEquals("Please enter a value. Allowed are values from 1 to 100.", panel.validateInput());
        field.setText("500");
        assertEquals("The value is outside the limits. Allowed are values from 1 to 100.", panel.validateInput());
        field.setText("42");
        assertNull(panel.validateInput());
        // BigDecimal.equals compares scale too, so "42" must be stored with scale 0 for this to
        // pass.
        assertEquals(new BigDecimal(42), ((SinglePromptValue)prompt.getPromptValueObject()).getValue());

        PromptData withDefaults = new PromptData("Amount", 6);
        withDefaults.getDefaultValuesField().add(new SinglePromptValue(6, "10"));
        assertTrue(new PromptInputPanel(null, withDefaults, false).getEditor().getInputComponent() instanceof JComboBox);
    }
}
