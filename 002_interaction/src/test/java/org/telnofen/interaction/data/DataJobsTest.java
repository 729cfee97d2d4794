/*
 * Tests two data-preparation mains on small inline files, each test in its own temporary folder.
 * The write and read helpers are public static, and other test classes import them.
 */
package org.telnofen.interaction.data;

import static org.junit.Assert.*;

import java.io.File;
import java.nio.file.Files;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/** UniProt yeast gene list, and Pfam dump splitting. */
public class DataJobsTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /**
     * Writes the text as UTF-8, creating parent folders first.
     */
    public static void write(File f, String s) throws Exception {
        f.getParentFile().mkdirs();
        Files.write(f.toPath(), s.getBytes("UTF-8"));
    }

    /**
     * Strips carriage returns, so expected strings can use \n on any platform.
     */
    public static String read(File f) throws Exception {
        return new String(Files.readAllBytes(f.toPath()), "UTF-8").replace("\r", "");
    }

    @Test
    public void formatsGeneList() throws Exception {
        File dir = tmp.getRoot();
        write(new File(dir, "UniProtYeastGeneList.txt"), "Entry\tName\tStatus\tGenes\n"
            + "P1\tact_yeast\tr\tACT1; YFL039C; YFL040W\n"   // first ORF-like name wins
            + "P2\tcdc_yeast\tr\tCDC28; YBR160W-A; YBR161W\n"
            + "P3\tx\tr\tNOORF\n"                   // no ORF name
            + "P4\ty\tr\n"                          // no gene column
            + "\nP5\tz\tr\tYAL001C\n");             // after the blank line
        UniProtYeastGeneListFormatter.main(new String[] {dir.getPath(), dir.getPath()});
        // Each output row is the upper-cased name, the chosen ORF and the untouched gene column.
        // P3, P4 and P5 give no row.
        assertEquals("ACT_YEAST\tYFL039C\tACT1; YFL039C; YFL040W\nCDC_YEAST\tYBR160W-A\tCDC28; YBR160W-A; YBR161W\n",
            read(new File(dir, "UniProtYeastGeneList_formatted.txt")));
    }

    @Test
    public void splitsPfamDump() throws Exception {
        File dir = tmp.getRoot();
        // The second record lists AC before ID, so the split cannot rely on line order inside a
        // record.
        String rec1 = "# STOCKHOLM 1.0\n#=GF ID   D1\n#=GF AC   PF00001.12\nA_YEAST/1-3  ACD\n//\n";
        String rec2 = "# STOCKHOLM 1.0\n#=GF AC   PF00002.3\n#=GF ID   D2\nB_YEAST/1-2  KL\n//\n";
        write(new File(dir, "dump"), rec1 + rec2);
        PfamAlignmentsExtracter.main(new String[] {dir.getPath(), "dump"});
        // Each record, up to and including "//", goes unchanged into a file named after its
        // accession without the version suffix.
        assertEquals(rec1, read(new File(dir, "PF00001.pfam")));
        assertEquals(rec2, read(new File(dir, "PF00002.pfam")));
    }
}
