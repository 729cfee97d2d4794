package org.telnofen.coevolution.core.stat;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.telnofen.coevolution.core.data.MSA;
import org.telnofen.coevolution.core.data.NewickTree;
import org.telnofen.coevolution.core.data.NewickTreeNode;

/**
 * Tree-based sequence weights (Thompson, Higgins and Gibson, Nucleic Acids Res. 22:4673, 1994):
 * the length of each branch is shared equally among the sequences below it, and a sequence's
 * weight is the sum of its shares along the path from its leaf to the root.
 */
public class TreeSequenceWeighting {

    /**
     * Returns one weight per MSA row, scaled so that the rows found in the tree average 1. Leaves
     * are matched to rows by sequence id. A leaf with no row is ignored and takes no share of any
     * branch; a row with no leaf gets the average weight 1. A missing branch length counts as 0.
     * When no row is in the tree or all their weights are 0, every weight is 1.
     */
    public static double[] getWeights(MSA msa, NewickTree tree) {

        int seqCount = msa.size();
        Map rowMap = new HashMap();
        for (int r = 0; r < seqCount; ++r) {
            rowMap.put(msa.getSequence(r).getId(), new Integer(r));
        }

        double[] result = new double[seqCount];
        Arrays.fill(result, 0.0);
        List placedRows = new ArrayList();
        if (tree.getRoot() != null) {
            placedRows = addShares(tree.getRoot(), rowMap, result);
        }

        boolean[] placed = new boolean[seqCount];
        for (int p = 0; p < placedRows.size(); ++p) {
            placed[((Integer) placedRows.get(p)).intValue()] = true;
        }
        double total = 0.0;
        int placedCount = 0;
        for (int r = 0; r < seqCount; ++r) {
            if (placed[r]) {
                total += result[r];
                ++placedCount;
            }
        }
        for (int r = 0; r < seqCount; ++r) {
            result[r] = placed[r] && total > 0.0 ? result[r] * placedCount / total : 1.0;
        }

        return result;
    }

    /**
     * Adds the share of the branch above node, and of every branch below it, to the weights of
     * the rows below node, and returns those rows. The root has no branch above it.
     */
    protected static List addShares(NewickTreeNode node, Map rowMap, double[] weights) {

        List rows = new ArrayList();
        List children = node.getChildren();
        if (children.size() == 0) {
            Integer row = (Integer) rowMap.get(node.getId());
            if (row != null) {
                rows.add(row);
            }
        }
        for (int i = 0; i < children.size(); ++i) {
            rows.addAll(addShares((NewickTreeNode) children.get(i), rowMap, weights));
        }

        double length = node.getLength();
        if (node.getParent() != null && !Double.isNaN(length)) {
            for (int p = 0; p < rows.size(); ++p) {
                weights[((Integer) rows.get(p)).intValue()] += length / rows.size();
            }
        }

        return rows;
    }
}
