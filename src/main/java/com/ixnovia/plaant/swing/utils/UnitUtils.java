package com.ixnovia.plaant.swing.utils;

import com.ixnovia.plaant.dbdef.forms.Unit;

public class UnitUtils
{
    private UnitUtils() {}

    public static double default_resulution = 72d; //(dpi) TODO make it configurable
    public static double default_char_width = 9;

    /**
     * Converts a size to pixels at default_resulution. Results are truncated, and unknown units
     * return the size unchanged.
     */
    public static int parseMeasure(int size, Unit unit)
    {
        if (unit.equals(Unit.POINT))
        {   //72pt = 1in
            double _size = size;
            //according to current default resolution
            return (int)(_size / 72 * default_resulution);
        }
        else if (unit.equals(Unit.PIXEL))
        {
            return size;
        }
        else if (unit.equals(Unit.CENTIMETER))
        {
            double _size = size;
            //TODO check if default_resulution correct for current system
            return (int)((_size / 2.54) * default_resulution);
        }
        else if (unit.equals(Unit.CHARACTER))
        {//TODO check if default_char_width correct for current system
            double _size = size;
            // 10 characters at width 9 gives 90 px.
            return (int)(_size * default_char_width);
        }
        else if (unit.equals(Unit.MILIMETER))
        {
            double _size = size;
            // 10 mm gives 28 px.
            return (int)((_size / 25.4) * default_resulution);
        }
        else if (unit.equals(Unit.INCH))
        {
            double _size = size;
            return (int)(_size * default_resulution);
        }

        return size;
    }
}
