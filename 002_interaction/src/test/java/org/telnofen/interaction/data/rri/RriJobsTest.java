/*
 * Runs two jobs in a temporary folder and checks their files. One writes a FASTA file per protein
 * from a tab-separated id and sequence list. The other joins that list with each protein's
 * predictor result and alignment output into a per-residue table. Every folder argument here is
 * the same folder.
 */
package org.telnofen.interaction.data.rri;

import static org.junit.Assert.*;
import static org.telnofen.interaction.data.DataJobsTest.read;
import static org.telnofen.interaction.data.DataJobsTest.write;

import java.io.File;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/** One FASTA file per protein, and residue features from predictor output. */
public class RriJobsTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @Test
    public void writesFastaFiles() throws Exception {
        File dir = tmp.getRoot();
        // Sixty letters, so P1 has 63 residues and its FASTA body breaks after the 60th.
        String s60 = "ACDEFGHIKLMNPQRSTVWY" + "ACDEFGHIKLMNPQRSTVWY" + "ACDEFGHIKLMNPQRSTVWY";
        write(new File(dir, "YeastPfamProteinSequences.txt"), "P1\t" + s60 + "MKV\nP2\tMK\n\nP3\tAA\n");
        YeastPfamProteinSequenceFilesCreator.main(new String[] {dir.getPath(), dir.getPath()});
        assertEquals(">P1/1-63\n" + s60 + "\nMKV", read(new File(dir, "P1.fasta")));
        assertEquals(">P2/1-2\nMK", read(new File(dir, "P2.fasta")));
        // No P3 file is expected: P3 follows the blank line, though P2, just as short, is written.
        assertFalse(new File(dir, "P3.fasta").exists());
    }

    @Test
    public void extractsResidueFeatures() throws Exception {
        File dir = tmp.getRoot();
        write(new File(dir, "YeastPfamProteinSequences.txt"), "P6\tMKVLAG\nP7\tMKVLAG\n");
        // Each protein's predictor result. Blocks after ">" put residue letters over helix, sheet
        // and coil rows, then over an RSA digit row, so A and G get RSA 9 and 0.
        String res = "head\nSECTION_SS_PROBABILITIES\nnote\n>\n"
            + "     M   K   V   L\n     10  20  30  40   \n     80  70  60  50   \n     10  10  10  10   \n\n>\n"
            + "     A   G\n     1   2       \n     3   4       \n     96  94      \n\nEND_SECTION\n"
            + "SECTION_SA\n>\n     MKVL\n     1234\n     EEBB\n>\n     AG\n     90\n     EE\nEND_SECTION\n";
        write(new File(dir, "jd_P6/P6_RES"), res);
        write(new File(dir, "jd_P7/P7_RES"), res);
        write(new File(dir, "jd_P7/align.out"), "no rounds\n");
        // Only the last round counts; a query gap uses no residue; Query numbers run 4 past the
        // 1-based residue numbers, and query residues outside the sequence are skipped.
        write(new File(dir, "jd_P6/align.out"), "Results from round 1\n\n>hit0\n"
            + "Query: 5   MKVLAG 10\n           MKVLAG\nSbjct: 1   MKVLAG 6\n\n"
            + "Results from round 2\n\n>hit1\n          Length = 100\n\n Score = 50 bits\n\n"
            + "Query: 5   MKV-LA 9\n           MK  LA\nSbjct: 10  MRVILA 15\n\n"
            + "Query: 10  G 10\n           G\nSbjct: 16  S 16\n\n"
            + ">hit2\nQuery: 3   WWMKVL 8\n             MK L\nSbjct: 1   AAMKEL 6\n\n  Database: x\n");
        YeastResidueFeaturesExtracter.main(new String[] {dir.getPath(), dir.getPath(), dir.getPath()});
        // P7's alignment has no round, so no table is expected for it.
        assertFalse(new File(dir, "P7_features.txt").exists());
        String[] lines = read(new File(dir, "P6_features.txt")).split("\n");
        // A header plus one row per residue.
        assertEquals(7, lines.length);
        assertTrue(lines[0].startsWith("Res num\tResidue\tHelix\tSheet\tCoil\tRSA\tA\tC\t"));
        // Frequencies count subject residues of round 2 only. Residue 2 meets R in hit1 and K in
        // hit2, so each gets 0.5. Residue 6 meets only S. In hit2, query positions 3 and 4 fall
        // before residue 1 and add nothing.
        String[] expected = {"1 M 10 80 10 1 M=1.0", "2 K 20 70 10 2 K=0.5 R=0.5", "3 V 30 60 10 3 E=0.5 V=0.5",
            "4 L 40 50 10 4 L=1.0", "5 A 1 3 96 9 A=1.0", "6 G 2 4 94 0 S=1.0"};
        String chars = "ACDEFGHIKLMNPQRSTVWY";
        for (int i = 0; i < 6; i++) {
            String[] f = lines[i + 1].split("\t");
            StringBuilder got = new StringBuilder();
            for (int j = 0; j < 6; j++) got.append(j == 0 ? "" : " ").append(f[j]);
            // Columns 7 to 26 hold one frequency per letter of chars, and only the non-zero ones
            // are appended.
            for (int j = 0; j < 20; j++)
                if (Double.parseDouble(f[6 + j]) != 0) got.append(" " + chars.charAt(j) + "=" + f[6 + j]);
            assertEquals(expected[i], got.toString());
        }
    }
}
