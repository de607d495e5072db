/*
 * Returns a copy of part of the written bytes; with size 10, start 8 and length 5, tmp is 3 and 2
 * bytes come back.
 */
package com.ibm.scm.common;

import java.io.ByteArrayOutputStream;

public class RandomAccessByteArrayOutputStream extends ByteArrayOutputStream {

   public byte[] getBytes(int start, int length) {
      int tmp = start + length - size();
      int count = tmp > 0 ? length - tmp : length;
      byte[] raw = new byte[count];
      System.arraycopy(buf, start, raw, 0, count);
      return raw;

   }

}
