package com.ixnovia.plaant.www;

import com.ixnovia.plaant.desk.container.PlaantUniqueKey;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;

/**
 * Represent the Plaant HTML submitted form
 */
public class HtmlForm {



    /**
     * Keeps insertion order and allows duplicates. Every lookup returns the first match.
     */
    private ArrayList form;
    public void add(HtmlFormField httpFormField) {
        form.add(httpFormField);
    }


    public HtmlForm() {
        form = new ArrayList();
    }


    /**
     * Get all fields in form
     * @return all fields in form
     */
    public Collection getFields() {
        // Returns the live list, so changes to it change the form.
        return form;
    }


    /**
     * Get field without PlaantKey from form by fieldName
     * @param fieldName field name
     * @return field from form by fieldName
     */
    public HtmlFormField get(String fieldName) {
        HtmlFormField retVal = null;
        for (Iterator it = form.iterator(); it.hasNext(); ) {
            HtmlFormField httpFormField = (HtmlFormField) it.next();
            // Fields that carry a key are never found by name alone.
            if (httpFormField.puk == null && httpFormField.fieldName.equals(fieldName)) {
                retVal = httpFormField;
                break;
            }
        }
        return retVal;
    }


    /**
     * Get field from form by fieldName and PlaantKey
     * @param fieldName field name
     * @param puk PlaantKey
     * @return field from form by fieldName and PlaantKey
     */
    public HtmlFormField get(String fieldName, PlaantUniqueKey puk) {
        // A null key falls back to the keyless lookup.
        if (puk == null) {
            return get(fieldName);
        }
        HtmlFormField retVal = null;
        for (Iterator it = form.iterator(); it.hasNext(); ) {
            HtmlFormField httpFormField = (HtmlFormField) it.next();
            if (httpFormField.puk != null && httpFormField.fieldName.equals(fieldName) && httpFormField.puk.equals(puk)) {
                retVal = httpFormField;
                break;
            }
        }
        return retVal;
    }


    /**
     * Get field from form by fieldName and domain
     * @param fieldName field name
     * @param deskName domain
     * @return field from form by fieldName and domain
     */
    public HtmlFormField get(String fieldName, String deskName) {
        if (deskName == null) {
            return get(fieldName);
        }
        HtmlFormField retVal = null;
        for (Iterator it = form.iterator(); it.hasNext(); ) {
            HtmlFormField httpFormField = (HtmlFormField) it.next();
            // Matches on the domain's qualified name. Fields without a key never match.
            if (httpFormField.puk != null && httpFormField.fieldName.equals(fieldName) && httpFormField.puk.getDomain().getQName().equals(deskName)) {
                retVal = httpFormField;
                break;
            }
        }
        return retVal;
    }


    public String toString() {
        return "" + form;
    }
}
