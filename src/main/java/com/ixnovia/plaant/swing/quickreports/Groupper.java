/*
 * Keeps one running aggregate over a stream of report values: a sum, average, minimum or maximum,
 * picked by the function index that the constructor looks up from the name, together with a count
 * of the values taken. Callers feed values through add and read result and count. Reading either
 * one sets a flag, so the next add first calls reset and starts a fresh group, while both can
 * still be read for the group just finished.
 */
package com.ixnovia.plaant.swing.quickreports;

import com.ixnovia.plaant.metadata.Group;

/**
 * Подсчетчик значений для группировок в отчете.
 *
 */
public class Groupper {

    int fFuncIdx;
    int fCount;
    double fValue;
    boolean fMustBeReset;
    boolean fFirstVal;

    public Groupper(String funcName) {
        fFuncIdx = Group.getFuncIdxByID(funcName);
        switch (fFuncIdx) {
            case Group.NO_SUM:
                break;
        }
        // Starts from an empty group, so the first add needs no reset.
        reset();
    }

    public void reset(){
        fCount = 0;
        fValue = 0;
        fMustBeReset = false;
        fFirstVal = true;
    }

    private void Add(double val){
        fValue = fValue + val;
    }

    private void Average(double val){
        // Keeps a running mean without storing a total. For values 2 then 4, fValue becomes
        // (0*0+2)/1 = 2 and then (2*1+4)/2 = 3. This relies on fCount being incremented only after
        // the call.
        fValue = (fValue * fCount + val) / (fCount + 1);
    }

    private void Min(double val) {
        // The first value of a group replaces the starting 0, so a minimum of values that are all
        // positive does not stay at 0.
        if(fFirstVal){
            fValue = val;
        } else {
            fValue = Math.min(fValue, val);
        }
    }

    private void Max(double val) {
        if(fFirstVal){
            fValue = val;
        } else {
            fValue = Math.max(fValue, val);
        }
    }

    public void add(Object value){
        // A null value is counted as 0, but a string that does not parse as a number returns
        // before fCount changes and is not counted.
        double val = 0;
        if(fMustBeReset){
            reset();
        }
        if(value != null){
            if(value instanceof Double){
                val = ((Double)value).doubleValue();
            } else
            if(value instanceof Integer){
                val = ((Integer)value).doubleValue();
            } else{
                try{
                    val = Double.valueOf(value.toString()).doubleValue();
                } catch(NumberFormatException ex){
                    return;
                }
            }
        }

        // индексы функций группировки: 2 - сумма, 3 - среднее, 4 - минимум, 5 - максимум
        switch (fFuncIdx) {
        case Group.AVERAGE:
            Average(val);
            break;
        case Group.MIN:
            Min(val);
            break;
        case Group.MAX:
            Max(val);
            break;
        case Group.ADD:
            Add(val);
        }
        // Runs for every function index, including ones that match no case, which leave fValue
        // unchanged but still add to the count.
        fCount++;
        fFirstVal = false;
    }

    public double result(){
        fMustBeReset = true;
        return fValue;
    }

    public int count(){
        fMustBeReset = true;
        return fCount;
    }

}
