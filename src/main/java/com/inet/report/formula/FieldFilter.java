/*
 * Decides whether a field draws only on an allowed set of table sources. A null set accepts
 * everything. Summary and SQL fields are judged by recursing into the fields they refer to.
 */
package com.inet.report.formula;

import com.inet.report.DatabaseField;
import com.inet.report.Datasource;
import com.inet.report.Field;
import com.inet.report.SQLField;
import com.inet.report.SummaryField;
import com.inet.report.TableSource;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

import javax.annotation.Nullable;

public class FieldFilter {

    /**
     * Null means no restriction; an empty set, from an empty list or a datasource with no tables,
     * rejects every DatabaseField.
     */
    private Set<TableSource> allowedTables;

    public FieldFilter() {
    }

    public FieldFilter(@Nullable List<TableSource> allowed) {
        this.allowedTables = allowed != null ? new HashSet<>(allowed) : null;
    }

    public FieldFilter(Datasource datasource) {
        if (datasource != null) {
            allowedTables = new HashSet<>();
            for (int i = 0; i < datasource.getTableSourceCount(); i++) {
                allowedTables.add(datasource.getTableSource(i));
            }
        }
    }

    public boolean accepts(Field field) {
        // A null field counts as accepted, so a summary whose second, change or reset field is
        // absent is not rejected for that reason.
        if (allowedTables == null || field == null) {
            return true;
        }

        if (field instanceof DatabaseField) {
            return allowedTables.contains(((DatabaseField)field).getTableSource());
        } else if (field instanceof SummaryField) {
            SummaryField sf = (SummaryField)field;
            return accepts(sf.getField()) && accepts(sf.getField2nd()) && accepts(sf.getChangeField())
                    && accepts(sf.getResetField());
        } else if (field instanceof SQLField) {
            SQLField sqlField = (SQLField)field;
            return accepts(sqlField.getField());
        }

        // Every other kind of field is accepted.
        return true;
    }
}
