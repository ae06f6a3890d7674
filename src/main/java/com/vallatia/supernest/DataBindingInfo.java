/*
 * Declares an empty class with only a public no-argument constructor.
 */
package com.vallatia.supernest;

public class DataBindingInfo {
  public DataBindingInfo() {
  }
}
