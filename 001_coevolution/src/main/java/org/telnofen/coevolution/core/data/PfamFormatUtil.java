package org.telnofen.coevolution.core.data;

public class PfamFormatUtil
{
   /**
      Parse the Pfam-A.full id into the whole sequence id, the start position and the end position.
      @param id format: whole sequence id/start position-end position.
      @return the return value is an 3-element array. The first element is the whole sequence id,
      the second element is the start position and the third element is the end position.
   */
   public static Object[] parseId(String id)
      throws DataFormatException
   {
      // The first '/' ends the id, and the last '-' separates the positions. For example,
      // "ABC/12-245" gives {"ABC", 12, 245}.
      int sep1 = id.indexOf("/");
      if(sep1 == -1)
         throw new DataFormatException("Cannot find the separator between the ID and the positions.");
      if(sep1 == 0)
         throw new DataFormatException("Cannot find the ID.");
      int sep2 = id.lastIndexOf("-");
      if(sep2 == -1)
         throw new DataFormatException("Cannot find the separator between the start and end positions.");
      // This also fails when the last '-' comes before the '/', as in "a-b/5".
      if(sep2 <= sep1 + 1)
         throw new DataFormatException("Cannot find the start position.");
      if(sep2 == id.length() - 1)
         throw new DataFormatException("Cannot find the end position.");
      String wholeSeqId = id.substring(0, sep1);
      String startPosStr = id.substring(sep1 + 1, sep2);
      Integer startPos = null;
      try
      {
         // A number outside the int range also ends up as DataFormatException. Start is never
         // checked against end.
         startPos = new Integer(startPosStr);
      }
      catch(NumberFormatException nfe)
      {
         throw new DataFormatException("Start position is not a valid number");
      }
      String endPosStr = id.substring(sep2 + 1);
      Integer endPos = null;
      try
      {
         endPos = new Integer(endPosStr);
      }
      catch(NumberFormatException nfe)
      {
         throw new DataFormatException("End position is not a valid number");
      }
      return new Object[] {wholeSeqId, startPos, endPos};
   }
}
