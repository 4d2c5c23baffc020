package com.beldevel.krdf;

import com.beldevel.kxsd.DataType;
import com.beldevel.kxsd.DataValue;
import com.beldevel.kxsd.InvalidValue;
import com.beldevel.kxsd.WhiteSpaceFacet;

import java.util.Map;

/**
 * A class for managing a literal object of a statement.  It is not a 
 * resource.
 */
public class Literal {
   
   private Resource datatype = null;  
   private Object value = null;
   private String language = null;
   
   private int eventSequenceNumber = -1;
   private Map prefixMap = null;
  
   /**
    * Construct a literal that has a datatype resource, an untyped object,
    * and an optional language scope attribute.
    */
   public Literal(Resource datatype, Object value, String language)
   {
      this.datatype = datatype;
      this.value = value;
      // An empty language string is stored as null, so "" and no language compare equal.
      if (language != null && language.length() > 0)
         this.language = language;
      
      // Remember the prefix bindings in effect for a later QName lookup.
      if (datatype != null && value != null && value instanceof String) {
         // Reached only for a String value with a datatype. Other literals keep -1 and a null
         // prefix map for getQNameResource.
         World world = datatype.space().world();
         eventSequenceNumber = world.getCurrentEventSequenceNumber();
         prefixMap = world.getCurrentPrefixMap();
      }
   }
   
   /**
    * Answer whether a literal has a value that conforms to the 
    * datatype value space.
    */
   public boolean isValid()
   {
      // A value that failed check is held as an InvalidValue, so it counts as not valid just like
      // a null value.
      if (value == null || value instanceof InvalidValue)
         return false;
      return true;
   }
   
   /**
    * Return the resource that is the type of the literal.
    */
   public Resource getDatatype()
   {
      return datatype;
   }
   
   /** 
    * Return the language that is included as part of the literal.
    */
   public String getLanguage() {
      return language;
   }
  
   /** 
    * Return the object of the literal, whether or not there
    * is a datatype.
    */
   public Object getValue()
   {
      return value;
   }
  
   /** 
    * Attempt to interpret the literal as a QName and turn it
    * into a resource.
    */
   public Resource getQNameResource()
   {
      if (value == null)
         return null;
      String valueString = value.toString();
      // Whitespace is collapsed first, so " x:y " is read as "x:y".
      String qName = WhiteSpaceFacet.collapseWhiteSpace(valueString);
      String prefix = null;
      String localName = null;
      int firstColon = qName.indexOf(':');
      int lastColon = qName.lastIndexOf(':');
      // More than one colon, as in "a:b:c", is not a QName and yields null.
      if (firstColon != lastColon)
         return null;
      // With no colon, "xml:base" is the lookup key, so an unprefixed name resolves through that
      // entry of the prefix map.
      if (firstColon < 0) {
         prefix = "xml:base";
         localName = qName;
      }
      else {
         prefix = qName.substring(0,firstColon);
         localName = qName.substring(firstColon + 1);
      }
      // Looks up the binding in force at the sequence number captured in the constructor, not the
      // current binding.
      Namespace space = 
         (Namespace) ObjectPeriod.getObject(prefixMap,prefix, eventSequenceNumber);
      if (space == null)
         return null;
      return space.getResource(localName);
   }
   
   //------------------------- Java Built-In Methods ------------------------
   
   /** 
    * Return a hashcode for the literal, combining the datatype,
    * the language and the value.
    */
   public int hashCode()
   {
      // A sum of the three parts' hash codes. This agrees with equals, because equal literals have
      // equal parts.
      int retval = 0;
      if (datatype != null)
         retval += datatype.hashCode();
      if (language != null)
         retval += language.hashCode();
      if (value != null)
         retval += value.hashCode();
      return retval;
   }

   /**
    * Define whether this literal is equal to some other literal. 
    * The datatypes, languages and values must all match.
    */
   public boolean equals(Object object)
   {
      if (!(object instanceof Literal))
         return false;
      
      Literal other = (Literal) object;
      
      // Compare data types, being careful to exclude null values.
      if (datatype == null) {
         if (other.datatype != null)
            return false;
      }
      else if (other.datatype == null || !datatype.equals(other.datatype))
         return false;
   
      // Compare languages, being careful to exclude null values.
      if (language == null) {
         if (other.language != null)
            return false;
      }
      else if (other.language == null || !language.equals(other.language))
         return false;

      // Compare values.
      if (value != null && other.value != null)
         return value.equals(other.value);

      // Reached when either value is null. Then only the same instance is equal, so two distinct
      // literals with null values differ.
      if (other == this)
         return true;
      return false;
   }

   /** 
    * If the datatype is known, return a literal whose value is 
    * created by the datatype from the lexical form.
    */
   public Literal instantiate(Resource objectResource)
   {
      // Without a datatype, or with one that has no DataType, the literal is returned unchanged.
      if (datatype == null)
         return this;
      
      DataType dataType = datatype.getDataType();
      if (dataType != null) {
         // value must be non-null here. Its toString is taken as the lexical form.
         DataValue dv = 
            dataType.create(objectResource,value.toString());
         return objectResource.constructLiteral(dataType.resource(),dv,language);
      }
      else
         return this;
   }
   
   /** 
    * Check whether a value is member of the data value space
    * represented by the datatype of the literal.  If it is
    * then the literal (instantiated if needed) is returned.  If it is not,
    * then another literal that is the invalid value is returned.
    */
   public Literal check(Resource objectResource)
   {
      if (datatype == null)
         return this;
      Namespace typeSpace = datatype.space();
      typeSpace.world();
      DataType dataType = datatype.getDataType();
      if (dataType == null)
         return this;
      Literal literal = this;
      // Only a String value is instantiated. A value that is already a DataValue is checked as is,
      // and any other value passes through unchecked.
      if (value instanceof String)
         literal = instantiate(objectResource);
      if (literal.value instanceof DataValue) {
         // A failed check yields a new literal holding an InvalidValue and no language, so
         // toString gives "invalid".
         if (!dataType.check(((DataValue) literal.value),true))
            literal = objectResource.constructLiteral(
                dataType.resource(),new InvalidValue(),null);
      }
      return literal;      
   }
   
   /** 
    * Return the lexical representation of the literal.
    */
   public String toString()
   {
      if (value == null)
         return "unknown";
      if (value instanceof InvalidValue)
         return "invalid";
      return value.toString();
   }
  
   /**
    * Return this literal as an XML element named after the given resource.
    * @param objectResource  The resource that references the literal
    *        (such as a rdf:type resource or a predicate).
    * @return The string that represents the literal.
    */
   public String escapeXML(Resource objectResource)
   {
      if(objectResource == null)
         return "";
      // Example: id "age", value 5, no datatype or language gives "<age>5</age>". A null value
      // gives "<age valid=\"unknown\"/>".
      StringBuffer buffer = new StringBuffer("<");
      String tag = objectResource.id();
      buffer.append(tag);
      if (datatype != null) {
         DataType dt = datatype.getDataType();
         if (dt != null)
           buffer.append(" type=\"").append(dt.primitive().compact()).append("\"");
      }
      if (language != null)
         buffer.append(" xml:lang=\"").append(Resource.escapeXML(language)).append("\"");
      if (value == null)
         buffer.append(" valid=\"unknown\"/>");
      else if (value instanceof InvalidValue)
         buffer.append(" valid=\"no\"/>");
      else {
         buffer.append('>').append(Resource.escapeXML(value.toString()));
         buffer.append("</").append(tag).append('>');
      }
      return buffer.toString();
      
   }
}
