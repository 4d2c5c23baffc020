/*
 * Return value tagged URI that holds a java.net.URI; toURIValue returns it unchanged, and
 * toStringValue throws rather than formatting it.
 */
package com.beldevel.api.procAtt.returnValues;

import com.beldevel.api.procAtt.ProcAttDataType;

import java.io.Serializable;
import java.net.URI;

public class ReturnValueURI extends ReturnValue implements Serializable{
  private static final long serialVersionUID = 2L;
  private URI v;
  public ReturnValueURI(URI v) {
    super(false, false,ProcAttDataType.URI);
    this.v = v;
  }

  public URI toURIValue() throws Exception {return v;}
}
