package org.telnofen.coevolution.core.data;

/**
 * The id must have the form "wholeId/start-end"; it is split when the object is constructed.
 */
public class PfamFastaNucleicAcidSequence extends FastaNucleicAcidSequence
   implements PfamFastaSequence
{
   static
   {
      // Java initialises FastaNucleicAcidSequence first, so this runs after its tables exist and
      // only changes the '.' entries. This static method hides the superclass one rather than
      // overriding it.
      buildHashes();
   }

   protected String wholeSeqId = null;
   protected int startPos = -1;
   protected int endPos = -1;

   /**
      Constructor.
      @param id the sequence id. If the sequence is an element of a {@link MSA}, the id must be unique among all the sequences in the MSA.
      @param seq the sequence.
      @throws DataFormatException iff the sequence contains undefined character.
      @throws IllegalArgumentException iff the id argument or the seq argument is null, or both.
   */
   public PfamFastaNucleicAcidSequence(String id, String seq)
      throws DataFormatException, IllegalArgumentException
   {
      super(id, seq);
      // Runs after super has checked the characters. A malformed id throws DataFormatException
      // here.
      Object[] parsedId = PfamFormatUtil.parseId(id);
      wholeSeqId = (String)parsedId[0];
      startPos = ((Integer)parsedId[1]).intValue();
      endPos = ((Integer)parsedId[2]).intValue();
   }

   public String getWholeSeqId()
   {
      return wholeSeqId;
   }

   public int getStartPos()
   {
      return startPos;
   }

   public int getEndPos()
   {
      return endPos;
   }

   /**
      Returns true iff the lower case character is defined.
   */
   public static boolean isArbitrarilyAligned(char ch)
   {
      // True only for defined lower-case letters. Gap characters are never lower case, so they
      // give false. A char of 128 or more throws ArrayIndexOutOfBoundsException.
      if(nameHash[ch] != null && Character.isLowerCase(ch))
         return true;
      return false;
   }
   
   /**
      Returns true iff the lower case character is defined.
      @throws ArrayIndexOutOfBoundsException iff the index is out of bounds.
   */
   public boolean isArbitrarilyAligned(int i)
      throws ArrayIndexOutOfBoundsException
   {
      return getName(i) != null && Character.isLowerCase(seq.charAt(i));
   }
   
   protected static void buildHashes()
   {
      nameHash['.'] = "Insert gap";
      groupHash['.'] = "";
      gapChars = ".-";
   }
}
