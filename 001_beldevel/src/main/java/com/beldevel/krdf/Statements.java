package com.beldevel.krdf;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Set;

//
//  All statements within a schema must be kept in one and
//  only one resource collection for proper locking behavior.
//
public class Statements implements Logger
{
	//
	//  the owning ontology, the HashMap of the statements contained
	//  in it, and the distributions waiting to be processed
	//
    private Namespace ontology = null;
    /**
     * Each statement maps to itself. A lookup with a location-free key therefore returns the
     * stored instance, with its location.
     */
    private HashMap statements = new HashMap();
    /**
     * Stays null until the first distribution is queued, and is reset to null after processing.
     */
    private ArrayList distributions = null;


    //
    //  The following identifiers are various ways to store the same
    //  information in a text string. These will be used in the
    //  toString() method below.
    //
    public final static int ARP_FORMAT = 0;
    public final static int XML_FORMAT = 1;
    public final static int JAVA_FORMAT = 2;
    public final static int XML_FRAGMENT = 3;


    //
    //  Create and initialize a new empty list of statements.
    //
    public Statements(Namespace ont)
    {
        super();
        ontology = ont;
    }
    
    
    //
    //  Return a new list of all the statements in the ontology.
    //  Synchronization of all data must be done by the caller.
    //  Modifying the returned list does not change this object.
    //
    public ArrayList getAllStatements()
    {
        // This is a copy, so callers may sort or modify it freely.
        ArrayList results = new ArrayList(statements.size());
        results.addAll(statements.values());
        return results;
    }
    
    
    //    
    //  how many statements are there
    //
    public int getStatementCount()
    {
        return statements.size();
    }

    
    //
    //  add statement
    //
    public void addStatement(Statement stat, boolean b)
    {
        if(stat != null)
        {
            Resource p = stat.predicate();
            Resource s = stat.subject();
            Resource o = stat.object();
            World w = p.space().world();
            // The world is notified before storing, even when an equal statement is already
            // present.
            w.statementLoaded(ontology, stat);
            // Only at language level 1 do domain and range statements import the namespaces of a
            // subject or object from outside this ontology.
            switch(w.getLanguageLevel())
            {
                case 1:
                    if(p.getPreferredResource() == w.rdfs8domain
                    || p.getPreferredResource() == w.rdfs8range)
                    {
                        if(s.space() != ontology)
                        {
                            ontology.importOntology(s.space().self(), false);
                        }
                        if(o.space() != ontology)
                        {
                            ontology.importOntology(o.space().self(), false);
                        }
                    }
                    break;
                    
                default:
                    break;
            }
            // For an equal existing key, put keeps the old key but stores the new statement as the
            // value. A later getStatement therefore returns the newer location.
            statements.put(stat, stat);
        }
    }
    
    
    //
    //  remove statement
    //
    public void removeStatement(Statement stat)
    {
        if(stat != null)
        {
            statements.remove(stat);
        }
    }
    
    
    //
    //  find statement
    //
    public Statement getStatement(Resource p, Resource s, Resource o)
    {
        // A null part returns null without any lookup. The probe has no location, which equals and
        // hashCode ignore.
        if(p == null || s == null || o == null)
        {
            return null;
        }
        else
        {
            return (Statement)statements.get(new Statement(p, s, o));
        }
    }


    //
    //  As statements are loaded form the input stream, we may find
    //  that a distribution needs to be made over a large number
    //  of individual statements. Any such distributions are kept in
    //  an array list and delayed, as they may be distributions in
    //  terms of resources that do not yet exist. After everthing is
    //  loaded, they can be processed, as all resources must exist at
    //  that time.
    //
    public void processDistributions()
    {
        if(distributions == null)
        {
            return;
        }
        Iterator diter = distributions.iterator();
        while(diter.hasNext())
        {
            Statement stat = (Statement)diter.next();
            Resource s = stat.subject();
            if(s instanceof AboutEach)
            {
                AboutEach ent = (AboutEach)s;
                Resource ocont = ent.container();
                // Members come from the world's current container for the target. Null and
                // non-Resource entries are skipped.
                Container cont = ontology.world().getCurrentContainer(ocont);
                ArrayList olist = cont.collection();
                if(olist != null)
                {
                    Iterator oiter = olist.iterator();
                    while(oiter.hasNext())
                    {
                        Object o = oiter.next();
                        if(o != null && o instanceof Resource)
                        {
                            add(stat.predicate(), (Resource)o, stat.object());
                        }
                    }
                }
            }

            else if(s instanceof EachPrefix)
            {
                EachPrefix ent = (EachPrefix)s;
                // Every resource of every namespace whose URI starts with the prefix receives the
                // statement. A null prefix distributes nothing.
                String pre = ent.prefix();
                if(pre != null)
                {
                    Iterator niter = ontology.world().namespaces();
                    while(niter.hasNext())
                    {
                        Namespace ns = (Namespace)niter.next();
                        String uri = ns.uri().toString();
                        if(uri.startsWith(pre))
                        {
                            Iterator riter = ns.resources();
                            while(riter.hasNext())
                            {
                                Resource o = (Resource)riter.next();
                                add(stat.predicate(), o, stat.object());
                            }
                        }
                    }
                }
            }
        }


        //
        //  Once they have been processed, we are done with them.
        //
        distributions = null;
        
    }


