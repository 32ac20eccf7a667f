package app.codec;

/**
 * <p>
 * Performs Base64 encoding on a raw byte array of 8-bit characters or String
 * into a Base64 encoded String.
 * </p>
 * 
 * <p>
 * Performs Base64 decoding on Base64 String data back into an 8-bit raw byte
 * array.
 * </p>
 * 
 * <p>
 * Uses the standard Base64 alphabet (RFC 3548).
 * </p>
 */
public final class Base64Codec {

  /**
   * <p>
   * The Base 64 decoding table.
   * </p>
   * 
   * <p>
   * Note: This must match the encodeTable.
   * </p>
   */
  private static byte[] decodeTable = new byte[128];

  /**
   * <p>
   * The Base 64 table for encoding.
   * </p>
   * 
   * <p>
   * Note: This must match the decodeTable.
   * </p>
   */
  private static char[] encodeTable = new char[64];

  /**
   * Padding.
   */
  private static char PAD = '=';

  /**
   * <p>
   * This Base64 table is used for decoding ONLY.
   * </p>
   * 
   * <code>
   *  CHAR    BYTE decodeTable[CHAR]                                  BYTE
   *              
   * 
   *    A -> Z     [65-90] -> 00 to 25                                00 to 25   
   *    a -> z     [97-122] -> 26 to 51                               26 to 51
   *    0 -> 9     [48-57] -> 52 to 61                                52 to 61
   *    +          [43] -> 62                                         62  
   *    /          [47] -> 63                                         63     
   *
   *    Other characters in 0x00 to 0x7f -> -1 (invalid).
   * 
   * </code>
   */

  static {
    // Invalid characters will have a value of -1
    // Valid characters have a value equal to
    // AsciiTable index value (i) - offset
    // offset varies for A-Z, a-z, 0-9, +, /
    // decodeTable[CHAR] returns a byte value

    int i;

    for (i = 0; i < 128; i++) {
      decodeTable[i] = -1;
    }

    // A - Z (maps to byte values 00-25)
    for (i = (int) 'Z'; i >= (int) 'A'; i--) {
      decodeTable[i] = (byte) (i - (int) 'A');
    }

    // a - z (maps to byte values 26 - 51)
    for (i = (int) 'z'; i >= (int) 'a'; i--) {
      decodeTable[i] = (byte) (i - 71);
    }

    // 0 - 9 (maps to byte values 52 - 61)
    for (i = (int) '9'; i >= (int) '0'; i--) {
      decodeTable[i] = (byte) (i + 4);
    }

    // + (62)
    decodeTable['+'] = 62;

    // / (63)
    decodeTable['/'] = 63;

  }

  /**
   * <p>
   * This Base64 table is used for encoding ONLY.
   * </p>
   * 
   * <code>
   *  BYTE                                                            CHAR
   *  
   * 
   *    00 to 25   -> A -> Z     [65-90]
   *    26 to 51   -> a -> z     [97-122]
   *    52 to 61   -> 0 -> 9     [48-57]
   *    62         -> +          [43]
   *    63         -> /          [47]
   *
   * </code>
   */
  static {

    // A - Z (maps to byte values 00-25)
    for (int i = 0; i <= (int) 'Z' - (int) 'A'; i++) {
      encodeTable[i] = (char) (i + (int) 'A');
    }

    // a - z (maps to byte values 26 - 51)
    for (int i = (int) 'Z' - (int) 'A' + 1, j = 0; i <= 51; i++, j++) {
      encodeTable[i] = (char) (j + (int) 'a');
    }

    // 0 - 9 (maps to byte values 52 - 61)
    for (int i = 52, j = 0; i <= 61; i++, j++) {
      encodeTable[i] = (char) (j + (int) '0');
    }

    // + (62)
    encodeTable[62] = '+';

    // / (63)
    encodeTable[63] = '/';

  }

  /**
   * <p>
   * Encode an array of raw bytes based on the Base64 alphabet.
   * </p>
   * 
   * <p>
   * Every 24 bits are encoded as 4 6-bit values; a trailing partial block is
   * padded with '='.
   * </p>
   * 
   * @param base64Input
   *              The raw bytes to encode.
   * 
   * @return String The Base64 value of the 8-bit raw value, or null for null input
   */

