/*
 * Public marker interface that declares no methods.
 */
package com.inet.report.formula;

import com.inet.annotations.PublicApi;

@PublicApi
public interface UserDefinedFunction {
}