    //
    //  assert a single statement
    //
    public Resource assertStatement(Resource s, Resource p, Resource o,
                                        String bag_id, String stat_id,
                                        boolean reify)
    {
        //  All three components of the statement must exist. 
        if(s == null || p == null || o == null)
        {
            ontology.log(6, null, "Attempt to assert a statement with a null component.");
            return null;
        }
        
        
        //  empty strings are treated as nulls
        if(bag_id != null && bag_id.length() == 0)
        {
            bag_id = null;
        }
        if(stat_id != null && stat_id.length() == 0)
        {
            stat_id = null;
        }
        
        
        //  Simple assertion is the norm.
        if(reify != true 
           && bag_id == null 
           && stat_id == null)
        {
            // A plain triple has no reification resource, so the return value is null.
            add(p, s, o);
            return null;
        }


        // Properly handle the reification process.
        Resource bag = null;
        if(bag_id != null)
        {
            //  If a bagID exists, it must be resolved to a Resource
            bag = ontology.constructResource(bag_id);
            bag.declare((byte)7);
        }


        //  If stat_id is null, then the statement will be anonymous.
        return addReified(stat_id, p, s, o, bag);


    }

    
    private void add(Resource p, Resource s, Resource o)
    {
        boolean good = true;
        World w = ontology.world();
        // A closed ontology only causes a log entry. The statement is still stored.
        if(ontology.getNoMoreStatements())
        {
            good = false;
            ontology.log(6, s, "Adding a statement to a closed ontology.");
        }


        //
        //  If the propsition is "about each ..." then queue it up for a later
        //  distribution, else add the statement as usual.
        //
        if(s instanceof AboutEach || s instanceof EachPrefix)
        {
            // Distributions are queued rather than expanded, because the members may not exist
            // yet. Each is kept with the current location.
            if(distributions == null)
            {
                distributions = new ArrayList();
            }
            distributions.add(new Statement(p, s, o, new Location(w)));
        }
        else
        {
            addStatement(new Statement(p, s, o, new Location(w)), good);


            //
            //  Determine if there is an owl:imports statement.
            //  Ignore if the predicate is not imports.
            //  The subject must be the ontology resource of its namespace.
            //
            if(p.getPreferredResource() == w.imports)
            {
                Resource subj = s.getPreferredResource();
                if(subj == ontology.self())
                {
                    ontology.importOntology(o, true);
                }
                else
                {
                    // A subject that is another namespace's self resource makes that namespace
                    // import the object, not this ontology.
                    Namespace sontology = subj.space();
                    if(sontology.self() == subj)
                    {
                        sontology.importOntology(o, true);
                    }
                    else
                    {
                        ontology.log(7, s, "Unrecognized import statement.");
                    }
                }
            }
        }
    }


