/*
 * Return value tagged INTEGER; toIntValue returns the stored int, and other accessors such as
 * toLongValue throw.
 */
package com.beldevel.api.procAtt.returnValues;

import com.beldevel.api.procAtt.ProcAttDataType;

import java.io.Serializable;

public class ReturnValueInt extends ReturnValue implements Serializable{
  private static final long serialVersionUID = 2L;
  private int v;
  public ReturnValueInt(int v) {
    super(false, false,ProcAttDataType.INTEGER);
    this.v = v;
  }

  public int toIntValue() throws Exception {return v;}
}
