package com.beldevel.owlapi.datatypes;

/**
 * A contract for the datatypes that are not intersected with other datatypes
 * of their base type: each of them is the only datatype of its base type.
 */
public interface MiscDatatypeIntersect extends DataType {
}
