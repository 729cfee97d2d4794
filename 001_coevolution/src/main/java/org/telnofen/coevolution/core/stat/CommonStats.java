package org.telnofen.coevolution.core.stat;

import java.util.Arrays;
import java.util.BitSet;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.telnofen.coevolution.core.util.MutableDouble;
import org.telnofen.coevolution.core.util.MutableInteger;

/**
 * A collection of static helper methods for computing histograms, joint
 * histograms, probability distributions, and joint probability distributions.
 * It also provides sanity checks for these constructs.
 *
 */
public class CommonStats {

    /**
     * Builds the histogram of the residue types in a protein. Characters that
     * are not in <tt>charTable</tt> are skipped.
     *
     * @param charVector
     *          List of characters running through the protein's sequence.
     * @param charTable
     *          A mapping from the residue types to their corresponding
     *          histogram indices.
     * @param numTypes
     *          Number of alphabet types.
     * @return The distribution histogram.
     */
    public static int[] getHist(char[] charVector, Map charTable,
            int numTypes) {

        int[] result = new int[numTypes];
        Arrays.fill(result, 0);
        for (int i = 0; i < charVector.length; ++i) {
            // Keys must be Character and values Integer in [0, numTypes). A value of another type
            // throws ClassCastException, and a value outside the range throws
            // ArrayIndexOutOfBoundsException.
            Integer index = (Integer) charTable.get(new Character(
                    charVector[i]));
            if (index != null) {
                ++result[index.intValue()];
            }
        }

        return result;
    }

    /**
     * A variant of <see>getHist</see> that uses a mapping table. It is faster,
     * but the table must have an entry for every character that occurs:
     *
     * @param charTable
     *          A table indexed by character, mapping character types to
     *          histogram bin indices, or -1 if the character type is not
     *          mapped.
     */
    public static int[] getHist(char[] charVector, int[] charTable,
            int numTypes) {

        int[] result = new int[numTypes];
        Arrays.fill(result, 0);
        for (int i = 0; i < charVector.length; ++i) {
            // The char is used directly as an array index, so charTable must be longer than the
            // highest character code in charVector. Any entry other than -1 must lie in [0,
            // numTypes), and any other negative entry throws.
            int index = charTable[charVector[i]];
            if (index != -1) {
                ++result[index];
            }
        }

        return result;
    }

    /**
     * Builds a weighted histogram of the residue types in a protein. Note that
     * each amino acid contributes <tt>weightVector[i]</tt> units to the
     * histogram instead of one.
     *
     * @param weightVector
     *          The amino acid weights.
     */
    public static double[] getWeightedHist(char[] charVector, Map charTable,
            int numTypes, double[] weightVector) {

        double[] result = new double[numTypes];
        Arrays.fill(result, 0.0);
        for (int i = 0; i < charVector.length; ++i) {
            Integer index = (Integer) charTable.get(new Character(
                    charVector[i]));
            if (index != null) {
                // weightVector is indexed by sequence position, not by residue type, so it must be
                // at least as long as charVector.
                result[index.intValue()] += weightVector[i];
            }
        }

        return result;
    }

    /**
     * A variant of <see>getWeightedHist</see> that uses a mapping table
     * instead of the map:
     *
     * @see getHist(char[], int[], int)
     */
    public static double[] getWeightedHist(char[] charVector, int[] charTable,
            int numTypes, double[] weightVector) {

        double[] result = new double[numTypes];
        Arrays.fill(result, 0.0);
        for (int i = 0; i < charVector.length; ++i) {
            int index = charTable[charVector[i]];
            if (index != -1) {
                result[index] += weightVector[i];
            }
        }

        return result;
    }

    /**
     * Builds the subsetted histogram of the residue types in a protein. Only
     * positions flagged in <tt>subsetFlagVector</tt> are counted.
     *
     * @param subsetFlagVector
     *          A pattern flagging a subset of positions.
     */
    public static int[] getSubsettedHist(char[] charVector, Map charTable,
            int numTypes, BitSet subsetFlagVector) {

        int[] result = new int[numTypes];
        Arrays.fill(result, 0);
        for (int i = 0; i < charVector.length; ++i) {
            // BitSet.get returns false for indices past the last set bit, so those positions are
            // never counted. Flags at or beyond charVector.length are ignored.
            if (subsetFlagVector.get(i)) {
                Integer index = (Integer) charTable.get(new Character(
                        charVector[i]));
                if (index != null) {
                    ++result[index.intValue()];
                }
            }
        }

        return result;
    }

