package com.beldevel.bvr.util;

/**
 * A Hash function for objects of a particular class.
 */
public interface HashFunctor <T> {
    /**
     * Gets a hash value for this object.
     */
    int code(T object);

    /**
     * Indicates if the two given objects are equal.
     */
    boolean equals(T object1, T object2);
}
