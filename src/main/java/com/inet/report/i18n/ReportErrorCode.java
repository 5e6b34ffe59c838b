package com.inet.report.i18n;

/**
 * Error codes of the reporting code, each with its message in the Msg bundle under its name.
 */
public enum ReportErrorCode {

    /** the report location is not allowed */
    IllegalPath( 1001 );

    private final int errorCode;

    ReportErrorCode( int errorCode ) {
        this.errorCode = errorCode;
    }

    /**
     * @return the number of the error code
     */
    public int getErrorCode() {
        return errorCode;
    }

    /**
     * @param args the values of the message's placeholders
     * @return the message
     */
    public String getMessage( Object... args ) {
        return Msg.getMsg( name(), args );
    }
}
