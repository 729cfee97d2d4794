package org.telnofen.coevolution.core.tasks;

import java.util.Iterator;

import org.biojava.bio.structure.Atom;
import org.biojava.bio.structure.Group;

/**
 * Computes distances between the residues of a structure.
 */
public class PDBDistanceCalculator {

    /**
     * Returns the distance between two residues: the smallest Euclidean distance between an atom
     * of <tt>group1</tt> and an atom of <tt>group2</tt>.
     */
    public static double getDist(Group group1, Group group2) {
        double minDist = Double.POSITIVE_INFINITY;
        for (Iterator it1 = group1.iterator(); it1.hasNext();) {
            double[] coords1 = ((Atom) it1.next()).getCoords();
            for (Iterator it2 = group2.iterator(); it2.hasNext();) {
                double[] coords2 = ((Atom) it2.next()).getCoords();
                double sum = 0.0;
                for (int i = 0; i < 3; i++) {
                    sum += (coords1[i] - coords2[i]) * (coords1[i] - coords2[i]);
                }
                minDist = Math.min(minDist, Math.sqrt(sum));
            }
        }
        return minDist;
    }
}
