/*
 * Builds the key/value table of a ListResourceBundle from a repository document: createContent
 * reads the document as text, keeps each non-empty, non-comment line that has a key before its
 * first '=', and stores the pairs in content. getContents hands that table to the ResourceBundle
 * machinery, so createContent must run before the bundle is queried. Until then getContents
 * returns null. The bundle name and encoding come from the constructors, and the encoding decides
 * how the document's bytes are turned into characters.
 */
package com.ixnovia.plaant.dbdef;

import com.ixnovia.repository.RepositoryDocument;
import com.ixnovia.util.Log;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.ListResourceBundle;

import javax.ejb.EJBException;

/**
 * This class is responsible for loading and processing base system bundle.
 *
 */
public class ServerBundleBase extends ListResourceBundle {

     /**
      * Base name shared by the system bundles; nothing in this class reads it.
      */
     protected String bundleBaseName = "SystemBundle";     

    protected String bundleName;

    protected String encoding;
    
    protected Object[][] content;

    public ServerBundleBase() {
    }

    public ServerBundleBase(String bname) {
        this.bundleName = bname;
        // With only a name given, the document is decoded as Cp1250.
        this.encoding = "Cp1250";
    }

    public ServerBundleBase(String bname, String encoding) {
        this.bundleName = bname;
        this.encoding = encoding;
    }

    public void createContent(RepositoryDocument bundleDoc) {
        ArrayList retList = new ArrayList();
        BufferedReader br = null;
        try {
            // A null encoding (only possible through the no-argument constructor) falls back to
            // ISO 8859-1.
            if (encoding != null)
                br = new BufferedReader(new InputStreamReader(bundleDoc.getInputStream(), encoding));
            else
                br = new BufferedReader(new InputStreamReader(bundleDoc.getInputStream(), "8859_1"));
            String line;
            while ((line = br.readLine()) != null) {
                if (line.length() <= 0)
                    continue;
                if (line.startsWith("#"))
                    continue;
                int eqPos = line.indexOf("=");
                // Skips lines with no '=' (index -1) and lines that start with '=' (index 0),
                // since neither has a key.
                if (eqPos <= 0)
                    continue;
                Object[] ln = new Object[2];
                // Splits at the first '=' only, and nothing is trimmed: "a = b=c" gives key "a "
                // and value " b=c".
                ln[0] = line.substring(0, line.indexOf("="));
                ln[1] = line.substring(line.indexOf("=") + 1);
                retList.add(ln);
                Log.deb("LINE:" + line);
            }
        }
        catch (Exception ex) {
            // Any read or decoding failure is logged and rethrown as EJBException, so content
            // keeps its previous value.
            Log.err(ex);
            throw new EJBException(ex);
        }
        finally {
            // The reader is closed even after a failure; a failure while closing is only logged.
            if (br != null) {
                try {
                    br.close();
                }
                catch (Exception ex) {
                    Log.err(ex);
                }
            }
        }
        // Pairs keep the document's order. A document with no usable lines yields a zero-length
        // table, not null.
        content = (Object[][]) retList.toArray(new Object[retList.size()][2]);
    }

    public Object[][] getContents() {
        return this.content;
    }
        
    /**
     * Counts lines with at least one character, whitespace included: "a\n\n \nb" gives 3.
     */
    private int checkBundleContent(String bundle) throws Exception {
    	int i = 0;
    	BufferedReader br = new BufferedReader(new StringReader(bundle));
    	String line;
    	while ((line = br.readLine()) != null) {
            if (line.length() > 0)
            	i++;                               
    	}
		return i;
    }

}
