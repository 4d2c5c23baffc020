/*
 * Base return value for user functions, holding a data type tag plus null and invalid flags. Every
 * conversion accessor here throws UserFunctionException, so a subclass supports only the accessors
 * it overrides. Each subclass in this package overrides exactly one accessor and passes false for
 * both flags.
 */
package com.beldevel.api.procAtt.returnValues;

import com.beldevel.api.procAtt.ProcAttDataType;
import com.beldevel.api.procAtt.UserFunctionException;
import com.beldevel.api.procAtt.UserFunctionParam;

import java.io.Serializable;
import java.math.BigDecimal;
import java.math.BigInteger;
import java.net.URI;
import java.util.GregorianCalendar;

public class ReturnValue implements UserFunctionParam, Serializable{
  private static final long serialVersionUID = 2L;
  /**
   * Tag that callers read through getDataType to choose which accessor will succeed.
   */
  private ProcAttDataType dt;
  private boolean returnValueIsNull, returnValueIsInvalid;

  /**
   * Package-private, so only classes in this package can build values; the parameters come invalid
   * first, then null, which is the reverse of the field order, so swapped arguments would flip the
   * flags without any error.
   */
  ReturnValue(boolean returnValueIsInvalid, boolean returnValueIsNull, ProcAttDataType dt){
    this.returnValueIsNull = returnValueIsNull;
    this.returnValueIsInvalid = returnValueIsInvalid;
    this.dt = dt;
  }

  public ProcAttDataType getDataType(){return dt;}

  /**
   * Default for every accessor: a call the subclass does not override fails, e.g. toLongValue on
   * an INTEGER value throws rather than widening.
   */
  public byte toByteValue() throws Exception{
    throw new UserFunctionException("Fail to convert user function return value");
  }
  public short toShortValue() throws Exception{
    throw new UserFunctionException("Fail to convert user function return value");
  }
  public int toIntValue() throws Exception{
    throw new UserFunctionException("Fail to convert user function return value");
  }
  public long toLongValue() throws Exception{
    throw new UserFunctionException("Fail to convert user function return value");
  }
  public BigDecimal toBigDecimalValue() throws Exception{
    throw new UserFunctionException("Fail to convert user function return value");
  }
  public BigInteger toBigIntegerValue() throws Exception{
    throw new UserFunctionException("Fail to convert user function return value");
  }
  public float toFloatValue() throws Exception{
    throw new UserFunctionException("Fail to convert user function return value");
  }
  public double toDoubleValue() throws Exception{
    throw new UserFunctionException("Fail to convert user function return value");
  }
  public String toStringValue() throws Exception{
    throw new UserFunctionException("Fail to convert user function return value");
  }
  public boolean toBooleanValue() throws Exception{
    throw new UserFunctionException("Fail to convert user function return value");
  }
  public URI toURIValue() throws Exception{
    throw new UserFunctionException("Fail to convert user function return value");
  }
  public GregorianCalendar toDatetime() throws Exception{
    throw new UserFunctionException("Faile to convert user function return value");
  }

  /**
   * Returns the flag fixed at construction; it is not derived from any stored value.
   */
  public boolean isNull(){return returnValueIsNull;}

  public boolean isInvalid(){return returnValueIsInvalid;}

}
