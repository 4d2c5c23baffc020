/*
 * Keeps a plain int beside the decimal form, under type code 55, which Schema registers for int.
 */
package com.beldevel.kxsd;

import java.math.BigDecimal;

/**
 * A value of xsd:int.
 */
public class IntValue extends DecimalValue {

    private int value = 0;

    public IntValue(int value) {

        super(BigDecimal.valueOf(value),(byte)55);
        this.value = value;
    }

    public int toInt() {

        return this.value;
    }

    public double toDouble() {

        return this.value;
    }
}
