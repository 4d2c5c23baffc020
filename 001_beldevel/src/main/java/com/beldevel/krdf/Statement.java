package com.beldevel.krdf;

import java.util.HashMap;
import java.util.Set;

//
//  A statement object contains three resources, and represents a single RDF
//  statement. This class provides the information about the location of the
//  statement in the input document when the loading and checking process is
//  underway.
//
//  The hashCode() and equals() methods are overridden to avoid the problem of
//  always overwriting the location pointer in the hash table. The location is
//  going to be useful only during the loading and checking process, so it is
//  not essential that a given statement object be retained.
//
public class Statement
{
    //
    //  data members
    //
    private Resource predicate = null;
    private Resource subject = null;
    private Resource object = null;
    private Location location = null;


    //
    //  The constructor applies to one and only one statement. There is
    //  nothing special about the creation of a statement object, unlike
    //  some other classes.
    //
    public Statement(Resource p, Resource s, Resource o)
    {
        super();
        predicate = p;
        subject = s;
        object = o;
    }


    //
    //  constructor that also records the input location
    //
    public Statement(Resource p, Resource s, Resource o, Location loc)
    {
        super();
        predicate = p;
        subject = s;
        object = o;
        location = loc;
    }
    
    
    public Resource predicate()
    {
        return predicate;
    }


    public Resource subject()
    {
        return subject;
    }


    public Resource object()
    {
        return object;
    }
    
    
    public Location getLocation()
    {
        return location;
    }
    
    public void addPreferredResources(Set results)
    {
        // All three parts are reduced to preferred resources first. Because results is a Set,
        // repeated resources appear only once.
        results.add(predicate.getPreferredResource());
        results.add(subject.getPreferredResource());
        results.add(object.getPreferredResource());
    }
    
    
    //
    //  if this statement does not meet some requirments, return false
    //
    public boolean check(World w, HashMap imports)
    {
        boolean good = true;

        // For rdf:type with an object of resource type 1, the result depends on
        // compatible((byte)2) on the subject. One branch logs code 6 and keeps the statement. The
        // other logs code 9 and makes check return false.
        if(predicate == w.rdf8type)
        {
            if(object.resourceType() == 1)
            {
                if(subject.compatible((byte)2))
                {
                    StringBuffer s = new StringBuffer("A class was never declared");
                    // The "not imported" hint is added when imports is null or lacks the object's
                    // namespace.
                    if(imports == null || !imports.containsKey(object.space()))
                    {
                        s.append(" possibly because ").append(object.space());
                        s.append(" was not imported");
                    }
                    w.log(6, object, s.toString());
                    object.use((byte)3);
                }
                else
                {
                    StringBuffer s = new StringBuffer("A datatype was never declared");
                    if(imports == null || !imports.containsKey(object.space()))
                    {
                        s.append(" possibly because ").append(object.space());
                        s.append(" was not imported");
                    }
                    w.log(9, object, s.toString());
                    subject.use((byte)5);
                    object.use((byte)8);
                    good = false;
                }
            }
            else
            {
                // Any other rdf:type object is kept only if it is compatible with 2. Otherwise the
                // statement is dropped.
                if(object.compatible((byte)2))
                {
                    object.use((byte)3);
                }
                else
                {
                    subject.use((byte)5);
                    object.use((byte)8);
                    good = false;
                }
            }
        }
        else
        {
            // A predicate other than rdf:type is only marked as used here. This branch never
            // rejects the statement.
            predicate.use((byte)4);
        }
        


        // A subject of type 5 is logged only at language levels 0 through 3. Higher levels accept
        // it silently, and it never makes check fail.
        if(subject.resourceType() == 5)
        {
            switch(w.getLanguageLevel())
            {
              case 0:
              case 1:
              case 2:
              case 3:
                w.log(9, subject, "A data value was used as a subject.");
                break;   
              default:
                break;   
            }
        }


        // A type 6 resource in any position fails the check. Each position is tested separately,
        // so every offender gets its own log entry.
        if(predicate.resourceType() == 6)
        {
            w.log(10, predicate, "A virtual resource was used as an predicate.");
            good = false;
        }


        if(object.resourceType() == 6)
        {
            w.log(10, object, "A virtual resource was used as an object.");
            good = false;
        }


        if(subject.resourceType() == 6)
        {
            w.log(10, subject, "A virtual resource was used as a subject.");
            good = false;
        }


        return good;
    }


