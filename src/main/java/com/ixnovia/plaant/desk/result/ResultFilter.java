/*
 * Predicate deciding whether a news event is accepted.
 */
package com.ixnovia.plaant.desk.result;

import com.ixnovia.plaant.msg.NewsEvent;

public interface ResultFilter {

    public boolean accepts(NewsEvent event);
}
