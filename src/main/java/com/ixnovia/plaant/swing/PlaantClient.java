/*
 * Minimal Clientable: run and quit do nothing and the root frame is null. main creates one, calls
 * run, and logs any Throwable instead of letting it escape.
 */
package com.ixnovia.plaant.swing;

import com.ixnovia.util.Log;

import java.awt.Frame;

public class PlaantClient implements Clientable {
        public void run () {
        }

        public void setArgs (String args[]){
                System.getProperties();
        }

        public Frame getRootFrame () {
                return null;
        }

        public void quit () {
        }

        public static void main (String[] args) {
                try {
                        PlaantClient plaantClient = new PlaantClient();
                        plaantClient.run();
                } catch (Throwable ex) {
                        Log.err (ex);
                }
        }
}
