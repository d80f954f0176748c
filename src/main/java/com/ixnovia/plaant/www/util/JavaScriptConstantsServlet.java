/*
 * Emits localized text constants as a JavaScript file, so that client scripts can show messages in
 * the requester's language. Each request rebuilds a shared map from the "ClientBundle" resource
 * bundle for the request locale while holding the servlet lock. It then writes a copy of that map
 * as one "var" declaration per entry.
 */
package com.ixnovia.plaant.www.util;

import java.io.IOException;
import java.io.PrintWriter;
import java.util.HashMap;
import java.util.Iterator;
import java.util.ResourceBundle;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * Server returning locale specific java script constants.
 */
public class JavaScriptConstantsServlet extends HttpServlet {
    /**
     * Keys starting with langPrefix + arrayPrefix, that is "langArray", are written as JavaScript
     * arrays instead of strings.
     */
    final String langPrefix = "lang";
    final String arrayPrefix = "Array";

    /**
     * Shared by all requests and changed only inside the synchronized block in doGet.
     */
    HashMap data;

    public void doGet (HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException {
        response.setContentType("text/javascript;charset=UTF-8");
        PrintWriter out = response.getWriter();
        HashMap local;
        // createData clears and refills the shared map, so the lock keeps two requests with
        // different locales from mixing entries. The copy lets writing happen outside the lock.
        synchronized (this) {
            createData(request);
            local = new HashMap(data);
        }

        // HashMap iteration order is unspecified, so the order of the declarations can vary
        // between responses.
        Iterator it = local.keySet().iterator();
        while (it.hasNext()) {
            String key = (String)it.next();
            String value = (String)local.get(key);

            if (key.startsWith(langPrefix+arrayPrefix)) {
                // The bundle value is placed between the parentheses unchanged, so it must already
                // be a comma-separated JavaScript list; a value of "a","b" yields new
                // Array("a","b").
                out.println("var " + key + " = new Array(" + value + ");");
            } else {
                // Other values are wrapped in double quotes as-is, without escaping.
                out.println("var " + key + " = \"" + value + "\";");
            }
        }
    }

    private void createData(HttpServletRequest request) {
        // The map is reused across requests and emptied first, so entries from an earlier locale
        // do not remain.
        if (data != null) {
            data.clear();
        } else {
            data = new HashMap();
        }


        // The bundle is chosen by the request's locale; getString throws MissingResourceException
        // for any key missing from it, and that aborts the request.
        ResourceBundle bundle = ResourceBundle.getBundle( "ClientBundle", request.getLocale() );

        // Each entry is keyed by "lang" plus the bundle key, which is the variable name the client
        // script sees.
        data.put("langWorking", bundle.getString( "Working" ));

        data.put("langMsg0077", bundle.getString( "Msg0077" ));
        data.put("langMandatoryField", bundle.getString( "MandatoryField" ));
        data.put("langThisMonth", bundle.getString( "ThisMonth" ));
        data.put("langClose", bundle.getString( "Close" ));
        data.put("langArrayOfLongMonths", bundle.getString( "ArrayOfLongMonths" ));
        data.put("langArrayOfShortDays", bundle.getString( "ArrayOfShortDays" ));

        data.put("langGroup", bundle.getString( "Group" ));
        data.put("langNewName", bundle.getString( "NewName" ));
        data.put("langMsg0078", bundle.getString( "Msg0078" ));
        data.put("langMsg0079", bundle.getString( "Msg0079" ));
        data.put("langCrossroadsTip01", bundle.getString( "CrossroadsTip01" ));
        data.put("langCrossroadsTip02", bundle.getString( "CrossroadsTip02" ));
        data.put("langCrossroadsTip03", bundle.getString( "CrossroadsTip03" ));
        data.put("langCrossroadsTip04", bundle.getString( "CrossroadsTip04" ));
        data.put("langCrossroadsTip05", bundle.getString( "CrossroadsTip05" ));
        data.put("langCrossroadsTip06", bundle.getString( "CrossroadsTip06" ));
        data.put("langCrossroadsTip07", bundle.getString( "CrossroadsTip07" ));

        data.put("langButtonSelect", bundle.getString( "ButtonSelect" ));
        data.put("langMsg0029", bundle.getString( "Msg0029" ));
        data.put("langMsg0027", bundle.getString( "Msg0027" ));
        data.put("langMsg0028", bundle.getString( "Msg0028" ));
        data.put("langMsg0080", bundle.getString( "Msg0080" ));
        data.put("langMsg0081", bundle.getString( "Msg0081" ));

        data.put("langMsg0032", bundle.getString( "Msg0032" ));
        data.put("langSelectColumn", bundle.getString( "SelectColumn" ));

        data.put("langAggregatedConditionDialogTitle", bundle.getString( "AggregatedConditionDialogTitle" ));
        data.put("langAggregatedFunction", bundle.getString( "AggregatedFunction" ));
        data.put("langAggregatedColumn", bundle.getString( "AggregatedColumn" ));
        data.put("langGroupedBy", bundle.getString( "GroupedBy" ));
        data.put("langButtonOK", bundle.getString( "ButtonOK" ));
        data.put("langCount", bundle.getString( "Count" ));
        data.put("langTotal", bundle.getString( "Total" ));
        data.put("langAverage", bundle.getString( "Average" ));
        data.put("langMinimum", bundle.getString( "Minimum" ));
        data.put("langMaximum", bundle.getString( "Maximum" ));

        data.put("langMsg0082", bundle.getString( "Msg0082" ));
        data.put("langMsg0083", bundle.getString( "Msg0083" ));
        data.put("langMsg0085", bundle.getString( "Msg0085" ));
    }
}
