/*
 * Default entity business logic. Every lifecycle hook returns its input unchanged, and every
 * context setter ignores its argument. Two functions for the jaxen expression engine do the real
 * work. user() looks up a UserTree bean once, caches it, and reads the caller's principal or an
 * identity property. date() formats the current date in the locale that the evaluation context
 * supplies.
 */
package com.ixnovia.plaant.desk;

import com.ixnovia.plaant.businessFunctions.AddException;
import com.ixnovia.plaant.businessFunctions.DeleteException;
import com.ixnovia.plaant.businessFunctions.StateMachineContext;
import com.ixnovia.plaant.businessFunctions.TriggerContext;
import com.ixnovia.plaant.businessFunctions.UpdateException;
import com.ixnovia.plaant.businessFunctions.ValidationException;
import com.ixnovia.plaant.businessFunctions.WizardContextServer;
import com.ixnovia.plaant.metadata.Metadata;
import com.ixnovia.plaant.sync.Record;
import com.ixnovia.security.Identity;
import com.ixnovia.security.ejb.UserTree;
import com.ixnovia.security.ejb.UserTreeHome;
import com.ixnovia.util.Log;
import com.ixnovia.xrt.process.Processor;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Properties;

import javax.naming.InitialContext;

import org.dom4j.Node;
import org.jaxen.Context;
import org.jaxen.FunctionCallException;
import org.jaxen.UnresolvableException;

/**
 * Default business logic
 */
public class EntityImpl implements Entity {


    /**
     * Returns the incoming record as is, so creation proceeds with exactly the data supplied. The
     * other record hooks below behave the same way.
     */
    public Record onCreate( Record rec ) throws AddException, ValidationException{
        return rec;
    }

    public Record onCreateLocal(Record rec) throws AddException {
        return rec;
    }

    public Record onGetRecord( Record rec ){
        return rec;
    }

    public void onRemove( Record rec ) throws DeleteException{

    }

    public Record onUpdate( Record rec ) throws ValidationException, UpdateException {
        return rec;
    }

    /**
     * The trigger, wizard and state machine contexts are accepted but never stored, so nothing in
     * this class can use them later.
     */
    public void setTriggerContext( TriggerContext tc ) {
    }

    public void setWizardContextServer(WizardContextServer wcs) {
    }

    public void setStateMachineContext(StateMachineContext smx) {
    }

    /* (non-Javadoc)
     * @see com.ixnovia.plaant.desk.Entity#onMetadataChanged(com.ixnovia.plaant.metadata.Metadata)
     */
    public Metadata onMetadataChanged(final Metadata metadata) throws QueryException {
        return metadata;
    }


    public Record onFieldChanged(final String fieldId, final Record rec) {
        return rec;
    }

    /**
     * Cached on the first user() call and reused afterwards, so the JNDI lookup and create()
     * happen only once per instance.
     */
    private UserTree ut;

    /**
     * Arguments decide the result. With none, it returns the current principal. With one, it
     * returns the current user's property named by the first argument. With two or more, it
     * returns that same property for the identity named by the second argument. Any failure,
     * including a failed lookup, is rethrown wrapped in FunctionCallException.
     */
    public Object user(Context context, List list) throws FunctionCallException, UnresolvableException {
        try {
            //Find userTree bean
            if (ut==null){
                final InitialContext initialContext = new InitialContext();
                final UserTreeHome userTreeHome = (UserTreeHome) initialContext.lookup("UserTreeBean");
                ut = userTreeHome.create();
            }

            String principal = ut.getCurrentPrincipal();
            if (list.isEmpty()) {
                return principal;
            }

            final Identity ident;
            if (list.size()==1) {
                //Current user
                ident = ut.getIdentity(principal);
            } else {

                // The second argument may be a node-set (a List), a dom4j Node or any object. Only
                // the first node of a set is used, and an empty set gives "".
                Object user = list.get(1);
                if (user instanceof List) {
                    if (((List)user).isEmpty()) {
                        return "";
                    }
                    user = ((List)user).get(0);
                }
                final String iname;
                if (user instanceof Node) {
                    iname= ((Node)user).getText();
                } else {
                    iname = user.toString();
                }
                // Only the text before the first ':' names the identity, so "abc:xyz" looks up
                // "abc". Text without ':' makes substring throw, which ends up as a
                // FunctionCallException.
                ident = ut.getIdentity(iname.substring(0, iname.indexOf(":")));
            }

            Properties props = ident.getProperties();

            // A missing property map and a missing property both give "" rather than null.
            if (props == null) return "";
            String prop = list.get(0).toString();

            //Access dynamic attribute
            String value = props.getProperty(prop);

            return value == null ? "" : value;
        }catch (Exception e) {
            throw new FunctionCallException(e);
        }
    }


    /**
     * With no argument, it formats today's date in the locale's MEDIUM style. Otherwise the first
     * argument is a SimpleDateFormat pattern, so "yyyy-MM-dd" gives year, month and day joined by
     * dashes.
     */
    public Object date(Context context, List list) throws FunctionCallException {
        String formatPattern = null;
        if (!list.isEmpty()) {
            formatPattern = list.get(0).toString();
        }
        Locale loc;
        try {
            // The locale comes from the variable "locale" in the XRT namespace. If that variable
            // cannot be resolved, the warning is logged and the JVM default locale is used
            // instead.
            loc = (Locale) context.getVariableValue(Processor.NS_XRT.getURI(), "xrt", "locale");
        } catch (UnresolvableException e) {
            Log.warn(e);
            loc = Locale.getDefault();
        }

        if (formatPattern == null) {
            DateFormat df = DateFormat.getDateInstance(DateFormat.MEDIUM, loc);
            return df.format(new Date());
        } else {
            //SimpleDateFormat
            DateFormat dateSimple = new SimpleDateFormat(formatPattern, loc);
            return dateSimple.format(new Date());
        }
    }
}
