/*
 * Builds and shows a modal message box whose icon, buttons and optional extras are chosen by a
 * message type and a bit mask of button flags, and reports which button closed it. Every
 * constructor passes its arguments to build, which lays out a CardLayout holding a main message
 * card and, when an exception is passed, a detail card that the More button toggles. Button
 * clicks, Escape, Enter and the window close box all end in doCloseWindow, which stores the reply
 * string and any typed input before hiding the dialog. Callers read reply, input, getDelRef or
 * getValField after show returns, and the static helpers wrap the construct, show and dispose
 * sequence.
 */
package com.ixnovia.plaant.swing.dialogs;

import com.ixnovia.plaant.Environment;
import com.ixnovia.plaant.businessFunctions.DeleteException;
import com.ixnovia.plaant.businessFunctions.ValidationException;
import com.ixnovia.plaant.swing.ImageLoader;
import com.ixnovia.util.Log;
import com.ixnovia.util.ResourceBundleHelper;

import java.awt.BorderLayout;
import java.awt.CardLayout;
import java.awt.Component;
import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.ResourceBundle;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.DefaultListModel;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.KeyStroke;
import javax.swing.ListCellRenderer;
import javax.swing.SwingConstants;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

public  class MessageDialog extends JDialog 
{	
	/**
	 * Reply string set by doCloseWindow or setRespond; it stays null until one of them runs.
	 */
	private String fReply;
	/**
	 * Last reference selected in the DeleteException detail list, kept after the dialog hides so
	 * getDelRef can return it.
	 */
	private DeleteException.Reference selRef;
	/**
	 * Last field selected in the ValidationException detail list, returned by getValField.
	 */
	private ValidationException.Field selField;
	
	/**
	 * Text of the input field when the dialog closed, or the part after the bar in setRespond;
	 * null when no input field was shown.
	 */
	private String fInputValue;


	public static final String AUTO_RESPOND_PREFIX = "dialog.autorespond.";
	
	/**
	 * Button flags are distinct powers of two so they can be combined with bitwise OR and tested
	 * with AND in build.
	 */
	public static final short OK_BUTTON = 1;	
	public static final short CANCEL_BUTTON = 2;
	public static final short YES_BUTTON = 4;	
	public static final short NO_BUTTON = 8;	
	public static final short APPLY_BUTTON = 16;
	public static final short CUSTOM_1_BUTTON = 32;
	public static final short CUSTOM_2_BUTTON = 64;
	public static final short INPUT_FIELD = 16384;
	
	public static final String OK_REPLY_STRING = "ok";	
	public static final String CANCEL_REPLY_STRING = "cancel";
	public static final String YES_REPLY_STRING = "yes";	
	public static final String NO_REPLY_STRING = "no";	
	public static final String APPLY_REPLY_STRING = "apply";	
	public static final String CUSTOM_1_REPLY_STRING = "cust1";	
	public static final String CUSTOM_2_REPLY_STRING = "cust2";	
		
	
	/**
	 * OK_CANCEL is OK_BUTTON | CANCEL_BUTTON (1 + 2), YES_NO is YES_BUTTON | NO_BUTTON (4 + 8),
	 * and YES_NO_CANCEL adds CANCEL_BUTTON to that (12 + 2 = 14).
	 */
	public static final short OK_CANCEL = 3; 
	public static final short ASK = 16387;// = OK_CANCEL | INPUT_FIELD	
	public static final short YES_NO = 12;
	public static final short YES_NO_CANCEL = 14;
	
	public static final int ERROR_MSG = 1; 
	public static final int INFO_MSG = 2; 
	public static final int WARNING_MSG = 3;
	public static final int QUESTION_MSG = 4;
	
