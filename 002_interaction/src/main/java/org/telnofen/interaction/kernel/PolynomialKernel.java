/*
 * Builds polynomial kernel matrices (x·y + 1)^d, computing each pair once and mirroring it. For
 * example, an inner product of 2 with d=3 gives 27.
 */
package org.telnofen.interaction.kernel;

public class PolynomialKernel {
	public static double[][] getKernelMatrix(double[][] vecs, int d) {
		int n = vecs.length;
		double[][] result = KernelUtil.initDoubleSquareMatrix(n); 
		for (int i = 0; i < n; i++) {
			for (int j = i; j < n; j++) {
				double innerProduct = KernelUtil.getInnerProduct(vecs[i], vecs[j]); 
				double poly = Math.pow(innerProduct + 1, d);
				result[i][j] = poly;
				result[j][i] = poly;
			}
		}
		return result;
	}

	public static int[][] getKernelMatrix(int[][] vecs, int d) {
		int n = vecs.length;
		int[][] result = KernelUtil.initIntSquareMatrix(n); 
		for (int i = 0; i < n; i++) {
			for (int j = i; j < n; j++) {
				int innerProduct = KernelUtil.getInnerProduct(vecs[i], vecs[j]); 
				// The double result of Math.pow is truncated to int. Values beyond the int range
				// clamp to Integer.MAX_VALUE or MIN_VALUE.
				int poly = (int) Math.pow(innerProduct + 1, d);
				result[i][j] = poly;
				result[j][i] = poly;
			}
		}
		return result;
	}
}
