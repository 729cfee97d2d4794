/*
 * Stand-in for org.biojava.bio.structure.io.PDBFileReader of the legacy structure library, which
 * no registry serves; hands the parsing to org.biojava.nbio.structure.io.PDBFileReader of
 * biojava-structure 5.4.0.
 */
package org.biojava.bio.structure.io;

import java.io.File;
import java.io.IOException;

import org.biojava.bio.structure.Structure;
import org.biojava.nbio.structure.io.mmcif.ChemCompGroupFactory;
import org.biojava.nbio.structure.io.mmcif.ReducedChemCompProvider;

public class PDBFileReader {

    static {
        // Residue definitions come from those bundled in the jar instead of being downloaded.
        ChemCompGroupFactory.setChemCompProvider(new ReducedChemCompProvider());
    }

    /** Reads a PDB file. */
    public Structure getStructure(File file) throws IOException {
        return new Structure(new org.biojava.nbio.structure.io.PDBFileReader().getStructure(file));
    }
}
