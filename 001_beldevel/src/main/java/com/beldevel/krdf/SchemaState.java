package com.beldevel.krdf;

import java.util.ArrayList;

//
//  This is the base class for all states that can appear
//  inside the body of a schema element.
//
public abstract class SchemaState extends State
{
    // The current input child element index within its parent.
    // Set the starting value to zero, indicating no child has been read.
    protected int childIndex = 0;


    //
    //  List of details specified as children of this element.
    //  Set the starting value to null, indicating that no data is available.
    //  It may become an array of objects.
    //
    protected ArrayList facets = null;


    //
    //  constructor form derived classes
    //
    protected SchemaState()
    {
        super();
    }


    //
    //  When the schema's state machine finds a new element,
    //  it will call the following function.
    //
    @Override
    public abstract State transition(Namespace uri,
                            String name,
                            Attrs prop);


    //
    //  ordered list of restriction specifications
    //
    public ArrayList facets()
    {
        // Returns the list itself, not a copy. It stays null until something assigns it, so
        // callers must handle null.
        return facets;
    }


}
