package com.beldevel.bvr.thing;

public class LiteralBlankAsset extends BlankAsset {

  private Data data;

  /**
   * The data may be null. Printing and document output handle that case.
   */
  LiteralBlankAsset(final Data data) {
    this.data = data;
  }

  /**
   * A literal blank asset is one whose contents are wholly evaluated, so the contents are
   * simply kept here.
   *
   * @return the value thing from which we were created
   */
  @Override
  public Data getData() {
    return data;
  }

  @Override
  public void print(final StringBuilder printBuffer) {
    printBuffer.append("#(literal blank for ");
    if (data == null) {
      printBuffer.append("null");
    } else {
      printBuffer.append(data.toString());
    }
    printBuffer.append(")");
  }

  @Override
  public boolean documentDisplay(final StringBuilder documentBuffer) {
	// The data's own documentDisplay is expected to close the tag. Without data, '>' is appended
	// here instead. Either way this returns true, whatever the data's call returned.
	documentBuffer.append(" resource='blank'");
    if (data != null) {
      data.documentDisplay(documentBuffer);
    } else {
      documentBuffer.append('>');
    }
    return true;
  }

  @Override
  public String toString() {
    final StringBuilder sb = new StringBuilder();
    print(sb);
    return sb.toString();
  }

  public String toStringForRDF() {
    // Uses BlankAsset's string form, bypassing the "#(literal blank for ...)" text produced by
    // toString here.
    return super.toString();
  }

  @Override
  public void display(final StringBuilder displayBuffer, final String indent) {
    displayBuffer.append(indent);
    print(displayBuffer);
  }
}
