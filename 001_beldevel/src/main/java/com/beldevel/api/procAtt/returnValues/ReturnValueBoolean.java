/*
 * Return value tagged BOOLEAN wrapping a primitive boolean; only toBooleanValue answers, other
 * accessors throw, and isNull is always false.
 */
package com.beldevel.api.procAtt.returnValues;

import com.beldevel.api.procAtt.ProcAttDataType;

import java.io.Serializable;

public class ReturnValueBoolean extends ReturnValue implements Serializable{
  private static final long serialVersionUID = 2L;
  private boolean v;
  public ReturnValueBoolean(boolean v) {
    super(false, false,ProcAttDataType.BOOLEAN);
    this.v = v;
  }

  public boolean toBooleanValue() throws Exception {return v;}
}
