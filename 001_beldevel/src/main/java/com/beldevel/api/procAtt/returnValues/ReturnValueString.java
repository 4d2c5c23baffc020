/*
 * Return value tagged STRING; toStringValue returns the stored string, and a null string still
 * gives isNull false.
 */
package com.beldevel.api.procAtt.returnValues;

import com.beldevel.api.procAtt.ProcAttDataType;

import java.io.Serializable;

public class ReturnValueString extends ReturnValue implements Serializable{
  private static final long serialVersionUID = 2L;
  private String v;
  public ReturnValueString(String v) {
    super(false, false,ProcAttDataType.STRING);
    this.v = v;
  }

  public String toStringValue() throws Exception {return v;}
}
