package com.inet.report.permissions;

import com.inet.report.ReportException;
import com.inet.report.i18n.ReportErrorCode;

/**
 * Thrown when access to a report is denied.
 */
public class ReportAccessDeniedException extends ReportException {

    private final ReportErrorCode code;

    private final Object[] args;

    /**
     * @param code the reason
     * @param args the values of the message, e.g. the denied URL
     */
    public ReportAccessDeniedException( ReportErrorCode code, Object... args ) {
        super( code.getMessage( args ), code.getErrorCode() );
        this.code = code;
        this.args = args;
    }

    /**
     * @return the reason
     */
    public ReportErrorCode getCode() {
        return code;
    }

    /**
     * @return the values of the message, e.g. the denied URL
     */
    public Object[] getArgs() {
        return args.clone();
    }
}