    private Resource addReified(String str, Resource p, Resource s, Resource o, Resource bg)
    {
        // As in add, the closed state only logs. The four describing statements are still added,
        // and add logs again for each one.
        if(ontology.getNoMoreStatements())
        {
            ontology.log(6, s, "Adding a reified statement to a closed ontology.");
        }


        //  create the resource that names the reified statement, then
        //  describe it with rdf:type, rdf:predicate, rdf:subject and rdf:object.
        Resource rel = null;
        World world = ontology.world();
        if(str == null)
        {
            // An anonymous reified statement is built in this ontology. A named one is built in
            // the world's current ontology, which may differ.
            rel = ontology.constructAnonymousResource();
        }
        else
        {
            rel = world.getCurrentOntology().constructResource(str);
        }
        if(bg != null)
        {
            Container cont = world.getCurrentContainer(bg);
            // The item number i becomes the membership property rdf:_i, so 3 gives rdf:_3, which
            // links the bag to rel.
            int i = cont.getNextItemNumber();
            boolean alreadyMapped = cont.mapItem(i, rel);
            // A slot that is already mapped is logged, but the bag statement is still asserted.
            if(alreadyMapped)
            {
                ontology.log(6, bg, "An RDF container cannot have different resources in the same position in the container.");
            }
            Resource li = world.rdf.constructResource(new StringBuilder("_").append(i).toString());
            bg.assertStatement(li, rel);
        }
        Resource pred = world.rdf.constructResource("predicate");
        Resource subj = world.rdf.constructResource("subject");
        Resource obj = world.rdf.constructResource("object");
        Resource type = world.rdf.constructResource("Statement");
        Resource typ = world.rdf.constructResource("type");
        // These four statements describe rel as an rdf:Statement with its predicate, subject and
        // object.
        add(typ, rel, type);
        add(pred, rel, p);
        add(subj, rel, s);
        add(obj, rel, o);


        return rel;
    }


    //
    //  check all statements for legit resources
    //
    public void check(HashMap imports)
    {
        World world = ontology.world();
        // Failures are collected first and removed after the loop. Removing from statements while
        // iterating its values would invalidate the iterator.
        ArrayList trash = new ArrayList();
        Iterator it = statements.values().iterator();
        while(it.hasNext())
        {
            Statement s = (Statement)it.next();
            if(!s.check(world, imports))
            {
                trash.add(s);
            }
        }
        it = trash.iterator();
        while(it.hasNext())
        {
            Statement s = (Statement)it.next();
            statements.remove(s);
        }
    }


    //
    //  Logger interface pass-through
    //
    public void log(int code, Object source, Object data)
    {
        // With no owning ontology, messages are dropped.
        if(ontology != null)
        {
            ontology.log(code, source, data);
        }
    }
    
    
    //
    //  build list of statements, return as a string
    //
    public String toString()
    {
        StringBuffer sb = new StringBuffer();
        // Uses the Arp format and collects no preferred resources.
        append(sb, 0, null);
        return sb.toString();
    }
    
    
    //
    //  Build a string of some kind
    //
    //      format == 0     Arp format
    //      format == 1     Xml format
    //      format == 2     Java escaped format
    //      format == 3     XML fragment
    //
    public void append(StringBuffer b, int format, Set preflist)
    {
        World world = null;
        Collection vals = getAllStatements();
        String[] rep = new String[vals.size()];
        if(format == XML_FRAGMENT)
        {
            int i = 0;
            Iterator iter = getAllStatements().iterator();
            while(iter.hasNext())
            {
                Statement statement = (Statement)iter.next();
                if(world == null)
                {
                    world = statement.predicate().space().world();
                }
                rep[i] = statement.toString(XML_FRAGMENT);
                // When preflist is given, it collects the preferred resources of every statement
                // as a side effect.
                if(preflist != null)
                {
                    statement.addPreferredResources(preflist);
                }
                i++;
            }
            // Sorting makes the output independent of hash order and groups equal strings
            // together. Comparing each string with its predecessor then prints every distinct line
            // once, even when different statements render alike.
            Arrays.sort(rep);
            for(i = 0; i < rep.length; i++)
            {
                String st = rep[i];
                if(i <= 0 || !st.equals(rep[i - 1]))
                {
                    // Fragment lines are indented four spaces and have no trailing comma. The
                    // other formats end each line with ",\n".
                    b.append("    ").append(st).append('\n');
                }
            }
        }
        else
        {
            int i = 0;
            Iterator iter = getAllStatements().iterator();
            while(iter.hasNext())
            {
                Statement statement = (Statement)iter.next();
                if(world == null)
                {
                    world = statement.predicate().space().world();
                }
                rep[i] = statement.toString(format);
                if(preflist != null)
                {
                    statement.addPreferredResources(preflist);
                }
                i++;
            }
            Arrays.sort(rep);
            for(i = 0; i < rep.length; i++)
            {
                String st = rep[i];
                if(i <= 0 || !st.equals(rep[i - 1]))
                {
                    b.append(st).append(",\n");
                }
            }
        }
    }


}
