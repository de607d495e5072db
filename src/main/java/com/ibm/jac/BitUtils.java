/*
 * Converts between an int and a boolean array where index i stands for 2 to the power i, so the
 * two methods undo each other for any non-negative int.
 */
package com.ibm.jac;

import com.ibm.jac.utils.CommonLog;

public class BitUtils
{
   private static final String CLASS_NAME = "com.ibm.jac.BitUtils";
   public static final String COPYRIGHT = "Licensed Materials - Property of IBM\n\nCopyright IBM Corp. 2003, 2006.  All Rights Reserved\n\nUS Government Users Restricted Rights - Use, duplication or disclosure\nrestricted by GSA ADP Schedule Contract with IBM Corp.\n";
   private final static String revision =
      " @(#)77  1.2  src/java/com/ibm/jac/BitUtils.java, hc, scm5112, 080212a  6/27/06  08:47:24";


   public static boolean[] intToBitArray(int tmp_int)
   {
      CommonLog.entry(CLASS_NAME, "intToBitArray");

      int working_int = tmp_int;;
      // Thirty-one slots hold powers 2^0 to 2^30; a negative input passes no test and yields all
      // false.
      boolean[] bit_array = new boolean[31];

      for (int lcv=30; lcv >= 1; lcv--)
      {
         // 2 << (lcv-1) equals 2^lcv; subtracting from the top down, 5 sets index 2 and leaves 1.
         if (working_int >= (2 << (lcv-1)))
         {
            bit_array[lcv] = true;
            working_int -= (2 << (lcv-1));
         }
         else
         {
            bit_array[lcv] = false;
         }
      }

      // For a non-negative input only 0 or 1 remains here.
      if (working_int == 1)
      {
         bit_array[0] = true;
      }
      else
      {
         bit_array[0] = false;
      }

      CommonLog.exit(CLASS_NAME, "intToBitArray");      
      return bit_array;
   }

   public static int bitArrayToInt(boolean[] bit_array)
   {
      CommonLog.entry(CLASS_NAME, "bitArrayToInt");

      int temp_int = 0;

      if (bit_array[0])
      {
         temp_int = 1;
      }

      // Each set index adds 2^lcv, so {true,false,true} gives 1+4 = 5.
      for (int lcv=1; lcv < bit_array.length; lcv++)
      {
         if (bit_array[lcv])
         {
            temp_int += (2 << (lcv-1));
         }
      }
      
      CommonLog.exit(CLASS_NAME, "bitArrayToInt");
      return temp_int;
   }

   

}
