/*
 * Builds the crossroads panel, which lists the user's preferred desks as links grouped into
 * collapsible blocks. Separator nodes start new blocks and provide the block headers. The model
 * manager comes from the HTTP session and the metadata from WebUtilities, and the texts come from
 * the client bundle for the request's locale. When there are no preferred desks, a localized
 * notice replaces the panel.
 */
package com.ixnovia.plaant.www.model.view;

import com.ixnovia.plaant.dbdef.CatalogNode;
import com.ixnovia.plaant.metadata.Metadata;
import com.ixnovia.plaant.www.control.ModelManager;
import com.ixnovia.plaant.www.util.WebUtilities;
import com.ixnovia.util.ResourceBundleHelper;

import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.ResourceBundle;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 *  This an helper class, that generates HTML for crossroads' desks panel
 */
public class CrossroadsView {

    static public String getHtmlCrossroadsBody(
        HttpServletRequest req,
        HttpServletResponse response) {    	
        // Requires a "modelManager" attribute in the session; the code uses it without a null
        // check.
        ModelManager modelManager =
            (ModelManager) req.getSession().getAttribute("modelManager");
        final String BLOCK_PREFIX="deskBlock";
        StringBuffer retval = new StringBuffer();
        ResourceBundle bundle =
            ResourceBundle.getBundle(
                modelManager.getEnvironment().getClientBundleName(),
                req.getLocale());
              
        boolean panelEmpty=true;
        Iterator it1 = null;
        List cc = null;
        Metadata metadata=WebUtilities.getMetadata(null, modelManager.getSession());
    
        // A null list leaves the iterator null, so the loop is skipped and the empty-panel notice
        // is shown.
        cc = metadata.getPreferredDesksCatalogNodes();

        if (cc != null)
            it1 = cc.iterator();
             
        boolean first=true;
        int i=0;
        int blockNumber=0;
        if (it1!=null){
	        while (it1.hasNext()){
	            CatalogNode catalogNode = (CatalogNode) it1.next();          
	            // The first node opens block 1. If that node is a separator, its human name
	            // becomes the header and it adds no link. Otherwise the header is the bundle's
	            // "Desks" text and the desk becomes the first link.
	            if(first){
		            	panelEmpty=false;
		            	first=false;          	
		            	blockNumber++;
		            	String blockName=BLOCK_PREFIX+String.valueOf(blockNumber);
		            	// For block N, the header div's id is "functionBlock_deskBlockN" and the
		            	// items div's id is "deskBlockN"; showFunctionItems receives "deskBlockN".
		            	retval.append("<div class=\"functionBlock\" id=\"functionBlock_"
		            			+blockName+"\"" 										//id="functionBlock_deskBlock1"
		            			+" onClick=\"showFunctionItems('"+blockName+"',this)\">"
		            			);	
		            	if (catalogNode.getType().equals("separator")){//separator is first item          
		                	retval.append("<div>");	
		            		if (catalogNode.getHumanName().length()>0)
		            			retval.append(catalogNode.getHumanName());
		                	retval.append("</div>");
		            		retval.append("</div>");//end block
		                	retval.append("<div class=\"items\" id=\""+blockName+"\">");
		                	continue;
		            	}               	
		            	retval.append("<div>");	
		                retval.append(bundle.getString("Desks"));
		                retval.append("</div>");
		            	retval.append("</div>");//end block
		            	retval.append("<div class=\"items\" id=\""+blockName+"\">");
		            	i++;
		            	// Each desk link opens the desk named by the node in table view on the
		            	// table panel, and its text is the human name followed by " &raquo;".
		            	HashMap parameters = new HashMap();
		            	parameters.put("deskName", catalogNode.getName());
		            	parameters.put("viewType", "table");
		            	parameters.put("panelName", "table");
		            	String deskUrl =
		            		WebUtilities.createTextControl(
		            			true,
		            			catalogNode.getHumanName() + " &raquo;",
		            			"desk",
		            			parameters,
		            			true,false);
		            	retval.append("<div>");
		            	retval.append(response.encodeUrl(deskUrl));
		            	retval.append("</div>");
	            }
	            else{
		            // A later separator closes the current items div and opens the next block. The
		            // nodes [sepA, d1, sepB, d2] give block 1 headed "A" holding d1 and block 2
		            // headed "B" holding d2. Two separators in a row leave an empty block.
		            if (catalogNode.getType().equals("separator")){
		            	retval.append("</div>");
		                	blockNumber++;
			            	String blockName=BLOCK_PREFIX+String.valueOf(blockNumber);
			            	retval.append("<div class=\"functionBlock\" id=\"functionBlock_"
			            			+blockName+"\"" 										//id="functionBlock_deskBlock2"
			            			+" onClick=\"showFunctionItems('"+blockName+"',this)\">"
			            			);	
		                	retval.append("<div>");
		            		if (catalogNode.getHumanName().length()>0)
		            			retval.append(catalogNode.getHumanName());
		                	retval.append("</div>");
		                	retval.append("</div>");
		                	retval.append("<div class=\"items\" id=\""+blockName+"\">");
		            }			    
	            	else{
		            	i++;
		            	HashMap parameters = new HashMap();
		            	parameters.put("deskName", catalogNode.getName());
		            	parameters.put("viewType", "table");
		            	parameters.put("panelName", "table");
		            	String deskUrl =
		            		WebUtilities.createTextControl(
		            			true,
		            			catalogNode.getHumanName() + " &raquo;",
		            			"desk",
		            			parameters,
		            			true,false);
		            	retval.append("<div>");
		            	retval.append(response.encodeUrl(deskUrl));
		            	retval.append("</div>");
	            	}
	            }
	    	}	    	
	        //close last items block
	        if (!panelEmpty)
	        	retval.append("</div>");	    	
        }       
        
        // The notice is used both when the list is null and when it is empty.
        if (panelEmpty) {
	        String introText=ResourceBundleHelper.getString(
	        		bundle,
			        "YouDoNotHaveInstalledAnyDesks");
	        retval.append(introText);
        }
        return retval.toString();
    }
  
}