    /**
     * A variant of <see>getSubsettedHist</see> that uses a mapping table.
     *
     * @see getHist(char[], int[], int)
     */
    public static int[] getSubsettedHist(char[] charVector, int[] charTable,
            int numTypes, BitSet subsetFlagVector) {

        int[] result = new int[numTypes];
        Arrays.fill(result, 0);
        for (int i = 0; i < charVector.length; ++i) {
            if (subsetFlagVector.get(i)) {
                int index = charTable[charVector[i]];
                if (index != -1) {
                    ++result[index];
                }
            }
        }

        return result;
    }

    /**
     * Builds a weighted subsetted histogram of the residue types in a protein.
     * Note that each amino acid contributes <tt>weightVector[i]</tt> units to
     * the histogram instead of one.
     *
     * @param charVector
     *          Sequence.
     * @param charTable
     *          Mapping from sequence characters to bin indices.
     * @param weightVector
     *          Amino acid weights.
     * @param subsetFlagVector
     *          A pattern flagging a subset of positions.
     */
    public static double[] getSubsettedWeightedHist(char[] charVector,
            Map charTable, int numTypes, double[] weightVector,
            BitSet subsetFlagVector) {

        double[] result = new double[numTypes];
        Arrays.fill(result, 0.0);
        for (int i = 0; i < charVector.length; ++i) {
            if (subsetFlagVector.get(i)) {
                Integer index = (Integer) charTable.get(new Character(
                        charVector[i]));
                if (index != null) {
                    result[index.intValue()] += weightVector[i];
                }
            }
        }

        return result;
    }

    /**
     * A variant of <see>getSubsettedWeightedHist</see> that uses a mapping
     * table.
     *
     * @see getHist(char[], int[], int)
     */
    public static double[] getSubsettedWeightedHist(char[] charVector,
            int[] charTable, int numTypes, double[] weightVector,
            BitSet subsetFlagVector) {

        double[] result = new double[numTypes];
        Arrays.fill(result, 0.0);
        for (int i = 0; i < charVector.length; ++i) {
            if (subsetFlagVector.get(i)) {
                int index = charTable[charVector[i]];
                if (index != -1) {
                    result[index] += weightVector[i];
                }
            }
        }

        return result;
    }

    /**
     * Builds a joint histogram of the residue types in two proteins. A
     * position is counted only if both of its characters are in
     * <tt>charTable</tt>.
     */
    public static int[][] getJointHist(char[] charVector1,
            char[] charVector2, Map charTable, int numTypes) {

        int[][] result = new int[numTypes][];
        for (int i = 0; i < numTypes; ++i) {
            result[i] = new int[numTypes];
            Arrays.fill(result[i], 0);
        }

        // Only charVector1 drives the loop, so charVector2 must be at least as long. Rows come
        // from the first sequence and columns from the second.
        for (int i = 0; i < charVector1.length; ++i) {
            Integer index1 = (Integer) charTable.get(new Character(
                    charVector1[i]));
            Integer index2 = (Integer) charTable.get(new Character(
                    charVector2[i]));
            // A position is dropped when either of its characters is unmapped, so the total can be
            // less than the sequence length.
            if ((index1 != null) && (index2 != null)) {
                ++result[index1.intValue()][index2.intValue()];
            }
        }

        return result;
    }

    /**
     * A variant of <see>getJointHist</see> that uses a mapping table:
     *
     * @see getHist(char[], int[], int)
     */
    public static int[][] getJointHist(char[] charVector1,
            char[] charVector2, int[] charTable, int numTypes) {

        int[][] result = new int[numTypes][];
        for (int i = 0; i < numTypes; ++i) {
            result[i] = new int[numTypes];
            Arrays.fill(result[i], 0);
        }

        for (int i = 0; i < charVector1.length; ++i) {
            // Both sequences index the same table, so it must cover the highest character code
            // found in either of them.
            int index1 = charTable[charVector1[i]];
            int index2 = charTable[charVector2[i]];
            if ((index1 != -1) && (index2 != -1)) {
                ++result[index1][index2];
            }
        }

        return result;
    }

