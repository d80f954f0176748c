/*
 * Checked exception for a refused deletion that carries a collection of Reference entries, each
 * naming a field, a desk with its readable name, and a desk key. References are added one at a
 * time by addReference, or the whole collection is replaced by the two-argument constructor or
 * setReferences.
 */
package com.ixnovia.plaant.businessFunctions;

import com.ixnovia.plaant.desk.container.PlaantUniqueKey;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collection;

public class DeleteException extends Exception
{


    private Collection references = new ArrayList();


    public DeleteException(String message)
    {
        super(message);

    }

    public DeleteException(String message, Collection references)
    {
        super(message);
        // Replaces the default empty list; if null is passed here, a later addReference throws
        // NullPointerException.
        this.references = references;
    }




    public void addReference(String fieldName, String deskName, String deskHumanName, PlaantUniqueKey deskPK)
    {
        references.add(new Reference(fieldName, deskName,deskHumanName, deskPK));
    }

    public void setReferences(Collection references)
    {
        this.references = references;
    }

    public Collection getReferences()
    {
        return references;
    }



    /**
     * Non-static inner class, so each Reference keeps a link to the exception that created it.
     */
    public class Reference implements Serializable
    {
        public  String fieldName;
        public  String deskName;
        public  String deskHumanName;
        public  PlaantUniqueKey deskPK;

        Reference(String fieldName, String deskName, String deskHumanName, PlaantUniqueKey deskPK)
        {
            this.deskName = deskName;
            this.deskHumanName = deskHumanName;
            this.deskPK = deskPK;
            this.fieldName = fieldName;
        }

        /**
         * Shows the readable desk name and key joined by a colon.
         */
        public String toString()
        {
            return deskHumanName + ":" + deskPK;
        }

    }
    /**
     * Returns just the message, without the class name that Throwable normally prefixes.
     */
    public String toString()
    {
        return super.getMessage();
    }
}