    //
    //  We ensure that the location does not appear in the hash code.
    //  Therefore, we can always share a hash table with other tripples
    //  in the ontology.
    //
    public int hashCode()
    {
        // Only the three resources are used, matching equals. A statement with a location and a
        // lookup key without one therefore hash alike. Since + binds tighter than ^, this is
        // (p+38417) ^ ((s+193)+o).
        return (predicate.hashCode() + 38417) ^ (subject.hashCode() + 193)
            + object.hashCode();
    }


    //
    //  Do not include location in equivalence test.
    //
    public boolean equals(Object auxi)
    {
        // The argument must be a non-null Statement. Location is not compared.
        Statement stat = (Statement)auxi;
        if(stat.predicate.equals(predicate)
           && stat.subject.equals(subject)
           && stat.object.equals(object))
        {
            return true;
        }
        else
        {
            return false;
        }
    }


    //
    //  Printable form of the statement as a triple.
    //
    public String toString()
    {
        // Uses the raw resources, unlike toString(int), which uses preferred ones.
        return new StringBuilder("triple(\"")
            .append(predicate).append("\",\"")
            .append(subject).append("\",\"")
            .append(object).append("\").").toString();
    }
    
    
    //
    //  compact format
    //
    public String compact()
    {
        return new StringBuilder("\"")
            .append(predicate.compact()).append("\",\"")
            .append(subject.compact()).append("\",\"")
            .append(object.compact()).append("\"").toString();
    }
    
    
    //
    //  Create a string for this statement in various formats.
    //
    //      shield == 0     Arp format
    //      shield == 1     Xml format
    //      shield == 2     Java escaped format
    //      shield == 3     XML fragment
    //
    public String toString(int shield)
    {
        Resource p = predicate.getPreferredResource();
        Resource s = subject.getPreferredResource();
        Resource o = object.getPreferredResource();
        
        
     	// The XML fragment uses the QNames of the preferred resources. A location attribute is
     	// added only when a location was recorded.
     	if(shield == Statements.XML_FRAGMENT)
        {
            if(location != null)
            {
                return new StringBuilder("<s location=\"")
                    .append(location)
                    .append("\"><")
                    .append(p.QName()).append("/><")
                    .append(s.QName()).append("/><")
                    .append(o.QName()).append("/></s>").toString(); 
            }
            else
            {
                return new StringBuilder("<s><")
                    .append(p.QName()).append("/><")
                    .append(s.QName()).append("/><")
                    .append(o.QName()).append("/></s>").toString(); 
            }
        }
        
        
        StringBuffer sbuff = new StringBuffer();
        // The predicate is always written in compact form, whatever the shield value.
        sbuff.append('"').append(p.compact()).append("\",\"");
        // The compatibility test is made on the original subject, but the text comes from its
        // preferred resource. An unlisted shield value leaves this field empty.
        if(subject.compatible((byte)5))
        {
            switch(shield)
            {
                case Statements.ARP_FORMAT:
                    sbuff.append(s.toString());
                    break;
                case Statements.XML_FORMAT:
                    sbuff.append(s.compact());
                    break;
                case Statements.JAVA_FORMAT:
                    sbuff.append(s.escapeJava());
                    break;
                default:
                    break;   
            }
        }
        else
        {
            sbuff.append(s.compact());
        }
        sbuff.append("\",\"");
        // Same rule as for the subject: only a part compatible with 5 is rendered per shield, and
        // any other part is always compact.
        if(object.compatible((byte)5))
        {
            switch(shield)
            {
                case Statements.ARP_FORMAT:
                    sbuff.append(o.toString());
                    break;
                case Statements.XML_FORMAT:
                    sbuff.append(o.compact());
                    break;
                case Statements.JAVA_FORMAT:
                    sbuff.append(o.escapeJava());
                    break;
                default:
                    break;   
            }
        }
        else
        {
            sbuff.append(o.compact());
        }
        return sbuff.append("\"").toString();
    }


}
