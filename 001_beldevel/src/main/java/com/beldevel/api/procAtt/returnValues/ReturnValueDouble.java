package com.beldevel.api.procAtt.returnValues;

import com.beldevel.api.procAtt.ProcAttDataType;

import java.io.Serializable;

public class ReturnValueDouble extends ReturnValue implements Serializable{
  private static final long serialVersionUID = 2L;
  private double v;
  /**
   * Reports DOUBLE; toFloatValue() throws rather than narrowing the stored value.
   */
  public ReturnValueDouble(double v) {
    super(false, false,ProcAttDataType.DOUBLE);
    this.v = v;
  }

  public double toDoubleValue() throws Exception {return v;}
}