    /**
     * Builds a weighted joint histogram of the residue types in two proteins.
     * Note that each pair of amino acids contributes <tt>weightVector[i]</tt>
     * units to the histogram instead of one.
     */
    public static double[][] getWeightedJointHist(char[] charVector1,
            char[] charVector2, Map charTable, int numTypes,
            double[] weightVector) {

        double[][] result = new double[numTypes][];
        for (int i = 0; i < numTypes; ++i) {
            result[i] = new double[numTypes];
            Arrays.fill(result[i], 0.0);
        }

        for (int i = 0; i < charVector1.length; ++i) {
            Integer index1 = (Integer) charTable.get(new Character(
                    charVector1[i]));
            Integer index2 = (Integer) charTable.get(new Character(
                    charVector2[i]));
            if ((index1 != null) && (index2 != null)) {
                // weightVector is indexed by position and must be at least as long as charVector1.
                result[index1.intValue()][index2.intValue()] += weightVector[i];
            }
        }

        return result;
    }

    /**
     * A variant of <see>getWeightedJointHist</see> that uses a mapping table.
     *
     * @see getHist(char[], int[], int)
     */
    public static double[][] getWeightedJointHist(char[] charVector1,
            char[] charVector2, int[] charTable, int numTypes,
            double[] weightVector) {

        double[][] result = new double[numTypes][];
        for (int i = 0; i < numTypes; ++i) {
            result[i] = new double[numTypes];
            Arrays.fill(result[i], 0.0);
        }

        for (int i = 0; i < charVector1.length; ++i) {
            int index1 = charTable[charVector1[i]];
            int index2 = charTable[charVector2[i]];
            if ((index1 != -1) && (index2 != -1)) {
                result[index1][index2] += weightVector[i];
            }
        }

        return result;
    }

    /**
     * Builds a joint histogram of the residue types in two proteins. The
     * histogram is sparse, which is useful when the residue alphabet is large.
     * Note that the bin indices are of type Integer.
     *
     * @see getJointHist(char[], char[], Map, int)
     */
    public static Map getSparseJointHist(char[] charVector1,
            char[] charVector2, Map charTable, int numTypes) {

        // The result maps an Integer row index to a map from an Integer column index to a
        // MutableInteger count. Only pairs seen at least once get an entry, so a missing row or
        // column means a count of zero. The sum over all entries equals the number of counted
        // positions.
        Map result = new HashMap();
        for (int i = 0; i < charVector1.length; ++i) {
            Integer index1 = (Integer) charTable.get(new Character(
                    charVector1[i]));
            Integer index2 = (Integer) charTable.get(new Character(
                    charVector2[i]));
            if ((index1 != null) && (index2 != null)) {
                // Rows are created on first use, so every inner map in the result holds at least
                // one entry.
                Map map12 = (Map) result.get(index1);
                if (map12 == null) {
                    map12 = new HashMap();
                    result.put(index1, map12);
                }
                MutableInteger count = (MutableInteger) map12.get(index2);
                if (count == null) {
                    count = new MutableInteger(0);
                    map12.put(index2, count);
                }
                ++count.value;
            }
        }

        return result;
    }

    /**
     * A variant of <see>getSparseJointHist</see> that uses a mapping table.
     * Bin indices are of type Integer.
     *
     * @see getHist(char[], int[], int)
     */
    public static Map getSparseJointHist(char[] charVector1,
            char[] charVector2, int[] charTable, int numTypes) {

        Map result = new HashMap();
        for (int i = 0; i < charVector1.length; ++i) {
            int i1 = charTable[charVector1[i]];
            int i2 = charTable[charVector2[i]];
            if ((i1 != -1) && (i2 != -1)) {
                // Boxed keys compare by value, so the same index reaches the same bin on every
                // pass.
                Integer index1 = new Integer(i1);
                Integer index2 = new Integer(i2);
                Map map12 = (Map) result.get(index1);
                if (map12 == null) {
                    map12 = new HashMap();
                    result.put(index1, map12);
                }
                MutableInteger count = (MutableInteger) map12.get(index2);
                if (count == null) {
                    count = new MutableInteger(0);
                    map12.put(index2, count);
                }
                ++count.value;
            }
        }

        return result;
    }

    /**
     * Builds a weighted joint histogram of the residue types in two proteins.
     * The histogram is sparse, which is useful when the residue alphabet is
     * large. Bin indices are of type Integer.
     *
     * @see getWeightedJointHist(char[], char[], Map, int, double[])
     */
    public static Map getSparseWeightedJointHist(char[] charVector1,
            char[] charVector2, Map charTable, int numTypes,
            double[] weightVector) {

        // Same layout as getSparseJointHist, except that each bin is a MutableDouble sum of
        // weightVector[i] rather than a count.
        Map result = new HashMap();
        for (int i = 0; i < charVector1.length; ++i) {
            Integer index1 = (Integer) charTable.get(new Character(
                    charVector1[i]));
            Integer index2 = (Integer) charTable.get(new Character(
                    charVector2[i]));
            if ((index1 != null) && (index2 != null)) {
                Map map12 = (Map) result.get(index1);
                if (map12 == null) {
                    map12 = new HashMap();
                    result.put(index1, map12);
                }
                MutableDouble count = (MutableDouble) map12.get(index2);
                if (count == null) {
                    count = new MutableDouble(0.0);
                    map12.put(index2, count);
                }
                count.value += weightVector[i];
            }
        }

        return result;
    }

