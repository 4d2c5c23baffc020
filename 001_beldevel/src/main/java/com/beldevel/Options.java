package com.beldevel;

/**
 * Runtime options.
 */
public class Options{
  //Debug switch
  public static final boolean debug = false;
}
