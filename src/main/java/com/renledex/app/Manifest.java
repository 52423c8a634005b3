/*
 * Holds the app's permission name as a compile-time string constant.
 */
package com.renledex.app;

public final class Manifest
{
  public static final class permission
  {
    public static final String app = "getui.permission.GetuiService.com.renledex.app";
  }
}