  public static String encode(byte[] base64Input) {

    if (base64Input == null) {
      return null;
    }
    int bitsAvailable = base64Input.length * 8;

    if (bitsAvailable == 0) {
      return "";
    }

    String encodedAscii = null;

    // Partial block size in bits [0, 8, 16]
    int partialBlockSize = bitsAvailable % 24;
    int base64BlockSize = bitsAvailable / 24;

    char[] base64Output;

    // Create char array with base64 block size * 4
    // Each block is encoded into four 6-bit characters

    if (partialBlockSize != 0) {
      base64Output = new char[(base64BlockSize + 1) * 4];
    } else {
      base64Output = new char[base64BlockSize * 4];
    }

    int i = 0;
    int leftByte, middleByte, rightByte;
    int outIndex;
    int index = outIndex = 0;
    byte b64_0, b64_1, b64_2, b64_3;

    while (i < base64BlockSize) {
      leftByte = base64Input[index++];
      middleByte = base64Input[index++];
      rightByte = base64Input[index++];

      // 1st character
      b64_0 = (byte) (leftByte >> 2);

      // For a negative byte, clear the bits filled in by the sign extension
      if ((leftByte & (byte) 0x80) != 0) { // check sign bit
        b64_0 = (byte) (b64_0 ^ (byte) 0xc0);
      }

      // 2nd character
      b64_1 = (byte) (leftByte & (byte) 0x3);
      b64_1 = (byte) (b64_1 << 4);

      b64_2 = (byte) (middleByte >> 4);

      if ((middleByte & (byte) 0x80) != 0) { // check sign bit
        b64_2 = (byte) (b64_2 ^ (byte) 0xf0);
      }

      b64_1 = (byte) (b64_1 | b64_2);

      // 3rd character
      b64_2 = (byte) (middleByte & (byte) 0xf);
      b64_2 = (byte) (b64_2 << 2);

      b64_3 = (byte) (rightByte >> 6);

      if ((rightByte & (byte) 0x80) != 0) { // check sign bit
        b64_3 = (byte) (b64_3 ^ (byte) 0xfc);
      }

      b64_2 = (byte) (b64_2 | b64_3);

      // 4th character
      b64_3 = (byte) (rightByte & (byte) 0x3f);

      base64Output[outIndex++] = encodeTable[b64_0];
      base64Output[outIndex++] = encodeTable[b64_1];
      base64Output[outIndex++] = encodeTable[b64_2];
      base64Output[outIndex++] = encodeTable[b64_3];

      i++;
    }

    // Padding: Append '=' to round out to 4 character blocks
    if (partialBlockSize == 8) {
      leftByte = base64Input[index];

      b64_0 = (byte) (leftByte >> 2);

      if ((leftByte & (byte) 0x80) != 0) { // check sign bit
        b64_0 = (byte) (b64_0 ^ (byte) 0xc0);
      }

      b64_1 = (byte) (leftByte & (byte) 0x3);
      b64_1 = (byte) (b64_1 << 4);

      base64Output[outIndex++] = encodeTable[b64_0];
      base64Output[outIndex++] = encodeTable[b64_1];
      base64Output[outIndex++] = PAD;
      base64Output[outIndex++] = PAD;

    } else if (partialBlockSize == 16) {
      leftByte = base64Input[index++];
      middleByte = base64Input[index];

      b64_0 = (byte) (leftByte >> 2);

      if ((leftByte & (byte) 0x80) != 0) { // check sign bit
        b64_0 = (byte) (b64_0 ^ (byte) 0xc0);
      }

      b64_1 = (byte) (leftByte & (byte) 0x3);
      b64_1 = (byte) (b64_1 << 4);

      b64_2 = (byte) (middleByte >> 4);

      if ((middleByte & (byte) 0x80) != 0) { // check sign bit
        b64_2 = (byte) (b64_2 ^ (byte) 0xf0);
      }

      b64_1 = (byte) (b64_1 | b64_2);

      b64_2 = (byte) (middleByte & (byte) 0xf);
      b64_2 = (byte) (b64_2 << 2);

      base64Output[outIndex++] = encodeTable[b64_0];
      base64Output[outIndex++] = encodeTable[b64_1];
      base64Output[outIndex++] = encodeTable[b64_2];
      base64Output[outIndex++] = PAD;

    }

    encodedAscii = new String(base64Output);

    return encodedAscii;

  }


  /**
   * <p>
   * Returns whether the character is in the Base64 alphabet.
   * </p>
   * 
   * @param base64Char
   *               A Base64 character
   * 
   * @return <code>true</code> if the character is valid, <code>false</code> otherwise.
   */

  private static boolean isValidChar(char base64Char) {

    return ((base64Char >= 0 && base64Char < 128) && decodeTable[base64Char] != -1);

  }

