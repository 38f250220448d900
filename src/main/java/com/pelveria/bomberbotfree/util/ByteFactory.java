package com.pelveria.bomberbotfree.util;

/**
 * All multi-byte values are big-endian, with the most significant byte at off. The caller must
 * leave room from off for the whole value, or an ArrayIndexOutOfBoundsException is thrown.
 */
public class ByteFactory {

    //    PUT METHODS 
    
    /**
    *  converts a boolean value into a byte 
    */
    public static void putBoolean(byte[] b, int off, boolean val) {
        b[off] = (byte)(val ? 1 : 0);
    }

    /**
    *  converts a char value into bytes
    */
    public static void putChar(byte b[], int off, char val) {
        // For example, char 0x1234 is stored as b[off]=0x12, b[off+1]=0x34.
        b[off + 1] = (byte)(val >>> 0);
        b[off + 0] = (byte)(val >>> 8);
    }

    /**
    *  converts a short value into bytes 
    */
    public static void putShort(byte b[], int off, short val) {
        b[off + 1] = (byte)(val >>> 0);
        b[off + 0] = (byte)(val >>> 8);
    }

    /**
    *  converts an int value into bytes 
    */
    public static void putInt(byte b[], int off, int val) {
        b[off + 3] = (byte)(val >>> 0);
        b[off + 2] = (byte)(val >>> 8);
        b[off + 1] = (byte)(val >>> 16);
        b[off + 0] = (byte)(val >>> 24);
    }

    /**
    *  converts a float value into bytes 
    */
    public static void putFloat(byte b[], int off, float val) {
        // floatToIntBits collapses every NaN to one bit pattern, so only NaN payloads are lost on
        // a round trip through getFloat.
        int ival = Float.floatToIntBits(val);
        b[off + 3] = (byte)(ival >>> 0);
        b[off + 2] = (byte)(ival >>> 8);
        b[off + 1] = (byte)(ival >>> 16);
        b[off + 0] = (byte)(ival >>> 24);
    }

    /**
    *  converts a long value into bytes 
    */
    public static void putLong(byte b[], int off, long val) {
        b[off + 7] = (byte)(val >>> 0);
        b[off + 6] = (byte)(val >>> 8);
        b[off + 5] = (byte)(val >>> 16);
        b[off + 4] = (byte)(val >>> 24);
        b[off + 3] = (byte)(val >>> 32);
        b[off + 2] = (byte)(val >>> 40);
        b[off + 1] = (byte)(val >>> 48);
        b[off + 0] = (byte)(val >>> 56); 
    }

    /**
    *  converts a double value into bytes 
    */
    public static void putDouble(byte b[], int off, double val) {
        // doubleToLongBits also collapses NaNs, as in putFloat.
        long lval = Double.doubleToLongBits(val);
        b[off + 7] = (byte)(lval >>> 0);
        b[off + 6] = (byte)(lval >>> 8);
        b[off + 5] = (byte)(lval >>> 16);
        b[off + 4] = (byte)(lval >>> 24);
        b[off + 3] = (byte)(lval >>> 32);
        b[off + 2] = (byte)(lval >>> 40);
        b[off + 1] = (byte)(lval >>> 48);
        b[off + 0] = (byte)(lval >>> 56);
    }
    
    //    GET METHODS 
    
    /**
    *  converts a byte value into a boolean
    */
    public static boolean getBoolean(byte b[], int off) {
        // Any nonzero byte reads as true, not only 1.
        return b[off] != 0;
    }

    /**
    *  converts bytes back into a char 
    */
    public static char getChar(byte b[], int off) {
        // The low byte is masked with 0xFF so a negative byte adds 0..255 instead of subtracting.
        // Sign bits from the unmasked high byte are cut off by the cast to char.
        return (char) (((b[off + 1] & 0xFF) << 0) +
                ((b[off + 0] << 8)));
    }

    /**
    *  converts bytes back into a short 
    */
    public static short getShort(byte b[], int off) {
        // The high byte is left unmasked to carry the sign. For example, bytes 0xFF,0xFE give -2
        // and 0x00,0xFF give 255.
        return (short) (((b[off + 1] & 0xFF) << 0) +
                ((b[off + 0] << 8)));
    }

    /**
    *  converts bytes back into an int 
    */
    public static int getInt(byte b[], int off) {
        // Only the top byte is unmasked, and shifting it by 24 puts its sign in bit 31.
        return ((b[off + 3] & 0xFF) << 0) +
               ((b[off + 2] & 0xFF) << 8) +
               ((b[off + 1] & 0xFF) << 16) +
               ((b[off + 0]) << 24);
    }

    /**
    *  converts bytes back into a float 
    */
    public static float getFloat(byte b[], int off) {
        return Float.intBitsToFloat(((b[off + 3] & 0xFF) << 0) +
                               ((b[off + 2] & 0xFF) << 8) +
                               ((b[off + 1] & 0xFF) << 16) +
                               ((b[off + 0]) << 24));
    }

    /**
    *  converts bytes back into a long 
    */
    public static long getLong(byte b[], int off) {
        // Masks with 0xFFL and the long cast keep every shift in long arithmetic. An int shift of
        // 32 or more would wrap, because int shift counts are taken mod 32.
        return ((b[off + 7] & 0xFFL) << 0) +
               ((b[off + 6] & 0xFFL) << 8) +
               ((b[off + 5] & 0xFFL) << 16) +
               ((b[off + 4] & 0xFFL) << 24) +
               ((b[off + 3] & 0xFFL) << 32) +
               ((b[off + 2] & 0xFFL) << 40) +
               ((b[off + 1] & 0xFFL) << 48) +
               (((long) b[off + 0]) << 56);
    }

    /**
    *  converts bytes back into a double 
    */
    public static double getDouble(byte b[], int off) {
        return Double.longBitsToDouble(((b[off + 7] & 0xFFL) << 0) +
                                   ((b[off + 6] & 0xFFL) << 8) +
                                   ((b[off + 5] & 0xFFL) << 16) +
                                   ((b[off + 4] & 0xFFL) << 24) +
                                   ((b[off + 3] & 0xFFL) << 32) +
                                   ((b[off + 2] & 0xFFL) << 40) +
                                   ((b[off + 1] & 0xFFL) << 48) +
                                   (((long) b[off + 0]) << 56));
    }
    
}