	public static ImageIcon ERROR_ICON =  ImageLoader.get("message_stop.gif");
	public static ImageIcon INFO_ICON = ImageLoader.get("message_info.gif");
	public static ImageIcon WARNING_ICON = ImageLoader.get("message_warning.gif");
	public static ImageIcon ERROR_LIST_ICON = ImageLoader.get("general/Alert.gif");
	public static ImageIcon WARNING_LIST_ICON = ImageLoader.get("general/Warning.gif");
	public static ImageIcon QUESTION_ICON = ImageLoader.get("message_he.gif");
	
	/**
	 * Button mask for this dialog; build turns a zero mask into OK_BUTTON, and getMainMessagePanel
	 * tests the INPUT_FIELD bit.
	 */
	private short fButtons;
	
	/**
	 * Field initializers run before any constructor body calls build, and bundle is declared above
	 * the button labels, so both the labels and build can use it.
	 */
	private ResourceBundle bundle =
	    ResourceBundle.getBundle(
	  	Environment.get().getClientBundleName(),
	  	Environment.get().getLocale());
	
	private JButton			fOK;
	private JButton			fCancel;
	private JButton			fYes;
	private JButton			fNo;
	private JButton			fApply;
	private JButton			fCustom1;
	private JButton			fCustom2;
	private JButton btnMore;
	private JButton btnLess;

	private JList refs;
	private JList fields;
	
	private JTextField fInputField;
	private JCheckBox fNextTimeNotShow;
	
	private String btnMoreLbl = ResourceBundleHelper.getString(bundle,"ButtonMore");
	private String btnLessLbl = ResourceBundleHelper.getString(bundle,"ButtonLess");
	private String fCustom1ButtonName = "Button 1";
	private String fCustom2ButtonName = "Button 2";
	
	/**
	 * Set only when a unique id is passed; doCloseWindow reads the do-not-show checkbox only when
	 * this is non-null.
	 */
	private String fID;
	
