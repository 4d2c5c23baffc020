package com.beldevel.bvr.compile;

import com.beldevel.bvr.BaseException;
import com.beldevel.bvr.BaseSource;
import com.beldevel.bvr.Configuration;
import com.beldevel.bvr.RDFSource;
import com.beldevel.bvr.thing.Abbr;
import com.beldevel.bvr.util.Visitor;
import com.beldevel.bvr.vertex.NullVertex;
import com.beldevel.bvr.vertex.Vertex;

import java.io.ByteArrayInputStream;
import java.util.Map;

import org.xml.sax.Attributes;

/**
 * This implements a translation element.
 */
public class ParsedTranslate extends ParsedElement
{
   // The language of the content; "rdf" for RDF content.
   //
   protected String lang;

   // The content as a string.  For languages other than RDF a root element
   //   with namespace declarations surrounds the content.
   // It is null when the content is missing or invalid.
   protected String xmlContent = null;

   /**
    * This determines the language of the translation.
    *
    * @param l A language given by the caller.  If it is null, the LANG
    *          attribute is used.
    */
   public ParsedTranslate(BaseParser aParser, Attributes attr, String l)
   {
      super(aParser);
      String lng = AttrName.LANG.getValue(attr);
      // An explicit language wins over the LANG attribute; a disagreement only warns.
      if (l != null)
      {
         lang = l;
         if (lng != null && !lng.equals(lang))
           aParser.warn("Incompatible language specifications: " + lang + " and " + lng);
      }
      else
         lang = lng;
      // Later code calls lang.equals, so a missing language is reported and replaced by "rdf"
      // rather than left null.
      if (lang == null)
      {
         parser.error("A transform or rulebase element must have a language attribute.");
         lang = "rdf";
      }
      else if (lang.equals("rdf") || lang.equals("RDF"))
         lang = lang.toLowerCase();
      else if (lang.equalsIgnoreCase("ruleml"))
        // Relax the capitalization of this base.
        lang = "RuleML";
    }

   @Override
   public Object clone()
   { return (ParsedTranslate) super.clone(); }

   public boolean isRdfTransform()
   { return lang.equals("rdf"); }

   /**
    * This sets the content, wrapping it in a root element with namespace
    * declarations for languages other than RDF.
    * 
    * @param text A string builder containing the bulk of the content
    *             or null if there is none
    * @param namespaceMap The namespaces names and their abbreviations
    *                     for which a declaration must be placed on the root element
    *                     of the content.
    */
   public void setContent(StringBuilder text, Map<String, Abbr> namespaceMap)
   {
      if (text != null)
      {
         // Content that is only whitespace counts as missing. A null text leaves the previous
         // content unchanged.
         xmlContent = text.toString().trim();
         if (xmlContent.length() == 0)
           xmlContent = null;
      }
      // After trimming, the content must start with '<'; otherwise it is reported and dropped.
      if (xmlContent != null && ! xmlContent.startsWith("<"))
      {
         error("A translate directive must have XML content");
         xmlContent = null;
      }
      else if (xmlContent != null && !lang.equals("rdf"))
      {
         // Non-RDF content is wrapped in one root element that carries the prefix declarations, so
         // abbreviations resolve and several top-level elements still form a single document.
         StringBuilder sb = new StringBuilder("<root");
         Abbr.displayPrefixDeclarations(namespaceMap, sb, " ");
         sb.append('>').append(xmlContent).append("</root>");
         xmlContent = sb.toString();
      }
   }

   /**
    * This implements a depth first search through the data structures.
    *
    * @param v A visitor whose visit method is supplied with all descendant
    *   nodes from which the query part can be constructed.
    */
   @Override
   public void traverse(Visitor<ParsedElement> v)
   { v.visit(this); }


   /**
    * This creates a sequence of vertices for the clause which can be used in
    * subsequent processing.
    *
    * @param before The previous vertex
    * @return Always <code>new NullVertex()</code>.
    */
   @Override
   public Vertex constructIntermediateGraph(Vertex before)
   { return new NullVertex(); }

   @Override
   public void display(StringBuilder sb, String indent)
   {
      sb.append(indent);
      if (xmlContent != null)
      {
         sb.append("Translate using language ").append(lang);
         sb.append(" applied to verbatim XML text");
      }
      else
        sb.append("Invalid translate directive");
   }

   public BaseSource getSource(Configuration c)
     throws BaseException
   {
      boolean isRdf = lang.equals("rdf");
      BaseSource result = null;
      if (xmlContent != null)
      {
        try
        {
          // The encoding name is checked at run time; any failure here is caught below.
          ByteArrayInputStream bais = new ByteArrayInputStream(xmlContent.getBytes("UTF-8"));
          // RDF content is read directly. Other languages are wrapped around the source that the
          // configuration registers for the language.
          if (isRdf)
             result = new RDFSource(bais, xmlContent, parser.getThingFactory());
          else
          {
            result = new BaseSource(bais, xmlContent);
            // Without a configuration, or with an unregistered language, an error is reported but
            // the plain source is still returned.
            if (c != null)
            {
              BaseSource base = c.getSource(lang);
              if (base == null)
                error("Unrecognized language " + lang);
              else
              {
                base.setThingFactory(parser.getThingFactory());
                result = new BaseSource(base, result);
              }
            }
            else
                error("Unrecognized language " + lang);
          }
        }
        catch (Exception except)
        {
          // Any failure while building the source is reported here and surfaces as the
          // BaseException below.
          error("Unable to parse a translate directive due to: " + except);
        }
      }
      // The result is null only when the content is missing or invalid, or building the source
      // failed.
      if (result == null)
         throw new BaseException("Compiler",
            "Invalid translate directive");
      return result;
   }

   @Override
   public boolean equals(Object o)
   {
      if (o == null || ! (o instanceof ParsedTranslate))
         return false;
      ParsedTranslate pt = (ParsedTranslate) o;
      // Equality needs the same language and the same content; two missing contents count as
      // equal.
      if (!lang.equals(pt.lang))
         return false;
      if (xmlContent != null)
      {
         if (! xmlContent.equals(pt.xmlContent))
            return false;
      }
      else if (pt.xmlContent != null)
         return false;
      return true;
   }

   @Override
   public int hashCode()
   {
      int result = 0;
      if (xmlContent != null)
         result = xmlContent.hashCode();
      // Missing content hashes as 0 before the language is mixed in.
      result ^= ((result << 7) ^ lang.hashCode() ^ (result >>> 3));
      return result;
   }

   @Override
   public void displayXML(StringBuilder sb, String indent)
   {
      // This deliberately does nothing.
   }
}
