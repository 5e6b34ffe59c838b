package com.inet.viewer;

import java.util.Vector;

import com.inet.viewer.i18n.Msg;

/**
 * A prompt of a report: its name, value type, default values, limits, editability and the values
 * set. Types: 6 number, 7 currency, 8 boolean, 9 date, 10 time, 11 string, 15 date-time.
 */
public class PromptData {

    String name;

    int type;

    /** The smallest value allowed, a text's smallest length for a string prompt; null for none. */
    Object minValue;

    /** The largest value allowed, a text's largest length for a string prompt; null for none. */
    Object maxValue;

    boolean isRange;

    boolean multipleAllowed;

    boolean changeable = true;

    String editMask = "";

    PromptValue setValues;

    private final Vector<PromptValue> defaultValues = new Vector<>();

    /**
     * @param name the prompt's name
     * @param type the prompt's value type
     */
    public PromptData(String name, int type) {
        this.name = name;
        this.type = type;
    }

    /**
     * @return the default values to choose from, never null
     */
    public Vector<PromptValue> getDefaultValuesField() {
        return defaultValues;
    }

    /**
     * @return the prompt's value type
     */
    public int getType() {
        return type;
    }

    /**
     * @return true if several values may be set
     */
    public boolean isMultipleAllowed() {
        return multipleAllowed;
    }

    /**
     * @return true if values other than the default values may be entered
     */
    public boolean isChangeable() {
        return changeable;
    }

    /**
     * @return the edit mask, "password" for a masked input; never null
     */
    public String getEditMask() {
        return editMask;
    }

    /**
     * @return the value set, or null
     */
    public PromptValue getPromptValueObject() {
        return setValues;
    }

    /**
     * Sets the prompt's value.
     * @param values the value
     */
    public void setValues(PromptValue values) {
        this.setValues = values;
    }

    /**
     * Checks a value against the limits; a string's length is checked for a string prompt.
     * @param value the value, null for none
     * @return false for no value or one outside the limits
     */
    @SuppressWarnings("unchecked")
    public boolean withinLimits(SinglePromptValue value) {
        if (value == null || value.getValue() == null) {
            return false;
        }
        Object val = value.getValue();
        Comparable<Object> comparable = (Comparable<Object>)(type == 11 ? (Object)((String)val).length() : val);
        return (minValue == null || comparable.compareTo(minValue) >= 0)
                && (maxValue == null || comparable.compareTo(maxValue) <= 0);
    }

    /**
     * @return the text that explains the limits, empty when there are none
     */
    public String getRangeExplanationMsg() {
        if (minValue == null && maxValue == null) {
            return "";
        }
        String key = minValue == null ? "prompt.range_max" : maxValue == null ? "prompt.range_min" : "prompt.range";
        return Msg.getMsg(type == 11 ? key + "_length" : key, String.valueOf(minValue), String.valueOf(maxValue));
    }
}
