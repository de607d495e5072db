package com.ibm.scm.common;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.Arrays;
import java.util.zip.DataFormatException;
import java.util.zip.DeflaterOutputStream;
import java.util.zip.Inflater;

/**
 * ByteObfuscater is a simple utility class that contains methods to simply
 * obfuscate an array of bytes. The data is XOR masked, compressed and masked
 * again, and the output is prefixed with a "magic" tag of 4 bytes that the
 * parser uses to determine whether or not the data (an array of bytes) is
 * encoded. As such, the obfuscate(byte[] inputData) method should only be used
 * once on each block of data.
 */
public class ByteObfuscater {

  public static final String COPYRIGHT = 
    "Licensed Materials - Property of IBM\n" +
    "\n" +
    "Copyright IBM Corp. 2003, 2006.  All Rights Reserved\n" +
    "\n" +
    "US Government Users Restricted Rights - Use, duplication or disclosure\n" +
    "restricted by GSA ADP Schedule Contract with IBM Corp.\n";
  
  private final static String revision =
  " @(#)46  1.2  src/java/com/ibm/scm/common/ByteObfuscater.java, hc, scm5112, 080212a  6/27/06  09:05:24 ";
  /**
   * Written unmasked at the start of every encoded output so the tag check can recognise it.
   */
  public final static byte[] HEADER_MAGIC =
  {
    (byte) 0x32, (byte) 0x54, (byte) 0x44, (byte) 0x55
  };
  
  // 16 entries
  private final static short[] mask1 = 
                                       { 0x00, 
                                         0x00, 
                                         0x00, 
                                         0x00, 
                                         0x00, 
                                         0x00, 
                                         0x00, 
                                         0x00,
                                         0x00, 
                                         0x00, 
                                         0x00, 
                                         0x00, 
                                         0x00, 
                                         0x00, 
                                         0x00, 
                                         0x00 };

  // 16 entries
  private final static short[] mask2 = { 
                                         0x00, 
                                         0x00, 
                                         0x00, 
                                         0x00, 
                                         0x00, 
                                         0x00, 
                                         0x00, 
                                         0x00,
                                         0x00, 
                                         0x00, 
                                         0x00, 
                                         0x00, 
                                         0x00, 
                                         0x00, 
                                         0x00, 
                                         0x00 };

  /**
   * Determines if the given byte data is obfuscated by comparing the first 4
   * characters with the "magic" header/tag.
   * 
   * @param input
   *          byte array to parse
   * @return a boolean true if the first 4 characters match
   */
  public static boolean isObfuscated(byte[] input)
  {
    // Inputs shorter than the tag are never treated as encoded. A null input throws.
    if (input.length >= HEADER_MAGIC.length)
    {
      byte[] head = new byte[HEADER_MAGIC.length];
      System.arraycopy(input, 0, head, 0, HEADER_MAGIC.length);
      return Arrays.equals(HEADER_MAGIC, head);
    }
    return false;
  }

  /**
   * Performs the actual obfuscation of the byte array by using reversible 
   * masking operations. An XOR mask is applied repetively to the bytes, then
   * the masked data is compressed and scrambled with a second XOR mask. 
   * An output array is returned that includes data ready to be transmitted.
   * 
   * @param inputData
   *          byte array of input data to be obfuscated
   * @return byte array containing obfuscated data
   * @throws IOException
   *           if the compression fails
   */
  public static byte[] obfuscate(byte[] inputData) throws IOException
  {
    // XOR
    byte[] data = applyMask(inputData, mask1, 0);

    // deflate
    ByteArrayOutputStream bos = new ByteArrayOutputStream();
    // close finishes the deflate stream; bos holds the complete compressed output only after that.
    DeflaterOutputStream def = new DeflaterOutputStream(bos);
    def.write(data);
    def.close();

    // append header
    byte[] dataOut = new byte[HEADER_MAGIC.length + bos.size()];
    // Output layout is the 4 tag bytes followed by the compressed stream, so 100 compressed bytes
    // give a 104-byte array.
    System.arraycopy(HEADER_MAGIC, 0, dataOut, 0, HEADER_MAGIC.length);
    System.arraycopy(bos.toByteArray(), 0, dataOut, HEADER_MAGIC.length, bos
      .size());

    // XOR
    dataOut = applyMask(dataOut, mask2, HEADER_MAGIC.length);
    // The second mask skips the tag so it stays readable. Key positions still follow the absolute
    // index, so byte 4 uses key[4].
    return dataOut;
  }

  /**
   * Determines if the byte data is obfuscated and then performs the actual 
   * deobfuscation of the encoded data. The first 4 bytes are scanned for the
   * tag (header). The data is first XOR masked; the masked data is then
   * decompressed and XOR masked again to recover the original data producing
   * an original-data version of the input data.
   * 
   * @param inputData
   *          byte array of input data to be deobfuscated
   * @return byte array containing decoded data
   * @throws DataFormatException
   *           if no tag is encountered in the input byte array or the
   *           compressed data is invalid or incomplete
   */
  public static byte[] deobfuscate(byte[] inputData)
    throws DataFormatException
  {
    // Input without the tag is rejected before any decoding work.
    if (!isObfuscated(inputData))
    {
      throw new DataFormatException();
    }

    // XOR
    byte[] data = applyMask(inputData, mask2, 0);

    // inflate
    Inflater decompressor = new Inflater();
    // The first mask here also covers the tag bytes, but setInput skips them. Because key
    // positions follow the absolute index, each body byte is undone with the same key entry it was
    // masked with.
    decompressor.setInput(data, HEADER_MAGIC.length, data.length
      - HEADER_MAGIC.length);
    ByteArrayOutputStream bos = new ByteArrayOutputStream();
    byte[] buf = new byte[1024];
    // Inflates in 1024-byte chunks until the end of the compressed stream is reached.
    while (!decompressor.finished())
    {
      int count = decompressor.inflate(buf);
      // truncated or incomplete stream: no further progress is possible
      if (count == 0 && (decompressor.needsInput() || decompressor.needsDictionary()))
      {
        // end releases the inflater's native resources, on both the failure path and the success
        // path.
        decompressor.end();
        throw new DataFormatException();
      }
      bos.write(buf, 0, count);
    }
    decompressor.end();
    byte[] dataOut = bos.toByteArray();

    // XOR
    dataOut = applyMask(dataOut, mask1, 0);
    // XOR is its own inverse, so applying mask1 again restores the original bytes. The steps run
    // in the reverse of the encoding order.
    return dataOut;
  }

  /**
   * Applies the given key (skipping a number of leading bytes, if necessary)
   * to the input data. The resulting output data is of the same length as
   * the inputData.
   * 
   * @param inputData
   *          incoming data to be masked
   * @param key
   *          key to use in XOR masking
   * @param skip
   *          number of bytes to skip masking for the input data
   * @return masked data in byte array
   */
  private static byte[] applyMask(byte[] inputData, short[] key, int skip)
  {
    // The output is always the same length as the input.
    byte[] outputData = new byte[inputData.length];
    if (skip > 0)
    {
      // Leading bytes up to skip are copied unchanged. skip must not exceed the input length.
      System.arraycopy(inputData, 0, outputData, 0, skip);
    }
    
    for (int i = skip; i < inputData.length; i++)
    {
      // The key index is the absolute position i, not i - skip, and it wraps every key.length
      // bytes: with a 16-entry key, byte 20 uses key[4].
      outputData[i] = (byte) ((inputData[i] ^ key[i % key.length]) & 0xFF);
    }
    
    return outputData;
  }
}
