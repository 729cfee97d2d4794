/*
 * Checks the MSA readers in two ways, through their main methods and through direct calls. runMain
 * writes the input to a temporary file, runs a reader's main by reflection and returns what it
 * printed. The other tests build readers on a StringReader and inspect the returned MSA or the
 * thrown DataFormatException. The cases cover Pfam FASTA, Stockholm and the id-then-** line form,
 * malformed ids and sequences, and the protein and nucleic acid alphabets.
 */
package org.telnofen.coevolution.core.io;

import static org.junit.Assert.*;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileWriter;
import java.io.PrintStream;
import java.io.StringReader;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.telnofen.coevolution.core.data.DataFormatException;
import org.telnofen.coevolution.core.data.FastaNucleicAcidSequence;
import org.telnofen.coevolution.core.data.FastaProteinSequence;
import org.telnofen.coevolution.core.data.MSA;
import org.telnofen.coevolution.core.data.PfamFastaSequence;
import org.telnofen.coevolution.core.data.PfamFormatUtil;

/**
 * The five MSA-checking mains, and the reading rules they rest on. Residues are kept to
 * ACGT and gaps, which both the protein and the nucleic acid alphabets accept.
 */
public class MsaReadersTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /**
     * reader is a simple class name in this package, and its main must take the file path as its
     * only argument. Both streams go to one buffer, so a message counts whether it goes to out or
     * to err.
     */
    private String runMain(String reader, String text) throws Exception {
        File f = tmp.newFile();
        FileWriter w = new FileWriter(f);
        w.write(text);
        w.close();
        // The current streams are kept so that the finally block restores them even when invoke
        // throws. Without that, later tests would print into this buffer.
        PrintStream out = System.out, err = System.err;
        ByteArrayOutputStream buf = new ByteArrayOutputStream();
        System.setOut(new PrintStream(buf, true));
        System.setErr(new PrintStream(buf, true));
        try {
            // The cast to Object passes the array as the single String[] argument instead of
            // spreading it over the varargs of invoke.
            Class.forName("org.telnofen.coevolution.core.io." + reader)
                .getMethod("main", String[].class).invoke(null, (Object) new String[] {f.getPath()});
        } finally {
            System.setOut(out);
            System.setErr(err);
        }
        return buf.toString();
    }

    @Test
    public void mainsReportDuplicatedSequences() throws Exception {
        // Each input holds the id a/1-4 twice, and the FASTA one also splits the first sequence
        // over two lines. After the trim, the warning must be the entire output.
        String fasta = ">a/1-4\nAC\nGT\n>b/2-5\nAC-T\n>a/1-4\nACGA\n";
        // The #=GF and #=GC lines and the // terminator must yield no sequence and no message, or
        // the output would hold more than the warning.
        String sto = "# STOCKHOLM 1.0\n#=GF ID x\na/1-4   ACGT\nb/2-5   AC-T\na/1-4   ACGA\n#=GC SS ....\n//\n";
        // In this form each line holds the id and, after **, the residues.
        String tm = ">a/1-4 **ACGT\n>b/2-5 **AC-T\n>a/1-4 **ACGA\n";
        String[][] cases = {{"PfamFastaProteinMsaReader", fasta}, {"StockholmProteinMsaReader", sto},
            {"StockholmNucleicAcidMsaReader", sto}, {"TmhmmProteinMsaReader", tm}, {"TmhmmNucleicAcidMsaReader", tm}};
        // The reader name is the assertion message, so a failure names the reader.
        for (String[] c : cases)
            assertEquals(c[0], "Warning: duplicated sequence a/1-4", runMain(c[0], c[1]).trim());
        // A fault is printed, not thrown.
        assertTrue(runMain("PfamFastaProteinMsaReader", ">a/1-4\n").contains("DataFormatException"));
    }

    @Test
    public void readersSplitIdsAndResidues() throws Exception {
        // Sequence x has a ';' comment line and residues over two lines in mixed case, and the
        // case is kept. In y the dots are gaps, so its ungapped length is 2.
        MSA msa = new PfamFastaProteinMsaReader(new StringReader(">x/3-6\n;note\nAC\ngt\n>y/1-4\nA..T\n")).readMsa();
        assertEquals(2, msa.size());
        assertEquals("ACgt", msa.getSequence("x/3-6").getSequence());
        PfamFastaSequence y = (PfamFastaSequence) msa.getSequence(1);
        assertEquals(2, y.ungappedLength());
        // For b/1-2 the field x between id and residues ends up in neither of them.
        msa = new StockholmNucleicAcidMsaReader(new StringReader(
            "# STOCKHOLM 1.0\na/1-4    AC-T\nb/1-2 x  AC..\n#=GC SS ....\n//\n")).readMsa();
        assertEquals(2, msa.size());
        assertEquals("AC..", msa.getSequence("b/1-2").getSequence());
        // The id ends at a blank or at **, as b/1-2**GT shows.
        msa = new TmhmmProteinMsaReader(new StringReader(">a/1-2 **AC\n>b/1-2**GT\n")).readMsa();
        assertEquals("a/1-2", msa.getSequence(0).getId());
        assertEquals("GT", msa.getSequence("b/1-2").getSequence());
    }

    @Test
    public void malformedInputsAreRejected() throws Exception {
        String[] bad = {
            ">a/1-4\n",                 // header only
            ">a/1-4\n>b/1-4\nACGT\n",   // header followed by a header
            ">a/1-4\nACGT\n>b/1-3\nACG\n", // lengths differ
            ">a/1-4\nACJT\n",           // undefined residue
            ">a\nACGT\n"                // id without positions
        };
        // A reader that returns instead of throwing reaches fail, whose message is the input it
        // accepted.
        for (String s : bad) {
            try {
                new PfamFastaProteinMsaReader(new StringReader(s)).readMsa();
                fail(s);
            } catch (DataFormatException expected) {
            }
        }
        // These ids lack the name, the dash, the start or the end, or have a non-numeric bound. In
        // a-b/5 the dash comes before the slash.
        for (String id : new String[] {"/1-4", "a/14", "a/-4", "a/1-", "a/x-4", "a/1-y", "a-b/5"}) {
            try {
                PfamFormatUtil.parseId(id);
                fail(id);
            } catch (DataFormatException expected) {
            }
        }
        // parseId returns name, start and end, with the bounds as boxed Integers.
        assertArrayEquals(new Object[] {"ABC", 12, 245}, PfamFormatUtil.parseId("ABC/12-245"));
    }

    @Test
    public void proteinAndNucleicAcidAlphabetsStayApart() throws Exception {
        // Both alphabets are built in one run; each sequence keeps its own.
        FastaNucleicAcidSequence n = new FastaNucleicAcidSequence("n", "AGCT");
        FastaProteinSequence p = new FastaProteinSequence("p", "EFILQ");
        FastaNucleicAcidSequence n2 = new FastaNucleicAcidSequence("n2", "RYN-");
        // In AGCT, G at index 1 is a purine and C at index 2 is not.
        assertTrue(n.isPurine(1) && !n.isPurine(2));
        // R is the ambiguity code whose group is AG.
        assertEquals("AG", n2.getGroup(0));
        assertTrue(n2.isGap(3));
        assertEquals("Glutamate", p.getName(0));
        // E is a protein residue, so the nucleic acid alphabet must refuse it.
        try {
            new FastaNucleicAcidSequence("x", "E");
            fail();
        } catch (DataFormatException expected) {
        }
    }
}
