package com.ixnovia.plaant.swing;

import com.ixnovia.plaant.Environment;
import com.ixnovia.plaant.RecordConnector;
import com.ixnovia.plaant.RecordMediator;
import com.ixnovia.plaant.RecordMediatorEvent;
import com.ixnovia.plaant.RecordMediatorListener;
import com.ixnovia.plaant.RecordTableModel;
import com.ixnovia.plaant.businessFunctions.ApplicationErrorException;
import com.ixnovia.plaant.businessFunctions.RecordNotFoundException;
import com.ixnovia.plaant.businessFunctions.UpdateException;
import com.ixnovia.plaant.desk.container.ContainerConcurrentModificationException;
import com.ixnovia.plaant.desk.container.PlaantContainerException;
import com.ixnovia.plaant.swing.dialogs.Dialogs;
import com.ixnovia.plaant.swing.dialogs.MessageDialog;
import com.ixnovia.plaant.swing.dialogs.errors.ErrorDialog;
import com.ixnovia.plaant.swing.widgets.RepeatedField;
import com.ixnovia.plaant.sync.impl.DomainImpl;
import com.ixnovia.plaant.ui.table.FormDataChangedEvent;
import com.ixnovia.plaant.util.PlaantUtilities;
import com.ixnovia.util.FocusGrabber;
import com.ixnovia.util.ResourceBundleHelper;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.Rectangle;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.Properties;
import java.util.ResourceBundle;

import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.Scrollable;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;

/**
 * GUI component for user data input.
 * <P>
 * This container is a component which can contain GUI controls,
 * edit or text fields, to facilitate basical user input.
 * <P>
 * Component is meant to be used as a JScrollPane's viewport and
 * OVERRIDES SCROLLABLE ABILITIES as follows:
 * <UL>
 * <LI>no tracking of viewport's width</LI>
 * <LI>no tracking of viewport's height</LI>
 * <LI>unit slider increment is 1/5th of the corresponding viewports dimention</LI>
 * <LI>block increment is 4/5th of the corresponding viewport's dimension</LI>
 * </UL>
 * <P>
 * Furthermore, this component keeps first and last focusable
 * components for correct focus movements.
 */
public class ScreenForm extends   JPanel 
                        implements RecordMediatorListener, Scrollable

