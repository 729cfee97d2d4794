/*
 * Checks PDBDistanceCalculator.getDist and how BioJava's PDBFileReader types groups in a tiny
 * two-chain PDB file. The file is written with fixed-column ATOM and HETATM records, and getDist
 * is expected to give the smallest atom-to-atom distance between two residue groups. The parser
 * must keep amino residues apart from ligand and water groups, so the non-amino ones can be
 * dropped from a chain's group list. Each test calls read() in its own temporary folder, so the
 * second test's removals do not reach the first.
 */
package org.telnofen.coevolution.core.tasks;

import static org.junit.Assert.assertEquals;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.util.List;

import org.biojava.bio.structure.AminoAcid;
import org.biojava.bio.structure.Group;
import org.biojava.bio.structure.Structure;
import org.biojava.bio.structure.io.PDBFileReader;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class PDBDistanceCalculatorTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private static String atom(String rec, int serial, String name, String res, char chain, String num,
            double x, double y, double z) {
        // The columns follow the PDB layout: record name padded to 6, serial, atom name, residue
        // name and chain. num carries the residue number plus a one-character insertion code, "1 "
        // for none or "1A". Coordinates use 8.3f, and the element is the first letter of the atom
        // name.
        return String.format("%-6s%5d  %-3s %3s %c%5s   %8.3f%8.3f%8.3f  1.00  0.00          %2s%n",
                rec, serial, name, res, chain, num, x, y, z, name.substring(0, 1));
    }

    /** Two chains with a ligand and waters among the residues. */
    private Structure read() throws Exception {
        File pdbFile = tmp.newFile("1abc.pdb");
        FileWriter w = new FileWriter(pdbFile);
        w.write(atom("ATOM", 1, "N", "ALA", 'A', "1 ", 0, 0, 0));
        w.write(atom("ATOM", 2, "CA", "ALA", 'A', "1 ", 1, 0, 0));
        w.write(atom("ATOM", 3, "CA", "GLY", 'A', "2 ", 10, 0, 0));
        w.write(atom("HETATM", 4, "S", "SO4", 'A', "3 ", 20, 0, 0));
        w.write(atom("HETATM", 5, "O", "HOH", 'A', "4 ", 30, 0, 0));
        w.write("TER\n");
        w.write(atom("ATOM", 6, "CA", "LYS", 'B', "1 ", 4, 4, 0));
        w.write(atom("ATOM", 7, "CB", "LYS", 'B', "1 ", 9, 9, 9));
        // "1A" has the same number as the LYS before it, but its insertion code makes it a
        // separate group.
        w.write(atom("ATOM", 8, "CA", "SER", 'B', "1A", 0, 0, 12));
        w.write(atom("HETATM", 9, "O", "HOH", 'B', "5 ", 40, 0, 0));
        w.write("END\n");
        w.close();
        return new PDBFileReader().getStructure(pdbFile);
    }

    private static String describe(List groups) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < groups.size(); i++) {
            Group g = (Group) groups.get(i);
            // Amino acids print their one-letter type, other groups their residue name.
            sb.append(g.getType()).append(' ').append(g.getPDBCode()).append(' ')
                    .append(g instanceof AminoAcid ? ((AminoAcid) g).getAminoType().toString() : g.getPDBName()).append(';');
        }
        return sb.toString();
    }

    @Test
    public void smallestAtomDistanceBetweenResidues() throws Exception {
        Structure struct = read();
        List a = struct.getChainByPDB("A").getGroups();
        // A1 has N at (0,0,0) and CA at (1,0,0), and B1 has CA at (4,4,0) and CB at (9,9,9). N to
        // CA is sqrt(32) ≈ 5.66, while CA to CA is sqrt(9 + 16) = 5, the minimum.
        List b = struct.getChainByPDB("B").getGroups();
        // Closest pair: CA (1,0,0) of A1 and CA (4,4,0) of B1, not the first atoms of each.
        assertEquals(5.0, PDBDistanceCalculator.getDist((Group) a.get(0), (Group) b.get(0)), 1e-9);
        // Group 1 is GLY with a single atom, so its distance to itself is 0.
        assertEquals(0.0, PDBDistanceCalculator.getDist((Group) a.get(1), (Group) a.get(1)), 1e-9);
    }

    @Test
    public void nonAminoGroupsAreTypedApartAndRemovable() throws Exception {
        Structure struct = read();
        assertEquals(1, struct.nrModels());
        assertEquals(2, struct.getChains(0).size());
        List a = struct.getChainByPDB("A").getGroups();
        // Groups keep file order, and the sulfate and both waters come out typed hetatm.
        assertEquals("amino 1 A;amino 2 G;hetatm 3 SO4;hetatm 4 HOH;", describe(a));
        assertEquals("amino 1 K;amino 1A S;hetatm 5 HOH;", describe(struct.getChainByPDB("B").getGroups()));
        // As the inter-protein pipeline does: drop non-amino groups, then read the chain again.
        for (int g = a.size() - 1; g >= 0; g--) {
            // Walking from the end keeps the indices of groups not yet visited unchanged as items
            // are removed.
            if (!((Group) a.get(g)).getType().equalsIgnoreCase("amino")) {
                a.remove(g);
            }
        }
        // The chain is fetched again, which shows the removals changed the chain's own group list.
        assertEquals("amino 1 A;amino 2 G;", describe(struct.getChainByPDB("A").getGroups()));
    }
}
