package com.inet.viewer;

import javax.swing.JPanel;

/**
 * The input of one prompt in the prompt dialog.
 */
public interface PromptInput {

    /**
     * @return the panel that shows the input
     */
    JPanel getPanel();

    /**
     * Checks the input and, when it is good, sets it on the prompt.
     * @return null when the input is good, else the message to show
     */
    String validateInput();

    /**
     * @return the value entered, or null when nothing is entered
     * @throws Exception with the message to show when the input is not a value of the prompt's type
     */
    PromptValue getPromptValue() throws Exception;
}
