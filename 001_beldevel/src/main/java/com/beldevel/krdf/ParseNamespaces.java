package com.beldevel.krdf;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.helpers.DefaultHandler;

/**
 * Reads the namespace declarations of an XML document.  The document is
 * named by a URL or a file path.  Each prefix is mapped to the URI of the
 * namespace it is first declared for; the default namespace has the
 * prefix "".
 */
public class ParseNamespaces extends DefaultHandler {

   /**
    * Filled by the parser callbacks of the current call, so one instance serves one parse at a
    * time.
    */
   private Map namespaces = null;

   /**
    * Return the map from prefixes to namespace URIs declared in the
    * document at the location, or null if it cannot be parsed.
    */
   public Map extractNamespaces(String location) {
      // A fresh map on each call keeps prefixes of an earlier document out.
      namespaces = new HashMap();
      try {
         SAXParserFactory factory = SAXParserFactory.newDefaultInstance();
         // Without namespace awareness the parser never calls startPrefixMapping and the map stays
         // empty.
         factory.setNamespaceAware(true);
         // Entities declared outside the document are not read, so parsing needs only the document
         // itself.
         factory.setFeature("http://xml.org/sax/features/external-general-entities", false);
         factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
         SAXParser parser = factory.newSAXParser();
         File file = new File(location);
         // An existing file path is parsed as a file; any other string is handed to the parser as
         // a URI.
         if (file.exists())
            parser.parse(file, this);
         else
            parser.parse(location, this);
      } catch (Exception e) {
         // Any failure, such as an unreadable location or malformed XML, gives null rather than
         // the prefixes read so far.
         return null;
      }
      return namespaces;
   }

   /**
    * Called at the start of each namespace declaration.
    */
   public void startPrefixMapping(String prefix, String uri) {
      // The default namespace is stored under "", whether the parser passes "" or null.
      if (prefix == null)
         prefix = "";
      // The first declaration of a prefix wins; redeclarations in nested elements are ignored.
      if (!namespaces.containsKey(prefix))
         namespaces.put(prefix, uri);
   }
}
