package com.midenix.pelrorel;

/**
 * Stand-in for the BR class the data binding compiler generates. The app's bindings declare no
 * variables, so only _all exists.
 */
public class BR {
    public static final int _all = 0;
}
