package com.beldevel.krdf;

import com.beldevel.kxsd.DataType;

/**
 * A node of the RDF graph: a resource named by a local identifier within
 * its namespace, or an anonymous resource with a generated identifier.
 * A resource knows the kind of thing it is (its resource type), which is
 * narrowed as the resource is declared and used, whether it was declared,
 * and a preferred resource when it stands for the same thing as another
 * resource.  Its literal and the statements asserted on it are kept by
 * the namespaces.
 * <p>
 * The resource types form a hierarchy; a type is compatible with its
 * ancestors and descendants.  A container holds other resources: an RDF
 * container, the bag of a bagID, a collection cell, or the resource of a
 * namespace (a URI without a fragment), which may also name a class, the
 * container of its instances:
 * <pre>
 *   1 resource
 *     2 object
 *       7 container
 *         3 class
 *           8 datatype
 *           9 object class
 *       4 property
 *     5 literal
 *       10 typed literal
 *         12 XML literal
 *         13 data value
 *       11 plain literal
 *     6 virtual resource
 * </pre>
 */
public class Resource implements Logger {

   // The names of the resource types, for messages.
   public static final String[] typeNames = {
      "undefined",
      "resource",
      "object",
      "class",
      "property",
      "literal",
      "virtual resource",
      "container",
      "datatype",
      "object class",
      "typed literal",
      "plain literal",
      "XML literal",
      "data value"};

   // The parent of each resource type in the hierarchy.
   private static final byte[] parentType = {
      -1, 0, 1, 7, 2, 1, 1, 2, 3, 3, 5, 5, 10, 10};

   protected Namespace space = null;
   protected String id = null;
   protected byte resourceType = 1;

   private boolean declared = false;
   private boolean valid = true;
   private Resource preferred = null;
   private int sequenceNumber = 0;

   /**
    * Construct a resource that is not in a namespace of its own.
    */
   protected Resource()
   {
   }

   /**
    * Construct the resource with the identifier in the namespace.  A null
    * identifier is kept by resources that have none.
    */
   public Resource(Namespace space, String id)
   {
      this.space = space;
      this.id = id;
      if (space != null)
         sequenceNumber = space.assignSequenceNumber(this);
   }

   //------------------------- Identity ------------------------

   public Namespace space()
   {
      return space;
   }

   public String id()
   {
      return id;
   }

   /**
    * Return the number of the resource in the order of construction
    * within its world.
    */
   public int getSequenceNumber()
   {
      return sequenceNumber;
   }

   /**
    * Return the resource this one stands for, following the chain of
    * preferred resources; a resource without one stands for itself.
    */
   public Resource getPreferredResource()
   {
      return preferred == null ? this : preferred.getPreferredResource();
   }

   public void setPreferredResource(Resource resource)
   {
      preferred = (resource == null || resource.getPreferredResource() == this) ? null : resource;
   }

   //------------------------- Resource types ------------------------

   public byte resourceType()
   {
      return resourceType;
   }

   /**
    * Answer whether the resource type is the given type or one of its
    * descendants.
    */
   public boolean isInstanceOf(byte type)
   {
      return descends(resourceType, type);
   }

   /**
    * Answer whether the resource could be of the given type: the type is
    * an ancestor or a descendant of the resource type.
    */
   public boolean compatible(byte type)
   {
      return descends(resourceType, type) || descends(type, resourceType);
   }

   private static boolean descends(int type, int ancestor)
   {
      while (type >= 0) {
         if (type == ancestor)
            return true;
         type = parentType[type];
      }
      return false;
   }

   /**
    * Narrow the resource type to the given type when that is more specific.
    * Returns false when the type is not compatible.
    */
   private boolean narrow(byte type)
   {
      if (descends(type, resourceType)) {
         resourceType = type;
         return true;
      }
      return descends(resourceType, type);
   }

   /**
    * Record a use of the resource as the given type.  An incompatible use
    * is reported.
    */
   public void use(byte type)
   {
      if (!valid)
         return;
      if (!narrow(type))
         log(Log.RDF, this, "A resource of type " + typeNames[resourceType] + " was used as a " + typeNames[type]);
   }

   /**
    * Declare the resource as the given type.  A resource is declared once;
    * a second declaration or an incompatible type is reported.
    */
   public void declare(byte type)
   {
      if (!valid)
         return;
      if (declared)
         log(Log.RDF, this, "A resource was declared more than once");
      declareAgain(type);
   }

   /**
    * Declare the resource without changing its type.
    */
   public void declare()
   {
      declare(resourceType);
   }