{
    protected Properties properties;
    protected Collection plugListeners;
    protected RecordMediator mediator;

    private JComponent firstFocusComponent;

    private JComponent lastFocusComponent ;

    private JPanel ctrlPane;

    /**
     * Repeated field that owns this form or
     * null if this screen form is the root one.
     */    
    private RepeatedField repeatedTextFieldOwner; 

    /**
     * Name of this form.
     *
     * @see #setFormName
     * @see #getFormName
     */    
    private  String formName;
    
	// locale
    private ResourceBundle bundle;

	private static final int MAX_UNIT_INCREMENT = 5;
	
    public ScreenForm()
    {
    	bundle = ResourceBundle.getBundle(Environment.get().getClientBundleName(), Environment.get().getLocale());
        setLayout(new BorderLayout());
    }

    /**
     * Called during the screen actions check life cycle. This contract is usually
     * issued by the control panel buttons.
     * 
     * @see ControlPanel
     */
    public boolean doSubmit()
    {
        ScreenForm rootForm=this.getRootForm();
		if (rootForm!=null) {
			this.getRepeatedTextFieldOwner();
		    	return rootForm.doSubmit();
		}
        
        LayerManagerController lmc=LayerManagerController.get();
        RecordTableModel rtm = mediator.getRecordTableModel();
        try
        {
			Dialogs.showWaitPlease(this.getRootPane());

			mediator.getRecordTableModel().update(
				rtm.getLayerModel().getPlaantMemoryContainer());
				
			Dialogs.hideWaitPlease(this.getRootPane());
				
            return true;
        } 
        catch (UpdateException ex)
        {
			Dialogs.hideWaitPlease(this.getRootPane());

			MessageDialog.error(ex);
            
            return false;
        }
        catch (PlaantContainerException ex)
        {
			Dialogs.hideWaitPlease(this.getRootPane());

			ErrorDialog dialog = new ErrorDialog( 
				lmc.getMainFrame(), 
				rtm.getLayerModel().getPlaantMemoryContainer(), 
				ex,
				new DomainImpl( PlaantUtilities.getDeskOriginalName(
						mediator.getRecordTableModel().getDeskName() ) ) );

			
			if ( dialog.perform() )
			{
			    String fieldName = dialog.getFieldName();
			    JComponent whereToGo = null;
			    if ( fieldName != null )
			        whereToGo = getFormComponent( fieldName );
			    
			    if ( whereToGo != null )
			        SwingUtilities.invokeLater( new FocusGrabber( whereToGo ) );
			}
		}
        catch (ApplicationErrorException er){
        	Dialogs.hideWaitPlease(this.getRootPane());
        	MessageDialog.error( ResourceBundleHelper.getString(ControlPanel.BUNDLE, "MsgApplicationError"),
					 		 	 LayerManagerController.get().getMainFrame() );
        	mediator.getRecordTableModel().undoChanges(null);            	
        }
        catch (RuntimeException e1)
        {
            Dialogs.hideWaitPlease(this.getRootPane());
            Environment.get().getCriticalExceptionHandler().handleException( e1 );
        }
        catch (ContainerConcurrentModificationException e)
        {
            Dialogs.hideWaitPlease(this.getRootPane());
            e.printStackTrace();
            MessageDialog.error( e.getMessage(), lmc.getMainFrame() );
        }  	

        return false;
    }

    /**
     * Called during the screen actions check life cycle. This contract is usually
     * issued by the control panel buttons.
     * 
     * @see ControlPanel
     */
    public void doUndo()
    {
        try 
        {
				// yes/no question dialog
				MessageDialog dlog = new 									  
                                       MessageDialog( ResourceBundleHelper.getString(bundle, "Msg0055"), 
									                  MessageDialog.QUESTION_MSG, 
													  MessageDialog.YES_NO,
													  LayerManagerController.get().getMainFrame() );
				dlog.show();
				if ( dlog.reply().equals("yes") )
            	   mediator.getRecordTableModel().undoChanges(null);
        }
        catch (RuntimeException e)
        {
            Environment.get().getCriticalExceptionHandler().handleException( e );
        }
    }




    public void addPlugListener(PlugListener listener)
    {
        if (plugListeners == null) { plugListeners = new ArrayList(); }
        plugListeners.add(listener);
    }

    public void removePlugListener(PlugListener listener)
    {
        plugListeners.remove(listener);
    }


    protected void fireMediatorPlugged()
    {
        getRecordMediator().addRecordMediatorListener(this);

        if (plugListeners == null) { return; }
        Iterator it = plugListeners.iterator();
        while (it.hasNext()) { ((PlugListener) it.next()).mediatorPlugged(); }
    }




    protected void fireMediatorUnplugged()
    {
        getRecordMediator().removeRecordMediatorListener(this);

        if (plugListeners == null) { return; }

        Iterator it = plugListeners.iterator();
        while (it.hasNext()) { ((PlugListener) it.next()).mediatorUnplugged(); }
    }

    /**
     * Sets {@link  RecordMediator} for ScreenForm.
     *
     * @param md recordMediator
     */
    public void setRecordMediator(RecordMediator md)
    {
        if(md == null && mediator != null)
        {
            fireMediatorUnplugged();
            mediator = null;
        }
        else if(md != null)
        {
            if(mediator != null) { fireMediatorUnplugged(); }
            mediator = md;
            fireMediatorPlugged();
        }
    }

    /**
     * Gives the {@link  RecordMediator} used by this component.
     *
     * @return recordMediator
     */
    public RecordMediator getRecordMediator()
    { return mediator; }


    public JComponent getYourGuiComponent(String fieldName)
    { return null; }


    /**
     * Sets screen form properties used for additional properties configuration.
     *
     * @param prop properties to be set.
     */
    public void setProperties(Properties prop)
    { properties = prop; }

    /**
     * Gets screen form properties used for additional properties configuration.
     *
     * @return properties
     */
    public Properties getProperties()
    { return properties; }

    /**
     * Sets first focus component in screen form layout.
     */
    public void setFirstFocusComponent(JComponent newFirstFocusComponent)
    {
        firstFocusComponent = newFirstFocusComponent;
    }

    /**
     * Gets GUI component for user editing a field represented by the given name.
     * 
     * @param fieldName name for a field
     * 
     * @return a component suitable for editing a field represented by {@code fieldName}
     */
    public JComponent getFormComponent(String fieldName)
    {
        if (fieldName == null)
            return null;
            
        return getRecordMediator().getListenerComponent(fieldName);
    }

    /**
     * Gets first focus component in screen form layout.
     *
     * @return first component that can get focus
     * @see #setFirstFocusComponent(JComponent)
     */
    public JComponent getFirstFocusComponent()
    {
        return firstFocusComponent;
    }

    /**
     * Sets last focus component in screen form layout.
     */
    public void setLastFocusComponent(JComponent newLastFocusComponent)
    {
        lastFocusComponent = newLastFocusComponent;
    }

    /**
     * Gets last focus component in screen form layout.
     *
     * @return last component that can get focus
     * @see #setLastFocusComponent(JComponent)
     */
    public JComponent getLastFocusComponent()
    {
        return lastFocusComponent;
    }



    ///////////////////////////////////////////////////////////////////
    // methods to enable recordMediator life cycle                   //
    ///////////////////////////////////////////////////////////////////


    /**
     * Moves focus to the first focus component of the form when a record
     * has been activated by mediator and no primary key is bound.
     * 
     * @param evt event object
     */
    public void recordActivated(RecordMediatorEvent evt) 
    { 
        if (getRecordMediator().getPrimaryKeyBind() == null)
        {
            JComponent firstCompInForm = getFirstFocusComponent();

            if( firstCompInForm != null )
            {
                if( firstCompInForm instanceof RepeatedField )
                {
                    JComponent comp = 
                        ((RepeatedField) firstCompInForm).getFirstComponent();

                    if ( comp != null )
                    {
                        SwingUtilities.invokeLater(
                            new FocusGrabber( comp ));
                    }
                }
                else
                {
                    SwingUtilities.invokeLater(
                        new FocusGrabber( firstCompInForm) );
                }
            }

        }
    }

    public void recordModified (RecordMediatorEvent evt) {  }
    public void recordDeleted  (RecordMediatorEvent evt) {  }



    public RepeatedField getRepeatedTextFieldOwner()
    {
        return repeatedTextFieldOwner;
    }

    public void setRepeatedTextFieldOwner(RepeatedField rtf)
    {
        repeatedTextFieldOwner = rtf;
    }

    /**
     * Descends hierarchy upward to find a ScreenForm that (the topmost ScreenForm)
     * that directly (or indirectly) owns this GUI component. 
     * 
     * @return form representing hierarchy root
     */
    public ScreenForm getRootForm() 
    {
        ScreenForm sf = null;

        RepeatedField rtf = this.getRepeatedTextFieldOwner();

        while (rtf != null) 
        {
            sf = rtf.getScreenForm();
            rtf = sf.getRepeatedTextFieldOwner();
        }

        return sf;
    }
    
    public void fieldChanged(String fldName, byte functionality) {

        try {
            RecordConnector recCon = mediator.getRecordConnector();
            fieldChanged(fldName, recCon, functionality);
        } catch (RecordNotFoundException e) {
            throw new RuntimeException(e);
        }
        

    }

    public void fieldChanged(String fldName, RecordConnector rc, byte functionality) 
    {

        try {
            ScreenForm rootForm = this.getRootForm();
            if (rootForm != null)
            {
                this.getRepeatedTextFieldOwner();
                	rootForm.fieldChanged(fldName, rc, functionality);
            }
            else
            {
                FormDataChangedEvent event = new FormDataChangedEvent( fldName, rc, functionality );
                mediator.getRecordTableModel().formDataChanged( event );
            }
        }
        catch( ApplicationErrorException e )
        {
                MessageDialog.error( ResourceBundleHelper.getString(ControlPanel.BUNDLE, "MsgApplicationError"),
                                     LayerManagerController.get().getMainFrame() );
        }
    }
    
    /**
     * Returns name of a current form.
     *
     * @return the name of a current form.
     */
    public String getFormName()
    {
        return formName;
    }

    /**
     * Sets name of a current form.
     *
     * @param name the name of a current form.
     */
    public void setFormName(String name)
    {
        formName = name;
    }

	public Dimension getPreferredScrollableViewportSize()
	{ return getPreferredSize(); }

	public boolean getScrollableTracksViewportWidth()
	{ return false; }

	public boolean getScrollableTracksViewportHeight()
	{ return false; }

	public int getScrollableUnitIncrement
				(Rectangle visibleRect, int orientation, int direction)
	{		
		if( orientation == SwingConstants.HORIZONTAL )
			return visibleRect.width / MAX_UNIT_INCREMENT;

		// !!! orientation == SwingConstants.VERTICAL
		return visibleRect.height / MAX_UNIT_INCREMENT;
	}

	public int getScrollableBlockIncrement
				(Rectangle visibleRect, int orientation, int direction)
	{
		if( orientation == SwingConstants.HORIZONTAL )
			return visibleRect.width - visibleRect.width / MAX_UNIT_INCREMENT;

		// !!! orientation == SwingConstants.VERTICAL
		return visibleRect.height - visibleRect.height / MAX_UNIT_INCREMENT;
	}
}
