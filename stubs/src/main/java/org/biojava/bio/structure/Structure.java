/*
 * Stand-in for org.biojava.bio.structure.Structure of the legacy structure library, which no
 * registry serves; wraps org.biojava.nbio.structure.Structure of biojava-structure 5.4.0.
 */
package org.biojava.bio.structure;

import java.util.ArrayList;
import java.util.List;

/**
 * A parsed structure. The chains of each model are built once, so the group lists they hand out
 * stay the same between calls. The 5.4.0 parser splits a PDB chain into polymer, ligand and water
 * chains; they are joined again here under their PDB chain id.
 */
public class Structure {

    private final List models = new ArrayList();

    public Structure(org.biojava.nbio.structure.Structure structure) {
        for (int m = 0; m < structure.nrModels(); m++) {
            List chains = new ArrayList();
            for (org.biojava.nbio.structure.Chain c : structure.getChains(m)) {
                Chain chain = find(chains, c.getName());
                if (chain == null) {
                    chain = new Chain(c.getName());
                    chains.add(chain);
                }
                for (org.biojava.nbio.structure.Group g : c.getAtomGroups()) {
                    chain.getGroups().add(Group.wrap(g));
                }
            }
            models.add(chains);
        }
    }

    private static Chain find(List chains, String chainId) {
        for (int i = 0; i < chains.size(); i++) {
            Chain chain = (Chain) chains.get(i);
            if (chain.getName().equals(chainId)) {
                return chain;
            }
        }
        return null;
    }

    public int nrModels() {
        return models.size();
    }

    /** The chains (of class Chain) of the given model. */
    public List getChains(int model) {
        return (List) models.get(model);
    }

    /** The chain of the first model with the given PDB chain id. */
    public Chain getChainByPDB(String chainId) throws StructureException {
        Chain chain = find(getChains(0), chainId);
        if (chain == null) {
            throw new StructureException("No chain " + chainId + " in the structure");
        }
        return chain;
    }
}
