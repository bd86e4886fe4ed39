package com.midenix.pelrorel.model.bean;

/**
 * A local audio item of the session's list (MyApplication.getAudios).
 */
public class AudioBean {
}
