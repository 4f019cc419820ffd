package com.tortetec.Lenovo;

/**
 * A generated class to hold constant identifiers for binding variables in layout XML files. This
 * class will be used by data binding framework to bind actual objects to variable named in layout
 * files.
 */
public class BR {
  /**
   * Zero is the id that data binding uses to refer to every bound variable.
   */
  public static final int _all = 0;
}
