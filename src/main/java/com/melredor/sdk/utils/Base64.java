/*
 * Converts between bytes and standard Base64 text using two lookup tables that the static block
 * fills once. ENCODE_TABLE maps each 6-bit value to its character, and DECODE_TABLE maps each
 * ASCII character back to its value or to -1. encode packs every 3 input bytes into 4 characters
 * and pads a final 1- or 2-byte group with '='. decode first squeezes out whitespace with
 * removeWhitespace. It then checks each character with isBase64Char or isPadChar before indexing
 * the table, and returns null for malformed input.
 */
package com.melredor.sdk.utils;

public final class Base64 {
    /**
     * Size of DECODE_TABLE; isBase64Char rejects any char at or above it before a table lookup.
     */
    public static final int     ASCII_LIMIT         = 128;
    public static final int     TABLE_SIZE          = 64;
    public static final int     BITS_PER_TRIPLET    = 24;
    public static final int     BITS_PER_BYTE       = 8;
    public static final int     BITS_PER_SHORT      = 16;
    public static final int     CHARS_PER_QUAD      = 4;
    /**
     * In encode, ANDing a byte with this tests whether it is negative, so the sign-extended high
     * bits left by >> can be cleared.
     */
    public static final int     SIGN_BIT_MASK       = -128;
    public static final char    PAD_CHAR            = '=';
    /**
     * Always false, so values 62 and 63 encode as '+' and '/', the only two characters
     * DECODE_TABLE maps to those values.
     */
    public static final boolean URL_SAFE            = false;
    public static final byte[]  DECODE_TABLE        = new byte[ASCII_LIMIT];
    public static final char[]  ENCODE_TABLE        = new char[TABLE_SIZE];

    // static code block to initialize
    static {
        // Every decode slot is set to -1 before the alphabet is written, so any character not
        // assigned below, '=' included, fails isBase64Char.
        int i;
        int j;

        // assign -1 to all decode values
        for (i = 0; i < ASCII_LIMIT; i++)
            DECODE_TABLE[i] = -1;

        // build the decode table
        for (i = 'Z'; i >= 'A'; i--)
            DECODE_TABLE[i] = (byte) (i - 'A');
        // Lowercase letters follow the 26 uppercase ones: 'a' becomes 26 and 'z' becomes 51.
        for (i = 'z'; i >= 'a'; i--)
            DECODE_TABLE[i] = (byte) (i - 'a' + 26);
        // Digits take 52 to 61, so '0' is 52 and '9' is 61.
        for(i = '9'; i >= '0'; i--)
            DECODE_TABLE[i] = (byte) (i - '0' + 52);
        DECODE_TABLE['+'] = 62;
        DECODE_TABLE['/'] = 63;

        // build encode table
        for (i = 0; i <= 25; i++)
            ENCODE_TABLE[i] = (char) ('A' + i);
        for (i = 26, j = 0; i <= 51; i++, j++)
            ENCODE_TABLE[i] = (char) ('a' + j);
        for (i = 52, j = 0; i <= 61; i++, j++)
            ENCODE_TABLE[i] = (char) ('0' + j);
		if ( URL_SAFE ) {
			ENCODE_TABLE[62] = '-';
			ENCODE_TABLE[63] = '_';
		} else {
			ENCODE_TABLE[62] = '+';
			ENCODE_TABLE[63] = '/';
		}
    }

