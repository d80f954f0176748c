package com.ixnovia.plaant.www.forms;

import com.ixnovia.plaant.FieldConnector;
import com.ixnovia.plaant.RecordConnector;
import com.ixnovia.plaant.SecurityApplication;
import com.ixnovia.plaant.desk.BinaryData;
import com.ixnovia.plaant.desk.BinaryDataState;
import com.ixnovia.plaant.www.util.WebUtilities;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.rmi.RemoteException;
import java.util.HashMap;

import javax.swing.ImageIcon;

/**
 * This class represents a form fragment for binary data objects.
 */

public class BindataChunk extends WebFormChunk {
  private String webFieldPrefix;

  // Boolean determines whether the field may be edited
  boolean editable = true;

  /**
   *
   * @param rc RecordConnector
   * @return String
   */
  private String getBindataRepresentation(RecordConnector rc) throws RemoteException {

    FieldConnector fc = (rc == null) ? null : rc.getFieldConnector(fldId);

    // If hidden, return a mask
    if (SecurityApplication.isStateDependentHidden(rc)
        || SecurityApplication.isStateDependentHidden(fc)) {
      return "*****";
    }

    // Check incoming, if any, for readonly state. Computed values always
    // readonly
    editable = true;
    if (dbFldComp.isComputed()) {
      editable = false;
    } else {
      if (dbFldComp.hasEditAccess()) {
        if (SecurityApplication.isStateDependentReadOnly(rc)
            || SecurityApplication.isStateDependentReadOnly(fc)) {
          editable = false;
        }
      } else {
        // Field has no edit access
        editable = false;
      }
    }

    String fileNameTg = null;
    BinaryData bd = null;

    if (fc == null) return null;
    else {
      bd = (BinaryData) fc.getValue();
      if ((bd != null) && (!bd.getState().equals(BinaryDataState.DEFAULT))) {
        if (!bd.getState().equals(BinaryDataState.DELETED)) fileNameTg = "&fileName="
            + escapeHtml(encodeUrlParam(bd.getName()));
        bd = null;
      }
    }
    // default values
    int thumbWidth = 0;
    int thumbHeight = 0;
    // No binary Data so no thumbnail, and URL not specified
    if (bd == null) {
      if (fileNameTg == null) {
        thumbWidth = 128;
        thumbHeight = 128;
      }
      else {
        // Use size of import button
        thumbWidth = 30;
        thumbHeight = 30;
      }
    }
    // Default Size
    else if (bd.getThumbnail() != null) {
      ImageIcon source = new ImageIcon(bd.getThumbnail());
      source.getImage();
      int origWidth = source.getIconWidth();
      int origHeight = source.getIconHeight();

      // Use constants
      thumbWidth = 128;
      thumbHeight = 128;

      if (thumbWidth > origWidth) thumbWidth = origWidth;
      if (thumbHeight > origHeight) thumbHeight = origHeight;
    }
    // Use size of import button
    else {
      thumbWidth = 30;
      thumbHeight = 30;
    }
    StringBuffer binDataTg = new StringBuffer();
    binDataTg.append("<img alt=\"\" src=\"");
    binDataTg.append("binDataRetriever");
    binDataTg.append("/");

    binDataTg.append("?");
    binDataTg.append("binDataKey=");
    binDataTg.append((bd == null) ? "" : bd.getPrimaryKey().toString());
    if (fileNameTg != null) binDataTg.append(fileNameTg);
    binDataTg.append("\" WIDTH=\"");
    binDataTg.append(thumbWidth);
    binDataTg.append("\" HEIGHT=\"");
    binDataTg.append(thumbHeight);
    binDataTg.append("\">");

    // Combine the images with the current record information
    String cont = getContainer(response.encodeUrl(binDataTg.toString()), bd, rc);
    return cont;

  } // end of method

  /**
   * @param thumbnail String
   * @param bd BinaryData
   * @param recordConnector RecordConnector
   * @return String
   */
  private String getContainer(String thumbnail, BinaryData bd, RecordConnector recordConnector) {
    StringBuffer cont = new StringBuffer();

    // Set up table along with reference to the buttons
    cont.append("<table>");
    cont.append("<tr>");
    cont.append("<td>");
    cont.append("<table>");
    cont.append("<tr>");

    // Add the link that accepts BinData
    cont.append("<td>");
    cont.append(getImportImg(recordConnector));
    cont.append("</td>");

    // Add link accepting export
    if (bd != null) {
      cont.append("<td>");
      cont.append(getExportImg(recordConnector));
      cont.append("</td>");
    }

    // Add link accepting zoom
    if ((bd != null) && bd.isPicture()) {
      cont.append("<td>");
      cont.append(getZoomImg(recordConnector));
      cont.append("</td>");
    }

    // Add Delete Button
    if (bd != null) {
      cont.append("<td>");
      cont.append("</td>");
      cont.append("<td>");
      cont.append(getDelImg(recordConnector));
      cont.append("</td>");
    }

    cont.append("</tr>");
    cont.append("</table>");
    cont.append("</td>");
    cont.append("</tr>");
    cont.append("<tr>");
    cont.append("<td>");

    // Add link containing the image
    cont.append(thumbnail);
    cont.append("</td>");
    cont.append("</tr>");
    cont.append("</table>");
    return cont.toString();
  }

