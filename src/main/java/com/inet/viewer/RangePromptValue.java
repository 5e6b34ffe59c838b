package com.inet.viewer;

/**
 * A prompt value that is a range between two values.
 */
public class RangePromptValue extends PromptValue {

    private final SinglePromptValue start;

    private final SinglePromptValue end;

    /**
     * @param start the first value of the range
     * @param end the last value of the range
     */
    public RangePromptValue(SinglePromptValue start, SinglePromptValue end) {
        this.start = start;
        this.end = end;
    }

    /**
     * @return the first value of the range
     */
    public SinglePromptValue getStartValue() {
        return start;
    }

    /**
     * @return the last value of the range
     */
    public SinglePromptValue getEndValue() {
        return end;
    }
}
