/*
 * Base for pieces of form markup: package-visible fields hold the model, browser, field component,
 * bundle, field id, list name and response, filled by setters before append or appendPreview
 * writes into a shared StringBuffer and returns it.
 */
package com.ixnovia.plaant.www.forms;

import com.ixnovia.plaant.DbBrowser;
import com.ixnovia.plaant.Environment;
import com.ixnovia.plaant.RecordConnector;
import com.ixnovia.plaant.dbdef.forms.components.dbcomponents.DbFieldComponent;
import com.ixnovia.plaant.www.model.DeskModel;

import java.util.ResourceBundle;

import javax.servlet.http.HttpServletResponse;

public abstract class WebFormChunk {
  DeskModel dm;
  DbBrowser dbb;
  DbFieldComponent dbFldComp;
  ResourceBundle bundle;
  String fldId;
  String listNameDef;
  HttpServletResponse response;

  /**
   * dm must be non-null; bundle is loaded only here, from the environment's client bundle name and
   * locale, so chunks that read bundle need this called first.
   */
  public void setDeskManModel(DeskModel dm){
    this.dm = dm;
    Environment env = dm.getModelManager().getEnvironment();
    bundle = ResourceBundle.getBundle(env.getClientBundleName(),env.getLocale());
  }

  public void setListName(String listName){
      listNameDef = listName;
  }

  public void setDbBrowser(DbBrowser dbb){
      this.dbb = dbb;
  }

  public void setDbFieldComponent(DbFieldComponent dbFldComp){
      this.dbFldComp = dbFldComp;
  }

  public void setFieldId(String fldId){
      this.fldId = fldId;
  }

  abstract public StringBuffer append(StringBuffer buff, RecordConnector rc)
      throws Exception;

  abstract public StringBuffer appendPreview(StringBuffer buff, String resourceUrl)
     throws Exception;

  public void setResponse(HttpServletResponse response) {
    this.response = response;
  }

}
