/*
 * Aligns an ungapped PDB sequence against one member of a Pfam MSA and writes the pair as a
 * two-entry FASTA alignment. The MSA member is found by an id-prefix scan of the reader, then
 * stripped of gaps and upper-cased. Match and gap tables with affine gap costs are filled along
 * anti-diagonals, and a fourth table keeps their best per cell. A traceback from the bottom-right
 * corner switches between tables and builds both gapped strings in reverse.
 */
package org.telnofen.coevolution.core.tasks;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Arrays;

import org.telnofen.coevolution.core.data.DataFormatException;
import org.telnofen.coevolution.core.data.FastaProteinSequence;
import org.telnofen.coevolution.core.data.MSA;
import org.telnofen.coevolution.core.data.PfamFastaProteinSequence;
import org.telnofen.coevolution.core.data.Sequence;
import org.telnofen.coevolution.core.io.FastaMsaWriter;
import org.telnofen.coevolution.core.io.MsaReader;
import org.telnofen.coevolution.core.io.MsaWriter;

/**
 * The class to find the best alignment between two sequences using the
 * Needleman-Wunsch algorithm.
 */
public class AlignmentMaker {

    /**
     * Reads msaReader from its current position and overwrites alignmentFile; if the id is
     * missing, a RuntimeException is thrown before any file is opened.
     */
    public static void align(String pdbID,
                             String uniprotID,
                             String pfamID,
                             String pdbSequence, // ungapped
                             MsaReader msaReader,
                             File alignmentFile) throws DataFormatException, IOException {

        MsaWriter alignmentFileWriter = null;

        try {

            // The first step is to find the UniProt sequence in the MSA.

            Sequence msaSeqObj = msaReader.readNextSequence();
            boolean seqFound = false;
            while (msaSeqObj != null) {
                // The first sequence whose id begins with uniprotID is used, and later ones are
                // never read.
                if (msaSeqObj.getId().startsWith(uniprotID)) {
                    seqFound = true;
                    break;
                }
                msaSeqObj = msaReader.readNextSequence();
            }

            if (!seqFound) {
                throw new RuntimeException("Sequence [" + uniprotID + "] is not found " +
                    "in the MSA file for [" + pfamID + "].");
            }

            // Only the MSA side is upper-cased, so pdbSequence letters are compared exactly as
            // passed in.
            String msaSequence = msaSeqObj.getUngappedSequence().toUpperCase();

            // Needleman-Wunsch algorithm.

            int pdbLength = pdbSequence.length();
            int msaLength = msaSequence.length();

            // A gap of length k costs gapOpen + k * gapExtend, so a single gap costs -6 and a run
            // of three costs -8, making one long gap cheaper than several short ones.
            int gapOpen = -5; // gapOpen is, by definition, a negative number
            int gapExtend = -1; // gapExtend is, by definition, a negative number

            int matchScore = 1;
            int mismatchScore = -3;
            char gap = '-';

            // Cell [i][j] scores the first i PDB residues against the first j MSA residues, and
            // row 0 and column 0 stand for empty prefixes.
            int[][] bestTable = new int[pdbLength + 1][];    // best score table
            int[][] matchTable = new int[pdbLength + 1][];   // match table
            int[][] pdbGapTable = new int[pdbLength + 1][];  // gap table in PDB sequence
            int[][] msaGapTable = new int[pdbLength + 1][];  // gap table in MSA sequence

            for (int i=0; i < pdbLength + 1; i++) {
                bestTable[i] = new int[msaLength + 1];
                matchTable[i] = new int[msaLength + 1];
                pdbGapTable[i] = new int[msaLength + 1];
                msaGapTable[i] = new int[msaLength + 1];
                // Every cell the fill loop reads is first overwritten by the border setup or by an
                // earlier anti-diagonal.
                Arrays.fill(bestTable[i], Integer.MAX_VALUE / 2);
                Arrays.fill(matchTable[i], Integer.MAX_VALUE / 2);
                Arrays.fill(pdbGapTable[i], Integer.MAX_VALUE / 2);
                Arrays.fill(msaGapTable[i], Integer.MAX_VALUE / 2);
            }

            // initialization
            // The border scores are known at initialization time; gap table
            // borders are set to -(Integer.MAX_VALUE / 2).

            bestTable[0][0] = 0;
            // Leading gaps are charged like any other gap, e.g. bestTable[2][0] = -5 + 2 * -1 =
            // -7.
            for (int i=1; i<=pdbLength; i++) bestTable[i][0] = gapOpen + i * gapExtend;
            for (int j=1; j<=msaLength; j++) bestTable[0][j] = gapOpen + j * gapExtend;

            matchTable[0][0] = 0;
            for (int i=1; i<=pdbLength; i++) matchTable[i][0] = gapOpen + i * gapExtend;
            for (int j=1; j<=msaLength; j++) matchTable[0][j] = gapOpen + j * gapExtend;

            // The very negative sentinel means a gap run can never be extended from the border, so
            // a gap at i = 1 or j = 1 must come from the opening term. Adding gapExtend to it
            // stays far from Integer.MIN_VALUE.
            for (int j=0; j<=msaLength; j++) pdbGapTable[0][j] = -(Integer.MAX_VALUE / 2);
            for (int i=0; i<=pdbLength; i++) msaGapTable[i][0] = -(Integer.MAX_VALUE / 2);

            // fill the tables along the anti-diagonals i + j = sum

            for (int sum = 2; sum <= pdbLength + msaLength; sum++) {
                // Clamps i so that both i and j = sum - i stay inside the sequences; e.g. with
                // pdbLength 3 and msaLength 5, sum 7 gives cells (2,5) and (3,4). Each cell only
                // needs sums sum-1 and sum-2, which are already filled.
                int iStart = (sum <= msaLength ? 1 : sum - msaLength);
                int iStop = (sum <= pdbLength ? sum - 1 : pdbLength);
                for (int i = iStart; i <= iStop; i++) {
                    int j = sum - i;
                    matchTable[i][j] = bestTable[i - 1][j - 1] +
                        (pdbSequence.charAt(i - 1) == msaSequence.charAt(j - 1) ? matchScore : mismatchScore);
                    // pdbGapTable ends with a PDB residue against a gap, either extending such a
                    // run or opening one from matchTable, so a new run only starts after a matched
                    // pair or the border. msaGapTable below mirrors this for an MSA residue
                    // against a gap.
                    pdbGapTable[i][j] = Math.max(pdbGapTable[i - 1][j] + gapExtend,
                        matchTable[i - 1][j] + gapOpen + gapExtend);
                    msaGapTable[i][j] = Math.max(msaGapTable[i][j - 1] + gapExtend,
                        matchTable[i][j - 1] + gapOpen + gapExtend);
                    bestTable[i][j] = Math.max(matchTable[i][j],
                        Math.max(pdbGapTable[i][j], msaGapTable[i][j]));
                }
            }

            // trace back

            StringBuffer revGappedPdbSequence = new StringBuffer("");
            StringBuffer revGappedMsaSequence = new StringBuffer("");
            int i = pdbLength;
            int j = msaLength;
            // nextTable names the table the current cell must be explained from, and tables are
            // compared by reference.
            int[][] nextTable = bestTable; // use bestTable as the starting point
            while (i != 0 && j != 0) {
                // From bestTable, ties favour a match, then a PDB residue against a gap, then an
                // MSA residue against a gap, which decides where equal-scoring gaps are placed.
                if (nextTable == matchTable || (nextTable == bestTable && matchTable[i][j] == bestTable[i][j])) {
                    revGappedPdbSequence.append(pdbSequence.charAt(i - 1));
                    revGappedMsaSequence.append(msaSequence.charAt(j - 1));
                    nextTable = bestTable;
                    i--;
                    j--;
                } else if (nextTable == pdbGapTable || (nextTable == bestTable && pdbGapTable[i][j] == bestTable[i][j])) {
                    revGappedPdbSequence.append(pdbSequence.charAt(i - 1));
                    revGappedMsaSequence.append(gap);
                    // If the value came from the opening term, the step before the run was a
                    // match; otherwise the run continues upward in pdbGapTable.
                    if (pdbGapTable[i][j] == matchTable[i - 1][j] + gapOpen + gapExtend) {
                        nextTable = matchTable;
                    } else {
                        nextTable = pdbGapTable;
                    }
                    i--;
                } else if (nextTable == msaGapTable || (nextTable == bestTable && msaGapTable[i][j] == bestTable[i][j])) {
                    revGappedPdbSequence.append(gap);
                    revGappedMsaSequence.append(msaSequence.charAt(j - 1));
                    if (msaGapTable[i][j] == matchTable[i][j - 1] + gapOpen + gapExtend) {
                        nextTable = matchTable;
                    } else {
                        nextTable = msaGapTable;
                    }
                    j--;
                } else {
                    throw new RuntimeException("Coding error: cannot trace back sequence.");
                }
            }

            // At most one of i and j is still non-zero here, and its remaining leading residues
            // are paired with gaps.
            for (; i != 0; i--) {
                revGappedPdbSequence.append(pdbSequence.charAt(i - 1));
                revGappedMsaSequence.append(gap);
            }

            for (; j != 0; j--) {
                revGappedPdbSequence.append(gap);
                revGappedMsaSequence.append(msaSequence.charAt(j - 1));
            }

            // Both strings were built backwards from the sequence ends, so they are reversed here;
            // they have equal length because every step appended to both.
            StringBuffer gappedPdbSequence = new StringBuffer("");
            int revPdbLength = revGappedPdbSequence.length();
            for (int index = 0; index < revPdbLength; index++) {
                gappedPdbSequence.append(revGappedPdbSequence.charAt(revPdbLength - index - 1));
            }
            
            StringBuffer gappedMsaSequence = new StringBuffer("");
            int revMsaLength = revGappedMsaSequence.length();
            for (int index = 0; index < revMsaLength; index++) {
                gappedMsaSequence.append(revGappedMsaSequence.charAt(revMsaLength - index - 1));
            }

            // We have the aligned sequences. Write them to the output file.

            alignmentFileWriter = new FastaMsaWriter(new FileOutputStream(alignmentFile));
            // For a 120-residue chain the PDB entry's id is pdbID followed by /1-120, while the
            // MSA entry keeps its own id.
            Sequence gappedPdbSeqObj = new PfamFastaProteinSequence(
                pdbID + "/1-" + pdbSequence.length(), gappedPdbSequence.toString());
            Sequence gappedMsaSeqObj = new FastaProteinSequence(
                msaSeqObj.getId(), gappedMsaSequence.toString());
            MSA alignedMsa = new MSA();
            alignedMsa.addSequence(gappedPdbSeqObj);
            alignedMsa.addSequence(gappedMsaSeqObj);
            alignmentFileWriter.writeMsa(alignedMsa);

        } finally {
            // Closing is attempted on every path, and any exception it throws is ignored,
            // including when an earlier failure left the writer unset.
            try { alignmentFileWriter.close(); } catch (Exception e) { }
        }
    }

}
