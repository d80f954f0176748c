/*
 * Callback that receives a news event to process.
 */
package com.ixnovia.plaant.desk.result;

import com.ixnovia.plaant.msg.NewsEvent;

public interface ResultCommand {

    public void process(NewsEvent event);

}
