package com.inet.report;

/**
 * An error of the reporting code, with an error code.
 */
public class ReportException extends Exception {

    private final int errorCode;

    /**
     * @param message the message
     * @param errorCode the error code, 0 if there is none
     */
    public ReportException( String message, int errorCode ) {
        super( message );
        this.errorCode = errorCode;
    }

    /**
     * @return the error code
     */
    public int getErrorCode() {
        return errorCode;
    }
}
