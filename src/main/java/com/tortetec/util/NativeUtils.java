/*
 * Declares one static native method returning a String; calling it throws UnsatisfiedLinkError
 * unless its native library is loaded first.
 */
package com.tortetec.util;

public class NativeUtils {  
    public native static String javaCallC();  
}
