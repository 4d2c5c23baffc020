package com.beldevel.api.procAtt;

import java.util.Map;

/**
 * A group of user functions.
 */
public interface UserFunctionGroup{

  /**
   * @return the user functions as a map with the name as key and 
   *         an object itself that implements the {@link UserFunction} interface.
   */
  Map<String, UserFunction> getUserFunctionMap();
}
