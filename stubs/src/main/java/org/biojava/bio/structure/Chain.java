/*
 * Stand-in for org.biojava.bio.structure.Chain of the legacy structure library, which no
 * registry serves; holds the wrapped org.biojava.nbio.structure groups of one PDB chain id.
 */
package org.biojava.bio.structure;

import java.util.ArrayList;
import java.util.List;

public class Chain {

    private final String name;
    private final List groups = new ArrayList();

    Chain(String name) {
        this.name = name;
    }

    String getName() {
        return name;
    }

    /** The live list of the chain's groups (of class Group), in file order per part. */
    public List getGroups() {
        return groups;
    }
}
