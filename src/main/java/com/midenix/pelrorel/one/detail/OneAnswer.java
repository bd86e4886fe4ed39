package com.midenix.pelrorel.one.detail;

/**
 * One answer of a question; checked 1 = the user's choice.
 */
public class OneAnswer {
    public String name;
    public int checked;
}
