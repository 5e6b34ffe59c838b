package com.inet.viewer;

import java.util.List;

/**
 * A prompt value made of several values.
 */
public class MultiPromptValue extends PromptValue {

    private final List<SinglePromptValue> values;

    /**
     * @param values the values
     */
    public MultiPromptValue(List<SinglePromptValue> values) {
        this.values = values;
    }

    /**
     * @return the values
     */
    public List<SinglePromptValue> getValues() {
        return values;
    }
}