	/**
	 * Switches between the "mainPanel" and "detailPanel" cards of contentPanelContainer when the
	 * More button is pressed.
	 */
	private CardLayout contentLayout;
	private JPanel contentPanelContainer;
	
public MessageDialog( String title, String message, int msgType, short buttons, Frame parent) {
	this(title, message, msgType, buttons, null, null, parent);
}

/**
 * Picks the title from the message type: ERROR_MSG gives "Error", WARNING_MSG gives "Warning", and
 * every other type, QUESTION_MSG included, gives "Information".
 */
public MessageDialog( String message, int msgType, short buttons, Frame parent) {
  this(msgType == ERROR_MSG ? "Error" : msgType == WARNING_MSG ? "Warning" : "Information", message, msgType, buttons, null, null, parent);
}

public MessageDialog( String message, int msgType, short buttons, Dialog parent) {
  this(msgType == ERROR_MSG ? "Error" : msgType == WARNING_MSG ? "Warning" : "Information", message, msgType, buttons, null, null, parent);
}

public MessageDialog( String message, int msgType, short buttons) {
  this(msgType == ERROR_MSG ? "Error" : msgType == WARNING_MSG ? "Warning" : "Information", message, msgType, buttons, null, null);
}

/**
 * Without an explicit mask this constructor shows OK and Cancel.
 */
public MessageDialog( String message, int msgType, Frame parent) {
  this(msgType == ERROR_MSG ? "Error" : msgType == WARNING_MSG ? "Warning" : "Information", message, msgType, OK_CANCEL, null, null, parent);
}

public MessageDialog( String title, String message, int msgType, short buttons, String dialogUniqueID, Exception exc, Dialog parent) {
   super(parent);
   build(title, message, msgType, buttons, dialogUniqueID, exc, parent);
}
public MessageDialog( String title, String message, int msgType, short buttons, String dialogUniqueID, Exception exc, Frame parent) {
   super(parent);
   build(title, message, msgType, buttons, dialogUniqueID, exc, parent);
}

/**
 * No owner window is passed, so setLocationRelativeTo(null) at the end of build centers the dialog
 * on the screen.
 */
public MessageDialog( String title, String message, int msgType, short buttons, String dialogUniqueID, Exception exc) {
   build(title, message, msgType, buttons, dialogUniqueID, exc, null);
}

/**
 * Shared setup for all constructors; the order matters because getMainMessagePanel reads fButtons,
 * so the mask must be stored first, and pack must come after every component is added.
 */
private void build(String title, String message, int msgType, short buttons, String dialogUniqueID, Exception exc, Window parent) {

	fButtons = buttons;

	if (dialogUniqueID != null) {
		fID = dialogUniqueID;
		String respond = null;
		if (respond != null) {
			setRespond(respond);
			return;
		}
	}
   setModal(true);
   
   // A ValidationException flagged as a warning overrides the caller's title, and further down
   // also the main panel's icon type.
   if(exc != null && exc instanceof ValidationException && ((ValidationException)exc).isWarning()) {
   	  title="Warning";
   }
   
   // The title is used as a key into the client bundle, not shown directly.
   setTitle(ResourceBundleHelper.getString(bundle, title));
   getContentPane().setLayout(new BorderLayout(0,0));
   SymWindow aSymWindow = null;
   
   Action escapeAction = new AbstractAction() {
				public void actionPerformed(ActionEvent e) {
					 doCloseWindow(CANCEL_REPLY_STRING);
				}
	};
	
	// Escape anywhere in the window closes with the cancel reply, even when no Cancel button was
	// requested.
	KeyStroke escape = KeyStroke.getKeyStroke(KeyEvent.VK_ESCAPE, 0, false);
	getRootPane().getInputMap(
		JComponent.WHEN_IN_FOCUSED_WINDOW).put(escape, "ESCAPE");
   getRootPane().getActionMap().put("ESCAPE", escapeAction);

    boolean morePanels = false;
    
// With an exception, the caller's message is replaced: a RuntimeException shows the bundle text
// "Msg0019", while a checked exception shows its own getMessage. The exception also turns on the
// detail card and the More button.
if(exc != null) {
	
		morePanels = true;
		if (exc instanceof RuntimeException) {
			message = ResourceBundleHelper.getString(bundle, "Msg0019");
		} else {
			message = exc.getMessage();
		}
		
	}
	
	// A CardLayout shows its first added card, so the main panel is visible first and the detail
	// card appears only after More is pressed.
	contentPanelContainer = new JPanel();
	contentLayout = new CardLayout();
	contentPanelContainer.setLayout(contentLayout);
	
	JPanel mainPanel = null;
	if(exc != null && exc instanceof ValidationException && ((ValidationException)exc).isWarning()) {
		mainPanel = getMainMessagePanel(message, WARNING_MSG, dialogUniqueID, false);
	}
	else {
		mainPanel = getMainMessagePanel(message, msgType, dialogUniqueID, false);
	}
	contentPanelContainer.add("mainPanel", mainPanel);
	
	if(morePanels) {	
	 // The detail card depends on the exception type: a DeleteException lists its references, a
	 // ValidationException lists its fields, and any other exception shows its class, message and
	 // stack trace.
	 if (exc instanceof DeleteException) {
	 
 		contentPanelContainer.add("detailPanel", getDetailMessagePanel((DeleteException)exc, msgType));	 	 
	}
	 else if (exc instanceof ValidationException) {
 		contentPanelContainer.add("detailPanel", getDetailMessagePanel((ValidationException)exc, ((ValidationException)exc).isWarning() ? WARNING_MSG : msgType));
		
	}
	else {
		contentPanelContainer.add("detailPanel", getDetailMessagePanel(exc, msgType));
	}
	}	
	aSymWindow = new SymWindow();
	addWindowListener(aSymWindow);
	SymAction aActions = new SymAction();

	// add buttons according to flags
	JPanel buttonPane = new JPanel();
	buttonPane.setLayout(new BoxLayout(buttonPane, BoxLayout.X_AXIS));
	buttonPane.setBorder(BorderFactory.createEmptyBorder(0, 10, 10, 10));
	
	// An empty mask still gets an OK button, so the dialog can always be closed by a button.
	if(fButtons == 0) {
		fButtons = OK_BUTTON;
	}
	
	// The add order fixes the on-screen order: More first, then OK, Yes, No, Apply, Custom 1,
	// Custom 2, and Cancel last, whatever order the caller gave the flags in.
	List buttList = new ArrayList();
	if(morePanels) {
		btnMore = new JButton(btnMoreLbl);
		buttList.add(btnMore);
	}
	if((fButtons & OK_BUTTON) != 0) {
		fOK = new JButton(ResourceBundleHelper.getString(bundle,"ButtonOK"));
		buttList.add(fOK);
	}
	if((fButtons & YES_BUTTON) != 0) {
		fYes = new JButton(ResourceBundleHelper.getString(bundle,"ButtonYes"));
		buttList.add(fYes);
	}
	if((fButtons & NO_BUTTON) != 0) {
		fNo = new JButton(ResourceBundleHelper.getString(bundle,"ButtonNo"));
		buttList.add(fNo);
	}
	if((fButtons & APPLY_BUTTON) != 0) {
		fApply = new JButton(ResourceBundleHelper.getString(bundle,"ButtonApply"));
		buttList.add(fApply);
	}
	if((fButtons & CUSTOM_1_BUTTON) != 0) {
		fCustom1 = new JButton(fCustom1ButtonName);
		buttList.add(fCustom1);
	}
	if((fButtons & CUSTOM_2_BUTTON) != 0) {
		fCustom2 = new JButton(fCustom2ButtonName);
		buttList.add(fCustom2);
	}	
	if((fButtons & CANCEL_BUTTON) != 0) {
		fCancel = new JButton(ResourceBundleHelper.getString(bundle,"ButtonCancel"));
		buttList.add(fCancel);
	}	
	
	Iterator it = buttList.iterator();
	boolean notFirst = false;
	// Leading glue pushes the buttons to the right edge, and 10-pixel rigid areas go only between
	// buttons, not before the first.
	buttonPane.add(Box.createHorizontalGlue());
	while(it.hasNext()) {
		JButton butt = (JButton)it.next();
		if(notFirst) {
				buttonPane.add(Box.createRigidArea(new Dimension(10,0)));
			}
		else {
			notFirst = true;	
		}		
		buttonPane.add(butt);
		butt.addActionListener(aActions);
		// Binds Enter on each focused button to the same SymAction; the key binding reports the
		// button as the event source, so Enter acts like clicking that button.
		KeyStroke enterKey = KeyStroke.getKeyStroke(KeyEvent.VK_ENTER, 0);
	String command = "enterCommand";
	butt.getInputMap().put(enterKey, command);
	butt.getActionMap().put(command, aActions);

	}
	
	getContentPane().add(contentPanelContainer, "Center");
	getContentPane().add(buttonPane, "South");	
	
	pack();
	setLocationRelativeTo(parent);
	
 }
 
/**
 * Lays out icon, spacer and message in one row, then the optional input field and the do-not-show
 * checkbox on their own rows below. The buttonMore argument is not read here.
 */
private JPanel getMainMessagePanel(String message, int msgType, String dialogUniqueID, boolean buttonMore) {
	JPanel contentPanel = new JPanel();
	contentPanel.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));
	contentPanel.setLayout(new GridBagLayout());
	GridBagConstraints c = new GridBagConstraints();
	c.anchor = GridBagConstraints.NORTHWEST;
	c.fill = GridBagConstraints.NONE;
	JLabel icnLabel;
	// Unlike the detail panels, this mapping gives QUESTION_MSG its own icon; any unknown type
	// falls back to the info icon.
	if (msgType == ERROR_MSG) {
		icnLabel = new JLabel(ERROR_ICON);
	} else if (msgType == WARNING_MSG) {
		icnLabel = new JLabel(WARNING_ICON);
	} else if (msgType == QUESTION_MSG) {
		icnLabel = new JLabel(QUESTION_ICON);
	} else {
		icnLabel = new JLabel(INFO_ICON);
	}
	contentPanel.add(icnLabel, c);

	contentPanel.add(Box.createRigidArea(new Dimension(10, 10)), c);

	String txtMessage;
	// Wrapping in html lets the JLabel wrap long lines; a null message is concatenated as the text
	// "null". Text that already starts with the html tag is used unchanged.
	if (message != null && message.startsWith("<html>")) {
		txtMessage = message;
	} else {
		txtMessage = "<html>" + message + "</html>";
	}
	JLabel text = new JLabel(txtMessage) {
		// A fixed preferred size of 300 by 75 keeps pack from sizing the dialog to one very long
		// line of text.
		public Dimension getPreferredSize() {
			return new Dimension(300, 75);
		}
	};
	text.setVerticalAlignment(SwingConstants.TOP);
	c.gridwidth = GridBagConstraints.REMAINDER;
	c.weightx = 1.0;
	c.weighty = 1.0;
	c.fill = GridBagConstraints.BOTH;
	contentPanel.add(text, c);
	c.fill = GridBagConstraints.NONE;
	c.weightx = 0.0;
	c.weighty = 0.0;
	// gridwidth is still REMAINDER and gridx is 0, so each following component starts a new row in
	// the first column and spans the full width.
	c.gridx = 0;
	if((fButtons & INPUT_FIELD) != 0) {
		fInputField = new JTextField() ;
		c.fill =GridBagConstraints.BOTH;
		contentPanel.add(fInputField, c);
		c.fill =GridBagConstraints.NONE;
	}
	// The checkbox exists exactly when a unique id is given, which is what doCloseWindow relies on
	// before calling isSelected.
	if (dialogUniqueID != null) {
		fNextTimeNotShow = new JCheckBox("Do not show again");
		fNextTimeNotShow.setSelected(false);
		contentPanel.add(fNextTimeNotShow, c);
	}
	return contentPanel;
}

