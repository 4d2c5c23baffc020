package com.beldevel.krdf;

//
//  For this to work, the state factory must be created by
//  a class compatible with the caller.
//
public interface StateFactory
{
    /**
     * The world is passed in on every call, along with the element type and namespace string.
     */
    public State create(String type,
                        String curi, 
                        Attrs prop,
                        World world);
}
