/*
 * Return value tagged SHORT; toShortValue returns the stored short, while toIntValue and the other
 * accessors throw rather than widening.
 */
package com.beldevel.api.procAtt.returnValues;

import com.beldevel.api.procAtt.ProcAttDataType;

import java.io.Serializable;

public class ReturnValueShort extends ReturnValue implements Serializable{
  private static final long serialVersionUID = 2L;

  private short v;
  public ReturnValueShort(short v) {
    super(false, false,ProcAttDataType.SHORT);
    this.v = v;
  }

  public short toShortValue() throws Exception {return v;}
}
