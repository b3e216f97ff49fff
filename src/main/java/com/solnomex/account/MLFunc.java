/*
 * Static entry points to native code; the library must be loaded before either call, or it throws
 * UnsatisfiedLinkError.
 */
package com.solnomex.account;

/** Signing and key functions of the native library MLFunc (src/main/jni), loaded by MLSDK and Login. */
public class MLFunc {

    public static native String getSolnomexSign(String str);

    public static native String getEnKey();
}
