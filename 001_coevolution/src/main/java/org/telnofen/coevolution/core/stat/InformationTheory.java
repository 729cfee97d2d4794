package org.telnofen.coevolution.core.stat;

/**
 * Entropies of probability distributions.
 */
public class InformationTheory {

    /**
     * Calculates the entropy -sum p log p of a distribution in the given base. Zero probabilities
     * add nothing; a NaN probability makes the result NaN.
     */
    public static double getEntropy(double[] dist, int base) {

        double result = 0.0;
        for (int i = 0; i < dist.length; ++i) {
            if (dist[i] != 0.0) {
                result -= dist[i] * Math.log(dist[i]);
            }
        }

        return result / Math.log(base);
    }

    /**
     * Calculates the entropy of a joint distribution in the given base, summing over all cells.
     */
    public static double getJointEntropy(double[][] dist, int base) {

        double result = 0.0;
        for (int i1 = 0; i1 < dist.length; ++i1) {
            for (int i2 = 0; i2 < dist[i1].length; ++i2) {
                if (dist[i1][i2] != 0.0) {
                    result -= dist[i1][i2] * Math.log(dist[i1][i2]);
                }
            }
        }

        return result / Math.log(base);
    }
}
