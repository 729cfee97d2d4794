/*
 * Stand-in for org.biojava.bio.structure.AminoAcid of the legacy structure library, which no
 * registry serves; wraps org.biojava.nbio.structure.AminoAcid of biojava-structure 5.4.0.
 */
package org.biojava.bio.structure;

public class AminoAcid extends Group {

    private final Character aminoType;

    AminoAcid(org.biojava.nbio.structure.AminoAcid aminoAcid) {
        super(aminoAcid);
        aminoType = aminoAcid.getAminoType();
    }

    /** The one-letter code, e.g. 'A'. */
    public Character getAminoType() {
        return aminoType;
    }
}
