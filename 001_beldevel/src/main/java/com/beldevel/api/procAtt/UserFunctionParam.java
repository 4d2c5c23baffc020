/*
 * A typed value passed to or returned by user functions. getDataType names its kind, and the
 * matching accessor reads it out; every accessor is declared to throw, so an implementation can
 * refuse conversions it does not support.
 */
package com.beldevel.api.procAtt;

import java.math.BigDecimal;
import java.math.BigInteger;
import java.net.URI;
import java.util.GregorianCalendar;

 /**
  * A value passed to or returned from a user function.
  **/
 public interface UserFunctionParam{

    /**
     * The data type of this value.
     */
    ProcAttDataType getDataType();

    byte toByteValue() throws Exception;
    short toShortValue() throws Exception;
    int toIntValue() throws Exception;
    long toLongValue() throws Exception;
    BigDecimal toBigDecimalValue() throws Exception;
    BigInteger toBigIntegerValue() throws Exception;
    float toFloatValue() throws Exception;
    double toDoubleValue() throws Exception;
    String toStringValue() throws Exception;
    boolean toBooleanValue() throws Exception;
    URI toURIValue() throws Exception;
    GregorianCalendar toDatetime() throws Exception;

    /**
     * Null and invalid are flags kept apart from the data type, so a value can carry a type and
     * still report either state.
     */
    boolean isNull();

    boolean isInvalid();

  }