/**
 * Detail card for a general exception: a read-only, scrollable dump of the exception class, its
 * message and one stack frame per line.
 */
private JPanel getDetailMessagePanel(Exception exc, int msgType) {
    JPanel contentPanel = new JPanel();
    GridBagConstraints c = new GridBagConstraints();
    contentPanel.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));
    contentPanel.setLayout(new GridBagLayout());
    // In all three detail panels ERROR_MSG and INFO_MSG get their own icons and any other type,
    // including QUESTION_MSG, gets the warning icon.
    JLabel icnLabel = new JLabel(msgType == ERROR_MSG ? ERROR_ICON : msgType == INFO_MSG ? INFO_ICON : WARNING_ICON);
    c.anchor = GridBagConstraints.NORTHWEST;
    c.fill = GridBagConstraints.NONE;
    contentPanel.add(icnLabel, c);
    contentPanel.add(Box.createRigidArea(new Dimension(10, 10)), c);
    
    JTextArea jta = new JTextArea();
		jta.setEditable(false);
		jta.append(exc.getClass().toString());
		jta.append("\n");
		jta.append(exc.getMessage());
		jta.append("\n");
		StackTraceElement[] ste = exc.getStackTrace();	
		for (int i=0; i<ste.length; i++) {
				jta.append(ste[i].toString());
				jta.append("\n");	
		}
		// Moving the caret to 0 scrolls the area back to the top after the appends leave it at the
		// end.
		jta.setCaretPosition(0);
		JScrollPane scroller = new JScrollPane(jta);
		scroller.setPreferredSize(new Dimension(300, 100));
		c.gridwidth = GridBagConstraints.REMAINDER;
    c.weightx = 1.0;
    c.weighty = 1.0;
    c.fill = GridBagConstraints.BOTH;
    contentPanel.add(scroller, c);
    return contentPanel;
}

