/*
 * Stand-in for org.biojava.bio.structure.Group of the legacy structure library, which no
 * registry serves; wraps org.biojava.nbio.structure.Group of biojava-structure 5.4.0.
 */
package org.biojava.bio.structure;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.biojava.nbio.structure.ResidueNumber;

/**
 * A residue or other group of a chain with its own list of atoms, to which atoms can be added.
 */
public class Group {

    private final org.biojava.nbio.structure.Group group;
    private final List atoms = new ArrayList();

    Group(org.biojava.nbio.structure.Group group) {
        this.group = group;
        for (org.biojava.nbio.structure.Atom atom : group.getAtoms()) {
            atoms.add(new Atom(atom));
        }
    }

    static Group wrap(org.biojava.nbio.structure.Group group) {
        if (group instanceof org.biojava.nbio.structure.AminoAcid) {
            return new AminoAcid((org.biojava.nbio.structure.AminoAcid) group);
        }
        return new Group(group);
    }

    /** "amino", "hetatm" (water included) or "nucleotide". */
    public String getType() {
        return group.getType().toString();
    }

    /** The residue number with its insertion code, if any, e.g. "42" or "42A". */
    public String getPDBCode() {
        ResidueNumber number = group.getResidueNumber();
        return number.getSeqNum() + (number.getInsCode() == null ? "" : number.getInsCode().toString());
    }

    /** The three-letter residue name, e.g. "ALA" or "HOH". */
    public String getPDBName() {
        return group.getPDBName();
    }

    /** Iterates over the group's atoms (of class Atom). */
    public Iterator iterator() {
        return atoms.iterator();
    }

    public void addAtom(Atom atom) {
        atoms.add(atom);
    }
}