   /**
    * Declare a resource that may be declared more than once, such as a
    * blank node named by an rdf:nodeID.
    */
   public void declareAgain(byte type)
   {
      if (!valid)
         return;
      declared = true;
      if (!narrow(type))
         log(Log.RDF, this, "A resource of type " + typeNames[resourceType] + " was declared as a " + typeNames[type]);
   }

   /**
    * Mark the resource as one that stands for an unresolvable reference.
    * Its uses and declarations are no longer checked.
    */
   public void invalidate()
   {
      valid = false;
   }

   /**
    * Report a resource that was used but never declared.
    */
   public void check()
   {
      if (valid && !declared)
         log(Log.RDF, this, "A resource was used but never declared");
   }

   //------------------------- Statements and literals ------------------------

   public Resource assertStatement(Resource predicate, Resource object)
   {
      return assertStatement(predicate, object, null, null, false);
   }

   public Resource assertStatement(Resource predicate, Resource object, String bagID)
   {
      return assertStatement(predicate, object, bagID, null, false);
   }

   /**
    * Assert a statement with this resource as its subject in the current
    * ontology.  Returns the resource of the reified statement, if any.
    */
   public Resource assertStatement(Resource predicate, Resource object,
                                   String bagID, String statementID,
                                   boolean reify)
   {
      Namespace ontology = space().getCurrentOntology();
      return ontology.assertStatement(this, predicate, object, bagID, statementID, reify);
   }

   /**
    * Make the resource stand for a literal with the datatype, value and
    * language.
    */
   public Literal constructLiteral(Resource datatype, Object value, String language)
   {
      return space().constructLiteral(this, datatype, value, language);
   }

   public Literal getLiteral()
   {
      return space().getLiteral(this);
   }

   /**
    * Return the datatype defined by this resource, if any.
    */
   public DataType getDataType()
   {
      Resource resource = getPreferredResource();
      return resource.space().getDataType(resource);
   }

   public void log(int severity, Object target, Object reason)
   {
      Namespace namespace = space();
      if (namespace != null)
         namespace.log(severity, target, reason);
   }

   //------------------------- Serialization ------------------------

   /**
    * Return the qualified name of the resource, prefix:id, or the id alone
    * when the namespace has no prefix.
    */
   public String QName()
   {
      String prefix = space().prefix();
      if (prefix == null || prefix.length() == 0)
         return id();
      return prefix + ":" + id();
   }

   /**
    * Return the qualified name, or the literal value escaped for XML when
    * the resource stands for a literal.
    */
   public String compact()
   {
      Literal literal = getLiteral();
      if (literal != null)
         return escapeXML(literal.toString());
      return QName();
   }

   /**
    * Return the compact form escaped for a Java string, or the literal
    * value when the resource stands for a literal.
    */
   public String escapeJava()
   {
      Literal literal = getLiteral();
      String text = (literal != null) ? literal.toString() : QName();
      StringBuffer buffer = new StringBuffer(text.length());
      for (int i = 0; i < text.length(); i++) {
         char c = text.charAt(i);
         switch (c) {
            case '\\': buffer.append("\\\\"); break;
            case '"': buffer.append("\\\""); break;
            case '\n': buffer.append("\\n"); break;
            case '\r': buffer.append("\\r"); break;
            case '\t': buffer.append("\\t"); break;
            default: buffer.append(c);
         }
      }
      return buffer.toString();
   }

   /**
    * Escape the XML special characters of the text.
    */
   public static String escapeXML(String text)
   {
      if (text == null)
         return "";
      StringBuffer buffer = new StringBuffer(text.length());
      for (int i = 0; i < text.length(); i++) {
         char c = text.charAt(i);
         switch (c) {
            case '&': buffer.append("&amp;"); break;
            case '<': buffer.append("&lt;"); break;
            case '>': buffer.append("&gt;"); break;
            case '"': buffer.append("&quot;"); break;
            case '\'': buffer.append("&apos;"); break;
            default: buffer.append(c);
         }
      }
      return buffer.toString();
   }

   /**
    * Return the literal value when the resource stands for a literal,
    * otherwise the full URI of the resource.
    */
   public String toString()
   {
      Literal literal = getLiteral();
      if (literal != null)
         return literal.toString();
      String base = space().toString();
      if (id() == null || id().length() == 0)
         return base;
      return base + (base.endsWith("/") ? "" : "#") + id();
   }

   /**
    * Order resources by namespace, then by identifier.
    */
   public int compareTo(Object obj)
   {
      if (obj == null || !(obj instanceof Resource))
         return 1;
      Resource resource = (Resource) obj;
      int spaceComparison = space().compareTo(resource.space());
      if (spaceComparison != 0)
         return spaceComparison;
      if (id() == null)
         return resource.id() == null ? 0 : -1;
      if (resource.id() == null)
         return 1;
      return id().compareTo(resource.id());
   }
}
