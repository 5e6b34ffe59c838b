package com.inet.viewer;

import java.math.BigDecimal;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.LocalTime;

import com.inet.viewer.i18n.Msg;

/**
 * One value of a prompt: a BigDecimal for a number (type 6) or currency (7), a Boolean (8), a
 * LocalDate (9), a LocalTime (10), a String (11) or a LocalDateTime (15).
 */
public class SinglePromptValue extends PromptValue {

    private final Object value;

    /**
     * Creates an empty value.
     * @param type the prompt's value type
     */
    public SinglePromptValue(int type) {
        this.value = null;
    }

    /**
     * Creates the value that a text gives for a type. Dates are written yyyy-mm-dd, times hh:mm or
     * hh:mm:ss, date-times a date and a time with a space or "T" between.
     * @param type the prompt's value type
     * @param text the text
     * @throws IllegalArgumentException with the message to show if the text is no value of the type
     */
    public SinglePromptValue(int type, String text) {
        try {
            this.value = parse(type, text);
        } catch (RuntimeException e) {
            throw new IllegalArgumentException(Msg.getMsg("prompt.invalid_" + type, text), e);
        }
    }

    private static Object parse(int type, String text) {
        String trimmed = text.trim();
        switch (type) {
        case 6:
        case 7:
            return new BigDecimal(trimmed);
        case 8:
            if (!trimmed.equalsIgnoreCase("true") && !trimmed.equalsIgnoreCase("false")) {
                throw new IllegalArgumentException(text);
            }
            return Boolean.valueOf(trimmed);
        case 9:
            return LocalDate.parse(trimmed);
        case 10:
            return LocalTime.parse(trimmed);
        case 15:
            return LocalDateTime.parse(trimmed.replace(' ', 'T'));
        default:
            return text;
        }
    }

    /**
     * @return the value, null for an empty value
     */
    public Object getValue() {
        return value;
    }

    /**
     * @return the value as text, empty for an empty value
     */
    @Override
    public String toString() {
        return value == null ? "" : value.toString();
    }
}
