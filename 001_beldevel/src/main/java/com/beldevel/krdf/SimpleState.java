package com.beldevel.krdf;

import com.beldevel.kxsd.DataType;
import com.beldevel.kxsd.InvalidType;
import com.beldevel.kxsd.ListType;
import com.beldevel.kxsd.RestrictionType;
import com.beldevel.kxsd.Schema;
import com.beldevel.kxsd.UnionType;
import com.beldevel.kxsd.WhiteSpaceFacet;

//
//  The simpleType XML element has to have a derivation method {restriction,
//  list, union} declared on it. This class represents the state of
//  an encounter with a simpleType XML element.
//
public class SimpleState extends SchemaState
{
    //
    //  type object that will be used to set up the schema {focus}
    //
    DataType datatype = null;


    //
    //  each possible final value has its own index so they can be
    //  checked off one by one.
    //
    boolean finalSet[] = new boolean[3];


    //
    //  possible final values
    //
    public static int RESTRICTION = 0;
    public static int LIST = 1;
    public static int UNION = 2;


    //
    //  the restriction, list, or union defining the derived type
    //
    private SchemaState derivation = null;


    //
    //  factory method to create SimpleState object
    //
    public static SimpleState create(Attrs prop, World world)
    {
        SimpleState state = new SimpleState(prop, world);
        
        return state;
    }
    
    
    //
    //  Constructor used by other methods to create SimpleState
    //  when they find simpleType as a child within some other XML element.
    //
    public SimpleState(Attrs prop, World world)
    {
        super();
        Namespace ont = world.getCurrentOntology();


        //
        //  process the properties passed in as XML attributes
        //
        PropValue[] items = prop.properties();
        for(int i = 0; i < items.length; i++)
        {
            Namespace uri = items[i].space();

            // We are only interested in XML Schema reserved attributes.
            if(uri != world.xsd && !uri.isSpecial())
            {
                continue;
            }


            //
            //  The name is optional; without it the type is anonymous.
            //
            String name = items[i].name();
            if(name.equals("name"))
            {
                focus = ont.constructResource(items[i].value());
                focus.declare((byte)8);
            }
            else if(name.equals("final"))
            {
                String fin = items[i].value();
                if(fin.equals("#all"))
                {
                    finalSet[RESTRICTION] = true;
                    finalSet[LIST] = true;
                    finalSet[UNION] = true;
                }
                else
                {
                    String[] fval = WhiteSpaceFacet.white.split(fin);
                    for(int j = 0; j < fval.length; j++)
                    {
                        if(fval[j].equals("restriction"))
                        {
                            finalSet[RESTRICTION] = true;
                        }
                        else if(fval[j].equals("list"))
                        {
                            finalSet[LIST] = true;
                        }
                        else if(fval[j].equals("union"))
                        {
                            finalSet[UNION] = true;
                        }
                    }
                }
            }
        }


        //
        //  Simple type declarations without a name
        //  get an anonymous resource
        //
        if(focus == null)
        {
            focus = ont.constructAnonymousResource();
            focus.declare((byte)8);
        }

    }


    //
    //  we must change states if we see annotation, restriction, list, or union
    //
    @Override
    public State transition(Namespace uri,
                            String name,
                            Attrs prop)
    {
        World world = uri.world();
        childIndex++;


        //
        //  the state for the child element
        //
        State nextstate = null;


        //
        //  all schema elements MUST be in the XML Schema uri
        //
        if(uri == world.xsd)
        {
            //
            //  all schema elements may have an annotations child
            //
            if(name.equals("annotation"))
            {
                CommentState com = CommentState.create(prop);
                if(childIndex != 1)
                {
                    world.log(9, com, "Misplaced annotation in a simple type.");
                }
                return com;
            }
        

            //
            // simpleType MUST have a child that is one of {restriction,
            // list, or union}
            //
            if(name.equals("restriction"))
            {
                nextstate = RestrictState.create(prop);
            }
            else if(name.equals("list"))
            {
               	nextstate = ListState.create(prop);
            }
            else if(name.equals("union"))
            {
            	nextstate = UnionState.create(prop);
            }

             //
             //  Conditions where nextstate is set.
             //
             if(nextstate != null)
             {
                if(derivation == null)
                {
                    derivation = (SchemaState)nextstate;
                }
                else
                {
                    world.log(9, nextstate, "A second derivation of a simple type.");
                }
                return nextstate;
            }
        }


        // 
        //  Conditions where nextstate never got set
        //
        nextstate = AnyState.create(uri, name, prop);
        world.log(9, nextstate, "Unrecognized derivation of a simple type.");
        return nextstate;
    }


    //
    //  all done
    //
    @Override
    public void completion()
    {
        World world = focus.space().world();
        Schema s = world.schema();

        if(derivation == null)
        {
            world.log(9, focus, "A simple type declaration has no derivation.");
            datatype = new InvalidType(s, focus);
        }
        else if(derivation instanceof RestrictState)
        {
            RestrictState con = (RestrictState)derivation;

            datatype = new RestrictionType(s,
                                           focus,
                                           derivation.getFocus(),
                                           finalSet,
                                           con.facets());
        }
        else if(derivation instanceof ListState)
        {
            datatype = new ListType(s,
                                    focus,
                                    derivation.getFocus(),
                                    finalSet);
        }
        else if(derivation instanceof UnionState)
        {
            UnionState con = (UnionState)derivation;

            if(con.members().size() < 2)
            {
                world.log(9, focus,
                          "A union type must have at least 2 member types.");
                datatype = new InvalidType(s, focus);
            }
            else
            {
                datatype = new UnionType(s,
                                         focus,
                                         con.members(),
                                         finalSet);
            }
        }
        else
        {
            // we should never get here
            datatype = new InvalidType(s, focus);
        }


        //
        //  add the datatype to the current ontology
        //
        world.getCurrentOntology().addDataType(datatype);
    }
    
    
}
