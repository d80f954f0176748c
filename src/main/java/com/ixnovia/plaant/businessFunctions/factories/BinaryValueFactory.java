/*
 * Builds a Plaant binary value from a MIME type string, raw bytes and a file name, and picks the
 * image variant when the MIME primary type is "image". Only the three-argument create works; the
 * other two overloads throw UnsupportedOperationException.
 */
package com.ixnovia.plaant.businessFunctions.factories;

import com.ixnovia.factory.FactoryException;
import com.ixnovia.factory.GenericFactory;
import com.ixnovia.plaant.desk.BinaryData;
import com.ixnovia.plaant.desk.container.impl.PlaantBinaryValue;
import com.ixnovia.plaant.desk.container.impl.PlaantImageBinaryValue;

import javax.activation.MimeType;
import javax.activation.MimeTypeParseException;

public class BinaryValueFactory extends GenericFactory {

   public Object create() throws FactoryException {
      throw new UnsupportedOperationException("forever !!");
   }

   public Object create(Object object) throws FactoryException {
      throw new UnsupportedOperationException("forever !! ");
   }

   public Object create(Class[] classesOfParams, Object[] params) {
      try {
         // Only the array length is checked. The classes are ignored, and params is read by
         // position as type, content and name, so a wrong order fails at a cast or at MIME
         // parsing.
         if (classesOfParams.length != 3) {
            throw new IllegalArgumentException("expecting (java.lang.String, byte[], java.lang.String)");
         }
         MimeType type = new MimeType((String) params[0]);
         byte[] content = (byte[]) params[1];
         String fname = params[2].toString();
         BinaryData data = new BinaryData(type, fname); 
         data.setContent(content);
         // For "image/png" the primary type is "image", which gives PlaantImageBinaryValue.
         // "application/pdf" falls through to PlaantBinaryValue.
         if (data.getMimeType().getPrimaryType().equals("image")) {
            return new PlaantImageBinaryValue(data);
         }
         return new PlaantBinaryValue(data);
      } catch (MimeTypeParseException e) {
         // This overload declares no FactoryException, so a malformed MIME string is rethrown
         // unchecked.
         throw new RuntimeException(e);
      }
   }

}
