package com.inet.report;

/**
 * Thrown when a report can not run before its prompts have values. The viewer answers it with a prompt page.
 */
public class PromptRequestWarning extends ReportException {

    /**
     * @param message the message
     */
    public PromptRequestWarning( String message ) {
        super( message, 0 );
    }
}
