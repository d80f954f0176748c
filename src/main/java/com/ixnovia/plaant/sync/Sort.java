/*
 * Exposes a domain and an indexed run of unique keys with its size.
 */
package com.ixnovia.plaant.sync;

import java.io.Serializable;

public interface Sort extends Serializable {

    int getSize();

    UniqueKey getKey(int pos);

    Domain getDomain();
}
