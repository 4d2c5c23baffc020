/*
 * Return value tagged PLAIN that holds a string; it shares toStringValue with ReturnValueString
 * and differs only in the data type it reports.
 */
package com.beldevel.api.procAtt.returnValues;

import com.beldevel.api.procAtt.ProcAttDataType;

import java.io.Serializable;

public class ReturnValuePlain extends ReturnValue implements Serializable{
  private static final long serialVersionUID = 2L;
  private String v;
  public ReturnValuePlain(String v) {
    super(false, false,ProcAttDataType.PLAIN);
    this.v = v;
  }

  public String toStringValue() throws Exception {return v;}
}