/**
 * Detail card for a DeleteException: each reference is placed in a list model, and selecting one
 * records it in selRef.
 */
private JPanel getDetailMessagePanel(DeleteException dex, int msgType) {
    JPanel contentPanel = new JPanel();
    GridBagConstraints c = new GridBagConstraints();
    contentPanel.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));
    contentPanel.setLayout(new GridBagLayout());
    JLabel icnLabel = new JLabel(msgType == ERROR_MSG ? ERROR_ICON : msgType == INFO_MSG ? INFO_ICON : WARNING_ICON);
    c.anchor = GridBagConstraints.NORTHWEST;
    c.fill = GridBagConstraints.NONE;
    contentPanel.add(icnLabel, c);
    contentPanel.add(Box.createRigidArea(new Dimension(10, 10)), c);
    
		DefaultListModel dlm = new DefaultListModel();
		Iterator it = dex.getReferences().iterator();
		while(it.hasNext()) {
			DeleteException.Reference ref = (DeleteException.Reference)it.next();
			dlm.addElement(ref);
		}
		refs = new JList(dlm);
		
		refs.addListSelectionListener(new RefListSelListener());
		JScrollPane scroller = new JScrollPane(refs);
		scroller.setPreferredSize(new Dimension(300, 100));
		c.gridwidth = GridBagConstraints.REMAINDER;
    c.weightx = 1.0;
    c.weighty = 1.0;
    c.fill = GridBagConstraints.BOTH;
    contentPanel.add(scroller, c);
    return contentPanel;
}

