package com.ixnovia.plaant.www.model;

import com.ixnovia.plaant.RecordConnector;
import com.ixnovia.plaant.businessFunctions.RecordNotFoundException;
import com.ixnovia.plaant.businessFunctions.UpdateException;
import com.ixnovia.plaant.businessFunctions.ValidationException;
import com.ixnovia.plaant.desk.BinaryData;
import com.ixnovia.plaant.desk.BinaryDataState;
import com.ixnovia.plaant.desk.container.PlaantContainerException;
import com.ixnovia.plaant.desk.container.PlaantUniqueKey;
import com.ixnovia.plaant.www.Model;
import com.ixnovia.plaant.www.RequestEvent;
import com.ixnovia.plaant.www.event.BindataRequestEvent;
import com.ixnovia.util.ResourceBundleHelper;

import java.util.ResourceBundle;

import javax.activation.MimeType;
import javax.activation.MimeTypeParseException;

/**
 * Uploads and clears a binary field on the desk's current record, or, when ownerKey is set, on the
 * record with that key.
 */
public class BindataModel implements Model
{
    private DeskModel dmm;
    private ResourceBundle bundle;

    private String fieldId;
    private PlaantUniqueKey ownerKey;
    public BindataModel(DeskModel dmm, ResourceBundle bundle)
    {
        this.dmm = dmm;
        this.bundle = bundle;
    }
    
    public String getFieldId()
    {
    	return fieldId;
    }
    
    public void setFieldId(String newFieldId)
    {
    	this.fieldId = newFieldId;
    }
    
    /**
     * insertBinaryData
     * @param fileName 
     * @param imageContent 
     * @throws ValidationException 
     * @throws UpdateException 
     */
    public void insertBinaryData(String fileName, byte[] imageContent) throws ValidationException, UpdateException
    {
        // A null or empty file name raises Msg0046, tagged with the desk name.
        if ( fileName != null &&  fileName.length() != 0)
        {
        	 try
        	 {
         	   MimeType mt = BinaryData.mimeFromName(fileName);
         	   
         	   BinaryData val = new BinaryData(mt, fileName, imageContent);
	           
	           PlaantUniqueKey puk = ownerKey;
	           RecordConnector rc;
	           if (puk == null)
	           {

		       // The change is made on a clone and handed back through update.
		       rc = (RecordConnector)dmm.getRecordConnector().clone();
		   } else {
		       //TODO we could decide to perform an update
		       // against the single object or waiting for the case 
		       // records has been committed
		       rc = (RecordConnector)dmm.getRecordTableModel().getRecordConnector(puk).clone();
		   }
           // No previous value gives INSERTED. A previous INSERTED value stays INSERTED. UPDATED,
           // DELETED or any other state gives UPDATED and carries the old primary key over.
           if (rc.getFieldConnector(fieldId).getValue() == null)
           {
               val.setState(BinaryDataState.INSERTED);
           }
           else 
           { 
               //if we insert a new stream check the old one
               //over the original and change the state
               BinaryData oldBd = (BinaryData)rc.getFieldConnector(fieldId).getValue();
               if (oldBd.getState().equals(BinaryDataState.INSERTED))
               {
                   val.setState(BinaryDataState.INSERTED);
               } else if (oldBd.getState().equals(BinaryDataState.UPDATED))
               {
                   //replace call, no need to change state
                   val.setState(BinaryDataState.UPDATED);   
                   val.setPrimaryKey(oldBd.getPrimaryKey());
               } else if (oldBd.getState().equals(BinaryDataState.DELETED))
               {
                   //deleted before, update
                   val.setState(BinaryDataState.UPDATED);
                   val.setPrimaryKey(oldBd.getPrimaryKey());
               } else 
               {
                   val.setState(BinaryDataState.UPDATED);
                   val.setPrimaryKey(oldBd.getPrimaryKey());
               }               
           }

           // The record is updated and then this single field is submitted.
           rc.getFieldConnector(fieldId).setValue(val);
           // TODO this update (or its desk) should be replaced
           // with the default version
           dmm.getRecordTableModel().update(rc);
           //let's simulate the individual submit. This should not be the long term solution
           //and should be moved elsewhere
                dmm.doSubmitByField(fieldId, rc.getPrimaryKey());
             } catch (MimeTypeParseException e)
             {
           	  throw new RuntimeException(e); 
             } catch (Exception e)
             {
          	   // Every failure, including validation or update errors from update, is rethrown as
          	   // RuntimeException.
          	   throw new RuntimeException(e);
             }
        }
        else 
        {
            ValidationException vex = new ValidationException(ResourceBundleHelper.getString(bundle, "Msg0046"));
            vex.setDeskName(dmm.getRecordTableModel().getDeskName());
            throw vex;
        }
    }

    
    
