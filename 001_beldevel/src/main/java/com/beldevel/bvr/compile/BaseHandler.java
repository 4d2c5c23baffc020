/*
 * Abstract SAX handler contract that adds to the DefaultHandler callbacks a current line number, a
 * ThingFactory, fact collection, a document source namespace and leveled messages from info up to
 * bug.
 */
package com.beldevel.bvr.compile;

import com.beldevel.bvr.Fact;
import com.beldevel.bvr.LoggerInterface;
import com.beldevel.bvr.thing.ThingFactory;

import org.xml.sax.helpers.DefaultHandler;

public abstract class BaseHandler extends DefaultHandler implements LoggerInterface {

    public abstract int getLineNumber();

    public abstract ThingFactory getThingFactory();

    public abstract void add(Fact f);

    public abstract void setDocumentSourceNamespace(String ns);

    public abstract void info(String line);

    public abstract void warn(String line);

    public abstract void warn(String line, Exception e);

    public abstract void error(String line);

    public abstract void error(String line, Exception e);

    public abstract void bug(String line);

    public abstract void bug(String line, Exception e);
}
