/*
 * Return value tagged BYTE; toByteValue returns the stored byte, while toIntValue and the other
 * accessors throw instead of widening.
 */
package com.beldevel.api.procAtt.returnValues;

import com.beldevel.api.procAtt.ProcAttDataType;

import java.io.Serializable;

public class ReturnValueByte extends ReturnValue implements Serializable{
  private static final long serialVersionUID = 2L;
  private byte v;
  public ReturnValueByte(byte v) {
    super(false, false,ProcAttDataType.BYTE);
    this.v = v;
  }

  public byte toByteValue() throws Exception {return v;}
}
