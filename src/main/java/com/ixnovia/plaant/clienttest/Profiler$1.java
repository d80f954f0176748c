/*
 * Empty package-private class with no fields or methods.
 */
package com.ixnovia.plaant.clienttest;

class Profiler$1
{
}
