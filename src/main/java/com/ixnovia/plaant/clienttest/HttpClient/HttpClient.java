/*
 * Sends a raw HTTP request over a plain socket and returns the whole response as text, with the
 * status line and headers included. connect stores the host and port and opens a socket. Each
 * getPage call then closes that socket and opens a new one before handleConnection writes the
 * request line, the headers and a blank line, and reads until the stream ends.
 */
package com.ixnovia.plaant.clienttest.HttpClient;

import com.ixnovia.plaant.clienttest.TimeSniffer;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.PrintWriter;
import java.net.InetAddress;
import java.net.Socket;
import java.net.UnknownHostException;

/** A very simple HTTP client that connects to a server
 *  and sends an HTTP request. It returns the response as text;
 *  it does not parse the Content-Length or Content-Type headers.
 */

public class HttpClient {

    /**
     * Open connection to host:port. It is null before the first connect and after a failed open.
     */
    private Socket soket = null;
    private String host = "";
    private int port = 80;

    public HttpClient() {}


    public void connect(String xhost,int xport) {
      port = xport;
      host = xhost;
      // The socket opened here is closed and replaced by the next getPage call.
      reconnect();
    }

    /**
     * Closes the previous socket. On failure soket is left null; the error is only printed.
     */
    private void reconnect() {
    	try {
    		  if (soket != null) soket.close();
    	}
    	catch(IOException ex) {
    		ex.printStackTrace();
    	}
    	soket = null;
    	try {
    		  soket = new Socket(host, port);
    	}
    	catch(Exception ex) {
    		ex.printStackTrace();
    	}
    }

    public String getPage (String requestLine, String[] requestHeaders, TimeSniffer timeSniffer) {
    	try {    	    
    		// Only the time to open the socket is recorded under TS_GET_SOCKET; sending the
    		// request and reading the response fall outside the event.
    		timeSniffer.startEvent(TimeSniffer.TS_GET_SOCKET);    		
    	    reconnect();
    	    timeSniffer.stopEvent(TimeSniffer.TS_GET_SOCKET);
    	    if (soket == null) return null;
    		return handleConnection(soket,requestLine,requestHeaders);
    	}
    	catch(Exception ex) {
    		ex.printStackTrace();
    		return null;
    	}
    }

    public String getPage (String requestLine, String[] requestHeaders) {
    	try {
    		  reconnect();
    		  if (soket == null) return null;
    		  return handleConnection(soket,requestLine,requestHeaders);
    	}
    	catch(Exception ex) {
    		ex.printStackTrace();
    		return null;
    	}

    }

    protected String handleConnection(Socket uriSocket, String requestLine,String[]
            requestHeaders) throws IOException {

    		String outputArea="";
    		try {
                PrintWriter out = SocketUtil.getWriter(uriSocket);
                BufferedReader in = SocketUtil.getReader(uriSocket);
                outputArea="";
                out.println(requestLine);
                // Headers are sent in order up to the first null entry, so an array such as
                // {"Cookie: x", null, null} sends one header line.
                for (int i=0;i<requestHeaders.length;i++) {
                	if (requestHeaders[i]==null) break;
                    out.println(requestHeaders[i]);            
                }
                out.println();
                String line;
                // Reading stops when the server closes the stream. readLine strips CR/LF, and each
                // line gets a plain newline back, so "HTTP/1.0 200 OK\r\n\r\nbody" becomes
                // "HTTP/1.0 200 OK\n\nbody\n".
                while ((line = in.readLine()) != null) {
                    outputArea=outputArea+line+"\n";
                }
    		}
    		catch(Exception ex) {
    			// A failure is printed and the text read so far is returned, so a broken
    			// connection gives a partial or empty page rather than an exception.
    			ex.printStackTrace();
    		}
   			return outputArea;
          
    }

    /**
     * True when InetAddress can resolve the name; otherwise a message is printed and false is
     * returned.
     */
    private boolean checkHost(String host) {
        try {
            InetAddress.getByName(host);
            return(true);
        } catch(UnknownHostException uhe) {
           System.out.println("Neznamy host");
            return(false);
        }
    }
}
