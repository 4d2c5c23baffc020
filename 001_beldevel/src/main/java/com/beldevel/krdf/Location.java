package com.beldevel.krdf;

/**
 * A class for managing a location of a statement.  It is not a resource.
 */
public class Location {
   
   private Namespace space = null;
   private int line = -1;
   private int column = -1;
  
   /**
    * Construct a location corresponding to the current position
    * within the XML parsing of an RDF document.
    */
   public Location(World world)
   {
      // Captures the parser position at construction time. Later parsing does not move it.
      this(world.getCurrentOntologyBeingParsed(), 
           world.getCurrentLineNumber(), 
           world.getCurrentColumnNumber());
   }
   
   /**
    * Construct a location that has a namespace, and 
    * an optional line and column.
    */
   public Location(Namespace space, int line, int column)
   {
      this.space = space;
      this.line = line;
      this.column = column;
   }
   
   /** 
    * Return the Namespace in which the location occurred.
    */
   public Namespace space() {
      return space;
   }
   
   /** 
    * Return the line.
    */
   public int line()
   {
      return line;
   }
   
   /** 
    * Return the column.
    */
   public int column()
   {
      return column;
   }
  
   /** 
    * Append a description of the location to the buffer.
    */
   public void appendTo(StringBuffer buffer, String intro)
   {
      // Without a namespace or with a negative line nothing is appended, not even intro.
      if (space == null || line < 0)
         return;
      if (intro != null)
         buffer.append(intro);
      buffer.append(" at ").append(space.toString()).append(':').append(line);
      if (column >= 0)
         buffer.append('(').append(column).append(')');
   }
   
   //------------------------- Java Built-In Methods ------------------------
   
   /** 
    * Return the namespace prefix, line and column.
    */
   public String toString()
   {
      if (space != null) {
         // Uses the prefix, giving "ex:12.4". A negative line gives just "ex:".
         StringBuffer buffer = new StringBuffer(space.prefix());
         buffer.append(':');
         if (line >= 0) {
            buffer.append(line);
            if (column >= 0)
               buffer.append('.').append(column);
         }
         return buffer.toString();
      }
      return "";
   }
}
