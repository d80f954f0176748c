/*
 * Writes a fixed text unchanged into both live and preview output, ignoring the record; an unset
 * txt appends the word null.
 */
package com.ixnovia.plaant.www.forms;

import com.ixnovia.plaant.RecordConnector;

public class TextChunk extends WebFormChunk {
    String txt;

    public void setTxt(String txt){
        this.txt = txt;
    }

    public StringBuffer append(StringBuffer buff, RecordConnector rc) throws Exception{
        buff.append(txt);
        return buff;
    }

    public StringBuffer appendPreview(StringBuffer buff, String resourceUrl) throws Exception{
        buff.append(txt);
        return buff;
    }
}
