/*
 * Splits an XML element's attributes into the RDF syntax attributes, kept in their own fields, and
 * everything else, kept as PropValue objects. The constructor chooses one of two paths from the
 * current parser state. Inside non-RDF content every attribute becomes an AnyPropValue unchanged.
 * Otherwise each local name is looked up in attributeCode, and recognized rdf or xml attributes
 * fill the identifier, bag id, type, parse type, value, datatype, language and base fields.
 * Problems are logged to the world at level 6 rather than thrown, and parsing goes on with a
 * fallback value.
 */
package com.beldevel.krdf;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.HashMap;

import org.xml.sax.Attributes;

/**
   Attributes of an RDF element, sorted into RDF-specific ones and others.
 */
public class Attrs {

  private PropValue[] properties = null;
  private int count = 0;

  /**
   * Puts PropValue entries before anything else and otherwise defers to PropValue.compareTo.
   */
  public static final Comparator comparator = new Comparator() {
      public int compare(Object obj1, Object obj2) {
	if (obj1 != null && obj1 instanceof PropValue)
	  return ((PropValue)obj1).compareTo(obj2);
	else if (obj2 != null && obj2 instanceof PropValue)
	  return -1;
	else
	  return 0;
      }
    };

  private String id = null;
  private int idType = NO_IDENTIFIER;

  public static final int NO_IDENTIFIER = 0;
  public static final int ID = 1;
  public static final int ABOUT = 2;
  public static final int ABOUT_EACH = 3;
  public static final int ABOUT_EACH_PREFIX = 4;
  public static final int RESOURCE_REFERENCE = 5;
  public static final int NODE_ID = 6;
  public static final int BAG_ID = 7;
  public static final int TYPE = 8;
  public static final int PARSE_TYPE = 9;
  public static final int VALUE = 10;
  public static final int DATATYPE = 11;
  public static final int LANG = 12;
  public static final int BASE = 13;

  /**
   * Maps attribute local names to the codes above; the namespace check is made separately while
   * the attributes are processed.
   */
  private static HashMap attributeCode = new HashMap(8);

  private String bagID;
  private int parseType;
  public static final int NO_PARSE_TYPE = 0;
  public static final int LITERAL_PARSE_TYPE = 1;
  public static final int RESOURCE_PARSE_TYPE = 2;
  public static final int COLLECTION_PARSE_TYPE = 3;

  private Resource resourceType;
  private String xmlBase;
  private String xmlLang;
  private String rdfValue;
  private String rdfDatatype;

  public Attrs(Attributes attributes, World world, State state) {
    // The shared static map is filled on every construction with the same entries each time, so
    // repeated puts leave its contents unchanged.
    attributeCode.put("ID", new Integer(ID));
    attributeCode.put("about", new Integer(ABOUT));
    attributeCode.put("aboutEach", new Integer(ABOUT_EACH));
    attributeCode.put("aboutEachPrefix", new Integer(ABOUT_EACH_PREFIX));
    attributeCode.put("resource", new Integer(RESOURCE_REFERENCE));
    attributeCode.put("nodeID", new Integer(NODE_ID));
    attributeCode.put("bagID", new Integer(BAG_ID));
    attributeCode.put("type", new Integer(TYPE));
    attributeCode.put("parseType", new Integer(PARSE_TYPE));
    attributeCode.put("value", new Integer(VALUE));
    attributeCode.put("datatype", new Integer(DATATYPE));
    attributeCode.put("lang", new Integer(LANG));
    attributeCode.put("base", new Integer(BASE));
    bagID = null;
    parseType = NO_PARSE_TYPE;
    resourceType = null;
    xmlBase = null;
    xmlLang = null;
    rdfValue = null;
    rdfDatatype = null;
    // States for non-RDF content keep every attribute as it is, so count stays 0 on that path.
    if (state != null && 
        (state instanceof AnyState ||
         state instanceof AnyPropState ||
	 state instanceof SchemaState))
      processAnyAttributes(attributes, world);
    else
      processNormalAttributes(attributes, world);
  }

