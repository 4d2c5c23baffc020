package com.beldevel.api.procAtt;

import java.io.Serializable;

/**
 * An enum to represent the different data types, each with
 * a numeric code.
 */
public enum ProcAttDataType  implements Serializable{
  /**
   * Each constant overrides value() with its own code, 1 to 13 in declaration order, so these
   * constants never report the -1 default.
   */
  BYTE {public int value(){return 1;}},
  SHORT {public int value(){return 2;}},
  INTEGER {public int value(){return 3;}},
  LONG {public int value(){return 4;}},
  BIGINTEGER {public int value(){return 5;}},
  DECIMAL {public int value(){return 6;}},
  FLOAT {public int value(){return 7;}},
  DOUBLE {public int value(){return 8;}},
  STRING {public int value(){return 9;}},
  BOOLEAN {public int value(){return 10;}},
  URI {public int value(){return 11;}},
  PLAIN {public int value(){return 12;}},
  DATETIME {public int value(){return 13;}};

  //numeric code of the type; -1 if the constant gives none
  public int value(){return -1;}
}
