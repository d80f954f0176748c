package com.ixnovia.reports.util;

import com.ixnovia.util.Log;

import java.awt.print.PrinterJob;

import javax.print.PrintService;

/**
 * List available printers.
 */

public class PrinterList
{
   /**
    * Main method, just list all available printers.
    * 
    * @param args command line params (ignored)
    */

   public static void main(String[] args)
   {
      Log.prn("Available printer(s):");
      // With no printers this array is empty, so only the header and end line print.
      PrintService ps[] = PrinterJob.lookupPrintServices();
      for (int i = 0; i < ps.length; i++)
      {
         String pname = ps[i].getName();
         Log.prn(pname);
      }
      Log.prn("End of list");
   }

   /**
    * Get an array of printer names.
    * 
    * @return the array of names
    */

   public String[] getList()
   {
      // Only services able to print 2D graphics are listed, and an empty array is returned when
      // none exist.
      PrintService ps[] = PrinterJob.lookupPrintServices();
      String list[] = new String[ps.length];
      for (int i = 0; i < ps.length; i++)
      {
         list[i] = ps[i].getName();
      }
      return list;
   }

}
