/*
 * Holds custom permission names as compile-time string constants for the push-message and
 * version-update permissions.
 */
package com.calnelor.wallpaper;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class Manifest {
  public static final class permission {
    public static final String JPUSH_MESSAGE="com.calnelor.wallpaper.permission.JPUSH_MESSAGE";
    public static final String UPDATE_VERSION="com.calnelor.wallpaper.permission.UPDATE_VERSION";
  }
}
