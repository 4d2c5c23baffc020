package com.beldevel.krdf;

/**
 * The state of a member element (rdf:li or rdf:_n) of an RDF container.
 * The member is asserted with its container membership property and
 * placed at its item number in the container.
 */
public class MemState extends PropState {

   private Container container;
   private int item;
   private Resource object = null;
   private StringBuffer buffer = null;

   /**
    * Create the state for a child element of the container resource.
    * rdf:li takes the next item number of the container; rdf:_n takes n.
    */
   public static PropState create(Resource focus, Namespace space, String localName,
                                  Attrs attrs)
   {
      World world = space.world();
      int item = -1;
      Container container = world.getCurrentContainer(focus);
      if (space == world.rdf) {
         if (localName.equals("li"))
            item = container.getNextItemNumber();
         else
            item = world.itemNumber(space.constructResource(localName));
      }
      if (item < 0) {
         world.log(Log.RDF, focus, "A child element of a container is not a member: " + localName);
         return PropState.create(focus, space, localName, attrs);
      }
      if (attrs.parseType() != Attrs.NO_PARSE_TYPE)
         return PropState.create(focus, world.rdf, "_" + item, attrs);
      return new MemState(focus, world, container, item, attrs);
   }

   private MemState(Resource focus, World world, Container container, int item,
                    Attrs attrs)
   {
      super(focus, world.rdf, "_" + item, attrs);
      this.container = container;
      this.item = item;
      Namespace ontology = world.getCurrentOntology();

      // A member given by reference.
      switch (attrs.idType()) {
         case Attrs.RESOURCE_REFERENCE:
            setObject(ontology.resolve(attrs.getID(), false));
            break;
         case Attrs.NODE_ID:
            setObject(ontology.constructAnonymousResource(attrs.getID()));
            break;
      }
   }

   /**
    * Assert the member and map it into the container.
    */
   private void setObject(Resource member)
   {
      World world = property.space().world();
      object = member;
      focus.assertStatement(property, member);
      if (container.mapItem(item, member))
         world.log(Log.RDF, focus, "An RDF container cannot have different resources in the same position in the container.");
   }

   /**
    * A child element is the member itself.
    */
   public State transition(Namespace space, String localName, Attrs attrs)
   {
      if (object != null) {
         space.log(Log.RDF, focus, "A container member cannot have more than one object.");
         return AnyState.create(space, localName, attrs);
      }
      State child = ObjState.create(space, localName, attrs);
      setObject(child.getFocus());
      return child;
   }

   /**
    * Without a child element or a reference, the text is a literal member.
    */
   public void completion()
   {
      if (object != null) {
         if (buffer != null && buffer.toString().trim().length() > 0)
            focus.log(Log.RDF, focus, "Spurious text content in a container member.");
         return;
      }
      World world = property.space().world();
      Namespace ontology = world.getCurrentOntology();
      Resource literalResource = ontology.constructAnonymousResource();
      Resource typeResource = null;
      String datatypeName = attrs.getDatatype();
      if (datatypeName != null && datatypeName.length() > 0 && !datatypeName.equals("#")) {
         typeResource = ontology.resolve(datatypeName, true);
         typeResource.use((byte) 8);
         literalResource.declare((byte) 10);
         literalResource.assertStatement(world.rdf8type, typeResource, null);
      }
      else {
         literalResource.declare((byte) 11);
         literalResource.assertStatement(world.rdf8type, world.rdfs8Literal, null);
      }
      literalResource.constructLiteral(typeResource,
          buffer == null ? "" : buffer.toString(), attrs.getLang());
      setObject(literalResource);
   }

   /**
    * Save characters for a literal member.
    */
   public void characters(char[] ch, int start, int length)
   {
      if (buffer == null)
         buffer = new StringBuffer(length);
      buffer.append(ch, start, length);
   }
}
