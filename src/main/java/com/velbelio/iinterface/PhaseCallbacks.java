package com.velbelio.iinterface;

/**
 * What a screen does on the app's logout, login and back-to-home broadcasts (see LoginoutReceiver).
 */
public interface PhaseCallbacks {
    public void onLogout();

    public void onLogin();

    public void onBackToHome();
}