  private void processNormalAttributes(Attributes attributes, World world) {
    if (attributes == null) return;
    ArrayList otherProperties = null;
    for (int i  = 0; i < attributes.getLength(); i++) {
      String uri = attributes.getURI(i);
      String name = attributes.getLocalName(i);
      String value = attributes.getValue(i);
      Integer code = (Integer)attributeCode.get(name);
      Namespace space = null;
      if (uri != null)
        space = world.getNamespaceOfURI(uri);
      // A name is treated as an RDF attribute only when it has no known namespace or is in the rdf
      // namespace. Codes with no case here, such as lang or base, leave the switch and are kept as
      // ordinary properties.
      if (code != null && (space == null || (space == world.rdf))) {
        switch(code.intValue()) {
        case ID:
	case ABOUT:
	case ABOUT_EACH:
	case ABOUT_EACH_PREFIX:
	case RESOURCE_REFERENCE:
	case NODE_ID:
	  // The six identifier forms share one slot: the first one wins and later ones are logged,
	  // though each is still counted.
	  if (id != null)
	    world.log(6, null, "Too many identifiers in an RDF element.");
	  else {
	    id = value;
	    idType = code.intValue();
	  }
	  count++;
	  continue;
        case BAG_ID:
	  if (bagID != null)
	    world.log(6, null, "Too many bag identifiers in an RDF element.");
	  else
	    bagID = value;
	  count++;
	  continue;
        case TYPE:
	  // A repeated type is logged, but the later value still replaces the earlier one; the
	  // resolved resource is then marked as used.
	  if (resourceType != null)
	    world.log(6, null, "Too many types in an RDF element.");
	  resourceType = world.getCurrentOntology().resolve(value, true);
          resourceType.use((byte) 3);
	  count++;
	  continue;
        case PARSE_TYPE:
	  if (parseType != NO_PARSE_TYPE)
	    world.log(6, null, "Too many parse types in an RDF element.");
          else if (value.equals("Literal") || value.equals("XMLLiteral"))
	    parseType = LITERAL_PARSE_TYPE;
	  else if (value.equals("Resource"))
	    parseType = RESOURCE_PARSE_TYPE;
	  else if (value.equals("Collection") ||
	  	   value.equals("daml:collection") ||
	  	   value.equals("owl:collection"))
	    parseType = COLLECTION_PARSE_TYPE;
	  else {
	    // Other values are accepted only in the form prefix:collection with the prefix bound to
	    // the daml or owl namespace. For example, x:collection with x bound to owl becomes a
	    // collection, while Foo is logged and treated as Literal.
	    int colon = value.indexOf(':');
	    if (colon >= 0) {
	      Namespace parseTypeSpace = world.
		getCurrentNamespace(value.substring(0,colon));
	      if ((parseTypeSpace == world.daml ||
		   parseTypeSpace == world.owl) &&
	          value.substring(colon+1).equals("collection"))
	        parseType = COLLECTION_PARSE_TYPE;
	    }
	  }
	  if (parseType == NO_PARSE_TYPE) {
	    world.log(6, null, "Unrecognized parse type: "+value);
	    parseType = LITERAL_PARSE_TYPE;
	  }
	  count++;
	  continue;
	case VALUE:
	  rdfValue = value;
	  count++;
	  continue;
	case DATATYPE:
	  rdfDatatype = value;
	  count++;
	  continue;
        }
      } else if (code != null && (space == world.ns)) {
	switch(code.intValue()) {
	case LANG:
	  if (world.hasParameter("LanguageInsensitive"))
	    xmlLang = null;
	  else
	    xmlLang = value;
	  break;
 	case BASE:
          xmlBase = value;
	  break;
	}
	continue;
      } else if (code != null && code.intValue() == TYPE && 
		 rdfDatatype == null && space == world.xsi)
	rdfDatatype = value;
      if (otherProperties == null)
	otherProperties = new ArrayList();
      otherProperties.add(new ResPropValue(uri, name, value, world));
      count++;
    }
    // A parse type allows only an ID identifier. Any other identifier, a bag id, a type or extra
    // attributes are logged, and idType, bagID, resourceType and the extras are reset.
    if (parseType != NO_PARSE_TYPE && 
        ((idType != NO_IDENTIFIER && idType != ID) || bagID != null || 
	 resourceType != null || otherProperties != null)) {
      world.log(6, null, "A property element with a parse type is incompatible with any attribute except ID.");
      idType = NO_IDENTIFIER;
      bagID = null;
      resourceType = null;
      otherProperties = null;
    }
    if (otherProperties != null) {
      properties = new PropValue[otherProperties.size()];
      otherProperties.toArray(properties);
    }
  }

  private void processAnyAttributes(Attributes attributes, World world) {
    if (attributes == null) return;
    int length = attributes.getLength();
    if (length == 0) return;
    properties = new PropValue[length];
    for (int i  = 0; i < length; i++) {
      String uri = attributes.getURI(i);
      String name = attributes.getLocalName(i);
      String value = attributes.getValue(i);
      properties[i] = new AnyPropValue(uri, name, value, world);
    }
  }

  public void setIdentifier(String id, int idType) {
    this.id = id;
    this.idType = idType;
  }

  public String getID() {
    return id;
  }

  public int idType() {
    return idType;
  }

  public String getBagID() {
    return bagID;
  }

  public int parseType() {
    return parseType;
  }

  public Resource resourceType() {
    return resourceType;
  }

  public PropValue[] properties() {
    if (properties == null)
      properties = new PropValue[0];
    return properties;
  }

  /**
   * Sorts the stored array in place, so later calls to properties also return the sorted order.
   */
  public PropValue[] sortedProperties() {
    if (properties == null)
      properties = new PropValue[0];
    Arrays.sort(properties, comparator);
    return properties;
  }

  public boolean hasProperties() {
    if (properties == null || properties.length <= 0)
      return false;
    else
      return true;
  }

  /**
   * Counts the attributes handled by the RDF-aware path, including duplicates and extras, but not
   * xml attributes.
   */
  public int size() {
    return count;
  }

  public String getBase() {
    return xmlBase;
  }

  public String getLang() {
    return xmlLang;
  }

  public String getValue() {
    return rdfValue;
  }

  public String getDatatype() {
    return rdfDatatype;
  }

}
