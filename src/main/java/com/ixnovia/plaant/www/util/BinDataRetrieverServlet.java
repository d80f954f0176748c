/*
 * Serves stored binary data and small preview images over HTTP GET. init loads the GIF icons once
 * and obtains the BinData bean through JNDI. doGet then routes by request parameters: a key with
 * getContent or getContentFull streams the stored bytes with their MIME type and a download file
 * name. Without those flags it streams a thumbnail, which is the stored JPEG thumbnail when there
 * is one. Otherwise an icon is chosen from the file-name extension. Failures to find data or to
 * write it are reported as 404.
 */
package com.ixnovia.plaant.www.util;

import com.ixnovia.plaant.bindata.BinData;
import com.ixnovia.plaant.bindata.BinDataHome;
import com.ixnovia.plaant.desk.BinaryData;
import com.ixnovia.plaant.swing.ImageLoader;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.net.URLEncoder;

import javax.naming.Context;
import javax.naming.InitialContext;
import javax.rmi.PortableRemoteObject;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * Servlet used to load data content from BinaryData.
 */
public class BinDataRetrieverServlet extends HttpServlet {
    /**
     * JNDI name of the BinData bean.
     */
    public static final String BINDATA_REF = "java:comp/env/ejb/BinData";

    /**
     * Created once in init and shared by all requests.
     */
    private BinData             binData;
    /**
     * Raw GIF bytes, each loaded once in init and handed out by getIcon and deliverThumbnail.
     */
    byte[]                      emptyIcon      = null;
    byte[]                      imageIcon      = null;
    byte[]                      otherIcon      = null;
    byte[]                      pdfIcon        = null;
    byte[]                      pptIcon        = null;
    byte[]                      xlsIcon        = null;
    byte[]                      docIcon        = null;
    byte[]                      zipIcon        = null;

    public void init() throws ServletException {
        // The null checks make repeated init calls reuse icons that are already loaded.
        if (emptyIcon == null) {
            emptyIcon = ImageLoader.getRaw("bindata/empty.gif");
        }
        if (imageIcon == null) {
            imageIcon = ImageLoader.getRaw("bindata/image.gif");
        }
        if (otherIcon == null) {
            otherIcon = ImageLoader.getRaw("bindata/other.gif");
        }
        if (pdfIcon == null) {
            pdfIcon = ImageLoader.getRaw("bindata/pdf.gif");
        }
        if (pptIcon == null) {
            pptIcon = ImageLoader.getRaw("bindata/ppt.gif");
        }
        if (xlsIcon == null) {
            xlsIcon = ImageLoader.getRaw("bindata/xls.gif");
        }
        if (docIcon == null) {
            docIcon = ImageLoader.getRaw("bindata/doc.gif");
        }
        if (zipIcon == null) {
            zipIcon = ImageLoader.getRaw("bindata/zip.gif");
        }

        try {
            Context initCtx = new InitialContext();
            Object result = initCtx.lookup(BINDATA_REF);
            // The looked-up object must be narrowed to the home interface before create can be
            // called on it.
            BinDataHome bdHome = (BinDataHome) PortableRemoteObject.narrow(result, BinDataHome.class);
            binData = bdHome.create();
        } catch (Exception ex) {
            // Throwing here leaves the servlet out of service rather than running without a
            // BinData bean.
            throw new ServletException("BinData not found: " + ex.getMessage());
        }
    }

    private void deliverContent(String binDataKey, HttpServletResponse response, boolean full) throws IOException {
        String mime = null;
        byte[] dataContent = null;
        Integer iBinDataKey = null;

        // A null or empty key writes nothing at all; a non-numeric key makes the Integer
        // constructor throw NumberFormatException.
        if (binDataKey != null && binDataKey.length() != 0)
            iBinDataKey = new Integer(binDataKey);

        if (iBinDataKey != null) {
            BinaryData bData = binData.getBinaryData(iBinDataKey);
            if (bData == null) {
                reportError(response, "BinData not found: " + binDataKey);
                return;
            }
            if (full) {
                dataContent = bData.getContent();
            } else {
                // Previews prefer the medium thumbnail and fall back to the full content when none
                // is stored.
                dataContent = bData.getMediumThumbnail();
                if (dataContent == null) {
                    dataContent = bData.getContent();
                }
            }
            mime = bData.getMimeType().getBaseType();
            ByteArrayOutputStream baos = null;
            try {
                baos = new ByteArrayOutputStream(dataContent.length);
                baos.write(dataContent);

                response.setContentType(mime);
                if (bData.getName() != null) {
                    // The plain filename keeps only printable ASCII with quotes and backslashes
                    // replaced by "_", while filename* carries the percent-encoded UTF-8 name.
                    // URLEncoder turns spaces into "+", so they are swapped back to %20. For
                    // example "a bé.pdf" gives filename="a b_.pdf" and
                    // filename*=UTF-8''a%20b%C3%A9.pdf.
                    response.setHeader("Content-Disposition", "attachment;filename=\"" + bData.getName().replaceAll("[^\\x20-\\x7E]|\"|\\\\", "_") + "\";filename*=UTF-8''" + URLEncoder.encode(bData.getName(), "UTF-8").replaceAll("\\+", "%20"));
                }
                // The whole content is buffered first, then written to the response in one step.
                baos.writeTo(response.getOutputStream());
            } catch (IOException ioex) {
                reportError(response, ioex.getMessage());
            }
        }
    }

