/*
 * Serializable holder of a formula's source text, name, syntax, parsed Evaluable tree, optimized
 * flag and local variables; FormulaException reads getName to label errors.
 */
package com.inet.report.formula;

import java.io.Serializable;

public interface IFormulaData extends Serializable {

    public abstract void setFormulaTree(Evaluable root);

    public abstract Evaluable getFormulaTree();

    public abstract int getSyntax();

    public abstract void setSyntax(int syntax);

    public boolean isOptimized();

    public void setOptimized();

    public abstract void setFormula(String formula);

    public abstract String getName();

    public abstract String getFormula();

    public abstract LocalVariables getLocalVariables();

    public abstract void clearLocalVariables();

}
