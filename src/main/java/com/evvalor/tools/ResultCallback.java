package com.evvalor.tools;

/**
 * Result of an asynchronous call: code 0 is success, any other code is an error.
 */
public interface ResultCallback<T> {
    void onResult(int code, T result);
}
