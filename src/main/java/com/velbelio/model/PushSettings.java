/*
 * Holds two PushSetting values, e and m, which swap exchanges in place.
 */
package com.velbelio.model;

public class PushSettings {
    private PushSetting e;
    private PushSetting m;

    public PushSetting getM() {
        return m;
    }

    public void setM(PushSetting m) {
        this.m = m;
    }

    public PushSetting getE() {
        return e;
    }

    public void setE(PushSetting e) {
        this.e = e;
    }

    //交换 e 和 m
    public void swap(){
        // temp keeps the old e, because otherwise both fields would end up pointing at m.
        PushSetting temp = e;
        e = m;
        m = temp;
    }


}
