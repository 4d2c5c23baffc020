/*
 * Return value tagged LONG; toLongValue returns the stored long, while toIntValue and the rest
 * throw rather than converting.
 */
package com.beldevel.api.procAtt.returnValues;

import com.beldevel.api.procAtt.ProcAttDataType;

import java.io.Serializable;

public class ReturnValueLong extends ReturnValue implements Serializable{
  private static final long serialVersionUID = 2L;
  private long v;
  public ReturnValueLong(long v) {
    super(false, false,ProcAttDataType.LONG);
    this.v = v;
  }

  public long toLongValue() throws Exception {return v;}
}
