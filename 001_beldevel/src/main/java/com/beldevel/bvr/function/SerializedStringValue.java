package com.beldevel.bvr.function;

import com.beldevel.kxsd.StringValue;

public class SerializedStringValue extends StringValue {
    private SerializeValuesType method;
    
    /**
     * The string goes to StringValue unchanged. method only records which of the encodings below
     * produced it.
     */
    public SerializedStringValue(String v, SerializeValuesType method) {
        super(v);
        this.method = method;
    }
    
    public SerializeValuesType getSerializeMethod() {
        return method;
    }
    
    /**
     * Serialization method is the methods used to serialize the values
     * Values:
     *      URLENCODE_STR,
     *      URLENCODE_RESULTELEM,
     *      ENCODED_INT,
     *      ENCODED_FLOAT,
     *      SERIALIZE_OBJ
     */
    public enum SerializeValuesType
    {
        URLENCODE_STR,
        URLENCODE_RESULTELEM,
        ENCODED_INT,
        ENCODED_FLOAT,
        SERIALIZE_OBJ
    };

}
