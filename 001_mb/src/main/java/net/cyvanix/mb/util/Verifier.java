package net.cyvanix.mb.util;

import java.io.IOException;

public class Verifier {
    private static final int EVALUATION = 0;
    private static final int SUBSCRIPTION = 1; // until sub ends
    private static final int FREEHOLD = 2;
    private static final String SAVED_TIME_FILENAME = "./lib/other.jar";

    /**
     * Use this for times when you don't want to hammer the sntp server.
     * 
     * @return True or false
     */
    public static boolean isEvaluation() {
        try {
            String serial = Settings.getInstance().getSerial();
            if (serial == null) return true;
            int s = getType(decode(serial));
            return s > 0? false : true;
        } catch (Exception e) {
            return true;
        }
    }

    /**
     * This is intended for functions that want the most up to date information
     * about serial validity, not to be used for non-upgrade features.
     *  
     * @param serial Serial number
     * @return True or false
     */
    public static boolean createUpgradeConnection(String serial) {
        if (serial == null) return false;
        try {
            long s = decode(serial);
            if (!pass(s)) return false;
            switch (getType(s)) {
                case EVALUATION: return false;
                case SUBSCRIPTION: return expired(s)? false : true;
                case FREEHOLD: return true;
            }
            return false;
        } catch (Exception e) {
            return false;
        }
    }

    public static boolean expired(String serial) {
        long s = decode(serial);
        if (!pass(s)) return true;
        return expired(s);
    }
    
    private static boolean expired(long decodedSerial) {
        if (getTime(decodedSerial) < getCurrentTime()) return true;
        else return false; 
    }

    private static long getCurrentTime() {
        // Try getting the current time on the server first. If this fails,
        // then read the last saved time. If the current system time
        // is greater than latest value, then use the current system time.
        long time = getServerTime();
        if (time > 0) {
            setLastKnownTime(time);
            return time;
        }

        time = getLastKnownTime();
        long localTime = System.currentTimeMillis();
        if (localTime < time) {
            // Artificially add time on to last saved value
            time += time - localTime;
        } else {
            time = localTime;
        }
        setLastKnownTime(time);
        return time;
    }
    
    private static long getLastKnownTime() {
        try {
            return ((Long)MbUtils.deserialize(SAVED_TIME_FILENAME)).longValue();
        } catch (ClassNotFoundException ignore) {
            return 0l;
        } catch (IOException e) {
            return 0l;
        }
    }

    /**
     * Saves the time; failures are ignored.
     * @param time
     */
    private static void setLastKnownTime(long time) {
        try {
            MbUtils.serialize(SAVED_TIME_FILENAME, new Long(time));
        } catch (IOException e) {
        }
    }
    
    private static long getServerTime() {
        return SNTPClient.getTime();
    }

    /**
     * @return Time in milliseconds.
     */
    private static long getTime(long serialValue) {
        return serialValue & 0xFFFFFFFFFFFFFF00l;
    }
    
    
    /**
     * Possible values:
     * <pre>
     * 0000 evaluation
     * 0001 subscription, until sub ends
     * 0010 freehold
     * </pre>
     * @param value Value to decode
     * @return Type
     */
    private static int getType(long value) {
        // Shifts intefere w/high order bit, must mask
        return (int) ((value >> 4) & 0xf);
    }
    
    
    /**
     * A pass requires the number of set bits in the high order 60 bits,
     * modulo 16, to equal the value of the low order 4 bits.
     * 
     * @param s serial
     * @return True or false
     */
    private static boolean pass(long s) {
        if ((bitCount(s & 0xFFFFFFFFFFFFFFF0l) % 16) == (s & 0xf)) {
            return true;
        } else {
            return false;
        }
    }

    private static int bitCount(long value) {
        // Count the set bits over all sixty four bits.
        int ret = 0;
        for (int i=0; i<Long.SIZE; ++i) {
            ret += ((value >>> i) & 1l);
        }
        return ret;
    }

    private static long decode(String serial) {
        final String HEX_DIGITS = "0123456789ABCDEF";
        serial = serial.replaceAll("-", "");
        long ret = 0l;
        // Sixteen hex digits, read in pairs; each pair fills the next byte.
        for (int i=0; i<16; i+=2) {
            long pair = (16 * HEX_DIGITS.indexOf(serial.charAt(i))) +
                    HEX_DIGITS.indexOf(serial.charAt(i+1));
            ret += pair << (i<<2);
        }
        return decode(ret);
    }

    private static long decode(long serial) {
        return invertAddNotShift(
            invertXorShiftRight(
                invertAddNotShift(
                    invertXorShiftRight(
                        invertAddShift(
                            invertXorShiftRight(
                                invertAddNotShift(
                                    invertXorShiftRight(serial, 31),
                                27),
                            15),
                        3),
                    8),
                13),
            22),
        32);
    }

    /**
     * Inverts <code>x = x ^ (x &gt;&gt;&gt; m)</code>.
     * 
     * @param y value to be inverted
     * @param m number of bit positions to right unsigned shift
     * @return inverted value
     */ 
    private static long invertXorShiftRight(long y, int m) {
        int rounds = (int) Math.ceil(64.0 / m) - 1;
        long z = y;
        for (int k=0; k<rounds; ++k) {
            z = y ^ (z >>> m);
        }
        return z;
    }    

    /**
     * Inverts <code>x = x + ~(x &lt;&lt; m)</code>.
     * 
     * @param y value to be inverted
     * @param m number of bit positions to left shift
     * @return inverted value
     */ 
    private static long invertAddNotShift(long y, int m) {
        int rounds = (int) Math.ceil(64.0 / m) - 1;
        long z = ~((y + 1l) << m);
        for (int k=0; k<rounds; ++k) {
            z = ~((y - z) << m);
        }
        return y - z;
    }
    
    /**
     * Inverts <code>x = x + (x &lt;&lt; m)</code>.
     * 
     * @param y value to be inverted
     * @param m number of bit positions to left shift
     * @return inverted value
     */ 
    private static long invertAddShift(long y, int m) {
        int rounds = (int) Math.ceil(64.0 / m) - 1;
        long z = y << m;
        for (int k=0; k<rounds; ++k) {
            z = (y - z) << m;
        }
        return y - z;
    }

}
