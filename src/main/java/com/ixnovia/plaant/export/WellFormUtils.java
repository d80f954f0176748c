package com.ixnovia.plaant.export;

import java.util.Properties;
import java.util.StringTokenizer;

public class WellFormUtils
{
   private static Properties tk2ent = new Properties();
   static
   {
      tk2ent.setProperty( "\"", "&quot;");
      tk2ent.setProperty( "'", "&apos;");
      tk2ent.setProperty( "<", "&lt;");
      tk2ent.setProperty( ">", "&gt;");
      tk2ent.setProperty( "&", "&amp;");
   }

   public static String wellFormAttribute( String attrValue)
   {
      // Delimiters come back as tokens, so each special character maps to its entity and other
      // text passes through: "a<b'c" becomes "a&lt;b&apos;c".
      StringTokenizer tk = new StringTokenizer( attrValue, "\"'&<>", true);
      StringBuffer sb = new StringBuffer();
      while( tk.hasMoreTokens())
      {
         String token = tk.nextToken();
         String subst = tk2ent.getProperty( token);
         if( subst == null)
         {
            sb.append( token);
         }
         else
         {
            sb.append( subst);
         }
      }
      return sb.toString();
   }


}