  /**
   *
   * @param recordConnector RecordConnector
   * @return String
   */
  private String getDelImg(RecordConnector recordConnector) {
    StringBuffer retVal = new StringBuffer();

    // Parameters for the link
    HashMap parameters = new HashMap();
    parameters.put("binDataField", fldId);
    parameters.put("uniqueKey", WebUtilities.getPukAsString(recordConnector.getPrimaryKey()));

    String urlBtnRemove = WebUtilities.createImageControl(editable && dm.isLocalChanges(),
        "bbinRemove" + fldId + WebUtilities.getPukAsString(recordConnector.getPrimaryKey()),
        "controls/removeA", bundle.getString("ButtonDescDeleteBindata"), "deskBindataRemove",
        parameters, dm.getModelManager(), null, false, false);

    retVal.append(urlBtnRemove);
    return retVal.toString();
  }

  /**
   *
   * This link a button that accepts BinData
   *
   * @param recordConnector RecordConnector
   * @return String
   */
  private String getImportImg(RecordConnector recordConnector) {
    StringBuffer retVal = new StringBuffer();

    // Parameters for the link
    HashMap parameters = new HashMap();
    parameters.put("binDataField", fldId);
    parameters.put("uniqueKey", WebUtilities.getPukAsString(recordConnector.getPrimaryKey()));

    String urlBtnImport = WebUtilities.createImageControl(editable && dm.isLocalChanges(),
        "bbinImport" + fldId + WebUtilities.getPukAsString(recordConnector.getPrimaryKey()),
        "controls/import", bundle.getString("ImportBinData"), "deskBindataImport", parameters,
        dm.getModelManager(), null, false, true);

    retVal.append(urlBtnImport);
    return retVal.toString();

  }

  /**
   *
   * This link a button that exports the BinData
   *
   * @param recordConnector RecordConnector
   * @return String
   */
  private String getExportImg(RecordConnector recordConnector) {
    StringBuffer retVal = new StringBuffer();

    // Parameters for the link
    HashMap parameters = new HashMap();
    parameters.put("binDataField", fldId);
    parameters.put("uniqueKey", WebUtilities.getPukAsString(recordConnector.getPrimaryKey()));

    String urlBtnExport = WebUtilities.createImageControl((!dm.isLocalChanges()),
        "bbinExport" + fldId + WebUtilities.getPukAsString(recordConnector.getPrimaryKey()),
        "controls/export", bundle.getString("ExportBinData"), "deskBindataExport", parameters,
        dm.getModelManager(), null, false, true);

    retVal.append(urlBtnExport);
    return retVal.toString();

  }

  /**
   *
   * This link returns the button that contains the function that will zoom in on the BinData
   *
   * @param recordConnector RecordConnector
   * @return String
   */
  private String getZoomImg(RecordConnector recordConnector) {
    StringBuffer retVal = new StringBuffer();

    // Parameters for the link
    HashMap parameters = new HashMap();
    parameters.put("binDataField", fldId);
    parameters.put("uniqueKey", WebUtilities.getPukAsString(recordConnector.getPrimaryKey()));

    String urlBtnZoom = WebUtilities.createImageControl((!dm.isLocalChanges()),
        "bbinZoom" + fldId + WebUtilities.getPukAsString(recordConnector.getPrimaryKey()),
        "controls/zoomA", bundle.getString("ZoomBinData"), "deskBindataZoom", parameters,
        dm.getModelManager(), null, false, true);

    retVal.append(urlBtnZoom);
    return retVal.toString();
  }

  public StringBuffer append(StringBuffer buff, RecordConnector rc) throws Exception {
    String val = getBindataRepresentation(rc);
    if (val != null) {
      buff.append(val);
    }
    return buff;
  }

  public String getWebFieldPrefix() {
    return webFieldPrefix;
  }

  private static String encodeUrlParam(String text) {
    if (text == null) {
      return null;
    }
    try {
      return URLEncoder.encode(text, "UTF-8");
    } catch (UnsupportedEncodingException e) {
      throw new IllegalStateException(e);
    }
  }

  private static String escapeHtml(String text) {
    if (text == null) {
      return null;
    }
    StringBuffer sb = new StringBuffer(text.length());
    for (int i = 0; i < text.length(); i++) {
      char c = text.charAt(i);
      switch (c) {
        case '<': sb.append("&lt;"); break;
        case '>': sb.append("&gt;"); break;
        case '&': sb.append("&amp;"); break;
        case '"': sb.append("&quot;"); break;
        case '\'': sb.append("&#39;"); break;
        default: sb.append(c);
      }
    }
    return sb.toString();
  }

  public void setWebFieldPrefix(String webFieldPrefix) {
    this.webFieldPrefix = webFieldPrefix;
  }

  public StringBuffer appendPreview(StringBuffer buff, String resourceUrl) throws Exception {
    // Set up table along with reference to the buttons
    buff.append("<table>");
    buff.append("<tr>");
    buff.append("<td>");
    buff.append("<table>");
    buff.append("<tr>");

    // Add the link that accepts BinData
    buff.append("<td>");
    buff.append("<img src=file:///" + resourceUrl + "/images/controls/import.gif>");
    buff.append("</td>");

    buff.append("</tr>");
    buff.append("</table>");
    buff.append("</td>");
    buff.append("</tr>");
    buff.append("<tr>");
    buff.append("<td>");

    // Add link containing the image
    buff.append("<img src=file:///" + resourceUrl + "/images/decorators/empty.gif>");
    buff.append("</td>");
    buff.append("</tr>");
    buff.append("</table>");

    return buff;
  }
}
