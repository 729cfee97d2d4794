package org.telnofen.coevolution.core.data;

public interface PfamFastaSequence extends Sequence
{
   public String getWholeSeqId();
   /**
    * Both positions come from the id; for example, "ABC/12-245" gives 12 and 245.
    */
   public int getStartPos();
   public int getEndPos();

   /**
      Returns true iff the lower case character is defined.
   */
   public boolean isArbitrarilyAligned(int i)
      throws ArrayIndexOutOfBoundsException;
}