    private byte[] getIcon(String fileName) {
        byte[] icon = null;
        int idx = fileName.lastIndexOf('.');
        // Requiring idx greater than 0 sends names with no dot or only a leading dot, such as
        // ".pdf", to the generic icon.
        if (idx > 0) {
            // The extension is taken after the last dot and lowercased, so "Report.PDF" gives
            // pdfIcon and "backup.tar.gz" gives zipIcon.
            String ext = fileName.substring(idx + 1).toLowerCase();
            if (ext.equals("doc")) {
                icon = docIcon;
            } else if (ext.equals("xls") || ext.equals("csv")) {
                icon = xlsIcon;
            } else if (ext.equals("pdf")) {
                icon = pdfIcon;
            } else if (ext.equals("ppt")) {
                icon = pptIcon;
            } else if (ext.equals("zip") || ext.equals("gz") || ext.equals("rar") || ext.equals("hqx") || ext.equals("tgz")) {
                icon = zipIcon;
            } else if (ext.equals("jpg") || ext.equals("jpeg") || ext.equals("gif") || ext.equals("tiff") || ext.equals("tif") || ext.equals("psd") || ext.equals("eps") || ext.equals("ai")) {
                icon = imageIcon;
            } else {
                icon = otherIcon;
            }
        } else {
            icon = otherIcon;
        }

        return icon;
    }
    /**
     * Picks a GIF icon from the file name alone and never consults stored data.
     */
    private void deliverThumbnail(HttpServletResponse response, String fileName) throws IOException {
        String mime = "image/gif";
        byte[] dataThumbnail = null;

        dataThumbnail = getIcon(fileName);

        ByteArrayOutputStream baos = null;
        try {
            baos = new ByteArrayOutputStream(dataThumbnail.length);
            baos.write(dataThumbnail);

            response.setContentType(mime);
            baos.writeTo(response.getOutputStream());
        } catch (IOException ioex) {
            reportError(response, ioex.getMessage());
        }
    }

    private void deliverThumbnail(String binDataKey, HttpServletResponse response) throws IOException {
        String mime = null;
        byte[] dataThumbnail = null;

        if (binDataKey == null || binDataKey.length() == 0) {
            // A missing key yields the empty-slot icon rather than an error.
            dataThumbnail = emptyIcon;
            mime = "image/gif";
        } else {
            Integer iBinDataKey = new Integer(binDataKey);
            BinaryData bData = binData.getBinaryData(iBinDataKey);
            // A stored thumbnail is sent as JPEG; otherwise a GIF icon is chosen by the stored
            // name, or the generic icon when there is no name.
            dataThumbnail = bData.getThumbnail();
            if (dataThumbnail != null) {
                mime = "image/jpeg";
            } else {
                mime = "image/gif";
                dataThumbnail = bData.getName() != null ? getIcon(bData.getName()) : otherIcon;
            }
        }

        ByteArrayOutputStream baos = null;

        try {
            baos = new ByteArrayOutputStream(dataThumbnail.length);
            baos.write(dataThumbnail);

            response.setContentType(mime);
            baos.writeTo(response.getOutputStream());
        } catch (IOException ioex) {
            reportError(response, ioex.getMessage());
        }
    }

    /**
     * Execute the servlet on the given request
     */
    public void doGet(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException {
        WebUtilities.debugRequestParameters(request, null);
        String binDataKey = request.getParameter("binDataKey");
        // Only the exact string "true" enables either flag.
        boolean getContent = request.getParameter("getContent") != null && request.getParameter("getContent").equals("true");
        boolean getContentFull = request.getParameter("getContentFull") != null && request.getParameter("getContentFull").equals("true");
        String fileName = request.getParameter("fileName");

        // getContent takes priority over getContentFull, and both take priority over the thumbnail
        // paths; fileName chooses between the key-based and name-based thumbnail.
        if (getContent) {
            deliverContent(binDataKey, response, false);
        } else if (getContentFull) {
            deliverContent(binDataKey, response, true);
        } else if (fileName == null) {
            deliverThumbnail(binDataKey, response);
        } else {
            deliverThumbnail(response, fileName);
        }
    }

    private void reportError(HttpServletResponse response, String message) throws IOException {
        // Every error, including a write failure, is sent as 404 with the message as its text.
        response.sendError(HttpServletResponse.SC_NOT_FOUND, message);
    }
}
