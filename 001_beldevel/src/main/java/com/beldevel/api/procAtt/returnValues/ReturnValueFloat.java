package com.beldevel.api.procAtt.returnValues;

import com.beldevel.api.procAtt.ProcAttDataType;

import java.io.Serializable;

public class ReturnValueFloat extends ReturnValue implements Serializable{
  private static final long serialVersionUID = 2L;
  private float v;
  public ReturnValueFloat(float v) {
    super(false, false,ProcAttDataType.FLOAT);
    this.v = v;
  }

  public float toFloatValue() throws Exception {return v;}
}
