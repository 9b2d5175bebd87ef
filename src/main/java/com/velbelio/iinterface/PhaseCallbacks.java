package com.velbelio.iinterface;

/**
 * Lifecycle callbacks for a task: prepare, then finish or cancel.
 */
public interface PhaseCallbacks {
    public void onPrepare();

    public void onFinish2();

    public void onCancel2();
}
