/*
 * Holds one binding property id, _all, set to zero.
 */
package com.vallatia.supernest;

public class BR {
  public static final int _all = 0;
}
