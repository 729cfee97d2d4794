/*
 * Runs PfamDomainCorrelationCalculator.main on a domain list and two small Stockholm alignments,
 * then checks the tab-separated output. Each output line is two families, a correlation and a
 * count. The expected value is the Pearson correlation of the species-pair similarities listed in
 * the comment below.
 */
package org.telnofen.interaction.data.ddi;

import static org.junit.Assert.*;
import static org.telnofen.interaction.data.DataJobsTest.read;
import static org.telnofen.interaction.data.DataJobsTest.write;

import java.io.File;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/** Pearson correlation of the species-paired similarity matrices of two families. */
public class PfamDomainCorrelationCalculatorTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @Test
    public void correlatesDomains() throws Exception {
        File dir = tmp.getRoot();
        // PF00002 is written in lower case for YBR160W, and PF09999 has no alignment file. The
        // output still holds only PF00001 and PF00002.
        write(new File(dir, "yeastPfamDomains.txt"), "YAL001C\tPF00001\nYBR160W\tpf00002\nYFL039C\tPF00001\nYFL039C\tPF09999\n");
        write(new File(dir, "PF00001.pfam"), "# STOCKHOLM 1.0\n#=GF AC   PF00001.12\n"
            + "AAA_YEAST/1-6     ACDEFG\nAAB_YEAST/1-6     GGGGGG\nAAA_HUMAN/3-8     acDEFA\n"
            + "AAA_ECOLI/1-5     ACD.FG\nAAA_MOUSE/1-6     LCDEFG\n#=GC seq_cons     ACDEFG\n//\n");
        write(new File(dir, "PF00002.pfam"), "# STOCKHOLM 1.0\nBBB_YEAST/1-5     KLMNP\n"
            + "BBB_HUMAN/1-5     KLMNA\nBBB_ECOLI/1-5     KLANP\nBBB_MOUSE/1-5     KLMNP\nBBB_RAT/1-5       KLMNP\n//\n");
        PfamDomainCorrelationCalculator.main(new String[] {dir.getPath(), dir.getPath(), dir.getPath()});
        String[] lines = read(new File(dir, "YeastPfamDomainCorrelations.txt")).split("\n");
        // Two self pairs and one cross pair.
        assertEquals(3, lines.length);
        assertEquals("PF00001\tPF00001\t1\t5", lines[0]);
        // Similarities of the species pairs (first sequence of each species, matches over the
        // shorter ungapped length): x = 5/6, 1, 5/6, 4/5, 4/6, 4/5 and y = 4/5, 4/5, 1, 3/5, 4/5, 4/5.
        String[] f = lines[1].split("\t");
        // The cross pair's count is 4, the species both families have (yeast, human, E. coli,
        // mouse); rat appears only in PF00002. These four species give the six pairs behind x and
        // y.
        assertEquals("PF00001 PF00002 4", f[0] + " " + f[1] + " " + f[3]);
        assertEquals(0.0986927542, Double.parseDouble(f[2]), 1e-9);
        assertEquals("PF00002\tPF00002\t1\t5", lines[2]);
    }
}
