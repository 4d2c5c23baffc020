/*
 * Represents an xsd:time value as hour, minute, second, an optional string of fraction digits and
 * a UTC flag, and orders such values. The inner DayTime pairs a time with a signed day count, so
 * add can report how many days a shift crossed and comparisons can rank shifted times across
 * midnight. When exactly one side is UTC, compareTo shifts one side 14 hours each way through add
 * and answers only when both bounds agree.
 */
package com.beldevel.kxsd;

public class TimeValue extends DataValue {

    private boolean utc = false;
    
    private byte hour = 0;
    private byte minute = 0;
    private byte second = 0;
    /**
     * Digits after the decimal point, without the point, or null when there is none; add treats
     * each char as a decimal digit.
     */
    private String fraction = null;

    /**
     * Inner class, so each DayTime reads the time fields of the TimeValue that created it; day is
     * a day offset, zero unless constructDayTime sets it.
     */
    class DayTime   {

    	private DayTime() {

    	}

        public byte day = 0;

        /**
         * Orders by day, then by hour, minute and second of the enclosing values, then by
         * fraction: a missing fraction sorts before a present one, and two fractions compare as
         * strings.
         */
        public int compareTo(DayTime p) {

            if ( this.day < p.day ) {

                return -1;
            }
            else if ( this.day > p.day ) {

                return 1;
            }
            else {

                TimeValue x = TimeValue.this;
                TimeValue y = p.getTimeValue();

                if ( x.hour < y.hour ) {
                	
                    return -1;
                }
                else if ( x.hour > y.hour ) {
                	
                    return 1;
                }
                else if ( x.minute < y.minute ) {
                	
                    return -1;
                }
                else if ( x.minute > y.minute ) {
                	
                    return 1;
                }
                else if ( x.second < y.second ) {
                	
                    return -1;
                }
                else if ( x.second > y.second ) {
                	
                    return 1;
                }
                else if ( x.fraction == null )	{
                	
                	if ( y.fraction == null )
                		return 0;
                		
                	return -1;
                }
                else if ( y.fraction == null ) {
                	
               		return 1;
                }
                else {
                	
                    int t = x.fraction.compareTo(y.fraction);
                    
                    if ( t > 0 )
                    	return 1;
                    else if ( t < 0 )
                    	return -1;
                    else 
                    	return 0;
                }
            }
        }
        
        public TimeValue getTimeValue()	{
        	
        	return TimeValue.this;
        }        
    }

    public TimeValue(byte hour,byte minute,byte second,String fraction,boolean tz)
    {

        this.hour = hour;
        this.minute = minute;
        this.second = second;
        this.fraction = fraction;
        this.utc = tz;
    }

    public byte code() {
    	
        // type code of xsd:time
        return 8;
    }

    /**
     * add calls this on the new shifted TimeValue, so the day carry travels with that time.
     */
    private DayTime constructDayTime(byte day) {

        DayTime dt = new DayTime();
        dt.day = day;
        return dt;
    }

    public  int hashCode()  {

        // Every input here is also compared by equals, so equal values get equal hashes; minute
        // and second are shifted apart and a fixed constant is mixed in for UTC.
        int hash = this.hour ^ (this.minute << 6) ^ (this.second << 12);

        if ( this.utc ) {

            hash ^= 0x25639F0A;
        }

        if ( this.fraction != null ) {
            
            hash ^= this.fraction.hashCode();
        }

        return hash;
    }

    public boolean equals(Object value) {
    	
        if ( value != null && value instanceof TimeValue ) {

            TimeValue q = (TimeValue)value;

            if ( this.utc != q.utc )
                return false;
            else if ( this.hour != q.hour )
                return false;
            else if ( this.minute != q.minute )
                return false;
            else if ( this.second != q.second )
                return false;
            else if ( this.fraction == null )	{
            	
            	if ( q.fraction == null )
            		return true;
            	else
            		return false;
            }
            else if ( q.fraction == null ) {
            	
            	return false;
            }
            else {
            	
                return this.fraction.equals(q.fraction);
            }
        }
        else
            return false;
    }

