package com.ixnovia.plaant.sync.impl.xml;

import org.xml.sax.helpers.DefaultHandler;

public abstract class DivertHandler extends DefaultHandler {
    // applies the data collected during the parse to the given record
    public abstract void applyResult(XMLRecord record);
}
