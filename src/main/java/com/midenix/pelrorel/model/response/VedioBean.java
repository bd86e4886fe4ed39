package com.midenix.pelrorel.model.response;

/**
 * A video item of the session's list (MyApplication.getVedios).
 */
public class VedioBean {
}
