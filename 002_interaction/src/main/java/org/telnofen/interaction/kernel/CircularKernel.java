package org.telnofen.interaction.kernel;

/**
 * Circular kernel of single values: with r = |x - y| / SIGMA, K = 2/pi * (acos(r) - r * sqrt(1 -
 * r^2)) for r < 1 and 0 otherwise, the overlap of two unit circles whose centres lie 2r apart.
 * Equal values give 1, and values 5 apart give about 0.39.
 */
public class CircularKernel {
	/**
	 * Width of the kernel: the ten relative solvent accessibility levels 0 to 9, so any two levels
	 * keep some similarity.
	 */
	private static final double SIGMA = 10;

	public static double[][] getKernelMatrix(double[] values) {
		int n = values.length;
		double[][] result = KernelUtil.initDoubleSquareMatrix(n);
		for (int i = 0; i < n; i++) {
			for (int j = i; j < n; j++) {
				double r = Math.abs(values[i] - values[j]) / SIGMA;
				double circ = (r < 1 ? 2 / Math.PI * (Math.acos(r) - r * Math.sqrt(1 - r * r)) : 0);
				result[i][j] = circ;
				result[j][i] = circ;
			}
		}
		return result;
	}
}