/**
 * Detail card for a ValidationException: fields are listed with a renderer that marks each one as
 * a warning or an error, and selecting one records it in selField.
 */
private JPanel getDetailMessagePanel(ValidationException vex, int msgType) {
    JPanel contentPanel = new JPanel();
    GridBagConstraints c = new GridBagConstraints();
    contentPanel.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));
    contentPanel.setLayout(new GridBagLayout());
    JLabel icnLabel = new JLabel(msgType == ERROR_MSG ? ERROR_ICON : msgType == INFO_MSG ? INFO_ICON : WARNING_ICON);
    c.anchor = GridBagConstraints.NORTHWEST;
    c.fill = GridBagConstraints.NONE;
    contentPanel.add(icnLabel, c);
    contentPanel.add(Box.createRigidArea(new Dimension(10, 10)), c);
    
		DefaultListModel dlm = new DefaultListModel();
		Iterator it = vex.getFields().iterator();
		while(it.hasNext()) {
			ValidationException.Field field = (ValidationException.Field)it.next();
			dlm.addElement(field);
		}
		fields = new JList(dlm);
		
		fields.addListSelectionListener(new ValListSelListener());
		fields.setCellRenderer(new ValListRenderer());
		JScrollPane scroller = new JScrollPane(fields);
		scroller.setPreferredSize(new Dimension(300, 100));
		c.gridwidth = GridBagConstraints.REMAINDER;
    c.weightx = 1.0;
    c.weighty = 1.0;
    c.fill = GridBagConstraints.BOTH;
    contentPanel.add(scroller, c);
    return contentPanel;
}

/**
 * Stores the label and, if the Custom 1 button was built, relabels it and repacks so the dialog
 * resizes to fit. When CUSTOM_1_BUTTON was not in the mask, only the stored name changes.
 */
public void setCustom1Button(String buttonName) {
	fCustom1ButtonName = buttonName;
	if(fCustom1 != null) {
		fCustom1.setText(buttonName);
		pack();
	}
}

/**
 * Same as setCustom1Button but for the Custom 2 button.
 */
public void setCustom2Button(String buttonName) {
	fCustom2ButtonName = buttonName;
	if(fCustom2 != null) {
		fCustom2.setText(buttonName);
		pack();
	}
}
/**
 * Keeps selRef in step with the reference list; deselecting sets it back to null because
 * getSelectedValue returns null when nothing is selected.
 */
class RefListSelListener implements ListSelectionListener {

	public void valueChanged(ListSelectionEvent e) {
		selRef = (DeleteException.Reference)refs.getSelectedValue();
	}
}

class ValListSelListener implements ListSelectionListener {

