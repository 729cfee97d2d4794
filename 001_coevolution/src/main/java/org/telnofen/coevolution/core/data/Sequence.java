package org.telnofen.coevolution.core.data;

/**
   Defines a sequence as characters.
*/
public interface Sequence
{
   /**
      Returns the sequence id.
   */
   public String getId();

   /**
      Returns the sequence.
   */
   public String getSequence();

   /**
      Returns the sequence without gap characters.
   */
   public String getUngappedSequence();
   
   /**
      Returns the sequence length.
      @return the sequence length including gaps.
   */
   public int length();
   
   /**
      Returns the sequence length.
      @return the sequence length without gaps.
   */
   public int ungappedLength();
   
   /**
      Returns a character in the sequence. This returns what is given by the Java String.charAt() method.
   */
   public char charAt(int i);
   
   /**
      Returns the name of the character at the index.
      @param i the index of the character.
      @return the name of the character at the index. If the char is undefined, null is returned.
      @throws ArrayIndexOutOfBoundsException iff the index is out of bounds.
   */
   public String getName(int i)
      throws ArrayIndexOutOfBoundsException;
   
   /**
      Returns the group which the character at the index belongs to.
      @param i the index of the character.
      @return the group which the character at the index belongs to. If the char is undefined, null is returned.
      @throws ArrayIndexOutOfBoundsException iff the index is out of bounds.
   */
   public String getGroup(int i)
      throws ArrayIndexOutOfBoundsException;
      
   /**
      Returns true iff the character at the index belongs to the group.
      @param i the index of the character.
      @param group the group character.
      @return true iff the character at the index belongs to the group.
      @throws ArrayIndexOutOfBoundsException iff the index is out of bounds.
   */
   public boolean inGroup(int i, char group)
      throws ArrayIndexOutOfBoundsException;
   
   /**
      Returns the gap characters.
      E.g. "-" and "." are commonly used.
   */
   public String getGapChars();
   
   /**
      Returns true iff the character at the index is a gap.
   */
   public boolean isGap(int i)
      throws ArrayIndexOutOfBoundsException;
   
   /**
      Converts the ungapped index to the gapped index.
      @param i the ungapped index.
      @return the gapped index.
      @throws ArrayIndexOutOfBoundsException iff the ungapped index is out of bounds.
   */
   public int getGappedIndex(int i)
      throws ArrayIndexOutOfBoundsException;
   
   /**
      Converts the gapped index to the ungapped index.
      @param i the gapped index.
      @return the ungapped index.
      @throws ArrayIndexOutOfBoundsException iff the gapped index is out of bounds.
   */
   public int getUngappedIndex(int i)
      throws ArrayIndexOutOfBoundsException;
   
   /**
      Returns the index including the gaps.
      @param i the ungapped index.
      @return the gapped index.
      @throws ArrayIndexOutOfBoundsException iff the gapped index is out of bounds.
   */
   public int getGapIndex(int i)
      throws ArrayIndexOutOfBoundsException;
   
   /**
    * Implementing constructors document DataFormatException for an undefined character and
    * IllegalArgumentException for a null argument.
    */
   public void setSequence(String seq)
      throws DataFormatException, IllegalArgumentException;
}