    /**
     * A variant of <see>getSparseWeightedJointHist</see> that uses a mapping
     * table.
     *
     * @see getHist(char[], int[], int)
     */
    public static Map getSparseWeightedJointHist(char[] charVector1,
            char[] charVector2, int[] charTable, int numTypes,
            double[] weightVector) {

        Map result = new HashMap();
        for (int i = 0; i < charVector1.length; ++i) {
            int i1 = charTable[charVector1[i]];
            int i2 = charTable[charVector2[i]];
            if ((i1 != -1) && (i2 != -1)) {
                Integer index1 = new Integer(i1);
                Integer index2 = new Integer(i2);
                Map map12 = (Map) result.get(index1);
                if (map12 == null) {
                    map12 = new HashMap();
                    result.put(index1, map12);
                }
                MutableDouble count = (MutableDouble) map12.get(index2);
                if (count == null) {
                    count = new MutableDouble(0.0);
                    map12.put(index2, count);
                }
                count.value += weightVector[i];
            }
        }

        return result;
    }

    /**
     * Calculates a frequency distribution from a histogram.
     */
    public static double[] getDist(int[] hist) {

        // An all-zero or empty histogram gives s = 0, and each bin then becomes 0.0 / 0, which is
        // NaN. The bin is cast to double before dividing, so the quotient is not truncated.
        int s = sum(hist);
        double[] result = new double[hist.length];
        for (int i = 0; i < hist.length; ++i) {
            result[i] = ((double) hist[i]) / s;
        }

        return result;
    }

    /**
     * Calculates a frequency distribution from a weighted histogram.
     */
    public static double[] getDist(double[] hist) {

        double s = sum(hist);
        double[] result = new double[hist.length];
        for (int i = 0; i < hist.length; ++i) {
            result[i] = hist[i] / s;
        }

        return result;
    }

    /**
     * Calculates a joint frequency distribution from a joint histogram.
     */
    public static double[][] getJointDist(int[][] hist) {

        // As in getDist, every cell becomes NaN when the histogram holds no counts.
        int s = sum(hist);
        double[][] result = new double[hist.length][];
        for (int i1 = 0; i1 < hist.length; ++i1) {
            result[i1] = new double[hist[i1].length];
            for (int i2 = 0; i2 < hist[i1].length; ++i2) {
                result[i1][i2] = ((double) hist[i1][i2]) / s;
            }
        }

        return result;
    }

    /**
     * Calculates a joint frequency distribution from a weighted joint
     * histogram.
     */
    public static double[][] getJointDist(double[][] hist) {

        // A weighted histogram whose weights total zero gives NaN in every cell.
        double s = sum(hist);
        double[][] result = new double[hist.length][];
        for (int i1 = 0; i1 < hist.length; ++i1) {
            result[i1] = new double[hist[i1].length];
            for (int i2 = 0; i2 < hist[i1].length; ++i2) {
                result[i1][i2] = hist[i1][i2] / s;
            }
        }

        return result;
    }

    /**
     * Calculates a joint frequency distribution from a sparse joint
     * histogram.
     */
    public static Map getSparseJointDist(Map hist) {

        // Inner values may be any Number, so both count and weight histograms are accepted. The
        // result holds Double values, not MutableDouble. An empty histogram sums to 0 but yields
        // an empty result, so no division takes place.
        double s = sum(hist);
        Map result = new HashMap(hist.size());
        Iterator iter1 = hist.keySet().iterator();
        while (iter1.hasNext()) {
            Object o1 = iter1.next();
            Map map12 = (Map) hist.get(o1);
            Map result12 = new HashMap(map12.size());
            result.put(o1, result12);
            Iterator iter2 = map12.keySet().iterator();
            while (iter2.hasNext()) {
                Object o2 = iter2.next();
                Number count = (Number) map12.get(o2);
                result12.put(o2, new Double(count.doubleValue() / s));
            }
        }

        return result;
    }

