/*
 * Return value tagged DECIMAL that carries a BigDecimal; only toBigDecimalValue is overridden, so
 * every other accessor throws as in ReturnValue.
 */
package com.beldevel.api.procAtt.returnValues;

import com.beldevel.api.procAtt.ProcAttDataType;

import java.io.Serializable;
import java.math.BigDecimal;

public class ReturnValueBigDecimal extends ReturnValue implements Serializable{
  private static final long serialVersionUID = 2L;
  private BigDecimal v;
  public ReturnValueBigDecimal(BigDecimal v) {
    super(false, false,ProcAttDataType.DECIMAL);
    this.v = v;
  }

  public BigDecimal toBigDecimalValue() throws Exception {return v;}
}
