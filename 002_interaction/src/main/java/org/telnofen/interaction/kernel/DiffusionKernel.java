package org.telnofen.interaction.kernel;

import JSci.maths.MaximumIterationsExceededException;

/**
 * Diffusion kernel of a weighted undirected network: K = exp(beta * H) with H = A - D, where A is
 * the symmetric adjacency matrix and D the diagonal matrix of its row sums. It is computed from
 * the eigen decomposition H = V L V', so K = V exp(beta * L) V'. Two nodes joined by one edge of
 * weight 1 with beta = 1 give K(0,0) = (1 + exp(-2)) / 2, about 0.568, and K(0,1) about 0.432.
 * With inline, adjacency is overwritten and returned.
 */
public class DiffusionKernel {
	public static double[][] getKernelMatrix(double[][] adjacency, double beta, boolean inline) throws MaximumIterationsExceededException {
		int n = adjacency.length;
		
		// h = A - D, stored row by row
		double[] h = new double[n * n];
		for (int i = 0; i < n; i++) {
			double degree = 0;
			for (int j = 0; j < n; j++) {
				h[i * n + j] = adjacency[i][j];
				degree += adjacency[i][j];
			}
			h[i * n + i] -= degree;
		}
		
		double[] z = new double[n * n];
		double[] eigenValues = KernelUtil.eigSym(h, n, z, 1, n);
		h = null;
		
		// v[i][k] is component i of eigenvector k, so each sum below runs along one row.
		double[][] v = KernelUtil.initDoubleSquareMatrix(n);
		double[] expValues = new double[n];
		for (int k = 0; k < n; k++) {
			expValues[k] = Math.exp(beta * eigenValues[k]);
			for (int i = 0; i < n; i++) v[i][k] = z[k * n + i];
		}
		z = null;
		
		double[][] result = (inline ? adjacency : KernelUtil.initDoubleSquareMatrix(n));
		for (int i = 0; i < n; i++) {
			for (int j = i; j < n; j++) {
				double value = 0;
				for (int k = 0; k < n; k++) {
					value += v[i][k] * expValues[k] * v[j][k];
				}
				result[i][j] = value;
				result[j][i] = value;
			}
		}
		return result;
	}
}