    /**
     * Gets the marginal distribution of the first variable from a joint
     * distribution.
     */
    public static double[] getMarginalDist0(double[][] dist) {

        double[] result = new double[dist.length];
        Arrays.fill(result, 0.0);
        // Row sums. For {{0.1, 0.2}, {0.3, 0.4}} the result is {0.3, 0.7}.
        for (int i1 = 0; i1 < dist.length; ++i1) {
            for (int i2 = 0; i2 < dist[i1].length; ++i2) {
                result[i1] += dist[i1][i2];
            }
        }

        return result;
    }

    /**
     * Gets the marginal distribution of the second variable from a joint
     * distribution.
     */
    public static double[] getMarginalDist1(double[][] dist) {

        // The output length is taken from row 0. The matrix must therefore have at least one row,
        // and no row may be longer than row 0. An empty matrix throws
        // ArrayIndexOutOfBoundsException.
        double[] result = new double[dist[0].length];
        Arrays.fill(result, 0.0);
        for (int i1 = 0; i1 < dist.length; ++i1) {
            for (int i2 = 0; i2 < dist[i1].length; ++i2) {
                // Column sums. For {{0.1, 0.2}, {0.3, 0.4}} the result is {0.4, 0.6}.
                result[i2] += dist[i1][i2];
            }
        }

        return result;
    }

    /**
     * Gets the marginal distribution of the first variable from a sparse joint
     * distribution. The probabilities in the marginal distribution are of type
     * MutableDouble.
     */
    public static Map getMarginalDist0(Map dist) {

        Map result = new HashMap();
        Iterator iter1 = dist.keySet().iterator();
        while (iter1.hasNext()) {
            Object o1 = iter1.next();
            Map map12 = (Map) dist.get(o1);
            MutableDouble marginalProb = new MutableDouble(0.0);
            // Every outer key gets an entry even if its inner map is empty, in which case the
            // marginal stays 0.0.
            result.put(o1, marginalProb);
            Iterator iter2 = map12.keySet().iterator();
            while (iter2.hasNext()) {
                Object o2 = iter2.next();
                Number jointProb = (Number) map12.get(o2);
                marginalProb.value += jointProb.doubleValue();
            }
        }

        return result;
    }

    /**
     * Gets the marginal distribution of the second variable from a sparse
     * joint distribution. The probabilities in the marginal distribution are
     * of type MutableDouble.
     */
    public static Map getMarginalDist1(Map dist) {

        Map result = new HashMap();
        Iterator iter1 = dist.keySet().iterator();
        while (iter1.hasNext()) {
            Object o1 = iter1.next();
            Map map12 = (Map) dist.get(o1);
            Iterator iter2 = map12.keySet().iterator();
            while (iter2.hasNext()) {
                Object o2 = iter2.next();
                Number jointProb = (Number) map12.get(o2);
                // Columns are discovered while scanning, so only inner keys that occur in some row
                // appear in the result. An absent key means probability zero.
                MutableDouble marginalProb = (MutableDouble) result.get(o2);
                if (marginalProb == null) {
                    marginalProb = new MutableDouble(0.0);
                    result.put(o2, marginalProb);
                }
                marginalProb.value += jointProb.doubleValue();
            }
        }

        return result;
    }

    /**
     * Sums the values in a vector.
     */
    public static int sum(int[] x) {

        // The int total wraps silently if the counts exceed Integer.MAX_VALUE.
        int result = 0;
        for (int i = 0; i < x.length; ++i) {
            result += x[i];
        }

        return result;
    }

    /**
     * Sums the values in a vector.
     */
    public static double sum(double[] x) {

        double result = 0.0;
        for (int i = 0; i < x.length; ++i) {
            result += x[i];
        }

        return result;
    }

    /**
     * Sums the values in a matrix.
     */
    public static int sum(int[][] x) {

        int result = 0;
        for (int i = 0; i < x.length; ++i) {
            for (int j = 0; j < x[i].length; ++j) {
                result += x[i][j];
            }
        }

        return result;
    }

    /**
     * Sums the values in a matrix.
     */
    public static double sum(double[][] x) {

        double result = 0.0;
        for (int i = 0; i < x.length; ++i) {
            for (int j = 0; j < x[i].length; ++j) {
                result += x[i][j];
            }
        }

        return result;
    }

    /**
     * Sums the values in a map that contains maps as values. The outer keys
     * can be thought of as indexing the rows of a sparse matrix and the inner
     * keys, the columns.
     */
    public static double sum(Map x) {

        // Expects a two-level map whose inner values are Number instances. An outer value that is
        // not a Map, or an inner value that is not a Number, throws ClassCastException.
        double result = 0.0;
        Iterator iter1 = x.keySet().iterator();
        while (iter1.hasNext()) {
            Object o1 = iter1.next();
            Map map12 = (Map) x.get(o1);
            Iterator iter2 = map12.keySet().iterator();
            while (iter2.hasNext()) {
                Object o2 = iter2.next();
                Number num = (Number)map12.get(o2);
                result += num.doubleValue();
            }
        }

        return result;
    }

