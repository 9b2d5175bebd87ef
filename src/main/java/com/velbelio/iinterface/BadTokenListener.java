/*
 * Notified when a server response reports a rejected session token.
 */
package com.velbelio.iinterface;

public interface BadTokenListener {
    public void onBadToken();
}
