/*
 * Holds an asset named by a short id string, which is null only after the public no-arg
 * constructor, because the package constructor rejects null with a BaseException. Almost every
 * method branches on that null: the type becomes INVALID, the URI a fixed anonymous placeholder,
 * and text or XML output shows a marker instead of the id. getURI expands the id through the given
 * ThingFactory.
 */
package com.beldevel.bvr.thing;

import com.beldevel.bvr.BaseException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * Asset named by a short identifier.
 */
public class SmallAsset extends NamedAsset {

  private String id;

  public SmallAsset() {
    id = null;
  }

  SmallAsset(String ident)
      throws BaseException {
    id = ident;
    if(id==null)
      throw new BaseException("URI resolution","Invalid resource: No URI was specified");
  }

  @Override public ThingType getType() {
    if(id!=null)
      return ThingType.SMALL_ASSET;
    return ThingType.INVALID;
  }

  @Override public String getURI(ThingFactory bvfi) {
    if(id==null)
      return "uri://anonymous#null";
    return bvfi.getFullAssetName(id);
  }

  @Override public Element toElement(Document doc,String tag) {
    Element ae = doc.createElement(tag);
    if(id==null)
      ae.setAttribute("resource","(invalid)");
    else
      ae.setAttribute("resource",id);
    return ae;
  }

  @Override public boolean equivalent(Thing obj) {
    if (this == obj)
      return true;
    if (obj == null || !(obj instanceof SmallAsset))
      return false;
    SmallAsset other = (SmallAsset) obj;
    // Two null-id assets are never equivalent unless they are the same object.
    return (id != null && id.equals(other.id));
  }

  @Override public int equivalentCode() {
    if(id==null)
      return 1;
    // Returning 1 for a null id stays consistent with equivalent, since such assets only match
    // themselves.
    return id.hashCode();
  }

  @Override public void print(StringBuilder sb) {
    if(id==null)
      sb.append("#(null)");
    else
      sb.append(id);
  }

  @Override public boolean documentDisplay(StringBuilder sb) {
    sb.append(" resource='");
    if(id==null)
      sb.append("#(null)");
    else
      sb.append(id);
    sb.append("'");
    // Returning false makes Thing.documentDisplay(sb,tag) close with "/>", giving for id "abc" the
    // text <tag resource='abc'/>.
    return false;
  }

  @Override public String toString() {
    if(id==null)
      return "#(null)";
    return id;
  }

  @Override
  public void display(StringBuilder sb,String ep) {
    sb.append(ep).append(toString());
  }
}