  /**
   * <p>
   * Decode the Base 64 data (RFC 3548).
   * </p>
   * 
   * @param base64Data
   *                   The Base64 data to decode
   * 
   * @return The decoded bytes, or null for null or invalid input
   */
  public static byte[] decode(String base64Data) {

    if (base64Data == null) {
      return null;
    }

    char[] base64Char = base64Data.toCharArray();

    // Strip out any whitespace

    int numChars = Base64Codec.stripWhitespace(base64Char);

    if (numChars % 4 != 0) {
      // Return null for invalid Base64
      return null;
    }

    int numBlocks = numChars / 4;

    if (numBlocks == 0) {
      return new byte[0];
    }

    byte[] base64Raw = new byte[numBlocks * 3];

    int base64Index = 0;
    int rawIndex = 0;

    final int remaining = numBlocks - 1;

    byte b1, b2, b3, b4;
    char c1, c2, c3, c4;

    int i = 0;
    // loop through all of the base64 digits (four characters or bytes)
    // and decode into the raw equivalent
    // Omitting the last four characters of the data and the padding
    for (i = 0; i < remaining; i++) {
      c1 = base64Char[base64Index++];
      if (isValidChar(c1)) {
        b1 = decodeTable[c1];
      } else {
        return null;
      }

      c2 = base64Char[base64Index++];
      if (isValidChar(c2)) {
        b2 = decodeTable[c2];
      } else {
        return null;
      }

      c3 = base64Char[base64Index++];
      if (isValidChar(c3)) {
        b3 = decodeTable[c3];
      } else {
        return null;
      }

      c4 = base64Char[base64Index++];
      if (isValidChar(c4)) {
        b4 = decodeTable[c4];
      } else {
        return null;
      }

      // Base64 values range from 0 to 63 which is encoded into 6 bits
      base64Raw[rawIndex++] = (byte) (b1 << 2 | b2 >> 4);
      base64Raw[rawIndex++] = (byte) ((b2 & 0xf) << 4 | b3 >> 2 & 0xf);
      base64Raw[rawIndex++] = (byte) (b3 << 6 | b4);

    }

    // Last block, which may contain padding
    c1 = base64Char[base64Index++];
    if (isValidChar(c1)) {
      b1 = decodeTable[c1];
    } else {
      return null;
    }

    c2 = base64Char[base64Index++];
    if (isValidChar(c2)) {
      b2 = decodeTable[c2];
    } else {
      return null;
    }

    c3 = base64Char[base64Index++];
    c4 = base64Char[base64Index++];

    // No padding: three bytes remain
    if (isValidChar(c3) && isValidChar(c4)) {

      b3 = decodeTable[c3];

      b4 = decodeTable[c4];

      base64Raw[rawIndex++] = (byte) (b1 << 2 | b2 >> 4); // byte 1
      base64Raw[rawIndex++] = (byte) ((b2 & 0xf) << 4 | b3 >> 2 & 0xf); // byte 2
      base64Raw[rawIndex++] = (byte) (b3 << 6 | b4); // byte 3

      return base64Raw;
    }

    if (isPad(c3) && isPad(c4)) {

      // Two padding characters: one byte remains, and the low four bits of
      // the second character must be zero
      if ((b2 & 0xf) == 0) {

        byte[] truncBase64Raw = new byte[(i * 3) + 1];

        System.arraycopy(base64Raw, 0, truncBase64Raw, 0, i * 3);

        // assign the last byte and return the new truncated array
        truncBase64Raw[rawIndex] = (byte) (b1 << 2 | b2 >> 4);

        return truncBase64Raw;
      } else {
        return null;
      }

    } else if (isValidChar(c3) && isPad(c4)) {
      // One padding character: two bytes remain
      b3 = decodeTable[c3];

      // Invalid padding if the bits are not equal to zero
      if ((b3 & 0x3) != 0) {
        return null;
      }

      // Copy all the data excluding the last block in order to create a new
      // array
      byte[] truncBase64Raw = new byte[(i * 3) + 2];

      System.arraycopy(base64Raw, 0, truncBase64Raw, 0, i * 3);

      // assign the last bytes and return the new truncated array
      truncBase64Raw[rawIndex] = (byte) (b1 << 2 | b2 >> 4);
      rawIndex += 1;
      truncBase64Raw[rawIndex] = (byte) ((b2 & 0xf) << 4 | b3 >> 2 & 0xf);

      return truncBase64Raw;
    }

    return null;

  }

  /**
   * <p>
   * Remove white space from an array of characters in place
   * </p>
   * 
   * @param base64Data Base64 encoded data as a char array
   * 
   * @return The number of characters kept at the start of the array
   */

  private static int stripWhitespace(char[] base64Data) {

    if (base64Data == null) {
      return 0;
    }

    int bytesLength = base64Data.length;

    // Number of kept characters
    int dataLength = 0;

    for (int i = 0; i < bytesLength; i++) {
      if (!Base64Codec.isWhitespace(base64Data[i])) {
        base64Data[dataLength++] = base64Data[i];
      }
    }

    return dataLength;

  }

  private static boolean isPad(char ch) {
    return ch == PAD;
  }

  /**
   * <p>
   * Returns whether the character is a space, carriage return, line feed or tab.
   * </p>
   * 
   * @param ch The character to test
   * 
   * @return <code>true</code> if the character is white space,
   *         <code>false</code> otherwise.
   */
  private static boolean isWhitespace(char ch) {
    return (ch == ' ' || ch == '\r' || ch == '\n' || ch == '\t');
  }
}
