package com.inet.viewer;

/**
 * A view that shows a prompt's value and reads it back.
 */
public interface PromptView {

    /**
     * @return the value entered, or null when nothing is entered
     * @throws Exception with the message to show when the input is not a value of the prompt's type
     */
    PromptValue getPromptValue() throws Exception;
}