    /**
     * Returns null for null input, for a whitespace-free length that is not a multiple of 4, or
     * for any invalid character or padding; whitespace-only input gives an empty array.
     */
    static public byte[] decode(String data) {
        if (data == null)
            return null;
        // toCharArray gives a separate array, which removeWhitespace compacts in place; after that
        // only the first tempLen chars are read.
        char temp[] = data.toCharArray();
        int tempLen = removeWhitespace(temp);

        if ((tempLen % CHARS_PER_QUAD) != 0)
            return null;

        // No actual chars, just whitespace
        int quadruples = tempLen / CHARS_PER_QUAD;
        if (quadruples == 0)
            return new byte[0];

        // Sized for full quadruples; when the last one carries padding, the bytes are copied into
        // a shorter array instead.
        byte[] decodedData = new byte[(tempLen / CHARS_PER_QUAD) * 3];
        char c1, c2, c3, c4;
        byte b1, b2, b3, b4;
        int j = 0;

        // Decode all but the last quadruple.
        int i = 0;
        // Every quadruple but the last must hold four alphabet characters, so a '=' anywhere
        // before the final four chars makes the call return null.
        for (int count = 0; count < quadruples - 1; count++) {
            c1 = temp[i++];
			c2 = temp[i++];

            if (!isBase64Char(c1) || !isBase64Char(c2))
                return null;
			c3 = temp[i++];
            if (!isBase64Char(c3))
                    return null;
			c4 = temp[i++];
            if (!isBase64Char(c4))
                return null;

            b1 = DECODE_TABLE[c1];
            b2 = DECODE_TABLE[c2];
            b3 = DECODE_TABLE[c3];
            b4 = DECODE_TABLE[c4];

            // For "TWFu" the values 19, 22, 5 and 46 give (19<<2)|(22>>4) = 77,
            // ((22&0xf)<<4)|((5>>2)&0xf) = 97, and (5<<6)|46 = 366, which the byte cast cuts to
            // 110, spelling "Man".
            decodedData[j++] = (byte) ((b1 << 2) | (b2 >> 4));
            decodedData[j++] = (byte) (((b2 & 0xf) << 4) | ((b3 >> 2) & 0xf));
            decodedData[j++] = (byte) ((b3 << 6) | b4);
            };
        
        // Decode the last 1 - 3 bytes.
        c1 = temp[i++];
		c2 = temp[i++];
        // If either of the first two final chars is invalid or '=', no branch matches and the call
        // returns null.
        if (isBase64Char(c1) && isBase64Char(c2)) {
			c3 = temp[i++];
			c4 = temp[i++];

            b1 = DECODE_TABLE[c1];
            b2 = DECODE_TABLE[c2];
            if (isBase64Char(c3) && isBase64Char(c4)) {
				b3 = DECODE_TABLE[c3];
				b4 = DECODE_TABLE[c4];

                decodedData[j++] = (byte) ((b1 << 2) | (b2 >> 4));
                decodedData[j++] = (byte) (((b2 & 0xf) << 4) | ((b3 >> 2) & 0xf));
                decodedData[j++] = (byte) ((b3 << 6) | b4);

                return decodedData;
            } else if ((PAD_CHAR == c3) && (PAD_CHAR == c4)) {
                if ((b2 & 0xf) != 0)  // last 4 bits should be zero
                    return null;

                // With "==" only 8 bits are carried: all 6 of b1 and the top 2 of b2. The output
                // is the j bytes from full quadruples plus this one byte.
                byte[] tmp = new byte[j + 1];
                System.arraycopy(decodedData, 0, tmp, 0, j);
                tmp[j] = (byte)((b1 << 2) | (b2 >> 4));
                return tmp;
            } else if (isBase64Char(c3) && isPadChar(c4)) {
                b3 = DECODE_TABLE[c3];
                if ((b3 & 0x3) != 0) // last 2 bits should be zero
                    return null;

                byte[] tmp = new byte[j + 2];
                System.arraycopy(decodedData, 0, tmp, 0, j);
                tmp[j++] = (byte)((b1 <<2) | (b2 >> 4));
                tmp[j] = (byte)(((b2 & 0xf) << 4) | ((b3 >> 2) & 0xf));
                return tmp;
            }
        }

		return null;
    }

