/*
 * Turns a binary field's primary key string into URL text.
 */
package com.ixnovia.plaant.export;

import java.io.IOException;

public interface URLEncoder
{
   String encodeBinaryURL( String primaryKey) throws IOException;
}
