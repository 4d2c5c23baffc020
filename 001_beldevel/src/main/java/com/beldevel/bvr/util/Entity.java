package com.beldevel.bvr.util;

/**
 * An object identified by an EntityName.
 */
public interface Entity {

    /**
     * @return the EntityName that indexes this entity
     */
    public abstract EntityName getEntityName();

}
