/*
 * Runs two protein-interaction data mains on inline files and checks their output. One builds 0/1
 * phylogenetic profiles of yeast genes over the species in the COG species list. The other
 * rewrites Krogan bait-prey rows with ORF names taken from the formatted UniProt gene list.
 */
package org.telnofen.interaction.data.ppi;

import static org.junit.Assert.*;
import static org.telnofen.interaction.data.DataJobsTest.read;
import static org.telnofen.interaction.data.DataJobsTest.write;

import java.io.File;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/** COG phylogenetic profiles, and Krogan 2006 interactions. */
public class PpiJobsTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @Test
    public void buildsPhylogeneticProfiles() throws Exception {
        File dir = tmp.getRoot();
        // The E. coli name has a trailing space; the header checked below shows it upper-cased.
        write(new File(dir, "COG_species_v7_0.txt"), "taxon\tcode\tname\n562\tecol\tE. coli \n9606\thsap\tHomo sapiens\n");
        write(new File(dir, "COG_mappings_v7_0.txt"), "protein\tstart\tend\tgroup\n"
            + "4932.YFL039C\t1\t9\tCOG1\n562.b1\t1\t9\tCOG1\n9606.E1\t1\t9\tCOG2\n"
            + "4932.YBR160W\t1\t9\tCOG2\n4932.YBR160W\t1\t9\tCOG3\n562.b2\t1\t9\tCOG3\n"
            + "4932.YAL001C\t1\t9\tCOG9\n");   // a yeast-only COG
        COG_yeast_phy_prof.main(new String[] {dir.getPath(), dir.getPath()});
        String[] lines = read(new File(dir, "COG_yeast_phy_prof.txt")).split("\n");
        assertEquals(4, lines.length);
        // Column 1 or 2 is E. coli, depending on the header, and the other one is human.
        int ecoli = lines[0].startsWith("Gene\tE. COLI") ? 1 : 2;   // species order follows a HashMap
        // YFL039C shares COG1 with an E. coli protein. YBR160W is in COG2 with a human protein and
        // in COG3 with an E. coli one. YAL001C's COG9 has no other species. Rows come out sorted
        // by gene.
        String[][] expected = {{"YAL001C", "0", "0"}, {"YBR160W", "1", "1"}, {"YFL039C", "1", "0"}};
        for (int i = 0; i < 3; i++) {
            String[] row = lines[i + 1].split("\t");
            assertEquals(expected[i][0], row[0]);
            assertEquals(expected[i][1], row[ecoli]);
            assertEquals(expected[i][2], row[3 - ecoli]);
        }
    }

    @Test
    public void mapsInteractionsToOrfNames() throws Exception {
        File dir = tmp.getRoot();
        write(new File(dir, "UniProtYeastGeneList_formatted.txt"),
            "P1\tYFL039C\tACT1; YFL039C\nP2\tYBR160W\tCDC28; SRM5; YBR160W\n");
        write(new File(dir, "Krogan2006_tap_ms.txt"),
            "bait\tprey\tscore\nACT1\tCDC28\t0.9\nSRM5\tYFL039C\t0.5\nFOO\tACT1\t0.3\n");
        Krogan2006_tap_ms.main(new String[] {dir.getPath(), dir.getPath(), dir.getPath()});
        // Names are matched through the gene-name column, so ACT1, CDC28 and SRM5 become ORFs, and
        // a name that is already an ORF stays. The FOO row and the header give no output.
        assertEquals("YFL039C\tYBR160W\t0.9\nYBR160W\tYFL039C\t0.5\n",
            read(new File(dir, "Krogan2006_tap_ms_formatted.txt")));
    }
}
