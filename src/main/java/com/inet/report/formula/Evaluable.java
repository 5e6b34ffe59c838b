/*
 * Common contract for formula tree nodes: evaluation, value-type reporting, context checks,
 * evaluation time, optimization, SQL generation and reference marking, all against an EvalContext.
 * The int constants are value-type codes; the RANGE and ARRAY flags are OR'd onto a base type, so
 * NUMBER_RANGE_ARRAY is 0x100 | 0x80 | 6 = 390.
 */
package com.inet.report.formula;

import com.inet.report.ReportException;
import com.inet.report.database.sql.SqlSyntax;

public interface Evaluable {
    int NO_RETURN_VALUE = 0;
    int FIELD = 20;
    int OBJECT = 1024;
    int CONSTANT_NULL = 2048;
    int UNDEFINED_TYPE = 0x4000;
    int ILLEGAL_VALUE_TYPE = -1;
    int NUMBER = 6;
    int CURRENCY = 7;
    int BOOLEAN = 8;
    int DATE = 9;
    int TIME = 10;
    int STRING = 11;
    int DATETIME = 15;
    int BINARY = 14;
    /**
     * Flag bit above every base code defined here, so it can be tested with type & RANGE
     * regardless of the base.
     */
    int RANGE = 0x80;
    int NUMBER_RANGE = RANGE | NUMBER;
    int CURRENCY_RANGE = RANGE | CURRENCY;
    int DATE_RANGE = RANGE | DATE;
    int TIME_RANGE = RANGE | TIME;
    int STRING_RANGE = RANGE | STRING;
    int DATETIME_RANGE = RANGE | DATETIME;
    int ARRAY = 0x100;
    int NUMBER_ARRAY = ARRAY | NUMBER;
    int CURRENCY_ARRAY = ARRAY | CURRENCY;
    int BOOLEAN_ARRAY = ARRAY | BOOLEAN;
    int DATE_ARRAY = ARRAY | DATE;
    int TIME_ARRAY = ARRAY | TIME;
    int STRING_ARRAY = ARRAY | STRING;
    int DATETIME_ARRAY = ARRAY | DATETIME;
    /**
     * Flags only, with no base type.
     */
    int RANGE_ARRAY = ARRAY | RANGE;
    int NUMBER_RANGE_ARRAY = ARRAY | RANGE | NUMBER;
    int CURRENCY_RANGE_ARRAY = ARRAY | RANGE | CURRENCY;
    int DATE_RANGE_ARRAY = ARRAY | RANGE | DATE;
    int TIME_RANGE_ARRAY = ARRAY | RANGE | TIME;
    int STRING_RANGE_ARRAY = ARRAY | RANGE | STRING;
    int DATETIME_RANGE_ARRAY = ARRAY | RANGE | DATETIME;

    public Object eval(EvalContext context) throws ReportException;

    public int getValueType(EvalContext context) throws ReportException;

    public void checkContext(EvalContext context, int usei) throws ReportException;

    public int getEvaluateTime(EvalContext context) throws ReportException;

    public Evaluable optimize(EvalContext context) throws ReportException;

    String toSql(EvalContext context, SqlSyntax forCondition, boolean breakOnError, boolean shouldFail)
            throws ReportException;

    public void setReferencing(EvalContext context) throws ReportException;
}
