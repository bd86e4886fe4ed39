package com.midenix.pelrorel;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class Manifest {
  public static final class permission {
    /**
     * Prefixed with APPLICATION_ID, com.pelrorel.dxfjy.
     */
    public static final String MIPUSH_RECEIVE = "com.pelrorel.dxfjy.permission.MIPUSH_RECEIVE";
  }
}
