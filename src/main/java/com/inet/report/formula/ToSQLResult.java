/*
 * Result of translating a formula to SQL: the SQL text for the database part, the exceptions for
 * parts that could not be translated, and the original tree.
 */
package com.inet.report.formula;

import com.inet.report.ReportException;
import com.inet.report.database.sql.SqlSyntax;

import java.util.ArrayList;
import java.util.List;

public class ToSQLResult {

    private List<ReportException> partExceptions;

    private String sqlResult;

    private Evaluable origAST;

    public ToSQLResult(SqlSyntax forCondition, Evaluable origAST) {
        this.origAST = origAST;
    }

    public List<ReportException> getPartExceptions() {
        return partExceptions;
    }

    /**
     * The list is created on the first add, so getPartExceptions returns null until then.
     */
    public void addPartExceptions(ReportException re) {
        if (partExceptions == null) {
            partExceptions = new ArrayList<>();
        }
        partExceptions.add(re);
    }

    public String getSqlResult() {
        return sqlResult;
    }

    public void setSqlResult(String resultString) {
        this.sqlResult = resultString;
    }

    public boolean hasDBpart() {
        // An empty string counts as having no database part.
        return sqlResult != null && sqlResult.length() > 0;
    }

    public boolean hasNonDBPart() {
        return partExceptions != null && partExceptions.size() > 0;
    }

    public Evaluable getOrigAST() {
        return origAST;
    }

    @Override
    public String toString() {
        // Returns null when no SQL was set.
        return sqlResult;
    }

}
