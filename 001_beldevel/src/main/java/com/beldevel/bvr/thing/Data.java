package com.beldevel.bvr.thing;

import com.beldevel.bvr.Binding;
import com.beldevel.bvr.Expression;
import com.beldevel.bvr.Substitution;
import com.beldevel.bvr.Token;
import com.beldevel.bvr.query.ClausePriority;
import com.beldevel.bvr.util.EntityName;
import com.beldevel.bvr.util.Visitor;

import java.util.Map;

/**
 * Literal values: always bound, never containing variables, and unchanged by substitution.
 */
public abstract class Data extends Thing {

  Data() {}

  /**
   * Returns null when the factory holds no counterpart. The cast throws if the counterpart is not
   * a LiteralBlankAsset.
   */
  public LiteralBlankAsset getBlank(ThingFactory factory) {
    Thing persistedObject = factory.getOther(this);
    if(persistedObject == null)
      return null;
    
    return (LiteralBlankAsset)persistedObject;
  }

  @Override
  public Asset toAsset() {
    return null;
  }

  @Override
  public Data toData() {
    return this;
  }

  /**
   * Data represent values already, so they reduce
   * to themselves.
   * @return this data value.
   */
  public Thing getValue() { return this; }

  /**
   * Data represent values already, so they reduce
   * to themselves.
   * @param token the token, which is ignored
   * @return this data value.
   */
  public Thing getValue(Token token) { return this; }

  public Thing getValue(Binding query) { return this; }

  /**
   * Determine the priority of this data given
   * the query. Data is fixed in a query and thus, will
   * already have value.
   * @param query the query containing expressions
   * @return the suitability for evaluation, which
   * for data elements is <code>BOUND</code>.
   */
  public ClausePriority getPriority(Binding query) { return ClausePriority.BOUND; }

  public boolean hasFreeVariables(Binding query) { return false; }

  public Expression replaceVars(Substitution substitution) {
    return this;
  }

  public void mapVariableNames(Map<EntityName, Expression> map) {}

  public void queryEvalTraversal(Visitor<EntityName> visitor) {}

  /**
   * Return the description of <code>this</code> data.
   * @return the text description of this data.
   */
  @Override
  public abstract String toString();

  /**
   * Display the data: the format is the value.
   * @param builder the builder receiving the display.
   * @param indent the whitespace for pretty printing.
   */
  @Override
  public void display(StringBuilder builder, String indent) {
    builder.append(indent).append(toString());
  }

  /**
   * Decides sameness only across types. The same object is true, and distinct objects of one type
   * are false even with equal values. Both types must be XSD, or both not.
   */
  public static boolean isLitValSameAs(Data d1,Data d2) {
    if(d1 == d2)
      return true;
    ThingType t1 = d1.getType();
    ThingType t2 = d2.getType();
    // Distinct objects of the same type are not treated as the same literal value
    if(t1 == t2)
      return false;
    // Equivalent to t1.isXSD() != t2.isXSD().
    if( !t1.isXSD() != !t2.isXSD())
      return false; 

    // Numerics are compared by their text, so equal values spelled differently do not match.
    if(t1.isNumeric() && t1.isNumeric() == t2.isNumeric()) {  //Both are numeric
        return d1.toString().equals(d2.toString());
    }

    if(t1.isXsdString() && t1.isXsdString() == t2.isXsdString()) { //Both are string types of some sort.
        // NCName or Name against NMTOKEN never match, even with identical text. Other string pairs
        // compare text.
        if( ((t1 == ThingType.NCNAME || t1 == ThingType.NAME) && t2 == ThingType.NMTOKEN ) || ( (t2 == ThingType.NCNAME || t2 == ThingType.NAME) && t1 == ThingType.NMTOKEN ) ) {
            return false;
        } else {
            return d1.toString().equals(d2.toString());
        }
    }
    
    // Assumes d1 is OtherData. Any exception, including a failed cast, is printed and yields
    // false.
    if(t1.isXsdDateTime() && t1.isXsdDateTime() == t2.isXsdDateTime()) {
      //Both are datetime types of some sort, not necessarily similar types.
      try {
        return ((OtherData)d1).compareTo(d2) == 0;
      } catch (Exception ex) {
        ex.printStackTrace();
        return false;
      }
    }
    
    return false;
  }
}
