package com.ixnovia.xrt.process;

import org.jaxen.FunctionContext;

/**
 * A library of XPath functions handed to the report processor with a job; the processor resolves
 * the functions a template calls through getFunction.
 */
public interface XPathFunctionLibrary extends FunctionContext {
}
