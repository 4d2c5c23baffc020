package com.beldevel.api.procAtt;

  /**
   *  Implementations of the user's function.
   */
  public interface UserFunction{

    /**
     * The name of this function.
     */
    String getName();

    /**
     * Answers whether this function has any return value or not.
     */
    boolean hasReturnValue();
    
    /**
     * Calls the function with the given params.
     */
    UserFunctionParam call(UserFunctionParam... params) throws UserFunctionException;

    /**
     * The exact number of parameters the function expects.
     */
    int exactNumParams();
    
    /**
     * The least number of parameters the function expects.
     */
    int leastNumParams();

    /**
     * Runs a check on whether this function works as it should.
     *
     * @return a boolean stating whether it works or not
     */
    boolean check();
  }
