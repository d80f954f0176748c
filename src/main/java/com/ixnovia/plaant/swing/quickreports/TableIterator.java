/*
 * Declares the table-access contract that report print methods receive and hand on to expression
 * evaluation.
 */
package com.ixnovia.plaant.swing.quickreports;

public interface TableIterator
{
    void seekFirst();

    void seekNext();

    public int count();

    Object getData(String field);
}
