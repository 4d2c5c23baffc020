/*
 * Return value tagged DATETIME holding a GregorianCalendar; toDatetime returns the same calendar
 * object that was passed in, so callers share it.
 */
package com.beldevel.api.procAtt.returnValues;

import com.beldevel.api.procAtt.ProcAttDataType;

import java.io.Serializable;
import java.util.GregorianCalendar;

public class ReturnValueDatetime extends ReturnValue implements Serializable{
  private static final long serialVersionUID = 2L;
  private GregorianCalendar v;
  public ReturnValueDatetime(GregorianCalendar v) {
    super(false, false,ProcAttDataType.DATETIME);
    this.v = v;
  }

  public GregorianCalendar toDatetime() throws Exception {return v;}
}
