package org.telnofen.coevolution.core.data;

/**
 * Amino-acid alphabet in one-letter codes, with the ambiguity codes B, Z and X and the stop symbol
 * '*'.
 */
public class FastaProteinSequence extends SequenceImpl
   implements ProteinSequence
{
   /**
    * The protein tables, kept apart from those of the nucleic acid classes.
    */
   private static String[] proteinNameHash, proteinGroupHash;
   private static String proteinGapChars;

   /**
    * Runs once at class initialisation, before any instance exists. The tables are filled before
    * the other two builders run.
    */
   static
   {
      buildHashes();
      buildDefinedChars();
      buildPrimitiveChars();
      proteinNameHash = nameHash;
      proteinGroupHash = groupHash;
      proteinGapChars = gapChars;
   }
   
   /**
      Constructor.
      @param id the sequence id. If the sequence is an element of a {@link MSA}, the id must be unique among all the sequences in the MSA.
      @param seq the sequence.
      @throws DataFormatException iff the sequence contains undefined character.
      @throws IllegalArgumentException iff the id argument or the seq argument is null, or both.
   */
   public FastaProteinSequence(String id, String seq)
      throws DataFormatException, IllegalArgumentException
   {
      super(id, seq);
   }

   protected void useTables()
   {
      nameTable = proteinNameHash;
      groupTable = proteinGroupHash;
      gapTable = proteinGapChars;
   }
      
   protected static void buildHashes()
   {
      // protein names.
      nameHash = new String[128];

      nameHash['A'] = "Alanine";
      nameHash['C'] = "Cysteine";
      nameHash['D'] = "Aspartate";
      nameHash['E'] = "Glutamate";
      nameHash['F'] = "Phenylalanine";
      nameHash['G'] = "Glycine";
      nameHash['H'] = "Histidine";
      nameHash['I'] = "Isoleucine";
      nameHash['K'] = "Lysine";
      nameHash['L'] = "Leucine";
      nameHash['M'] = "Methoinine";
      nameHash['N'] = "Asparagine";
      nameHash['P'] = "Proline";
      nameHash['Q'] = "Glutamine";
      nameHash['R'] = "Arginine";
      nameHash['S'] = "Serine";
      nameHash['T'] = "Threonine";
      nameHash['V'] = "Valine";
      nameHash['W'] = "Tryptophan";
      nameHash['Y'] = "Tyrosine";
      nameHash['*'] = "Translation stop";
      nameHash['-'] = "Gap";
      nameHash['.'] = "Gap";
      nameHash['U'] = "Selenocysteine";
      nameHash['B'] = "Aspartic acid/Asparagine";
      nameHash['Z'] = "Glutamate/Glutamine";
      nameHash['X'] = "Any";
      // Lower-case letters copy their upper-case entry. '*', '-' and '.' are not letters and are
      // unaffected.
      for(int c = 'a'; c <= 'z'; c++)
         nameHash[c] = nameHash[c + 'A' - 'a'];

      groupHash = new String[128];
      groupHash['A'] = "A";
      groupHash['C'] = "C";
      groupHash['D'] = "D";
      groupHash['E'] = "E";
      groupHash['F'] = "F";
      groupHash['G'] = "G";
      groupHash['H'] = "H";
      groupHash['I'] = "I";
      groupHash['K'] = "K";
      groupHash['L'] = "L";
      groupHash['M'] = "M";
      groupHash['N'] = "N";
      groupHash['P'] = "P";
      groupHash['Q'] = "Q";
      groupHash['R'] = "R";
      groupHash['S'] = "S";
      groupHash['T'] = "T";
      groupHash['V'] = "V";
      groupHash['W'] = "W";
      groupHash['Y'] = "Y";
      // The stop symbol and both gap characters get an empty group, so they match no group.
      groupHash['*'] = "";
      groupHash['-'] = "";
      groupHash['.'] = "";
      groupHash['U'] = "U";
      groupHash['B'] = "DN";
      groupHash['Z'] = "EQ";
      // 'X' lists all 21 pure codes, including 'U'.
      groupHash['X'] = "ACDEFGHIKLMNPQRSTUVWY";
      for(int c = 'a'; c <= 'z'; c++)
         groupHash[c] = groupHash[c + 'A' - 'a'];
         
      gapChars = ".-";
   }
}
