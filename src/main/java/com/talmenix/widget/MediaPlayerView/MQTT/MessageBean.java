/*
 * Holds five string fields, each with a plain getter and setter and no validation.
 */
package com.talmenix.widget.MediaPlayerView.MQTT;

public class MessageBean {
    /**
     * Every field starts null and stays null until its setter runs, so readers of a partly filled
     * bean get null back.
     */
    private String u;
    private String i;
    private String m;
    private String t;
    private String n;

    public String getN() {
        return n;
    }

    public void setN(String n) {
        this.n = n;
    }

    public String getT() {
        return t;
    }

    public String getM() {
        return m;
    }

    public String getI() {
        return i;
    }

    public String getU() {
        return u;
    }

    public void setT(String t) {
        this.t = t;
    }

    public void setM(String m) {
        this.m = m;
    }

    public void setI(String i) {
        this.i = i;
    }

    public void setU(String u) {
        this.u = u;
    }
}
