package com.beldevel.krdf;

// 
// This state machine object represents each node of hierarchy.
//
public abstract class State
{
    /**
     * The resource this state describes. It stays null until a subclass sets it.
     */
    protected Resource focus = null;


	protected State()
    {
        super();
    }
    
    
    protected Resource getFocus()
    {
        return focus;
    }


    //
    //  Although getFocus retrieves the canonical focus set
    //  by a given state, getEffectiveFocus will get the current
    //  focus for the innermost subclass.
    //
    protected Resource getEffectiveFocus()
    {
        // Subclasses may override this to report an inner focus. The base version returns
        // getFocus() unchanged.
        return getFocus();
    }


    //
    //  When the parser finds a new element, it will call the following function.
    //
    public abstract State transition(Namespace uri, String name, Attrs prop);


    //
    //  once the next state has been established, if it is completed,
    //  it will send completion back to its parent
    //
    public void completion()
    {
    }
    
    //
    //  the xml parsers will send character data that occur within
    //  an XML element as an array of characters. To use the data
    //  within some state handler, simply override this method.
    //
    public void characters(char[] data, int start, int length)
    {
    	// Ignored by default.
    }


}