	public void valueChanged(ListSelectionEvent e) {
		selField = (ValidationException.Field)fields.getSelectedValue();
	}
}

/**
 * One label instance is reused for every cell; it is opaque so the background colors set below
 * actually paint.
 */
class ValListRenderer extends JLabel implements ListCellRenderer {
	public ValListRenderer() {
		setOpaque(true);
	}
	
public Component getListCellRendererComponent(JList list,
                                                  Object value,
                                                  int index,
                                                  boolean isSelected,
                                                  boolean cellHasFocus) 
	{ 
	if (isSelected) {
		setBackground(list.getSelectionBackground());
		setForeground(list.getSelectionForeground());
		} else {
		setBackground(list.getBackground());
		setForeground(list.getForeground());
		}

	// Each list value is cast to a Field, so only Field objects may be in the model; the warning
	// flag picks the small warning or alert icon.
	ValidationException.Field fld = (ValidationException.Field)value;
	setText(fld.toString());
	if (fld.warning) {
		setIcon(WARNING_LIST_ICON);
	} else {
		setIcon(ERROR_LIST_ICON);
	}
    
    return this;
	}
}

/**
 * Closing through the window decoration counts as a cancel, matching the Escape key.
 */
class SymWindow extends WindowAdapter
 {
      public void windowClosing(WindowEvent event)
      {
         Object object = event.getSource();
        if(object == MessageDialog.this )
         	doCloseWindow("cancel");
      }
 }

/**
 * Shared handler for clicks and Enter on every button; it compares the event source with each
 * button field to choose the reply string.
 */
class SymAction extends AbstractAction
{
	public void actionPerformed(ActionEvent event)
	{

		Object object = event.getSource();
		if( object == fOK )
		{
			doCloseWindow(OK_REPLY_STRING);
		}
		else if( object == fCancel )
		{	
			doCloseWindow(CANCEL_REPLY_STRING);
		}
		else if( object == fYes )
		{
			doCloseWindow(YES_REPLY_STRING);	
		}
		else if( object == fNo )
		{	
			doCloseWindow(NO_REPLY_STRING);
		}
		else if( object == fApply )
		{	
			doCloseWindow(APPLY_REPLY_STRING);	
		}
		else if( object == fCustom1 )
		{	
			doCloseWindow(CUSTOM_1_REPLY_STRING);	
		}
		else if( object == fCustom2 )
		{	
			doCloseWindow(CUSTOM_2_REPLY_STRING);	
		}
		else if(object == btnMore) {
			// The More button toggles itself: when it shows the More label it switches to the Less
			// label and the detail card, and otherwise it switches back.
			if(btnMore.getLabel().equals(btnMoreLbl)) {
				btnMore.setLabel(btnLessLbl);
				contentLayout.show(contentPanelContainer, "detailPanel");
			}
			else {
				btnMore.setLabel(btnMoreLbl);
				contentLayout.show(contentPanelContainer, "mainPanel");
			}
		}
	}
}
/**
 * Records the reply and any typed text before hiding; because the dialog is modal, hiding it lets
 * the caller's blocked show call return, after which reply and input can be read.
 */
void doCloseWindow(String reply) {
	fReply = reply;
	if(fInputField != null) {
		fInputValue = fInputField.getText();	
	}
	if(fID != null && fNextTimeNotShow.isSelected()) {
	}
	setVisible(false);
}

public String reply() { return fReply; }
public DeleteException.Reference getDelRef(){	return selRef;}
public ValidationException.Field getValField(){	return selField;}
public String input() { return fInputValue; }

/**
 * Splits a stored answer at the first bar into a reply and an input value. For example "yes|abc"
 * gives reply "yes" and input "abc", "ok" gives reply "ok" and null input, and "|abc" has its bar
 * at position 0, so the whole string becomes the reply and the input is null.
 */
