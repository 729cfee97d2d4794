/*
 * Stand-in for org.biojava.bio.structure.Atom of the legacy structure library, which no
 * registry serves; wraps org.biojava.nbio.structure.Atom of biojava-structure 5.4.0.
 */
package org.biojava.bio.structure;

public class Atom {

    private final org.biojava.nbio.structure.Atom atom;

    Atom(org.biojava.nbio.structure.Atom atom) {
        this.atom = atom;
    }

    /** The x, y and z coordinates. */
    public double[] getCoords() {
        return atom.getCoords();
    }
}