    /**
     * Checks whether a matrix (of two dimensions) is a legal histogram. It
     * checks that the histogram is non-null, that all its rows have the same
     * length and that no bin is negative. If any of these conditions fails,
     * an exception is thrown.
     *
     * @throws IllegalArgumentException
     *           If the rows differ in length or the histogram has negative
     *           bins.
     * @throws NullPointerException
     *           If the histogram is null.
     */
    public static void checkJointHist(int[][] hist)
            throws IllegalArgumentException, NullPointerException {

        if (hist == null) {
            throw new NullPointerException("Null histogram.");
        }

        // Comparing each row only with the next is enough, because if every adjacent pair matches,
        // all rows share one length. Zero or one row passes. A null row throws
        // NullPointerException from the length access.
        for (int i1 = 0; i1 < hist.length - 1; ++i1) {
            if (hist[i1].length != hist[i1 + 1].length) {
                throw new IllegalArgumentException("Rows " + i1 + " and "
                        + (i1 + 1) + " of the histogram have different "
                        + "lengths.");
            }
        }

        // Runs after the shape check, so a ragged histogram is reported as ragged even if it also
        // holds negative bins.
        for (int i1 = 0; i1 < hist.length; ++i1) {
            for (int i2 = 0; i2 < hist[i1].length; ++i2) {
                if (hist[i1][i2] < 0) {
                    throw new IllegalArgumentException("Illegal value ["
                            + hist[i1][i2] + "] in bin " + i1 + "," + i2
                            + ".");
                }
            }
        }
    }

    /**
     * Checks whether a matrix (of two dimensions) is a legal weighted
     * histogram. It checks that the histogram is non-null, that all its rows
     * have the same length and that no bin is negative. If any of these
     * conditions fails, an exception is thrown.
     *
     * @throws IllegalArgumentException
     *           If the rows differ in length or the histogram has negative
     *           bins.
     * @throws NullPointerException
     *           If the histogram is null.
     */
    public static void checkJointHist(double[][] hist)
            throws IllegalArgumentException, NullPointerException {

        if (hist == null) {
            throw new NullPointerException("Null histogram.");
        }

        for (int i1 = 0; i1 < hist.length - 1; ++i1) {
            if (hist[i1].length != hist[i1 + 1].length) {
                throw new IllegalArgumentException("Rows " + i1 + " and "
                        + (i1 + 1) + " of the histogram have different "
                        + "lengths.");
            }
        }

        for (int i1 = 0; i1 < hist.length; ++i1) {
            for (int i2 = 0; i2 < hist[i1].length; ++i2) {
                if (hist[i1][i2] < 0.0) {
                    throw new IllegalArgumentException("Illegal value ["
                            + hist[i1][i2] + "] in bin " + i1 + "," + i2
                            + ".");
                }
            }
        }
    }

    /**
     * Checks whether an array is a legal probability distribution.
     */
    public static void checkDist(double[] dist)
            throws IllegalArgumentException, NullPointerException {

        if (dist == null) {
            throw new NullPointerException("Null distribution.");
        }

        double sum = 0.0;
        for (int i = 0; i < dist.length; ++i) {
            if ((dist[i] < 0.0) || (dist[i] > 1.0)) {
                throw new IllegalArgumentException("Illegal value ["
                        + dist[i] + "] in bin " + i + ".");
            }
            sum += dist[i];
        }

        // Every bin lies in [0, 1] by now, but only the total is compared with one. An empty array
        // sums to 0 and is rejected. A NaN bin slips past the range test above but makes the sum
        // NaN, which this test rejects.
        if (!isZero(sum - 1.0)) {
            throw new IllegalArgumentException("The probabilities do not "
                    + "sum to one, but " + sum + ".");
        }
    }

