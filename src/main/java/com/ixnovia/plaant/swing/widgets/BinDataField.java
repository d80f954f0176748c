/*
 * A Swing panel that shows and edits one binary attachment field of a screen form's current
 * record. It shows a stored thumbnail or a file-type icon, and offers buttons and file drops to
 * import, export, open with an external command, zoom or delete the data. The panel registers with
 * the form as a plug listener; once the record mediator is plugged it receives record events.
 * recordActivated remembers the stored value in oldDbValue and passes it through setValue, which
 * redraws the content and sets which buttons are enabled. Edits build a new BinaryData marked
 * INSERTED, UPDATED or DELETED and write it back through save; a failed save clears or restores
 * the display. Icons and the external start command are static, so all instances share them.
 */
package com.ixnovia.plaant.swing.widgets;

import com.ixnovia.plaant.Environment;
import com.ixnovia.plaant.FieldConnector;
import com.ixnovia.plaant.PrefsI;
import com.ixnovia.plaant.RecordConnector;
import com.ixnovia.plaant.RecordMediator;
import com.ixnovia.plaant.RecordMediatorEvent;
import com.ixnovia.plaant.RecordMediatorListener;
import com.ixnovia.plaant.SecurityApplication;
import com.ixnovia.plaant.dbdef.forms.components.dbcomponents.DbFieldComponent;
import com.ixnovia.plaant.desk.BinaryData;
import com.ixnovia.plaant.desk.BinaryDataState;
import com.ixnovia.plaant.swing.FieldConnectorModel;
import com.ixnovia.plaant.swing.ImageLoader;
import com.ixnovia.plaant.swing.LayerManagerController;
import com.ixnovia.plaant.swing.ScreenForm;
import com.ixnovia.plaant.swing.dialogs.Dialogs;
import com.ixnovia.plaant.swing.dialogs.ImageViewerDialog;
import com.ixnovia.plaant.swing.dialogs.MessageDialog;
import com.ixnovia.util.Log;
import com.ixnovia.util.ResourceBundleHelper;

import java.awt.Dimension;
import java.awt.Insets;
import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;
import java.awt.dnd.DnDConstants;
import java.awt.dnd.DropTarget;
import java.awt.dnd.DropTargetDragEvent;
import java.awt.dnd.DropTargetDropEvent;
import java.awt.dnd.DropTargetEvent;
import java.awt.dnd.DropTargetListener;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Iterator;
import java.util.List;
import java.util.ResourceBundle;

import javax.activation.MimeType;
import javax.activation.MimeTypeParseException;
import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SwingUtilities;
import javax.swing.border.Border;

/**
 * The form passes values in through the FieldConnectorModel methods setValue and getValue, and
 * record changes arrive through the RecordMediatorListener callbacks.
 */
