/*
 * Holds the ordered pieces of a rendered web form and joins them into one HTML string. Static text
 * and dynamic field chunks are added in display order. Each getEditForm call first gives every
 * chunk the browser, desk model and response, then has it append its markup for a record. Along
 * the way it collects the mandatory inputs and reference buttons into two semicolon-separated
 * script variables, appended after all chunks. getPreviewForm renders every chunk in preview mode
 * without a record.
 */
package com.ixnovia.plaant.www.forms;

import com.ixnovia.plaant.Environment;
import com.ixnovia.plaant.RecordConnector;
import com.ixnovia.plaant.www.model.DeskModel;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import javax.servlet.http.HttpServletResponse;

public class DefaultWebForm implements WebForm
{
    /**
     * Chunks render in insertion order, so the list order is the order of the output.
     */
    List chunks = new ArrayList(100);
    
    public void add(WebFormChunk chunk)
    {
        // A null chunk is ignored, so builders can pass results through without checking them.
        if (chunk == null) return;
        chunks.add(chunk);
    }
    
    /**
     * Plain text is wrapped in a TextChunk so it renders through the same loop as field chunks.
     */
    public void add(String txtChunk)
    {
        TextChunk tch = new TextChunk();
        tch.setTxt(txtChunk);
        add(tch);
    }
    
    @SuppressWarnings("unchecked")
	public String getEditForm(DeskModel model, HttpServletResponse response) throws Exception
    {
        Environment env = model.getModelManager().getEnvironment();
        StringBuffer form = new StringBuffer();
        RecordConnector rc = (model == null) ? null : model.getRecordConnector();
            
        Iterator iter = chunks.iterator();
        String mandatoryFields = "";
        String mandatoryReferenceFields = "";
        String sep = "";
        String sep1 = "";
        while (iter.hasNext())
        {
            WebFormChunk ch = (WebFormChunk) iter.next();
            // Chunk instances are reused across calls, so the browser, model and response are set
            // again on each render before append.
            ch.setDbBrowser(env.getBrowser());
            ch.setDeskManModel(model);
            ch.setResponse(response);
            ch.append(form, rc);
            
            //CODE DUPLICATION: we should better look why we need to go into each chunk and check for InputChunk and then see if it contains mandatory fields
            if (ch instanceof InputChunk)
            {
                InputChunk inputChunk = (InputChunk)ch;
                // Only not-null input chunks are collected, by prefix plus field id; for example,
                // prefix "f_" with ids "a" and "b" gives "f_a;f_b".
                if (inputChunk.dbFldComp.isNotNull())
                {
                    mandatoryFields += sep + inputChunk.getWebFieldPrefix() + inputChunk.fldId;
                    sep = ";";
                }                    
            }
            else
            if (ch instanceof RefButtonChunk)
            {
                RefButtonChunk refChunk = (RefButtonChunk)ch;
                // A not-null reference chunk counts only when it has an empty-reference id, and
                // that id is what gets listed.
                if (refChunk.dbFldComp.isNotNull() && (refChunk.getEmptyRefId() != null))
                {
                    mandatoryReferenceFields += sep1 + refChunk.getEmptyRefId();                
                    sep1 = ";";
                }                    
            }            
        }
        // The script is always written; when there are no mandatory items the variables are set to
        // undefined rather than to an empty string.
        form.append(" <script>");
        if (mandatoryFields.length() != 0)
            form.append(" mandatoryFields=" + "\"" + mandatoryFields + "\";");
        else form.append(" mandatoryFields=" + "undefined;");

        if (mandatoryReferenceFields.length() != 0)
            form.append(" mandatoryReferenceFields=" + "\"" + mandatoryReferenceFields + "\";");
        else form.append(" mandatoryReferenceFields=" + "undefined;");
        
        form.append(" </script>");
        
        return form.toString();
    }

    /**
     * Same as the two-argument form, except every chunk renders against the given record instead
     * of the model's current record; composite chunks use this to render inner records.
     */
    @SuppressWarnings("unchecked")
	public String getEditForm(DeskModel model, HttpServletResponse response, RecordConnector innerRc) throws Exception
    {
        String mandatoryFields = "";
        String mandatoryReferenceFields = "";
        
        Environment env = model.getModelManager().getEnvironment();
        StringBuffer form = new StringBuffer();
            
        Iterator iter = chunks.iterator();
        String sep = "";
        String sep1 = "";
        while (iter.hasNext())
        {
            WebFormChunk ch = (WebFormChunk) iter.next();
            ch.setDbBrowser(env.getBrowser());
            ch.setDeskManModel(model);
            ch.setResponse(response);
            ch.append(form, innerRc);
            
            //CODE DUPLICATION: we should better look why we need to go into each chunk and check for InputChunk and then see if it contains mandatory fields
            if (ch instanceof InputChunk)
            {
                InputChunk inputChunk = (InputChunk)ch;
                if (inputChunk.dbFldComp.isNotNull())
                {
                    mandatoryFields += sep + inputChunk.getWebFieldPrefix() + inputChunk.fldId;
                    sep = ";";
                }                    
            }
            else
            if (ch instanceof RefButtonChunk)
            {
                RefButtonChunk refChunk = (RefButtonChunk)ch;
                if (refChunk.dbFldComp.isNotNull() && (refChunk.getEmptyRefId() != null))
                {
                    mandatoryReferenceFields += sep1 + refChunk.getEmptyRefId();                
                    sep1 = ";";
                }                    
            }                
        }
        form.append(" <script>");
        if (mandatoryFields.length() != 0)
            form.append(" mandatoryFields=" + "\"" + mandatoryFields + "\";");
        else form.append(" mandatoryFields=" + "undefined;");

        if (mandatoryReferenceFields.length() != 0)
            form.append(" mandatoryReferenceFields=" + "\"" + mandatoryReferenceFields + "\";");
        else form.append(" mandatoryReferenceFields=" + "undefined;");
        
        form.append(" </script>");
        
        return form.toString();
    }

    /**
     * Preview chunks get only the browser from the global environment; no model, response or
     * record is set, so appendPreview must not rely on them.
     */
    public String getPreviewForm(String resUrl)  throws Exception
    {
        StringBuffer form = new StringBuffer();
            
        Iterator iter = chunks.iterator();
        while (iter.hasNext())
        {
            WebFormChunk ch = (WebFormChunk) iter.next();
            ch.setDbBrowser(Environment.get().getBrowser());
            ch.appendPreview(form, resUrl);
        }
        return form.toString();
    }
}
