/*
 * Keeps a single absolute URI, checked once at construction, for an asset whose content lives
 * elsewhere. The equivalence, hashing and renderings all derive from that URI's string form and
 * its equals and hashCode. Every rendering writes "#(null)" in place of a missing URI, except
 * toElement.
 */
package com.beldevel.bvr.thing;

import com.beldevel.bvr.BaseException;

import java.net.URI;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * Large assets are opaque data identified by a URI such as file:/foo/bar. Application
 * code is required to access and act on this type of asset; only the URI is kept here.
 */
public class LargeAsset extends NamedAsset {
  /**
   * Assigned only by the constructor, which either sets it or throws.
   */
  private URI uri = null;

  /**
   * Input is rejected in order: null, unparsable as a URI, no scheme (for example "foo/bar" parses
   * but is relative), and a scheme that SchemeChecker.isRegistered does not accept. Each rejection
   * throws a "URI resolution" BaseException.
   */
  LargeAsset(final String s) throws BaseException {
    if (s == null) {
      throw new BaseException("URI resolution", "Invalid resource: No URI was specified");
    }
    try {
      uri = new URI(s);
    } catch (final Exception e) {
      final String message = "Invalid resource: " + s + " is not a valid URI";
      throw new BaseException("URI resolution", message);
    }

    final String scheme = uri.getScheme();
    if (scheme == null) {
      final String message = s + " is not a valid URI because it has no scheme.";
      throw new BaseException("URI resolution", message);
    }
    if (!SchemeChecker.isRegistered(scheme)) {
      final String message = "Invalid resource: " + s + " is using an unrecognized scheme \"" + scheme + "\"";
      throw new BaseException("URI resolution", message);
    }
  }

  @Override
  public ThingType getType() {
    if (uri != null) {
      return ThingType.LARGE_ASSET;
    }
    return ThingType.INVALID;
  }

  @Override
  public String getURI(final ThingFactory thingFactory) {
    // The factory argument is not used, and the stored URI's string form is returned.
    return uri.toString();
  }

  @Override
  public Element toElement(final Document doc, final String name) {
    final Element child = doc.createElement(name);
    child.setAttribute("resource", uri.toString());
    return child;
  }

  @Override
  public boolean equivalent(final Thing other) {
    if (this == other) {
      return true;
    }
    if ((other == null) || !(other instanceof LargeAsset)) {
      return false;
    }
    final LargeAsset that = (LargeAsset) other;
    // Equivalence is URI.equals, so two assets both built from "file:/a" match.
    return (uri != null ? uri.equals(that.uri) : false);
  }

  @Override
  public int equivalentCode() {
    // URI.hashCode agrees with the URI.equals test used by equivalent.
    return (uri == null ? 584323158 : uri.hashCode());
  }
  
  @Override
  public void print(final StringBuilder printBuffer) {
    if (uri == null) {
      printBuffer.append("#(null)");
    } else {
      printBuffer.append(uri.toString());
    }
  }

  @Override
  public boolean documentDisplay(final StringBuilder documentBuffer) {
    documentBuffer.append(" resource='");
    if (uri == null) {
      documentBuffer.append("#(null)");
    } else {
      documentBuffer.append(uri.toString());
    }
    documentBuffer.append("'");
    // Only a resource attribute is written, with no start-tag close, and the method returns false.
    return false;
  }

  /**
   * @return the resource or #(null) if we contain null
   */
  @Override
  public String toString() {
    if (uri == null) {
      return "#(null)";
    }
    return uri.toString();
  }
  
  @Override
  public void display(final StringBuilder displayBuffer, final String indent) {
    displayBuffer.append(indent).append(toString());
  }

}
