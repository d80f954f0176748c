/*
 * Declares an empty public class with no fields or methods.
 */
package com.ixnovia.plaant.clienttest.HttpClient;

public class NetworkClient {

}