    /**
     * Checks whether a matrix (of two dimensions) is a legal probability
     * distribution.
     */
    public static void checkJointDist(double[][] dist)
            throws IllegalArgumentException, NullPointerException {

        if (dist == null) {
            throw new NullPointerException("Null distribution.");
        }

        for (int i1 = 0; i1 < dist.length - 1; ++i1) {
            if (dist[i1].length != dist[i1 + 1].length) {
                throw new IllegalArgumentException("Rows " + i1 + " and "
                        + (i1 + 1) + " of the distribution have different "
                        + "lengths: " + dist[i1].length + " and "
                        + dist[i1 + 1].length + ".");
            }
        }

        double sum = 0.0;
        for (int i1 = 0; i1 < dist.length; ++i1) {
            for (int i2 = 0; i2 < dist[i1].length; ++i2) {
                if ((dist[i1][i2] < 0.0) || (dist[i1][i2] > 1.0)) {
                    throw new IllegalArgumentException("Illegal value ["
                            + dist[i1][i2] + "] in bin " + i1 + ","
                            + i2 + ".");
                }
                sum += dist[i1][i2];
            }
        }

        // Same tolerance as checkDist: a total anywhere in (0.99, 1.01) is accepted, and an empty
        // matrix sums to 0 and is rejected.
        if (!isZero(sum - 1.0)) {
            throw new IllegalArgumentException("The values do not sum to "
                    + "one, but " + sum + ".");
        }
    }

    /**
     * Checks whether a matrix (of two dimensions) is a legal probability
     * distribution, organized as a sparse histogram.
     */
    public static void checkJointDist(Map dist)
            throws IllegalArgumentException, NullPointerException {

        if (dist == null) {
            throw new NullPointerException("Null distribution.");
        }

        double sum = 0.0;
        Iterator iter1 = dist.keySet().iterator();
        while (iter1.hasNext()) {
            Object o1 = iter1.next();
            Map map12 = (Map) dist.get(o1);
            Iterator iter2 = map12.keySet().iterator();
            while (iter2.hasNext()) {
                Object o2 = iter2.next();
                // Only the entries present are checked, and absent bins count as zero. Each inner
                // value must be a Number. An empty map sums to 0 and is rejected below.
                double prob = ((Number)map12.get(o2)).doubleValue();
                if ((prob < 0.0) || (prob > 1.0)) {
                    throw new IllegalArgumentException("Illegal value ["
                            + prob + "] in bin " + o1 + "," + o2 + ".");
                }
                sum += prob;
            }
        }

        if (!isZero(sum - 1.0)) {
            throw new IllegalArgumentException("The values do not sum to "
                    + "one, but " + sum + ".");
        }
    }

    /**
     * Evaluates if a number is zero or close enough to zero to ignore.
     */
    public static boolean isZero(double num) {

        // The tolerance is absolute, not relative. A total of 0.995 or 1.009 passes the
        // distribution checks below, while 0.98 fails. A NaN argument returns false because every
        // comparison with NaN is false.
        return Math.abs(num) < 0.01;
    }

    /**
     * Calculates the number of <tt>r</tt>-combinations from a set of
     * <tt>n</tt> elements.
     *
     * To decrease the chance of overflow, it multiplies the factors
     * <tt>(n-i)/(i+1)</tt> in floating point, using the smaller of
     * <tt>r</tt> and <tt>n-r</tt> as the number of factors.
     *
     * @param n
     *          Number of elements.
     * @param r
     *          Number in each combination.
     * @return The number of combinations.
     * @throws IllegalArgumentException
     *           If one of the following conditions holds:
     *           <tt> 0 &gt; n</tt>, <tt> 0 &gt; r</tt>,
     *           or <tt> n &lt; r</tt>.
     *
     */
    public static int choose(final int n, final int r)
            throws IllegalArgumentException {

        // The checks run in this order, so when both n and r are negative the message names n.
        if (0 > n) {
            throw new IllegalArgumentException("Negative n.");
        } else if (0 > r) {
            throw new IllegalArgumentException("Negative r.");
        } else if (n < r) {
            throw new IllegalArgumentException("n smaller than r.");
        }

        double result = 1.0;
        // Uses min(r, n - r) factors, since C(n, r) equals C(n, n - r). For choose(5, 3) the bound
        // is 2 and the loop gives 5/1 = 5, then 5 * 4/2 = 10. When r is 0 or n the bound is 0 and
        // the result is 1.
        int bound = (r > n - r) ? n - r : r;
        for (int i = 0; i < bound; ++i) {
            // After step i the product equals C(n, i + 1), so every partial result is itself a
            // binomial coefficient and stays no larger than the final value.
            result *= (((double) n) - i) / (i + 1);
        }

        // Rounding to the nearest integer undoes the rounding error of the product. A product above
        // Integer.MAX_VALUE becomes Integer.MAX_VALUE rather than wrapping, because narrowing a
        // double to an int saturates.
        return (int) Math.rint(result);
    }

