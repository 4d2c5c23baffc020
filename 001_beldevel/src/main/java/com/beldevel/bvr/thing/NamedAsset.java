package com.beldevel.bvr.thing;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * Named assets have type dependent content in that they correspond to some resource such
 * as a file.
 */
public abstract class NamedAsset extends Asset {

  /**
   * Each member is redeclared abstract, so every concrete named asset must supply its own type,
   * serialisation, equivalence and display rather than inherit them from Asset.
   */
  @Override
  public abstract ThingType getType();

  @Override
  public abstract Element toElement(final Document doc, final String name);

  @Override
  public abstract boolean equivalent(final Thing other);

  @Override
  public abstract int equivalentCode();

  @Override
  public abstract void print(final StringBuilder printBuffer);

  @Override
  public abstract boolean documentDisplay(final StringBuilder documentBuffer);

  @Override
  public abstract String toString();

  @Override
  public abstract void display(final StringBuilder displayBuffer, final String indent);

}
