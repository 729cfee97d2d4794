/*
 * Builds Gaussian RBF kernel matrices, exp(-d²/(2σ²)), where d is the value get2Norm returns for a
 * pair of vectors. For example, d=2 and σ=1 give exp(-2). Only the upper triangle is computed and
 * then mirrored.
 */
package org.telnofen.interaction.kernel;

public class GaussianRBFKernel {
	public static double[][] getKernelMatrix(double[][] vecs, double sigma) {
		int n = vecs.length;
		double[][] result = KernelUtil.initDoubleSquareMatrix(n); 
		for (int i = 0; i < n; i++) {
			for (int j = i; j < n; j++) {
				double norm = KernelUtil.get2Norm(vecs[i], vecs[j]);
				double rbf = Math.exp(-norm * norm / 2 / sigma / sigma);
				result[i][j] = rbf;
				result[j][i] = rbf;
			}
		}
		return result;
	}

	/**
	 * Same computation for integer vectors. The result is still double.
	 */
	public static double[][] getKernelMatrix(int[][] vecs, double sigma) {
		int n = vecs.length;
		double[][] result = KernelUtil.initDoubleSquareMatrix(n); 
		for (int i = 0; i < n; i++) {
			for (int j = i; j < n; j++) {
				double norm = KernelUtil.get2Norm(vecs[i], vecs[j]);
				double rbf = Math.exp(-norm * norm / 2 / sigma / sigma);
				result[i][j] = rbf;
				result[j][i] = rbf;
			}
		}
		return result;
	}
}
