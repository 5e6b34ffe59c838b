/*
 * Formula error that can carry a source position and the name of the formula or function where it
 * arose. When a name is set, getMessage wraps the base message in localized text naming it and
 * adds a 1-based position.
 */
package com.inet.report.formula;

import com.inet.report.FormulaField;
import com.inet.report.ReportException;
import com.inet.report.i18n.Msg;
import com.inet.report.i18n.ReportErrorCode;

public class FormulaException extends ReportException {

    private SourcePosition position;

    private String formulaName;

    /**
     * 0 when the name came from a FormulaField and 1 otherwise; it selects the InFormula or
     * InFunction message.
     */
    private int formulaKind;

    protected FormulaException(String message, int errorCode) {
        super(message, errorCode);
    }

    public FormulaException(String message, int errorCode, SourcePosition position) {
        super(message, errorCode);
        this.position = position;
    }

    /**
     * Keeps the wrapped exception's message and error code and chains it as the cause.
     */
    public FormulaException(ReportException cause, SourcePosition position) {
        super(cause.getMessage(), cause.getErrorCode());
        initCause(cause);
        this.position = position;
    }

    public static FormulaException create(ReportErrorCode id, SourcePosition position, Object... parameters) {
        String name = id.name();
        int code = id.getErrorCodeNumber();
        // The message key is the enum constant's name, formatted with the given parameters.
        String message = Msg.getMsg(name, parameters);
        FormulaException exception = new FormulaException(message, code);
        exception.position = position;
        return exception;
    }

    /**
     * This getter and the position getters below return -1 when no position is set.
     */
    public int getRow() {
        return position != null ? position.getLine() : -1;
    }

    public int getColumn() {
        return position != null ? position.getColumn() : -1;
    }

    public int getEndRow() {
        return position != null ? position.getEndLine() : -1;
    }

    public int getEndColumn() {
        return position != null ? position.getEndColumn() : -1;
    }

    public int getStartIndex() {
        return position != null ? position.getStartIndex() : -1;
    }

    public int getLength() {
        return position != null ? position.getLength() : -1;
    }

    @Override
    public String getMessage() {
        if (formulaName != null) {
            StringBuilder sb = new StringBuilder();
            sb.append(Msg.getMsg(formulaKind == 0 ? "InFormula" : "InFunction", super.getMessage(), formulaName));
            if (position != null) {
                sb.append(", ");
                sb.append(Msg.getMsg("FormulaError.Position", position.getLine() + 1, position.getColumn() + 1));
            }
            return sb.toString();
        }
        return super.getMessage();
    }

    public void setFormulaField(EvalContext context) {
        if (context != null) {
            setFormulaField(context.getFormulaData());
        }
    }

    public void setFormulaField(IFormulaData formulaField) {
        // Overwrites any earlier name when the data has a name, whereas setFormulaName only fills
        // in a missing one.
        if (formulaField != null && formulaField.getName() != null) {
            formulaName = formulaField.getName();
            formulaKind = formulaField instanceof FormulaField ? 0 : 1;
        }
    }

    public void setFormulaName(String name) {
        if (formulaName == null) {
            formulaName = name;
        }
    }

    public void setPosition(SourcePosition position) {
        beforePositionChange();
        this.position = position;
    }

    public SourcePosition getPosition() {
        return position;
    }

    /**
     * Hook called before the position is replaced; it does nothing here.
     */
    protected void beforePositionChange() {
    }

    public String getCausingFormulaName() {
        return formulaName;
    }
}
