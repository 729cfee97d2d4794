package org.telnofen.coevolution.core.data;

/**
   Defines a nucleic acid sequence as characters.
   In general, a nucleic acid sequence consists of the following characters:
   ACGTU, where ACG and T or ACG and U are the most frequent characters.
   These 5 "pure" characters are the minimal set of the nucleic acid alphabet.
   All other allowed characters are combination of the pure characters.
*/
public interface NucleicAcidSequence extends Sequence
{
   /**
      Returns true iff the AGCT or AGCU characters are in the purine group, that is, 
      the A and the G characters.
      @param i the index of the character.
      @return true iff the AGCT or AGCU characters are in the purine group, that is, 
      the A and the G characters.
   */
   public boolean isPurine(int i)
      throws ArrayIndexOutOfBoundsException;
   
   /**
      Returns true iff the AGCT or AGCU characters are in the pyrimidine group, that is, 
      the C and the U or the T characters.
      @param i the index of the character.
      @return true iff the AGCT or AGCU characters are in the pyrimidine group, that is, 
      the C and the U or the T characters.
   */
   public boolean isPyrimidine(int i)
      throws ArrayIndexOutOfBoundsException;
   
   /**
      Returns true iff the AGCT or AGCU characters are in the ketone group, that is, 
      the G and the T or the U characters.
      @param i the index of the character.
      @return true iff the AGCT or AGCU characters are in the ketone group, that is, 
      the G and the T or the U characters.
   */
   public boolean isKetone(int i)
      throws ArrayIndexOutOfBoundsException;
   
   /**
      Returns true iff the AGCT or AGCU characters are in the amino group, that is, 
      the A and the C characters.
      @param i the index of the character.
      @return true iff the AGCT or AGCU characters are in the amino group, that is,
      the A and the C characters.
   */
   public boolean hasAminoGroup(int i)
      throws ArrayIndexOutOfBoundsException;
   
   /**
      Returns true iff the AGCT or AGCU characters are in the strong interaction group, that is, 
      the C and the G characters.
      @param i the index of the character.
      @return true iff the AGCT or AGCU characters are in the strong interaction group, that is,
      the C and the G characters.
   */
   public boolean hasStrongInteraction(int i)
      throws ArrayIndexOutOfBoundsException;
   
   /**
      Returns true iff the AGCT or AGCU characters are in the weak interaction group, that is, 
      the A and the T or the U characters.
      @param i the index of the character.
      @return true iff the AGCT or AGCU characters are in the weak interaction group, that is,
      the A and the T or the U characters.
   */
   public boolean hasWeakInteraction(int i)
      throws ArrayIndexOutOfBoundsException;
}
