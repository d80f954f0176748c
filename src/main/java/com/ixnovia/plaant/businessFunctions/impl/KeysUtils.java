/*
 * Builds the key array for a child table of a parent record. Keys the collection reports for a
 * persisted parent come first, followed by any keys left over from a copy of the collection taken
 * beforehand. The first overload wraps numeric ids in PlaantUniqueKey objects of the table's
 * domain. The second first asks the collection to load keys through the desk and metadata. For a
 * transient parent, only the copied list is returned.
 */
package com.ixnovia.plaant.businessFunctions.impl;

import com.ixnovia.plaant.desk.Desk;
import com.ixnovia.plaant.desk.DeskEJB;
import com.ixnovia.plaant.desk.PrimaryKeyCollection;
import com.ixnovia.plaant.desk.container.PlaantUniqueKey;
import com.ixnovia.plaant.desk.container.impl.PlaantRecord;
import com.ixnovia.plaant.desk.container.impl.PlaantUniqueKeyImpl;
import com.ixnovia.plaant.metadata.Metadata;
import com.ixnovia.plaant.sync.UniqueKey;
import com.ixnovia.plaant.sync.impl.DomainImpl;
import com.ixnovia.util.Log;

import java.util.ArrayList;
import java.util.List;

public class KeysUtils {

    public static UniqueKey[] getAllKeys(PrimaryKeyCollection collection, PlaantRecord parentRec, DeskEJB deskEJB, String tabFullDeskName, String tabFldName) {
        List workingKeys = new ArrayList();

        ArrayList fromPlaantSyncMechanism = null;

        fromPlaantSyncMechanism = new ArrayList( collection.getPrimaryKeys() );
        
        // A transient parent is skipped here, so only the copied keys make up the result.
        if (! parentRec.getKey().isTransient()) {

            List fromDatabase = collection.getPrimaryKeys();


            for (int i = 0; i < fromDatabase.size(); i++) {

                Number numb = (Number) fromDatabase.get(i);

                Log.deb( "creating PlaantUniqueKey for '" + tabFullDeskName + "'" );
                Log.deb( "real keys  '" + numb + "'" );
                // Each numeric id becomes a key whose domain is named tabFullDeskName.
                PlaantUniqueKey puk = new PlaantUniqueKeyImpl( new DomainImpl( tabFullDeskName ), numb );
                workingKeys.add(puk);

                // Since numb is declared Number, remove(Object) is chosen, not remove(int). Only
                // the first equal entry is removed. Example: with copy [5, 7] and database list
                // [5, 7], both are removed and nothing is appended.
                if (fromPlaantSyncMechanism.contains( numb )) {
                    fromPlaantSyncMechanism.remove(numb);
                }
            }
        }

        // add new records from memory container to keys list
        for(;;) {
            if (fromPlaantSyncMechanism.isEmpty()) break;
            // remove(0) drains the leftovers front to back, so they keep their original order
            // after the database keys.
            workingKeys.add( fromPlaantSyncMechanism.remove(0) );
        }

        return (UniqueKey[]) workingKeys.toArray(new UniqueKey[workingKeys.size()]);
    }


    public static UniqueKey[] getAllKeys(PrimaryKeyCollection collection, PlaantRecord parentRec, Desk desk, String tabFullDeskName, String tabFldName, Metadata metadata ) {

        List workingKeys = new ArrayList();

        ArrayList fromPlaantSyncMechanism = null;

        // The copy is taken before the load call below, so it holds the collection's keys as they
        // were before that call.
        fromPlaantSyncMechanism = new ArrayList( collection.getPrimaryKeys() );
        
        if (! parentRec.getKey().isTransient()) {

            // The keys are read from the collection after this call rather than from its return
            // value.
            collection.getPrimaryKeys(desk, (PlaantUniqueKey) parentRec.getKey(), tabFldName, metadata );
                                                                                              
            List fromDatabase = collection.getPrimaryKeys();


            for (int i = 0; i < fromDatabase.size(); i++) {

                PlaantUniqueKey puk = (PlaantUniqueKey) fromDatabase.get(i);


                Log.deb( "creating PlaantUniqueKey for '" + tabFullDeskName + "'" );
                workingKeys.add(puk);

                // Matching uses PlaantUniqueKey equality. Each database key removes at most one
                // copied entry.
                if (fromPlaantSyncMechanism.contains( puk )) {
                    fromPlaantSyncMechanism.remove(puk);
                }
            }
        }

        // add new records from memory container to keys list
        for(;;) {
            if (fromPlaantSyncMechanism.isEmpty()) break;
            workingKeys.add( fromPlaantSyncMechanism.remove(0) );
        }

        return (UniqueKey[]) workingKeys.toArray(new UniqueKey[workingKeys.size()]);
    }

}