    /**
     * Calculates the probability of <tt>r</tt> successes from <tt>n</tt>
     * trials with the success probability set to <tt>p</tt> (binomial
     * distribution).
     *
     * To decrease the chance of overflow, it uses the following formula:
     *
     * <!-- mult_{i=1}^{r}(\frac{n-i+1}{i} \cdot p) \cdot
     * mult_{i=1}^{n-r}(1-p) -->
     *
     * with the roles of <tt>r</tt> and <tt>n-r</tt> swapped when
     * <tt>r</tt> is the larger one.
     *
     * @param n
     *          Number of trials.
     * @param r
     *          Number of successes.
     * @param p
     *          Success probability.
     * @throws IllegalArgumentException
     *           If one of the following conditions holds:
     *           <tt>0 &gt;= n</tt>, <tt>0 &gt; r</tt>, <tt>n &lt; r</tt>,
     *           <tt> 0 &gt; p</tt>, or <tt> 1 &lt; p</tt>.
     */
    public static double binom(final int n, final int r, final double p)
            throws IllegalArgumentException {

        // Unlike choose, n = 0 is rejected here, so binom(0, 0, p) throws instead of returning 1.
        if (0 >= n) {
            throw new IllegalArgumentException("Non-positive n.");
        } else if (0 > r) {
            throw new IllegalArgumentException("Negative r.");
        } else if (n < r) {
            throw new IllegalArgumentException("n smaller than r.");
        } else if ((0 > p) || (1 < p)) {
            throw new IllegalArgumentException("p is not a probability.");
        }

        double result = 1.0;
        // Both branches compute C(n, r) * p^r * (1 - p)^(n - r). The coefficient loop runs over
        // the smaller of r and n - r and folds one probability factor into each step, so the
        // running product is scaled down as it grows. For n = 4, r = 1, p = 0.5 the else branch
        // gives 4/1 * 0.5 = 2, then 2 * 0.5^3 = 0.25.
        if (r > n - r) {
            for (int i = 0; i < n - r; ++i) {
                // Here the coefficient is built as C(n, n - r), which equals C(n, r), and each
                // step carries one of the n - r failure factors. The r success factors follow in
                // the next loop.
                result *= (((double) n) - i) / (i + 1) * (1.0 - p);
            }
            for (int i = 0; i < r; ++i) {
                result *= p;
            }
        } else {
            for (int i = 0; i < r; ++i) {
                result *= (((double) n) - i) / (i + 1) * p;
            }
            for (int i = 0; i < n - r; ++i) {
                result *= 1.0 - p;
            }
        }

        return result;
    }

    /**
     * Calculates the natural logarithm of the probability of <tt>r</tt>
     * successes from <tt>n</tt> trials with the success probability set to
     * <tt>p</tt> (binomial distribution).
     *
     * @see binom(int, int, double)
     * @param n
     *          Number of trials.
     * @param r
     *          Number of successes.
     * @param p
     *          Success probability.
     * @throws IllegalArgumentException
     *           If one of the following conditions holds:
     *           <tt>0 &gt;= n</tt>, <tt>0 &gt; r</tt>, <tt>n &lt; r</tt>,
     *           <tt> 0 &gt; p</tt>, or <tt> 1 &lt; p</tt>.
     */
    public static double logBinom(final int n, final int r, final double p)
            throws IllegalArgumentException {

        if (0 >= n) {
            throw new IllegalArgumentException("Non-positive n.");
        } else if (0 > r) {
            throw new IllegalArgumentException("Negative r.");
        } else if (n < r) {
            throw new IllegalArgumentException("n smaller than r.");
        } else if ((0 > p) || (1 < p)) {
            throw new IllegalArgumentException("p is not a probability.");
        }

        // The logarithm of each factor is added separately, so the sum matches the log of the
        // product in binom. With p = 0 and r > 0, or p = 1 and r < n, Math.log(0) yields negative
        // infinity, which is the log of a zero probability. No positive infinity is ever added, so
        // the result does not become NaN.
        double result = 0.0;
        if (r > n - r) {
            for (int i = 0; i < n - r; ++i) {
                result += Math.log((((double) n - i) / (i + 1)
                        * (1.0 - p)));
            }
            for (int i = 0; i < r; ++i) {
                result += Math.log(p);
            }
        } else {
            for (int i = 0; i < r; ++i) {
                result += Math.log((((double) n - i) / (i + 1) * p));
            }
            for (int i = 0; i < n - r; ++i) {
                result += Math.log(1.0 - p);
            }
        }

        return result;
    }

}
