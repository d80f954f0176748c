/*
 * List definition that returns three fixed entries, process1 to process3, each built from the same
 * string twice. The name, alphabetize and bundle settings are only stored, and setDbBundles does
 * nothing.
 */
package com.ixnovia.plaant.proc;

import com.ixnovia.plaant.dbdef.DbBundles;
import com.ixnovia.plaant.dbdef.DbListI;
import com.ixnovia.plaant.dbdef.ListValue;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class DeskProcessesList implements DbListI, Serializable {

    private String name;

    private boolean alpha;

    private String bundleName;

    public String getName() {

        return this.name;
    }

    public void setName(String nm) {

        this.name = nm;
    }

    public boolean isAlphabetize() {

        return alpha;
    }

    public void setAlphabetize(boolean alphabetize) {

        this.alpha = alphabetize;
    }

    public void setBundle(String bundleName) {

        this.bundleName = bundleName;
    }

    public void setDbBundles(DbBundles dbBundles) {

    }

    public List getLocalizedList(Locale loc) {

        // Builds a new list on each call and ignores the locale, so every caller gets identical
        // values in this fixed order.
        List list = new ArrayList();
        list.add(new ListValue("process1", "process1"));
        list.add(new ListValue("process2", "process2"));
        list.add(new ListValue("process3", "process3"));
        return list;
    }
}
