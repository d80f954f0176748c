/*
 * Accumulates a running sum, average, minimum or maximum over values fed in one at a time,
 * choosing the function from a name looked up in Group. Reading result or count flags the
 * accumulator, so the next add starts with a reset, which lets one instance serve consecutive
 * groups.
 */
package com.ixnovia.plaant.desk;

import com.ixnovia.plaant.metadata.Group;

public class Groupper {
    int fFuncIdx;
    int fCount;
    double fValue;
    boolean fMustBeReset;
    boolean fFirstVal;

    public Groupper(String funcName) {
        fFuncIdx = Group.getFuncIdxByID(funcName);
        if (fFuncIdx==Group.NO_SUM) { }
        reset();
    }
    public void reset() {
        fCount=0;
        fValue=0;
        fMustBeReset = false;
        fFirstVal = true;
    }
    private void Add(double val) {
        fValue += val;
    }
    private void Average(double val) {
        // Running mean: with a mean of 4 over 2 values, adding 7 gives (4*2+7)/3 = 5.
        fValue = (fValue*fCount + val)/(fCount+1);
    }
    private void Min(double val) {
        if (fFirstVal) fValue = val;
        else fValue = Math.min(fValue, val);
    }
    private void Max(double val) {
        if (fFirstVal) fValue = val; 
        else fValue = Math.max(fValue, val);
    }
    public void add(Object value) {
        if (fMustBeReset) reset();
        double val=0;
        if (value==null) val=0;
        else {
            if (value instanceof Double) val = ((Double) value).doubleValue();
            else if (value instanceof Integer) val = ((Integer)value).doubleValue();
            else {
                // Values other than Double and Integer are parsed from their string form, and
                // values that cannot be parsed are skipped without being counted.
                try {
                    val=Double.valueOf(value.toString()).doubleValue();
                } catch(NumberFormatException ex ) {
                    return; // ignore not-a-numbers
                }
            }
        }
        switch (fFuncIdx) {
            case Group.ADD: this.Add(val); break;
            case Group.AVERAGE: this.Average(val); break;
            case Group.MIN: this.Min(val); break;
            case Group.MAX: this.Max(val); break;
            default:
        }
        fCount++;
        fFirstVal = false;
    }
    public double result() {
        fMustBeReset = true;
        return fValue;
    }
    public int count() {
        fMustBeReset = true;
        return fCount;
    }
}