    /**
     * Shifts the time by the given amounts, negated when positive is false, and returns the result
     * with the whole days crossed; any exception yields null. For example 23:50:30 plus 14 hours
     * gives an hour total of 37, kept as 13:50:30 with day 1.
     */
    public DayTime add(boolean positive,int hours,int minutes,int seconds,String fraction) {

    	try {
    		if ( ! positive )
    			{
    			hours = -hours;
    			minutes = -minutes;
    			seconds = -seconds;
    			}

    		int i;

    		int temp = this.second + seconds;

    		String f = this.fraction;

    		// Fractions are aligned at the decimal point and combined digit by digit from the
    		// right, with the last carry or borrow moving into the seconds: "5" plus "75" gives
    		// "25" and one more second. This reads this.fraction's length, so a value without a
    		// fraction throws here and add returns null.
    		if ( fraction != null ) {

    			final int fl1 = this.fraction.length();
    			final int fl2 = fraction.length();

    			char sum[] = new char[fl1 > fl2 ? fl1 : fl2];

    			int c = 0;

    			if ( positive ) {

    				for ( i = sum.length - 1 ; i >= 0 ; i-- )	{

    					if ( i >= fl1 )
    						sum[i] = fraction.charAt(i);
    					else if ( i >= fl2 )
    						sum[i] = this.fraction.charAt(i);
    					else	{
    						
    						int s = (this.fraction.charAt(i) - '0') + (fraction.charAt(i) - '0') + c;

    						if ( s >= 10 )	{
    							
    							c = 1;
    							sum[i] = (char)('0' + (s - 10));
    							}
    						else	{ 
    							
    							c = 0;
    							sum[i] = (char)('0' + s);
    							}
    					}
    				}
    			}
    			else {

    				for ( i = sum.length - 1 ; i >= 0 ; i-- )	{

    					if ( i >= fl1 ) {
    						
    						int s = c - (fraction.charAt(i) - '0');

    						if ( s < 0 )	{
    							
    							c = -1;
    							sum[i] = (char)('0' + (s + 10));
    							}
    						else	{
    							
    							c = 0;
    							sum[i] = (char)('0' + s);
    							}
    					}
    					else if ( i >= fl2 ) {

    						sum[i] = this.fraction.charAt(i);
    						}
    					else	{
    						
    						int s = (this.fraction.charAt(i) - '0') - (fraction.charAt(i) - '0') + c;

    						if ( s < 0 )	{
    							
    							c = -1;
    							sum[i] = (char)('0' + (s + 10));
    							}
    						else	{
    							
    							c = 0;
    							sum[i] = (char)('0' + s);
    							}
    					}
    				}
    			}
    			
    			f = new String(sum);

    			temp += c;
    		}
    		
    		// Each unit keeps its remainder and passes its quotient up: seconds into minutes,
    		// minutes into hours, hours into the day carry.
    		int s = DateTimeValue.modulo(temp,60);

    		temp = this.minute + minutes + DateTimeValue.fQuotient(temp,60);

    		final int m = DateTimeValue.modulo(temp,60);

    		temp = this.hour + hours + DateTimeValue.fQuotient(temp,60);

    		final int h = DateTimeValue.modulo(temp,24);
    		final int carry = DateTimeValue.fQuotient(temp,24);

    		TimeValue sum = new TimeValue((byte)h,(byte)m,(byte)s,f,this.utc);

    		return sum.constructDayTime((byte)carry);
    		}
    	catch ( Exception x )	{
    		
    		return null;
    		}
    }

    public int compareTo(DataValue q) {

        if ( q instanceof TimeValue )
            return compareTo((TimeValue)q);
        return super.compareTo(q);
    }

    // returns -1, 0 or 1, or -2 when the order is indeterminate
    public int compareTo(TimeValue q) {

        // Same flag on both sides: compare directly, both at day 0.
        if ( this.utc == q.utc ) {

            DayTime p = this.new DayTime();
            return p.compareTo(q.constructDayTime((byte)0));
        }
        else if ( this.utc ) {

            // Only this is UTC: it is before q if it lies before q moved back 14 hours, the widest
            // XML Schema timezone offset, and after q if it lies after q moved forward 14 hours;
            // in between, either order is possible.
            DayTime p = this.new DayTime();
            DayTime q1 = q.add(false,14,0,0,null);

            if ( q1 == null )
            	return -2;

            if ( p.compareTo(q1) == -1 ) {

                return -1;
            }
            else {

                q1 = q.add(true,14,0,0,null);

                if ( q1 == null )
                	return -2;
                	
                if ( p.compareTo(q1) == 1 ) {

                    return 1;
                }
                else {

                    return -2;
                }
            }
        }
        else {

            // Only q is UTC: the same test, with the 14-hour window placed around this instead.
            DayTime p = this.add(true,14,0,0,null);

            if ( p == null )
            	return -2;
            	
            DayTime q1 = q.constructDayTime((byte)0);

            if ( p.compareTo(q1) == -1 ) {

                return -1;
            }
            else {

                p = this.add(false,14,0,0,null);

                if ( p == null )
                	return -2;
                	
                if ( p.compareTo(q1) == 1 ) {

                    return 1;
                }
                else {

                    return -2;
                }
            }
        }
    }

    /**
     * Hour, minute and second go through DateTimeValue.otherFormat with colons between them, then
     * a dot and the fraction if present, and Z for UTC.
     */
    public String toString()    {

        StringBuffer buffer = new StringBuffer();

        buffer . append(DateTimeValue.otherFormat.format(this.hour)) . append(':') .
        append(DateTimeValue.otherFormat.format(this.minute)) . append(':') .
        append(DateTimeValue.otherFormat.format(this.second)) ;
        
        if ( this.fraction != null )
        	buffer . append('.') . append(this.fraction);

        if ( this.utc ) { buffer . append('Z') ; }

        return buffer.toString();
    }
}