    /**
     * Returns null for null and "" for an empty array, otherwise 4 chars per started 3-byte group.
     * For example, 5 bytes are 40 bits: 1 full triplet plus 16 leftover bits, so 2 quartets and 8
     * chars.
     */
    static public String encode(byte data[]) {
        if (data == null) return null;
        int lengthDataBits = data.length * BITS_PER_BYTE;
        if (lengthDataBits == 0) return "";

        int fewerThan24bits = lengthDataBits % BITS_PER_TRIPLET;
        int numberTriplets = lengthDataBits / BITS_PER_TRIPLET;
        int numberQuartet = fewerThan24bits != 0 ? numberTriplets + 1 : numberTriplets;
        char encodedData[] = new char[numberQuartet * 4];
        byte k, l, b1, b2, b3;

        int j = 0; int i = 0;
        for (int quad = 0; quad < numberTriplets; quad++) {
            b1 = data[j++];
            b2 = data[j++];
            b3 = data[j++];

            l = (byte)(b2 & 0x0f);
            k = (byte)(b1 & 0x03);

			// b1 >> 2 sign-extends a negative byte, so XOR with 0xc0 clears the two copied sign
			// bits. For b1 = -1 (0xFF), -1 >> 2 is still -1, and the XOR leaves 0x3F = 63. val2
			// and val3 do the same with masks matching shifts of 4 and 6.
			byte val1 = (byte) (((b1 & SIGN_BIT_MASK) == 0) ? b1 >> 2 : (b1 >> 2) ^ 0xc0);
            byte val2 = (byte) (((b2 & SIGN_BIT_MASK) == 0) ? b2 >> 4 : (b2 >> 4) ^ 0xf0);
            byte val3 = (byte) (((b3 & SIGN_BIT_MASK) == 0) ? b3 >> 6 : (b3 >> 6) ^ 0xfc);

            encodedData[i++] = ENCODE_TABLE[val1];
            // The second char joins b1's low 2 bits (k) with b2's high 4 bits, and the third joins
            // b2's low 4 bits (l) with b3's high 2 bits. The fourth is b3's low 6 bits.
            encodedData[i++] = ENCODE_TABLE[val2 | (k << 4)];
            encodedData[i++] = ENCODE_TABLE[(l << 2) | val3];
            encodedData[i++] = ENCODE_TABLE[b3 & 0x3F];
        }

        //if there are 1 or 2 bytes left (less than 24bits)
        if (fewerThan24bits == BITS_PER_BYTE) {
            // One leftover byte makes two chars followed by "=="; the second char holds b1's low 2
            // bits followed by zeros.
            b1 = data[j++];
            k = (byte) (b1 & 0x03);
			byte val1 = (byte) (((b1 & SIGN_BIT_MASK) == 0) ? b1 >> 2 : (b1 >> 2) ^ 0xc0);
            encodedData[i++] = ENCODE_TABLE[val1];
            encodedData[i++] = ENCODE_TABLE[k << 4];
            encodedData[i++] = PAD_CHAR;
            encodedData[i] = PAD_CHAR;
        } else if(fewerThan24bits == BITS_PER_SHORT) {
            // Two leftover bytes make three chars followed by one '='; the third char holds b2's
            // low 4 bits shifted up by 2.
            b1 = data[j++];
            b2 = data[j++];
            k = (byte) (b1 & 0x03);
			l = (byte)(b2 & 0x0f);

            byte val1 = (byte) (((b1 & SIGN_BIT_MASK) == 0) ? b1 >> 2 : (b1 >> 2) ^ 0xc0);
            byte val2 = (byte) (((b2 & SIGN_BIT_MASK) == 0) ? b2 >> 4 : (b2 >> 4) ^ 0xf0);

            encodedData[i++] = ENCODE_TABLE[val1];
            encodedData[i++] = ENCODE_TABLE[val2 | (k << 4)];
            encodedData[i++] = ENCODE_TABLE[l << 2];
            encodedData[i] = PAD_CHAR;
        }
      
        return new String(encodedData);
    }

    /**
     * Moves non-whitespace chars to the front of data, overwriting it in place, and returns their
     * count; chars past that count keep their old values. Null gives 0.
     */
    static public int removeWhitespace(char[] data) {
        if(data == null) return 0;

        // Compacts the non-whitespace chars to the front of the array.
        int newSize = 0;
        int len     = data.length;
        for (int i = 0; i < len; i++)
            if (!isWhitespace(data[i]))
                data[newSize++] = data[i];
        return newSize;
    }

    static public boolean isBase64Char(char octect) {
        // The range check runs first, so a char of 128 or more never indexes past the table.
        return (octect < ASCII_LIMIT) && (DECODE_TABLE[octect] != -1);
    }

    static public boolean isPadChar(char c) {
        return (c == PAD_CHAR);
    }

    static public boolean isWhitespace(char octect) {
        return (octect == ' ' || octect == '\r' || octect == '\n' || octect == '\t');
    }

}
