/*
 * Checked exception for export and connector failures, with constructors for a message, a cause,
 * both or neither.
 */
package com.ixnovia.plaant.export;

public class PlaantExporterException extends Exception
{
   public PlaantExporterException() {
   }

   public PlaantExporterException( String message) {
      super( message);
   }

   public PlaantExporterException( String message, Throwable cause) {
      super( message, cause);
   }

   public PlaantExporterException( Throwable cause) {
      super( cause);
   }
}
