/*
 * Sorts an array of doubles with a recursive merge sort and makes every move in a second array at
 * the same index, so each object stays paired with its value. The shorter overloads default to
 * ascending order over the whole array; the full one sorts the inclusive range start to end.
 */
package org.telnofen.interaction.util;

public class Util
{
  
  

  public static void coSort (double[] values, Object[] auxValues)
  {
    coSort(values, auxValues, true);
  }
  
  public static void coSort (double[] values, Object[] auxValues, boolean ascending)
  {
    // An empty array gives end -1, so the start>=end check returns at once.
    coSort(values, auxValues, ascending, 0, values.length-1);
  }
  
  public static void coSort (double[] values, Object[] auxValues, boolean ascending, int start, int end)
  {
    if (start>=end)
      return;
    else if (start==end-1)
    { 
      if (Double.isNaN(values[start]) || (ascending && values[start] > values[end]) || (!ascending && values[start] < values[end]))
      {
        // swap
        double dTmp = values[start];
        values[start] = values[end];
        values[end] = dTmp;
        Object oTmp = auxValues[start];
        auxValues[start] = auxValues[end];
        auxValues[end] = oTmp;
      }
    }
    else
    {
      // For {3,1,2} ascending, the halves sort to {1,3} and {2}, and merging gives {1,2,3}.
      int mid = (start+end)/2;
      coSort (values, auxValues, ascending, start, mid);
      coSort (values, auxValues, ascending, mid+1, end);
      
      // merge these two sorted parts
      double[] tmpValues = new double[end-start+1];
      Object[] tmpAuxValues = new Object[end-start+1];
      int ptr1 = start;
      int ptr2 = mid+1;
      for (int i=0;i<tmpValues.length;i++)
      {
        if (ptr1>mid)
        {
          tmpValues[i] = values[ptr2];
          tmpAuxValues[i] = auxValues[ptr2];
          ptr2++;
        }
        else if (ptr2>end)
        {
          tmpValues[i] = values[ptr1];
          tmpAuxValues[i] = auxValues[ptr1];
          ptr1++;
        }
        else if (Double.isNaN(values[ptr2]) || (ascending && values[ptr1] < values[ptr2]) || (!ascending && values[ptr1] > values[ptr2]))
        {
          tmpValues[i] = values[ptr1];
          tmpAuxValues[i] = auxValues[ptr1];
          ptr1++;
        }
        else
        {
          tmpValues[i] = values[ptr2];
          tmpAuxValues[i] = auxValues[ptr2];
          ptr2++;
        }
      }

      // copy it back
      for (int i=0;i<tmpValues.length;i++)
      {
        values[start+i] = tmpValues[i];
        auxValues[start+i] = tmpAuxValues[i];
      }
    }
  }


}
