package com.garlerel.cyoc.models;

/**
 * Holds the one creation handed from screen to screen. It lives until the process ends or
 * setData(null) clears it.
 */
public class Singleton {

    private static final Singleton instance = new Singleton();
    private Creation data;

    private Singleton() {}

    public static Singleton getInstance() {
        return instance;
    }

    public Creation getData() {
        return data;
    }

    public void setData(Creation data) {
        this.data = data;
    }
}