public void setRespond(String respond) {
	int barPos = respond.indexOf('|');
	if(barPos > 0) {
		fReply = respond.substring(0, barPos);
		fInputValue = respond.substring(barPos + 1);
	} else {
		fReply = respond;
		fInputValue = null;
	}
	
}
//convenient static functions
public static void error(String message, Frame frm) {
	// The modal show blocks until the dialog is hidden; dispose then frees the window's resources,
	// since each helper uses its dialog only once.
	MessageDialog dlog = new MessageDialog(message, ERROR_MSG, OK_BUTTON, frm);
	dlog.show();
	dlog.dispose();
}

public static void error(String message, Dialog dial) {
	MessageDialog dlog = new MessageDialog(message, ERROR_MSG, OK_BUTTON, dial);
	dlog.show();
	dlog.dispose();
}

public static void error(String message) {
	MessageDialog dlog = new MessageDialog(message, ERROR_MSG, OK_BUTTON);
	dlog.show();
	dlog.dispose();
}


/**
 * Builds a DeleteException and exits at once, without showing any dialog.
 */
public static  void main( String[] argv )
{
	new DeleteException("Delete");

	System.exit( 0 );
}

/**
 * Logs the exception first, then passes a null message; build replaces it with text taken from the
 * exception and adds the More button and a detail card.
 */
public static void error(Exception exception, Frame frm) {
	Log.err(exception);
	MessageDialog dlog = new MessageDialog("Error", null, ERROR_MSG, OK_BUTTON, null, exception, frm);
	dlog.show();
	dlog.dispose();
}

public static void error(Exception exception, Dialog dial) {
	Log.err(exception);
	MessageDialog dlog = new MessageDialog("Error", null, ERROR_MSG, OK_BUTTON, null, exception, dial);
	dlog.show();
	dlog.dispose();
}

public static void error(Exception exception) {
	Log.err(exception);
	MessageDialog dlog = new MessageDialog("Error", null, ERROR_MSG, OK_BUTTON, null, exception);
	dlog.show();
	dlog.dispose();
}

public static void info(String message, Frame frm) {
	MessageDialog dlog = new MessageDialog(message, INFO_MSG, OK_BUTTON, frm);
	dlog.show();
	dlog.dispose();
}

public static void info(String message, Dialog dial) {
	MessageDialog dlog = new MessageDialog(message, INFO_MSG, OK_BUTTON, dial);
	dlog.show();
	dlog.dispose();
}

public static void info(String message) {
	MessageDialog dlog = new MessageDialog(message, INFO_MSG, OK_BUTTON);
	dlog.show();
	dlog.dispose();
}

public static void warning(String message, Frame frm) {
	MessageDialog dlog = new MessageDialog(message, WARNING_MSG, OK_BUTTON, frm);
	dlog.show();
	dlog.dispose();
}

public static void warning(String message, Dialog dial) {
	MessageDialog dlog = new MessageDialog(message, WARNING_MSG, OK_BUTTON, dial);
	dlog.show();
	dlog.dispose();
}

public static void warning(String message) {
	MessageDialog dlog = new MessageDialog(message, WARNING_MSG, OK_BUTTON);
	dlog.show();
	dlog.dispose();
}
/**
 * The extra name becomes the dialog's unique id, so the main panel gets a do-not-show-again
 * checkbox.
 */
public static void error(String message, String autoCompleteName, Frame frm) {
	MessageDialog dlog = new MessageDialog("Error", message, ERROR_MSG, OK_BUTTON, autoCompleteName, null, frm);
	dlog.show();
	dlog.dispose();
}

public static void info(String message, String autoCompleteName, Frame frm) {
	MessageDialog dlog = new MessageDialog("Information", message, INFO_MSG, OK_BUTTON, autoCompleteName, null, frm);
	dlog.show();
	dlog.dispose();
}

public static void warning(String message, String autoCompleteName, Frame frm) {
	MessageDialog dlog = new MessageDialog("Warning", message, WARNING_MSG, OK_BUTTON, autoCompleteName, null, frm);
	dlog.show();
	dlog.dispose();
}

}
