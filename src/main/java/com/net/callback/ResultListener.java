/*
 * Callers here pass what 162 for a dial or 163 for a connect, and status 0 on success or -1 on
 * failure.
 */
package com.net.callback;

public interface ResultListener {
    void onResult(int what, int status);
}
