/*
 * Callback the two load tasks call on the UI thread with their outcome.
 */
package com.jalvedex.version2.minemap;

public interface AsyncCallBack {
    public void OnSuccess();
    public void OnError();
}
