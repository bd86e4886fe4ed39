package com.midenix.pelrorel.model.bean;

/**
 * A topic of the session's list (MyApplication.getTopics).
 */
public class Topic {
}