    public void doBindataClean() throws ValidationException, UpdateException, PlaantContainerException
    {
        try {
            PlaantUniqueKey puk = ownerKey;
            RecordConnector rc;
            if (puk == null)
            {

                    rc = (RecordConnector)dmm.getRecordConnector().clone();
            } else {
                rc = (RecordConnector)dmm.getRecordTableModel().getRecordConnector(puk).clone();
            }     
            if (rc.getFieldConnector(fieldId).getValue() != null)
            {
                BinaryData oldBd = (BinaryData)rc.getFieldConnector(fieldId).getValue();
                // An INSERTED value is dropped by setting the field to null. UPDATED and other
                // states become DELETED. DELETED is left as is.
                if (oldBd.getState().equals(BinaryDataState.INSERTED))
                {
                    //if null make the trick to remove the change
                    rc.getFieldConnector(fieldId).setValue(null);
                } else if (oldBd.getState().equals(BinaryDataState.UPDATED))
                {
                    oldBd.setState(BinaryDataState.DELETED);   
                } else if (oldBd.getState().equals(BinaryDataState.DELETED))
                {
                    //deleted before, do nothing
                } else 
                {
                    oldBd.setState(BinaryDataState.DELETED);   
                }
            }
            // TODO this update (or its desk) should be replaced
            // with the default version
            dmm.getRecordTableModel().update(rc);
            //let's simulate the individual submit. This should not be the long term solution
            //and should be moved elsewhere
                 dmm.doSubmitByField(fieldId, rc.getPrimaryKey());      
        } catch (Exception ex)
        {
        //TODO clean exception handling and proper exception thrown
            throw new RuntimeException(ex);
        } 
        
    }
    
    public String getFileName()
    {
        try {
        PlaantUniqueKey puk = ownerKey;
        RecordConnector rc;
        if (puk == null)
        {

            rc = dmm.getRecordConnector();
        } else {
            rc = dmm.getRecordTableModel().getRecordConnector(puk);
        }     
        BinaryData bd = (BinaryData)rc.getFieldConnector(fieldId).getValue();
        // Examples: no data gives "/", no name gives "/fileName", "photo" gives "/photo",
        // "photo.v2.png" gives "/photo" (cut at the first dot).
        String fileName = null;
        if (bd == null)
            fileName = "/";
        else if (bd.getName() == null)
            fileName = "/fileName";
        else if (bd.getName().indexOf(".") == -1)
        {
            fileName = "/" + bd.getName();
        }
        else 
            fileName = "/" + bd.getName().substring(0, bd.getName().indexOf("."));
        return fileName;
        } catch (RecordNotFoundException e)
        {
            throw new RuntimeException(e); 
        }
    }
    
    public String getBindataKey()
    {
        try {
        PlaantUniqueKey puk = ownerKey;
        
        BinaryData bd;
        if (puk == null)
        {
            bd = (BinaryData)dmm.getRecordConnector().getFieldConnector(fieldId).getValue();
        } else {
            bd = (BinaryData)dmm.getRecordTableModel().getRecordConnector(puk).getFieldConnector(fieldId).getValue();
        }      
        
        // Empty string when the field holds no binary data.
        if (bd == null) return "";
        else return bd.getPrimaryKey().toString();
        } catch (RecordNotFoundException e)
        {
            throw new RuntimeException(e); 
        }

    }
    
    /**
     * performUpdate
     *
     * @param event
     * @throws ValidationException
     * @throws UpdateException
     */
    public void performUpdate(RequestEvent event)
        throws ValidationException, UpdateException
    {
        // Any other event type fails the cast with ClassCastException; only "bindataUpload" is
        // handled.
        BindataRequestEvent bindataRequestEvent = (BindataRequestEvent)event;
        String action = bindataRequestEvent.getAction();
        if (action.equals("bindataUpload"))
        {
            insertBinaryData(bindataRequestEvent.getFileName("binDataFile"), 
                             bindataRequestEvent.getContent("binDataFile"));
        }

    }
    
    // OWNER KEY MANAGEMENT
	/**
	 * set value of ownerKey field: used if BindataModel is a child.
	 */
	public void setOwnerKey(PlaantUniqueKey ownerKey) {
		this.ownerKey = ownerKey;
	}
}
