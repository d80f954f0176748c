package com.ixnovia.plaant.businessFunctions;

import com.ixnovia.plaant.Messenger;
import com.ixnovia.plaant.desk.container.PlaantUniqueKey;

import java.util.Collection;

/**
 * A WizardController controls progress display, questions and view state of a running wizard.
 */

public interface WizardController
{
    // Progress bar viewtype
    public static final int PROGRESS_BAR = 1;
    /**
     * Further view types for setProgressViewType, alongside PROGRESS_BAR.
     */
    public static final int WAIT_CURSOR = 2;
    public static final int RUNNING_TEXT = 3;

    // type of messages for question and answer
    public static final int MSG_ERROR = 1;
    /**
     * Values are not ordered by severity: warning is 3 and info is 2, so compare by equality, not
     * by size.
     */
    public static final int MSG_WARNING = 3;
    public static final int MSG_INFO = 2;
    /**
     * Separator used with multi-list values.
     */
    public static final String MULTI_LIST_DETACH_CHAR = ";";

	
	// Desk view types
	public static final String TABLE="table";
	/**
	 * Values accepted as the viewType argument of setDeskViewState.
	 */
	public static final String FORM="form";

    public void setProgressViewType(int progressViewType);

    public void setProgressBarMinimum(int min);

    public void setProgressBarMaximum(int max);

    public void setProgressBarValue(int value);

    public void setCurrentStep(int value);

    public void setRunningText(String selected);

    /** get answer for question */
    public boolean getQuestionBoxContinueAnswer();

    /**
     * show message box for question
     * message text,
     * status
     */
    public void showQuestionBox(String msgText, int status);

    /**
     * causes the wizard 'screens' to be re-built.
     */
    public void rebuildWizard();

    public void setExternalViewerEnabled(boolean enabled);


    /**
     * Interface for logging information and showing errors to the user.
     */
    public Messenger getMessenger();

    public void setDeskViewState(String viewType,String panelName);
	
	public String getDeskViewType();	  
    
    public String getDeskPanelName();
    
    /**
     * Persists the currently selected keys so they are the result of a
     * select in a BM
     *
     * @param selectedPk
     */
    public void setSelection(Collection<PlaantUniqueKey> selectedPk);


}
