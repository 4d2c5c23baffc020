/*
 * Return value tagged BIGINTEGER that carries a BigInteger; toBigIntegerValue returns it as
 * stored, and all other accessors keep the throwing defaults.
 */
package com.beldevel.api.procAtt.returnValues;

import com.beldevel.api.procAtt.ProcAttDataType;

import java.io.Serializable;
import java.math.BigInteger;

public class ReturnValueBigInteger extends ReturnValue implements Serializable{
  private static final long serialVersionUID = 2L;
  private BigInteger v;
  public ReturnValueBigInteger(BigInteger v) {
    super(false, false,ProcAttDataType.BIGINTEGER);
    this.v = v;
  }

  public BigInteger toBigIntegerValue() throws Exception {return v;}
}
