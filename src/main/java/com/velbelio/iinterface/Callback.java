/*
 * Generic single-method callback delivering one result value of type T.
 */
package com.velbelio.iinterface;

public interface Callback<T> {
    public void onResult(T value);
}
