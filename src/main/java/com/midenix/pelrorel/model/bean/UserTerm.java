package com.midenix.pelrorel.model.bean;

/**
 * The session's terms as MyApplication keeps them (getmUserTerm creates an empty one).
 */
public class UserTerm {
}
