/*
 * Callers can ask any plugin whether it implements a named method.
 */
package com.melredor.sdk;

/**
 * Common parent of the plugin interfaces (user, pay, push, share, analytics, download, data
 * report).
 */
public interface MLPlugin {
    public boolean isSupportMethod(String methodName);
}
