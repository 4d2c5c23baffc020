package com.beldevel.owlapi.datatypes;

/**
 * A contract for implementing intersection on DateTime
 */
public interface DatetimeTypeIntersection extends DataType {

    /**
     * Ids are 4 * 256 plus an ordinal: 1024, 1025 and 1026.
     */
    public static final short ID_EMPTYSET = ID_TIME_BASE_TYPE * 256;
    public static final short ID_DATEIME = ID_TIME_BASE_TYPE * 256 + 1;
    public static final short ID_DATETIMESTAMP = ID_TIME_BASE_TYPE * 256  + 2;
    
    //Used for debugging
    public String getName();  
    public short getId();
}