public class BinDataField extends JPanel 
                          implements FieldConnectorModel, RecordMediatorListener {
    // Components
    private JButton insertButt, exportButt, openButt, zoomButt, deleteButt;

    private JPanel content; 
    private JFileChooser fileCh = new JFileChooser();
    private String fieldId;         
    private ScreenForm form;                 
    /**
     * The value on display. It stays the same object as oldDbValue until the user edits it, and
     * that identity decides whether the stored thumbnail and zoom are used.
     */
    private BinaryData value;
    /**
     * The value the field connector held when the record was last activated. Null means nothing is
     * stored, so an import is marked INSERTED; otherwise its primary key is copied into UPDATED
     * and DELETED values.
     */
    private BinaryData oldDbValue;
    private byte[] valueThumbnail;
    /**
     * Set on import and cleared on delete; deleteBinaryData puts it back if the save fails.
     */
    private byte[] valueContent;
    private boolean readOnly;
    /**
     * Must be set through setComponent before record events arrive, because
     * handleRecordDependentProperties asks it for edit access.
     */
    private DbFieldComponent component;
    
    /**
     * Resolved once per instance from the environment's client bundle name and locale; it supplies
     * every tooltip and message text by key.
     */
    private ResourceBundle bundle = 
        ResourceBundle.getBundle(Environment.get().getClientBundleName(), Environment.get().getLocale());
    
    // The width of the thumbnail image
    public static final int THUMBNAIL_WIDTH = 128;
     
    // The width of the matching icons
    public static final int ICON_WIDTH = 30;
    
    // The size of the buffer
    public static final int BUFFER_SIZE = 8192;  
    
    // The preference property
    public static final String START_COMMAND_PREFS = "gui.bindata.start.cmd";
    
    // The property
    public static final String START_COMMAND_PROPERTIES = "plaant.bindata.start.cmd";
    
    // The default execution command
    public static final String START_COMMAND = "c:\\windows\\start.exe";

    // The external command the application has to use to open something
    public static String startCommand;
    
    /** 
    * The icons for the buttons of the panel
    */
    protected static ImageIcon insertIcon, exportIcon, deleteIcon,
    openIcon, emptyIcon, imageIcon, otherIcon, pdfIcon, pptIcon, xlsIcon, docIcon, zipIcon, zoomIcon;
    
    /**
    * Constructor
    */
    public BinDataField(ScreenForm ftd, String fieldId) {
        // setScreenForm registers this panel as the form's plug listener, which later leads to
        // mediatorPlugged. The drop target makes the whole panel accept dropped files through
        // MyDropListener.
        setFieldId(fieldId);
        setScreenForm(ftd);
        new DropTarget(this, DnDConstants.ACTION_COPY_OR_MOVE, new MyDropListener());

        // The icons are static and loaded only while still null, so the first instance loads them
        // and later instances reuse them.
        if (insertIcon == null) {
            insertIcon = ImageLoader.get("general/Import16.gif");
        }
        if (exportIcon == null) {
            exportIcon = ImageLoader.get("general/Export16.gif");
        }
        if (deleteIcon == null) {
            deleteIcon = ImageLoader.get("general/Delete16.gif");
        }
        if (openIcon == null) {
            openIcon = ImageLoader.get("general/Edit16.gif");
        }
        if (zoomIcon == null) {
            zoomIcon = ImageLoader.get("general/Zoom16.gif");
        }
        if (emptyIcon == null) {
            emptyIcon = ImageLoader.get("bindata/empty.gif");
        }
        if (imageIcon == null) {
            imageIcon = ImageLoader.get("bindata/image.gif");
        }
        if (otherIcon == null) {
            otherIcon = ImageLoader.get("bindata/other.gif");
        }
        if (pdfIcon == null) {
            pdfIcon = ImageLoader.get("bindata/pdf.gif");
        }
        if (pptIcon == null) {
            pptIcon = ImageLoader.get("bindata/ppt.gif");
        }
        if (xlsIcon == null) {
            xlsIcon = ImageLoader.get("bindata/xls.gif");
        }
        if (docIcon == null) {
            docIcon = ImageLoader.get("bindata/doc.gif");
        }
        if (zipIcon == null) {
            zipIcon = ImageLoader.get("bindata/zip.gif");
        }

        if (startCommand == null) {
            try {
                // Search into the prefs first, alternative into the properties
                PrefsI p = Environment.get().getPrefs();
                startCommand = p.getString(START_COMMAND_PREFS, null);
                if (startCommand == null) {
                    startCommand = System.getProperty(START_COMMAND_PROPERTIES, START_COMMAND);
                }
            } catch (Exception ex) {
                // After a failed lookup startCommand may remain null, and the next constructor
                // retries.
                Environment.get().getCriticalExceptionHandler().handleException(ex);
            }

        }

        // Border
        Border border = BorderFactory.createLoweredBevelBorder();
        setBorder(border);
        // A vertical layout puts the button row on top and the content panel underneath.
        setLayout(new BoxLayout(this, BoxLayout.Y_AXIS));

        // Buttons
        Box controlPanel = new Box(BoxLayout.X_AXIS);
        // A zero margin keeps the icon-only buttons compact.
        Insets zeroMargin = new Insets(0, 0, 0, 0);
        insertButt = new JButton(insertIcon);
        insertButt.addActionListener
                (new ActionListener() {
                    public void actionPerformed(ActionEvent e) {
                        // Passing null for both arguments makes the import ask for a file with the
                        // chooser and keep that file's own name.
                        insertBinaryData(null, null);
                    }
                });
        insertButt.setMargin(zeroMargin);
        insertButt.setToolTipText(ResourceBundleHelper.getString(bundle, "ImportBinData"));
        controlPanel.add(insertButt);

        exportButt = new JButton(exportIcon);
        exportButt.addActionListener
                (new ActionListener() {
                    public void actionPerformed(ActionEvent e) {
                        exportBinaryData();
                    }
                });
        exportButt.setMargin(zeroMargin);
        exportButt.setToolTipText(ResourceBundleHelper.getString(bundle, "ExportBinData"));
        controlPanel.add(exportButt);
        // Export, open, zoom and delete start disabled until setValue finds a value. Insert starts
        // enabled.
        exportButt.setEnabled(false);

        openButt = new JButton(openIcon);
        openButt.addActionListener
                (new ActionListener() {
                    public void actionPerformed(ActionEvent e) {
                        openBinaryData();
                    }
                });
        openButt.setMargin(zeroMargin);
        openButt.setToolTipText(ResourceBundleHelper.getString(bundle, "EditBinData"));
        controlPanel.add(openButt);
        openButt.setEnabled(false);
        
        zoomButt = new JButton(zoomIcon);
        zoomButt.addActionListener
                (new ActionListener() {
                    public void actionPerformed(ActionEvent e) {
                        zoomThumbnail();
                    }
                });
        zoomButt.setMargin(zeroMargin);
        zoomButt.setToolTipText(ResourceBundleHelper.getString(bundle, "ZoomBinData"));
        controlPanel.add(zoomButt);
        zoomButt.setEnabled(false);

        deleteButt = new JButton(deleteIcon);
        deleteButt.addActionListener
                (new ActionListener() {
                    public void actionPerformed(ActionEvent e) {
                        // Ask for confirmation
                        MessageDialog dlog = new MessageDialog(ResourceBundleHelper.getString(bundle, "Msg0023"), MessageDialog.INFO_MSG,
                                MessageDialog.YES_NO, LayerManagerController.getLayerManagerController(null).getMainFrame());
                        dlog.show();
                        // Only the exact reply "yes" deletes; any other reply leaves the data
                        // untouched.
                        if (dlog.reply().equals("yes")) {
                            deleteBinaryData();
                        }
                    }
                });

        deleteButt.setMargin(zeroMargin);
        deleteButt.setToolTipText(ResourceBundleHelper.getString(bundle, "DeleteBinData"));
        // The glue pushes the delete button to the far end of the row, apart from the other
        // actions.
        controlPanel.add(Box.createHorizontalGlue());
        controlPanel.add(deleteButt);
        deleteButt.setEnabled(false);

        add(controlPanel);

        // Content box
        content = new JPanel();
        // refreshState empties this panel and refills it through setContent.
        add(content);

    }

    // BinDataField methods
    public void setFieldId(String fieldId) {
        this.fieldId = fieldId;
    }

    public void setReadOnly(boolean readOnly) {
        this.readOnly = readOnly;
        // Read-only mode affects only insert, delete and open. Export and zoom stay driven by
        // setValue.
        setButtonsAccess(!readOnly);
    }

    public void setScreenForm(ScreenForm frm) {
        // A null form is accepted; save then reports success without writing anywhere.
        if (frm != null) {
            frm.addPlugListener(this);
        }
        this.form = frm;
    }

    /**
     * Refresh buttons and labels.
     */
    void refreshState() {
        // Shows one label. The empty icon is used when there is no value or the value is DELETED.
        // The stored thumbnail is used when the value is still the database one and has a
        // thumbnail. Otherwise an icon is chosen by file extension.
        content.removeAll();
        if ((value == null) || value.getState().equals(BinaryDataState.DELETED)) {
            valueContent = null;
            valueThumbnail = null;
            setContent(new JLabel(emptyIcon));
        } else {
            // Only the value loaded from the database has a thumbnail
            if (oldDbValue == value) {
                     valueThumbnail = value.getThumbnail();
            } else {
                valueThumbnail = null;
            }
            if (valueThumbnail != null) {
                setContent(new JLabel(new ImageIcon(valueThumbnail)));
            } else {
                // Get the file name
                int idx = value.getName().lastIndexOf('.');
                if (idx > 0) {
                    // Only the last extension counts, lowercased, so "PHOTO.JPG" matches jpg and
                    // "data.tar.gz" gets the archive icon through "gz".
                    String ext = value.getName().substring(idx + 1).toLowerCase();

                    ImageIcon pick;
                    // Pick one
                    if (ext.equals("doc")) {
                        pick = docIcon;
                    } else if (ext.equals("xls") || ext.equals("csv")) {
                        pick = xlsIcon;
                    } else if (ext.equals("pdf")) {
                        pick = pdfIcon;
                    } else if (ext.equals("ppt")) {
                        pick = pptIcon;
                    } else if (ext.equals("zip") || ext.equals("gz") ||
                            ext.equals("rar") || ext.equals("hqx") ||
                            ext.equals("tgz")) {
                        pick = zipIcon;
                    } else if (ext.equals("jpg") || ext.equals("jpeg")
                            || ext.equals("gif") || ext.equals("tiff")
                            || ext.equals("tif") || ext.equals("psd")
                            || ext.equals("eps") || ext.equals("ai")) {
                        pick = imageIcon;
                    } else {
                        pick = otherIcon;
                    }
                    setContent(new JLabel(pick));
                } else {
                    setContent(new JLabel(otherIcon));
                }
            }
        }
    }

    // FieldConnectorModel methods
    public void setValue(Object val) {
        // The cast throws ClassCastException for anything that is not BinaryData, which is why
        // load checks the type first. Delete, open and export need a present, non-deleted value.
        // Zoom also needs the value to be the one loaded from the database.
        value = (BinaryData)val;
        refreshState();
        boolean deleteEnable = (value != null) && !value.getState().equals(BinaryDataState.DELETED);
        boolean zoomEnable = (oldDbValue != null) && (oldDbValue == value);
        boolean openEnable = (value != null) && !value.getState().equals(BinaryDataState.DELETED);
        boolean exportEnable = (value != null) && !value.getState().equals(BinaryDataState.DELETED);

        // In read-only mode, delete and open keep the disabled state set by setButtonsAccess.
        if (!readOnly) {
             deleteButt.setEnabled(deleteEnable);
             openButt.setEnabled(openEnable);
        }
        exportButt.setEnabled(exportEnable);
        zoomButt.setEnabled(zoomEnable);
        // The zoom button can only be enabled here when value is the non-null database value, so
        // isPicture is only called on a present value. Non-pictures disable zoom again.
        if (zoomButt.isEnabled() && !value.isPicture()) {
            zoomButt.setEnabled(false);
        }
        // Validation is queued on the event thread so the layout runs after the replaced content
        // label is in place.
        SwingUtilities.invokeLater(new Runnable() {
            public void run() {
                BinDataField.this.validate();
            }
        });

    }

    public void setReferece(boolean isRef) {
    }

    public boolean getReadOnly() {
        return readOnly;
    }

    /**
     * Returns this panel only for its own field id, and null for any other id, including null.
     */
    public JComponent getYourGuiComponent(String fdId) {
        if (fdId != null && fdId.equals(getFieldId())) {
            return this;
        }
        return null;
    }

    public String getFieldId() {
        return fieldId;
    }

    public ScreenForm getScreenForm() {
        return form;
    }

    public Object getValue() {
        return value;
    }

    // RecordMediatorListener methods
    public void mediatorPlugged() {
        // Called by the form after addPlugListener, so form is set by then. From this point the
        // panel receives record events from the mediator.
        form.getRecordMediator().addRecordMediatorListener(this);
    }

    public void mediatorUnplugged() {
        form.getRecordMediator().removeRecordMediatorListener(this);
    }

    public void recordActivated(RecordMediatorEvent evt) {
        FieldConnector fc = evt.getRecordConnector().getFieldConnector(getFieldId());
        // The stored value is captured before the hidden check, so even a hidden field remembers
        // the stored primary key for later updates or deletes.
        oldDbValue = (BinaryData)fc.getValue();
        // Load the value only if the field is not hidden for the record state
        if (handleRecordDependentProperties(fc)) {
            // When the field is hidden the displayed value is left unchanged and all edit buttons
            // are disabled.
            load(fc);
        }
    }

    public void recordModified(RecordMediatorEvent evt) {
        // oldDbValue is not touched here. An edited value stays a different object from the stored
        // one, so its thumbnail and zoom stay off.
        FieldConnector fc = evt.getRecordConnector().getFieldConnector(getFieldId());
        if (handleRecordDependentProperties(fc)) {
            load(fc);
        }
    }

    public void recordDeleted(RecordMediatorEvent evt) {
    }

    /**
    * Sets the component that hosts the BinaryData.
    */
    protected void setContent(JLabel comp) {
        // Each label is forced to a square of THUMBNAIL_WIDTH by THUMBNAIL_WIDTH pixels, 128 by
        // 128, whatever the image size.
        Dimension size = new Dimension(THUMBNAIL_WIDTH, THUMBNAIL_WIDTH);

        comp.setMinimumSize(size);
        comp.setPreferredSize(size);
        content.add(comp);
    }

    /** 
     * Open the selected binary data.
     */
    protected void openBinaryData() {
        // See if we have a command to execute
        if (startCommand == null) {
            MessageDialog.error(ResourceBundleHelper.getString(bundle, "Msg0018"), LayerManagerController.getLayerManagerController(null).getMainFrame());
            return;
        }

        File theFile = null;
        try {
            if (value == null) {
                // Returning here still runs the outer finally, which does nothing because theFile
                // is still null.
                return;
            }

            // Get the name of the file
            int idx = value.getName().lastIndexOf('.');
            String ext = null;
            String prefix = "Plaant_";

            if (idx > 0) {
                ext = value.getName().substring(idx);
                prefix = value.getName().substring(0, idx);

                if (prefix.length() < 3) {
                    // File.createTempFile needs a prefix of at least three characters, so "ab.txt"
                    // falls back to "Plaant_". A name without a dot leaves ext null, and the JDK
                    // then uses ".tmp".
                    prefix = "Plaant_";
                }
            }
           
            // Write on disk temporarily
            try {
                // The wait dialog covers the disk write and is hidden in finally even when writing
                // fails.
                Dialogs.showWaitPlease(getRootPane());
                theFile = File.createTempFile(prefix, ext);

                byte[] data = value.getContent();
                FileOutputStream os = new FileOutputStream(theFile);
                try {
                    os.write(data);
                } finally {
                    os.close();
                }
            } finally {
                Dialogs.hideWaitPlease(getRootPane());
            }

            // Prepare the command
            String[] cmd = new String[2];
            // The command is passed as an array, the command followed by the file's absolute path,
            // so a path containing spaces stays a single argument.
            cmd[0] = startCommand;
            cmd[1] = theFile.getAbsolutePath();

            try {
                Dialogs.showWaitPlease(getRootPane());
                Process process = Runtime.getRuntime().exec(cmd);
                Log.deb("WAITING FOR EXTERNAL PROCESS:" + process);
 
                // Blocks until the command exits. Only exit code 0 counts as a successful launch;
                // any other code shows the launch error.
                process.waitFor();

                if (process.exitValue() == 0) {
                    // If the command is executed let's wait for some seconds in order to manage the file...
                    Thread.sleep(7000);
                    Dialogs.hideWaitPlease(getRootPane());

                    MessageDialog updatedlog = new MessageDialog("NotifyLaunch", ResourceBundleHelper.getString(bundle, "Msg0011"),
                            MessageDialog.INFO_MSG, MessageDialog.YES_NO,
                            LayerManagerController.getLayerManagerController(null).getMainFrame());
                    updatedlog.show();

                    if (updatedlog.reply().equals("yes")) {
                        // The original name is kept so the re-imported value is not renamed after
                        // the temp file.
                        insertBinaryData(theFile, value.getName());
                    }
                } else {
                    // The command failed
                    Dialogs.hideWaitPlease(getRootPane());
                    MessageDialog.error(ResourceBundleHelper.getString(bundle, "Msg0065"), LayerManagerController.getLayerManagerController(null).getMainFrame());
                }

            } catch (Exception ex) {
                MessageDialog.error(ex, LayerManagerController.getLayerManagerController(null).getMainFrame());
            } finally {
                // Hiding again in finally also covers the exception path, where the branch-level
                // hide calls were skipped.
                Dialogs.hideWaitPlease(getRootPane());
            }
        } catch (Exception ex) {
            Log.err(ex);
            Environment.get().getCriticalExceptionHandler().handleException(ex);
        } finally {
            if (theFile != null) {
                // The temp file is removed only when the JVM exits, because the external program
                // may still be using it after this method returns.
                theFile.deleteOnExit();
            }
        }
    }
    
     /** 
     * Saves the selected binary data to a file.
     */
    protected void exportBinaryData() {
        if (value == null) {
            return;
        }

         try {
            // The chooser proposes the stored name. It is the same chooser used for import, so it
            // stays in the last directory used.
            fileCh.setSelectedFile(new File(value.getName()));
            int retVal = fileCh.showSaveDialog(this);
            if (retVal == JFileChooser.APPROVE_OPTION) {
                File file = fileCh.getSelectedFile();            
                byte[] data = value.getContent();
                FileOutputStream os = new FileOutputStream(file);
                // Null content is exported as an empty file.
                if (data != null) {
                    os.write(data);
                }
                os.close();
            }
        } catch (IOException ex) {
            MessageDialog.error(ex, LayerManagerController.getLayerManagerController(null).getMainFrame());           
        } catch (Exception ex) {
            Environment.get().getCriticalExceptionHandler().handleException(ex);
        }
    }

    /** 
    * Shows a larger preview of the selected picture.
    */
    protected void zoomThumbnail() {
        Dialogs.showWaitPlease(this.getRootPane());
        // Reachable only through the zoom button, which setValue enables only for a stored
        // picture. A null medium thumbnail shows an information message instead.
        byte[] mediumThumbnail = value.getMediumThumbnail();
        Dialogs.hideWaitPlease(this.getRootPane());
        if (mediumThumbnail != null) {
            ImageIcon img = new ImageIcon(mediumThumbnail);
            ImageViewerDialog ivd = new ImageViewerDialog(LayerManagerController.getLayerManagerController(null).getMainFrame(), img);
            ivd.show();
        } else {
            MessageDialog.info(ResourceBundleHelper.getString(bundle, "Msg0021"),
                LayerManagerController.getLayerManagerController(null).getMainFrame());
        }
    }

    /**
    * Insert the selected binary data.
    */
    protected void insertBinaryData(File forceFile, String forceName) {
        // A non-null forceFile skips the chooser; the drop and re-import paths use this. A
        // non-null forceName replaces the file's own name in the new value.
        try {
            Dialogs.showWaitPlease(this.getRootPane());
            int retVal = -1;
            if (forceFile == null) {
                retVal = fileCh.showOpenDialog(this);
            }
            // Cancelling the chooser gives a code other than APPROVE_OPTION, so nothing changes
            // apart from the wait dialog being hidden.
            if ((forceFile != null) || (retVal == JFileChooser.APPROVE_OPTION)) {
                revalidate();
                repaint();
                File file;
                if (forceFile == null) {
                    file = fileCh.getSelectedFile();
                } else {
                    file = forceFile;
                }
                String fileAbsolutePath = file.getAbsolutePath();
                // The MIME type is derived from the path. A parse failure, like a missing file, is
                // shown to the user as an error.
                MimeType mt = BinaryData.mimeFromName(fileAbsolutePath);
                InputStream is = new FileInputStream(file);
                // The whole file is read into memory and becomes the value's content.
                byte[] contData = stream2array(is);
                BinaryData val = new BinaryData(mt,
                        (forceName != null)?forceName:file.getName(),
                        contData, null, true);

                // With no stored data the value is marked INSERTED. Otherwise it is marked UPDATED
                // and given the stored primary key, so it replaces the existing stored entry.
                if (oldDbValue == null) {
                    val.setState(BinaryDataState.INSERTED);
                } else {
                    val.setState(BinaryDataState.UPDATED);
                    val.setPrimaryKey(oldDbValue.getPrimaryKey());

                }
                valueContent = contData;
                // setValue must come before save, because save writes the value field into the
                // record.
                setValue(val);
                boolean wasOk = false;
                wasOk = save();
                if (!wasOk) {
                    // If the record rejects the value, the field is cleared rather than left
                    // showing data that was not stored.
                    setValue(null);
                }
            }
        } catch (MimeTypeParseException ex1) {
            Log.err(ex1);
            MessageDialog.error(ex1, LayerManagerController.getLayerManagerController(null).getMainFrame());
        } catch (FileNotFoundException ex3) {
            Log.err(ex3);
            MessageDialog.error(ex3, LayerManagerController.getLayerManagerController(null).getMainFrame());
        } catch (Exception ex2) {
            Log.err(ex2);
            Environment.get().getCriticalExceptionHandler().handleException(ex2);
        } finally {
        	Dialogs.hideWaitPlease(this.getRootPane());
        }
    }
    
    /** 
    * Delete the selected binary data.
    */
    protected void deleteBinaryData() {
    	// Keeps the content, thumbnail and value so they can be put back if the save fails.
    	byte[] oldValueContent = valueContent;
        byte[] oldValueThumbnail = valueThumbnail;
        Object val = getValue();

        boolean wasOk = false;
        try {
            Dialogs.showWaitPlease(this.getRootPane());
            valueContent = null;
            valueThumbnail = null;
            // Stored data is replaced by a DELETED marker that carries the stored key, so the
            // deletion is written to the record; refreshState shows the empty icon for it. A value
            // that was never stored is simply dropped. With no value at all, save writes the
            // current value unchanged.
            if ((oldDbValue != null) && (value != null)) {
                BinaryData bval = new BinaryData(fieldId);
                bval.setState(BinaryDataState.DELETED);
                bval.setPrimaryKey(oldDbValue.getPrimaryKey());
                setValue(bval);
            } else if (value != null) {
                setValue(null);
                refreshState();
            }
            wasOk = save();
        } catch (Exception ex) {
            Log.err(ex);
            Environment.get().getCriticalExceptionHandler().handleException(ex);
        } finally {
            Dialogs.hideWaitPlease(this.getRootPane());
        }
        // Restore old value
        if (!wasOk) {
            // The value is restored first, because setValue runs refreshState, which would
            // otherwise overwrite the restored thumbnail.
            setValue(val);
            valueThumbnail = oldValueThumbnail;
            valueContent = oldValueContent;
        }
    }

    /**
     * Load data from the FieldConnector.
     */
    protected void load(FieldConnector fc) {
        Object data = fc.getValue();
        if (data == null) {
            setValue(null);
        } else {
            // A non-BinaryData value is logged and ignored, and the display keeps its previous
            // value.
            if (data instanceof BinaryData) {
                setValue(data);
            } else {
                Log.deb("WHAT? - field value is not BinaryData");
            }
        }
    }

    /**
     * Save data into the FieldConnector.
     */
    protected boolean save() {
        Log.deb("Save(" + fieldId + ")");

        if (form == null) {
            return true;
        }

        RecordMediator md = form.getRecordMediator();
        try {
            RecordConnector rc = md.getRecordConnector();
            // Writes the value into the current record's field connector, refreshes that record in
            // the table model, then tells the form the field changed. Any exception returns false,
            // and the callers undo the display change.
            rc.getFieldConnector(fieldId).setValue(value);
            md.getRecordTableModel().update(rc);
            form.fieldChanged(fieldId, (byte) 1);
            return true;
        } catch (Exception ex) {
            Log.err(ex);
            return false;
        }
    }

    private void setEnabledAll(boolean enabled) {
    }

    /**
    * Enable/disable the relevant action buttons.
    */
    private void setButtonsAccess(boolean access) {
        // Only the editing actions are switched here; setValue controls export and zoom.
        deleteButt.setEnabled(access);
        insertButt.setEnabled(access);
        openButt.setEnabled(access);
    }
     
    /**
     * Applies the access rules that depend on the state of the current record.
     * @return false if the field is hidden for the current record state
     */
    public boolean handleRecordDependentProperties(FieldConnector fc) {
        // We can only set properties based on the current state of the record
        if (SecurityApplication.isStateDependentHidden(fc)) {
            setButtonsAccess(false);
            return false;
        }
        if (component.hasEditAccess()) {
           if (readOnly || SecurityApplication.isStateDependentReadOnly(fc)) {
                setButtonsAccess(false);
            } else {
                setButtonsAccess(true);
            }
        } else {
            setButtonsAccess(false);
        }
        return true;
    }

    /**
    * Generate a byte array from a generic InputStream.
    */
    protected static byte[]stream2array(InputStream is)
    throws IOException {
        // Reads in BUFFER_SIZE chunks until read returns -1. Closing the buffered stream also
        // closes the stream passed in.
        BufferedInputStream bis = new BufferedInputStream(is);
        byte[] buff = new byte[BUFFER_SIZE];
        int bytes;
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        while ((bytes = bis.read(buff)) >= 0) {
            bos.write(buff, 0, bytes);
        }
        bis.close();
        byte[] result = bos.toByteArray();
        bos.close();
        return result;
    }

    /**
     * Gets the component that hosts the BinaryData.
     */
    public DbFieldComponent getComponent() {
        return component;
    }

    /**
     * Sets the component that hosts the BinaryData.
     */
    public void setComponent(DbFieldComponent component) {
        this.component = component;
    }

    // Other support classes
    class MyDropListener implements DropTargetListener {
        public void dragEnter(DropTargetDragEvent dtde) {
        }

        public void dragOver(DropTargetDragEvent dtde) {
        }

        public void dropActionChanged(DropTargetDragEvent dtde) {
        }

        public void dragExit(DropTargetEvent dte) {
        }

        public void drop(DropTargetDropEvent  dtde) {
            // Drops are refused while inserting is not allowed.
            if (!insertButt.isEnabled()) {
                // Insert is disabled when the field is read-only, hidden or lacks edit access, so
                // drops are refused in those cases.
                dtde.rejectDrop();
                return;
            }
            if (dtde.isDataFlavorSupported
                    (DataFlavor.javaFileListFlavor)) {
                try {
                    // The drop is accepted as a copy, whatever action the user chose.
                    dtde.acceptDrop(DnDConstants.ACTION_COPY);
                    Transferable t = dtde.getTransferable();
                    List list =
                    (List) t.getTransferData(DataFlavor.javaFileListFlavor);

                    // Only the first dropped file is inserted
                    Iterator it = list.iterator();
                    if (it.hasNext()) {
                        File file = (File)it.next();
                        BinDataField.this.insertBinaryData(file, null);
                    }
                    // insertBinaryData handles its own errors, so the drop counts as complete even
                    // when the import showed an error. Only a failure to read the file list
                    // reports the drop as failed.
                    dtde.dropComplete(true);
                } catch (Exception e) {
                    dtde.dropComplete(false);
                }
            }
        }
    }
}
