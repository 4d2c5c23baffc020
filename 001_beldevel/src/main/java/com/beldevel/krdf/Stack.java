package com.beldevel.krdf;

//
//  This class is used internally to implement a stack.
//
public class Stack
{
    //
    //  Internal repository for keeping the objects.
    //
    //  The size will be dynamically increased.
    //
    private Object data[];
    
    
    //  
    //  The fill pointer in the stack. A pointer zero or
    //  greater indicates the position of the top of the stack.
    //  If the pointer is negative, the stack is empty.
    //
    private int depth;
    
    
    //
    //  Create a stack for holding objects, with the master
    //  element already on it. There is no limit to the depth
    //  of pushes.
    //
    public Stack(int sz, Object master)
    {
        super();
        // A non-positive size falls back to 4. A zero-length array could never grow, because
        // doubling 0 gives 0 and push would loop forever.
        if(sz <= 0)
        {
            sz = 4;
        }
        data = new Object[sz];
        // The master occupies slot 0 at depth 0, so this stack starts non-empty.
        data[0] = master;
        depth = 0;
    }
    
    //
    //  Create a stack with no master initial element
    //
    public Stack(int sz)
    {
        super();
        if(sz <= 0)
        {
            sz = 4;
        }
        data = new Object[sz];
        // A depth of -1 marks the stack as empty.
        depth = -1;
    }
    
    
    //
    //  Check to see if the stack has any objects on it.
    //
    public boolean empty()
    {
        if(depth < 0)
        {
            return true;
        }
        else
        {
            return false;
        }
    }
    
    
    //
    //  Clear the stack. This is done by removing
    //  all references to the objects, and
    //  setting the top pointer to -1.
    //
    public void clear()
    {
        for(int i = 0; i <= depth; i++)
        {
            data[i] = null;
        }
        depth = -1;
    }
    
    
    //
    //  Push a new object onto the stack. This makes the
    //  top of the stack one area larger. If that makes
    //  the array overflow, then we will make the array
    //  twice as big, then insert the object.
    //
    public void push(Object obj)
    {
        depth++;
        // depth grows by one per push, so a single doubling is enough. With capacity 4, the fifth
        // push grows the array to 8.
        while(data.length <= depth)
        {
            // Double the size of the array dynamically.
            Object copy[] = new Object[2 * data.length];
            System.arraycopy(data, 0, copy, 0, data.length);
            data = copy;
        }
        data[depth] = obj;
    }
    
    
    //
    //  Pop the topmost element off the stack.
    //  Returns null if the stack is empty.
    //
    public Object pop()
    {
        if(depth >= 0)
        {
            Object a = data[depth];
            // The slot is cleared so the array no longer holds the popped object.
            data[depth] = null;
            depth--;
            return a;
        }
        else
        {
            return null;
        }
    }
    
    
    //
    //  Return a reference to the topmost element of the stack.
    //
    public Object top()
    {
        if(depth >= 0)
        {
            return data[depth];
        }
        return null;
    }
    
    
    //
    //  Return a reference to the nth element of the stack,
    //  relative to the top. get(0) is the top element,
    //  negative offsets reach further down.
    //
    public Object get(int offset)
    {
        // Valid offsets run from 0 down to -depth. With three items (depth 2), get(-2) is the
        // bottom, while get(-3) and get(1) return null.
        if(offset > 0 || depth + offset < 0)
        {
            return null;
        }
        return data[depth + offset];
    }
    
    
}
