/*
 * Holds one permission name as a string constant in a nested permission class.
 */
package com.free.radiofm.live;

public final class Manifest {
  public static final class permission {
    public static final String C2D_MESSAGE = "com.student.hansico.maroc.permission.C2D_MESSAGE";
  }
}
