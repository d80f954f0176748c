package com.ixnovia.plaant.swing.quickreports;

import javax.swing.JComponent;

/**
 * Field whose printing evaluates an expression held in its identifier.
 */
public class VirtualGroupField extends Field
{
    /**
     * Construct a new VirtualGroupField with a specified identifier.
     * @param ID The identifier of the field.
     * @param canvas The canvas that becomes the canvas of the newly
     *  constructed field.
     */
    public VirtualGroupField(String ID, JComponent canvas)
    {
        super(ID, canvas);
    }

    public void print(Page pg, QuickReportConnector pc, TableIterator it, int x, int y)
    {
        //the identifier without its first character is the expression to evaluate
        String name = getID().substring(1);
        // A fresh pool is built on every print call.
        PrintFunctionPool pool = new PrintFunctionPool(pg, pc, it);

        Expressions.Evaluate(name, pool, it, null, pg);
    }
}
