/*
 * Builds linear-kernel Gram matrices of pairwise inner products, for double or int vectors. Each
 * pair is computed once for j ≥ i and written to both (i,j) and (j,i).
 */
package org.telnofen.interaction.kernel;

public class LinearKernel {
	public static double[][] getKernelMatrix(double[][] vecs) {
		int n = vecs.length;
		double[][] result = KernelUtil.initDoubleSquareMatrix(n); 
		for (int i = 0; i < n; i++) {
			for (int j = i; j < n; j++) {
				double innerProduct = KernelUtil.getInnerProduct(vecs[i], vecs[j]); 
				result[i][j] = innerProduct;
				result[j][i] = innerProduct;
			}
		}
		return result;
	}

	/**
	 * Integer variant. Inner products stay in int arithmetic.
	 */
	public static int[][] getKernelMatrix(int[][] vecs) {
		int n = vecs.length;
		int[][] result = KernelUtil.initIntSquareMatrix(n); 
		for (int i = 0; i < n; i++) {
			for (int j = i; j < n; j++) {
				int innerProduct = KernelUtil.getInnerProduct(vecs[i], vecs[j]); 
				result[i][j] = innerProduct;
				result[j][i] = innerProduct;
			}
		}
		return result;
	}
}
