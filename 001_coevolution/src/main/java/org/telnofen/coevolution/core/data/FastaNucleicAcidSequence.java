package org.telnofen.coevolution.core.data;

/**
 * Nucleotide alphabet with IUPAC ambiguity codes. The tables hold 128 entries indexed by char
 * code, so only ASCII characters can be looked up.
 */
public class FastaNucleicAcidSequence extends SequenceImpl
   implements NucleicAcidSequence
{
   /**
    * The nucleic acid tables, kept apart from those of the protein classes.
    */
   private static String[] nucleicAcidNameHash, nucleicAcidGroupHash;
   private static String nucleicAcidGapChars;

   /**
    * Runs once when the class is initialised, before any instance exists. buildHashes fills the
    * tables before the other two builders run.
    */
   static
   {
      buildHashes();
      buildDefinedChars();
      buildPrimitiveChars();
      nucleicAcidNameHash = nameHash;
      nucleicAcidGroupHash = groupHash;
      nucleicAcidGapChars = gapChars;
   }
   
   /**
      Constructor.
      @param id the sequence id. If the sequence is an element of a {@link MSA}, the id must be unique among all the sequences in the MSA.
      @param seq the sequence.
      @throws DataFormatException iff the sequence contains undefined character.
      @throws IllegalArgumentException iff the id argument or the seq argument is null, or both.
   */
   public FastaNucleicAcidSequence(String id, String seq)
      throws DataFormatException, IllegalArgumentException
   {
      super(id, seq);
   }

   protected void useTables()
   {
      nameTable = nucleicAcidNameHash;
      groupTable = nucleicAcidGroupHash;
      gapTable = nucleicAcidGapChars;
   }
   
   /**
      Returns true iff the character is in the purine group.
      @param ch the character.
      @return true iff the character is in the purine group.
   */
   public static boolean isPurine(char ch)
   {
      // 'R' is the code whose groupHash entry is "AG".
      return inGroup(ch, 'R');
   }
   
   /**
      Returns true iff the character at the index is in the purine group.
      @param i the index of the character.
      @return true iff the character at the index is in the purine group.
      @throws ArrayIndexOutOfBoundsException iff the index is out of bounds.
   */
   public boolean isPurine(int i)
      throws ArrayIndexOutOfBoundsException
   {
      return inGroup(i, 'R');
   }
   
   /**
      Returns true iff the character is in the pyrimidine group.
      @param ch the character.
      @return true iff the character is in the pyrimidine group.
   */
   public static boolean isPyrimidine(char ch)
   {
      // 'Y' maps to "CTU", covering T for DNA and U for RNA.
      return inGroup(ch, 'Y');
   }
   
   /**
      Returns true iff the character at the index is in the pyrimidine group.
      @param i the index of the character.
      @return true iff the character at the index is in the pyrimidine group.
      @throws ArrayIndexOutOfBoundsException iff the index is out of bounds.
   */
   public boolean isPyrimidine(int i)
      throws ArrayIndexOutOfBoundsException
   {
      return inGroup(i, 'Y');
   }
   
   /**
      Returns true iff the character is in the ketone group.
      @param ch the character.
      @return true iff the character is in the ketone group.
   */
   public static boolean isKetone(char ch)
   {
      // 'K' maps to "GTU".
      return inGroup(ch, 'K');
   }
   
   /**
      Returns true iff the character at the index is in the ketone group.
      @param i the index of the character.
      @return true iff the character at the index is in the ketone group.
      @throws ArrayIndexOutOfBoundsException iff the index is out of bounds.
   */
   public boolean isKetone(int i)
      throws ArrayIndexOutOfBoundsException
   {
      return inGroup(i, 'K');
   }
   
   /**
      Returns true iff the character is in the amino group.
      @param ch the character.
      @return true iff the character is in the amino group.
   */
   public static boolean hasAminoGroup(char ch)
   {
      // 'M' maps to "AC".
      return inGroup(ch, 'M');
   }
   
   /**
      Returns true iff the character at the index is in the amino group.
      @param i the index of the character.
      @return true iff the character at the index is in the amino group.
      @throws ArrayIndexOutOfBoundsException iff the index is out of bounds.
   */
   public boolean hasAminoGroup(int i)
      throws ArrayIndexOutOfBoundsException
   {
      return inGroup(i, 'M');
   }
   
   /**
      Returns true iff the character has strong interaction.
      @param ch the character.
      @return true iff the character has strong interaction.
   */
   public static boolean hasStrongInteraction(char ch)
   {
      // 'S' maps to "CG".
      return inGroup(ch, 'S');
   }
   
   /**
      Returns true iff the character at the index has strong interaction.
      @param i the index of the character.
      @return true iff the character at the index is in the strong interaction group.
      @throws ArrayIndexOutOfBoundsException iff the index is out of bounds.
   */
   public boolean hasStrongInteraction(int i)
      throws ArrayIndexOutOfBoundsException
   {
      return inGroup(i, 'S');
   }
   
   /**
      Returns true iff the character has weak interaction.
      @param ch the character.
      @return true iff the character has weak interaction.
   */
   public static boolean hasWeakInteraction(char ch)
   {
      // 'W' maps to "AT".
      return inGroup(ch, 'W');
   }
   
   /**
      Returns true iff the character at the index has weak interaction.
      @param i the index of the character.
      @return true iff the character at the index is in the weak interaction group.
      @throws ArrayIndexOutOfBoundsException iff the index is out of bounds.
   */
   public boolean hasWeakInteraction(int i)
      throws ArrayIndexOutOfBoundsException
   {
      return inGroup(i, 'W');
   }
   
   protected static void buildHashes()
   {
      // Indexed by char code, so nameHash['A'] is slot 65. Codes left unset stay null and count as
      // undefined.
      nameHash = new String[128];

      nameHash['A'] = "Adenonsine";
      nameHash['C'] = "Cytidine";
      nameHash['G'] = "Guanine";
      nameHash['T'] = "Thymidine";
      nameHash['U'] = "Uridine";
      nameHash['R'] = "Purine";
      nameHash['Y'] = "Pyrimidine";
      nameHash['K'] = "Ketone";
      nameHash['M'] = "Amino group";
      nameHash['S'] = "Strong interaction";
      nameHash['W'] = "Weak interaction";
      nameHash['B'] = "Not A";
      nameHash['D'] = "Not C";
      nameHash['H'] = "Not G";
      nameHash['V'] = "Not T, not U";
      nameHash['N'] = "Any";
      nameHash['-'] = "Gap";
      nameHash['.'] = "Gap";
      // Copies each upper-case entry to its lower-case letter. For example, 'k' (107) reads slot
      // 107 + 65 - 97 = 75, which is 'K'. Letters with no upper-case entry stay null.
      for(int c = 'a'; c <= 'z'; c++)
         nameHash[c] = nameHash[c + 'A' - 'a'];

      groupHash = new String[128];
      // A pure base groups to itself. An ambiguity code lists every pure base it may stand for, so
      // 'N' covers all five.
      groupHash['A'] = "A";
      groupHash['C'] = "C";
      groupHash['G'] = "G";
      groupHash['T'] = "T";
      groupHash['U'] = "U";
      groupHash['R'] = "AG";
      groupHash['Y'] = "CTU";
      groupHash['K'] = "GTU";
      groupHash['M'] = "AC";
      groupHash['S'] = "CG";
      groupHash['W'] = "AT";
      groupHash['B'] = "CGTU";
      groupHash['D'] = "AGTU";
      groupHash['H'] = "ACTU";
      groupHash['V'] = "ACG";
      groupHash['N'] = "ACGTU";
      // Gaps get an empty group, so they match no group.
      groupHash['-'] = "";
      groupHash['.'] = "";
      for(int c = 'a'; c <= 'z'; c++)
         groupHash[c] = groupHash[c + 'A' - 'a'];
         
      // Both '.' and '-' count as gaps.
      gapChars = ".-";
   }
}
