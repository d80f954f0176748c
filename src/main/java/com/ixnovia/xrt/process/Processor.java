package com.ixnovia.xrt.process;

import org.dom4j.Namespace;

/**
 * Constants of the report template processor. Variables the processor binds for XPath
 * functions, such as the locale, live in the xrt namespace.
 */
public class Processor {

    public static final Namespace NS_XRT = Namespace.get("xrt", "http://www.ixnovia.com/xrt");

    private Processor() {
    }
}
