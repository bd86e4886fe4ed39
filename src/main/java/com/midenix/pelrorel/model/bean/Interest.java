package com.midenix.pelrorel.model.bean;

/**
 * One of the signed-in user's interests (MyApplication.getUserInterests).
 */
public class Interest {
}
