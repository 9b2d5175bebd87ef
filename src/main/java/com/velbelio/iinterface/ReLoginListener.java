package com.velbelio.iinterface;

/**
 * Implemented by a host activity that can send the user to log in again.
 */
public interface ReLoginListener {
    void reLogin();
}
