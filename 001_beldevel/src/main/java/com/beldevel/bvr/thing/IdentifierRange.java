package com.beldevel.bvr.thing;

import com.beldevel.bvr.BaseException;
import com.beldevel.bvr.util.BaseLogger;

/**
 * Ranges of identifiers used to reference data and assets.
 * Each range has a number of low bits for a sequential
 * identifier and a fixed high bit prefix starting at bit 28.
 */
public enum IdentifierRange {
    ASSET("assets", 1, 31, 0x00) {},
    DATA("data", 1, 31, 0x08) {},
    NAMED_ASSET("named assets", 100, 30, 0x00) {},
    BLANK("general blank nodes", 0, 30, 0x04) {},
    BLANK_NOT_FOR_DATA("blank nodes not for data", 0, 29, 0x04) {},
    BLANK_FOR_DATA("blank nodes for data", 0, 29, 0x06) {},
    BLANK_FOR_TYPED("blank nodes for typed data", 0, 28, 0x06) {},
    BLANK_FOR_PLAIN("blank nodes for plain data", 0, 28, 0x07) {},
    TYPED_DATA("typed data", 0, 30, 0x08) {},
    PLAIN_DATA("plain data", 0, 29, 0x0a) {},
    DATA_WITH_BLANK("data with blank nodes", 0, 29, 0x0e) {},
    TYPED_DATA_WITH_BLANK("typed data with blank nodes", 0, 28, 0x0e) {},
    PLAIN_DATA_WITH_BLANK("plain data with blank nodes", 0, 28, 0x0f) {};
    
  private static final BaseLogger log = new BaseLogger(IdentifierRange.class);

    /**
     * The name of this range.
     */
    private String name;
  /**
   * The next available identifier used to create
   * additional things.
   */
  private int nextIdentifier;
  /**
   * The number of low bits available
   * for assignment within the identifier
   * space.
   */
  private int bits;
  /**
   * The highest possible sequential number for this identifier range.
   */
  private int maxIdentifier;
  /**
   * The fixed high bits of this range.
   */
  private int highBits;

  /**
   * The counter starts at serialLevel. The prefix is shifted to bit 28, so 0x0e becomes
   * 0xE0000000. A length of 28 gives a maximum of 0x0FFFFFFF, and a length of 31 gives 0x7FFFFFFF.
   */
  IdentifierRange(String name, int serialLevel, int identifierLength,
                     int highBits) {
    this.name = name;
    this.nextIdentifier = serialLevel;
    this.bits = identifierLength;
    this.maxIdentifier = (1<<identifierLength)-1;
    this.highBits = highBits << 28;
  }
    
    /**
     * For DATA this is 0x7FFFFFFF | 0x80000000, which is -1 as an int.
     */
    public int getMaximum() {
        return this.maxIdentifier | this.highBits;
    }
    
    public int getMinimum() {
        return this.highBits;
    }

  /**
   * Allocate the thing the next available identifier
   * and increment the counter for the next available
   * unused identifier.
   * @param thing the thing to update with the next
   * identifier, which must be new and previously unassigned.
   */
    public <T extends Thing> T canonicalize(T thing, ThingObserver postprocessor) {
        try {
            // As long as the counter stays within maxIdentifier, it never touches the prefix bits.
            thing.setIdentifier(this.nextIdentifier | this.highBits);
            if (postprocessor != null) {
                T modifiedThing = (T) postprocessor.initialize(thing);

                // Only advance the counter if the new identifier was kept
            if (modifiedThing.identifier == (this.nextIdentifier | this.highBits)) {
              this.nextIdentifier++;
            }
            thing = modifiedThing;
          } else {
        this.nextIdentifier++;
          }
          // Wraps to 1, not to serialLevel, so identifiers already issued are handed out again.
          if (this.nextIdentifier > this.maxIdentifier) {
            log.error("The number of " + this.name
                  + " has exceeded the capacity. Further processing will be incorrect.");
            this.nextIdentifier = 1;
          }
          return thing;
        } catch (BaseException ex) {
            return null;
        } catch (Exception ex) {
            log.error("The initialization of " + thing + " failed due to: " + ex);
            return null;
        }
  }

  /**
   * Determine if the given identifier is within the range.
   * @param identifier the number
   * @return <code>true</code> if within range.
   */
  public boolean contains(int identifier) {
    // Masks off the low bits: with 28 bits the mask is 0xF0000000. Ranges nest: BLANK, prefix 0x4
    // with 30 bits, also contains all the 0x6 and 0x7 blank ranges.
    int testBits = -1 << bits;
    return (testBits & identifier) == highBits;
    }
    
    public boolean contains(final Thing thing)
    {
        if (thing == null)                      return false;
        
        return contains(thing.identifier);
    }

  /**
   * Return the other identifier by flipping the sign bit when the
   * identifier has the bits of blank nodes for data set;
   * otherwise return 0.
   */
  public static int getOtherIdentifier(int identifier) {
    // Requires bits 29 and 30 (0x60000000) to be set. Flipping the sign bit pairs 0x60000003 with
    // 0xE0000003, in both directions.
    if ((identifier & IdentifierRange.BLANK_FOR_DATA.getMinimum()) == IdentifierRange.BLANK_FOR_DATA.getMinimum()){
      return identifier ^ 0x80000000;
    } else {
      return 0;
    }
  }

  public static int getBlankSequenceNumber(int identifier) {
    // Keeps the low 30 bits whatever the range's width: 0x40000007 gives 7.
    return (identifier) & 0x3FFFFFFF;
  }

}
