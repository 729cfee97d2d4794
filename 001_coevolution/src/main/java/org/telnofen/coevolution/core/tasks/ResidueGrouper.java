package org.telnofen.coevolution.core.tasks;

import java.util.HashMap;
import java.util.Map;

/**
 * The residue groupings (alphabets) selectable with the resGroup setting, their lookup maps and
 * their background probabilities.
 * <ul>
 * <li>0: the 20 amino acids, each a group of its own, in the order A R N D C E Q G H I L K M F P S
 * T W Y V used by CoevolutionScoresCalculator.</li>
 * <li>1: six classes (Mirny and Shakhnovich, J. Mol. Biol. 291:177, 1999): aliphatic AVLIMC,
 * aromatic FWYH, polar STNQ, positive KR, negative DE and the special GP.</li>
 * <li>2: two classes (Murphy, Wallqvist and Levy, Protein Eng. 13:149, 2000): LVIMCAGSTPFYW and
 * EDNQKRH.</li>
 * </ul>
 * Upper and lower case letters belong to the same group. Any other character, such as X, B, Z, U
 * or a gap, is in no group.
 */
public class ResidueGrouper {

    /**
     * The upper case groups of each grouping, indexed by resGroup.
     */
    protected static final String[][] GROUPS = new String[][]{
            {"A", "R", "N", "D", "C", "E", "Q", "G", "H", "I",
                    "L", "K", "M", "F", "P", "S", "T", "W", "Y", "V"},
            {"AVLIMC", "FWYH", "STNQ", "KR", "DE", "GP"},
            {"LVIMCAGSTPFYW", "EDNQKRH"}
    };

    /**
     * The 20 residues in the order of DB_PERCENTS and TM_PERCENTS.
     */
    protected static final String RESIDUES = "ARNDCEQGHILKMFPSTWYV";

    /**
     * Amino acid composition of UniProtKB/Swiss-Prot as given in its release statistics, in
     * percent (reference values).
     */
    protected static final double[] DB_PERCENTS = new double[]{
            // A     R     N     D     C     E     Q     G     H     I
            8.25, 5.53, 4.06, 5.46, 1.38, 6.72, 3.93, 7.07, 2.27, 5.91,
            // L     K     M     F     P     S     T     W     Y     V
            9.65, 5.80, 2.41, 3.86, 4.74, 6.64, 5.35, 1.10, 2.92, 6.86
    };

    /**
     * Rounded amino acid composition of transmembrane helix segments, in percent: reference
     * values in line with published surveys of membrane protein sequences (rich in L, A, I, V, F
     * and G, poor in charged residues).
     */
    protected static final double[] TM_PERCENTS = new double[]{
            // A     R     N     D     C     E     Q     G     H     I
            11.0, 1.5, 2.0, 1.0, 2.0, 1.0, 1.5, 8.0, 1.0, 10.0,
            // L     K     M     F     P     S     T     W     Y     V
            17.0, 1.5, 4.0, 8.0, 3.0, 6.0, 5.5, 2.5, 3.5, 10.0
    };

    /**
     * Returns the groups of a grouping, one string of residue characters (upper case first, then
     * lower case) per group. The first character of each is an upper case residue.
     *
     * @param resGroup the grouping, 0 to 2
     */
    public static String[] getCharGroups(int resGroup) {
        String[] result = new String[GROUPS[resGroup].length];
        for (int g = 0; g < result.length; g++) {
            result[g] = GROUPS[resGroup][g] + GROUPS[resGroup][g].toLowerCase();
        }
        return result;
    }

    /**
     * Maps each residue character (a Character) to the index (an Integer) of its group.
     *
     * @param resGroup the grouping, 0 to 2
     * @param gapChars the gap characters, each mapped to the number of groups; null for none
     */
    public static Map getIndexMap(int resGroup, String gapChars) {
        String[] charGroups = getCharGroups(resGroup);
        Map result = new HashMap();
        for (int g = 0; g < charGroups.length; g++) {
            for (int c = 0; c < charGroups[g].length(); c++) {
                result.put(new Character(charGroups[g].charAt(c)), new Integer(g));
            }
        }
        if (gapChars != null) {
            for (int c = 0; c < gapChars.length(); c++) {
                result.put(new Character(gapChars.charAt(c)), new Integer(charGroups.length));
            }
        }
        return result;
    }

    /**
     * Returns the background probability of each group over a sequence database (see
     * DB_PERCENTS), in group order. The values sum to 1.
     */
    public static double[] getDBMeanProbs(int resGroup) {
        return getGroupProbs(resGroup, DB_PERCENTS);
    }

    /**
     * Returns the background probability of each group over transmembrane segments (see
     * TM_PERCENTS), in group order. The values sum to 1.
     */
    public static double[] getTMMeanProbs(int resGroup) {
        return getGroupProbs(resGroup, TM_PERCENTS);
    }

    /**
     * Sums the residue percents of each group and divides by the total.
     */
    protected static double[] getGroupProbs(int resGroup, double[] percents) {
        double total = 0.0;
        for (int r = 0; r < percents.length; r++) {
            total += percents[r];
        }
        double[] result = new double[GROUPS[resGroup].length];
        for (int g = 0; g < result.length; g++) {
            for (int c = 0; c < GROUPS[resGroup][g].length(); c++) {
                result[g] += percents[RESIDUES.indexOf(GROUPS[resGroup][g].charAt(c))] / total;
            }
        }
        return result;
    }

    /**
     * Returns the group index of each character of a column. Characters missing from the map get
     * -1; with a map from getIndexMap with gap characters, gaps get the number of groups.
     */
    public static int[] toCharGroupIDs(char[] column, Map indexMap) {
        int[] result = new int[column.length];
        for (int r = 0; r < column.length; r++) {
            Integer index = (Integer) indexMap.get(new Character(column[r]));
            result[r] = (index == null ? -1 : index.intValue());
        }
        return result;
    }
}
