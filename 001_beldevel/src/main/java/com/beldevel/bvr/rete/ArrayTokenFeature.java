package com.beldevel.bvr.rete;

import com.beldevel.bvr.BaseException;
import com.beldevel.bvr.Token;
import com.beldevel.bvr.thing.Thing;
import com.beldevel.bvr.util.Feature;

import java.util.Arrays;

/**
 * Provides features that are single items of array-like structures defined.
 * by a list of zero or more characters.
 */
public class ArrayTokenFeature implements Feature<Token,Token> {
  
  /** location of the key in [] */
  private String[] keyLocation;
  
  /** location of the value in [] */
  private String[] valueLocation;
  
  /**
   * Constructs a feature from a location of the key and the location
   * of the value.
   * Each path starts with one of S, P, O or B, followed by any number
   * of L or R displacements; the path is followed from its end.
   * @param keyLocation array of locations to check in the key match.
   * @param valueLocation array of locations to check for set membership.
   * @throws BaseException if the location is invalid.
   */
  public ArrayTokenFeature(String[] keyLocation, String[] valueLocation) throws BaseException {
    // Every path is checked before any is stored, so a bad path means no object is made.
    for (String location : keyLocation) {
      checkPath(location);
    }
    for (String location : valueLocation) {
      checkPath(location);
    }    
    this.keyLocation = keyLocation;
    this.valueLocation = valueLocation;
  }
  
  /**
   * Private utility method to check if a path is a valid ReteNet path.
   * @param path the path to check.
   * @throws BaseException if the path is not a valid ReteNet path
   */
  private void checkPath(String path) throws BaseException {
    // Rule: only the first character may be S, P, O or B, and every later one must be L or R.
    // "OLR" passes; "LO" and "OX" throw. An empty path passes, and find always returns null for
    // it.
    for (int i = 0; i < path.length(); i++) {
      switch (path.charAt(i)) {
        case 'L' :        case 'R' :
          if (i == 0) throw new BaseException("Rete Network", "Invalid Rete network path.");
          break;
        case 'S' :        case 'P' :
        case 'O' :        case 'B' :          
          if (i != 0) throw new BaseException("Rete Network", "Invalid Rete network path.");
          break;
        default:
          throw new BaseException("Rete Network", "Invalid Rete network path.");
      }
    }
  }
  
  /**
   * Get a subobject of a token by using the location path information.
   * @param token where to start the search.
   * @param path the path to the subobject, starting at the end.
   * @return the Thing requested if there is one, <code>null</code> otherwise.
   */
  static Thing find(Token token, String path) {
    if (token == null) return null;
    Token find = token;
    // Read from the end. For "OLR" it goes right, then left, then takes the object of that token.
    for (int i = path.length() - 1; i >= 0; i--) {
      switch (path.charAt(i)) {
        case 'L' :
          find = find.getLeft(); 
          break;
        case 'R' :
          find = find.getRight(); 
          break;
        case 'S' :
          return find.getSubject();           
        case 'P' :
          return find.getPredicate();          
        case 'O' :
          return find.getObject();          
        case 'B' :
          return find.getThing();          
        default:
          return null;          
      }
      // A missing token at any step ends the walk with null.
      if (find == null) return null;
    }    
    // Reached only when no S, P, O or B was met, as with an empty path.
    return null;
  }

  @Override
  public boolean sameFeature(Token thing, Token feature) {
    // With no value paths, every pair has the same feature.
    if (valueLocation == null) return true;
    // It has the same feature if that feature matches wherever the
    // requested feature is non-null.
    for (int i = 0; i < valueLocation.length; i++) {
      Thing thingValue = find(thing, valueLocation[i]);
      Thing featureValue = find(feature, valueLocation[i]);
      // A null on either side acts as a wildcard rather than a mismatch.
      if (thingValue == null || featureValue == null) continue;
      if (!thingValue.equals(featureValue)) return false;
    }
    return true;
  }

  @Override
  public boolean sameKey(Token thing, Token key) {
    // keyLocation[i] in the key is paired with valueLocation[i] in the thing. The loop runs over
    // keyLocation, so valueLocation must be at least as long.
    if (valueLocation == null || keyLocation == null) return true;
    // It has the same key if that key matches wherever the
    // thing key is non-null.
    for (int i = 0; i < keyLocation.length; i++) {
      Thing keyValue = find(key, keyLocation[i]);
      Thing thingValue = find(thing, valueLocation[i]);
      if (keyValue == null || thingValue == null) continue;
      if (!keyValue.equals(thingValue)) return false;
    }
    return true;
  }

  @Override
  public int featureCode(Token feature) {
    // A fixed code when there are no paths, so all such features hash alike.
    if (valueLocation == null) return -735817559;
    int result = 7479858;
    for (int i = 0; i < valueLocation.length; i++) {
      Thing featureValue = find(feature, valueLocation[i]);
      // Null values leave the result unchanged.
      if (featureValue == null) continue;
      // Even and odd positions mix differently, so swapping the values at positions 0 and 1
      // usually changes the code.
      if ((i & 0x01) == 0) { // get some mixing with even and odd
        result ^= ~(result << 11 ^ featureValue.hashCode() ^ (result >>> 5));
      }
      else {
        result ^= result << 7 ^ featureValue.hashCode() ^ (result >>> 3);
      }
    }
    return result;
  }

  @Override
  public int keyCode(Token key) {
    if (keyLocation == null) return -735817559;
    // Uses the same seed and mixing as featureCode. A key and a thing whose paired values are all
    // equal and non-null therefore get the same code.
    int result = 7479858;
    for (int i = 0; i < keyLocation.length; i++) {
      Thing keyValue = find(key, keyLocation[i]);
      if (keyValue == null) continue;
      if ((i & 0x01) == 0) { // get some mixing with even and odd
        result ^= ~(result << 11 ^ keyValue.hashCode() ^ (result >>> 5));
      }
      else {
        result ^= result << 7 ^ keyValue.hashCode() ^ (result >>> 3);
      }
    }
    return result;
  }
  
  @Override
  public boolean equals(Object o) {
    if (this == o) return true;
    if (o == null || !(o instanceof ArrayTokenFeature)) return false;
    ArrayTokenFeature that = (ArrayTokenFeature) o;
    // same if the arrays of locations are the same
    return Arrays.deepEquals(this.keyLocation, that.keyLocation) && Arrays.deepEquals(this.valueLocation, that.valueLocation);
  }
  
  @Override
  public int hashCode() {
    int result = 89983612;
    // Null arrays, or arrays of unequal length, all get the same constant.
    if (keyLocation == null || valueLocation == null || keyLocation.length != valueLocation.length) {
      return result;
    }
    else {
      for (int i = 0; i < keyLocation.length; i++) {
        result ^= ~(result << 11 ^ keyLocation[i].hashCode() ^ (result >>> 5));
        result ^= result << 7 ^ valueLocation[i].hashCode() ^ (result >>> 3);
      }      
    }
    return result;
  }
  
  @Override
  public String toString() {
    StringBuilder result = new StringBuilder("Feature(");
    // Both arrays are read here, so they must be non-null and of equal length.
    for (int i = 0; i < keyLocation.length; i++) {
      result.append(' ');
      result.append(valueLocation[i]);
    }
    result.append(';');
    for (int i = 0; i < valueLocation.length; i++) {
      result.append(' ');
      result.append(keyLocation[i]);
    }
    result.append(" )");
    return result.toString();
  }


}
