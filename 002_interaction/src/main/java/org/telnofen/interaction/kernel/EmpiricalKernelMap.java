/*
 * Computes Gram matrices whose entry (i,j) is the inner product of rows i and j of the input, with
 * double and int overloads of the same algorithm. Only pairs with j ≥ i are computed, and each
 * value is mirrored to (j,i).
 */
package org.telnofen.interaction.kernel;

public class EmpiricalKernelMap {
	public static double[][] getKernelMatrix(double[][] s, boolean inline) {
		int n = s.length;
		
		if (inline) {
			for (int i = 0; i < n; i++) {
				// Row i must keep its original values until all its products with rows i..n-1 are
				// done, so the results are buffered in temp. Rows after i are still unmodified
				// here.
				double[] temp = new double[n - i];
				for (int j = i; j < n; j++) {
					temp[j - i] = KernelUtil.getInnerProduct(s[i], s[j]);
				}
				// The lower part is copied from earlier rows, which already hold final products in
				// their column i.
				for (int j = 0; j < i; j++) s[i][j] = s[j][i];
				for (int j = i; j < n; j++) s[i][j] = temp[j - i];
			}
			return s;
		} else {
			double[][] result = KernelUtil.initDoubleSquareMatrix(n); 
			for (int i = 0; i < n; i++) {
				for (int j = i; j < n; j++) {
					double innerProduct = KernelUtil.getInnerProduct(s[i], s[j]); 
					result[i][j] = innerProduct;
					result[j][i] = innerProduct;
				}
			}
			return result;
		}
	}

	/**
	 * Same in-place scheme as the double version, on int arrays.
	 */
	public static int[][] getKernelMatrix(int[][] s, boolean inline) {
		int n = s.length;
		
		if (inline) {
			for (int i = 0; i < n; i++) {
				int[] temp = new int[n - i];
				for (int j = i; j < n; j++) {
					temp[j - i] = KernelUtil.getInnerProduct(s[i], s[j]);
				}
				for (int j = 0; j < i; j++) s[i][j] = s[j][i];
				for (int j = i; j < n; j++) s[i][j] = temp[j - i];
			}
			return s;
		} else {
			int[][] result = KernelUtil.initIntSquareMatrix(n); 
			for (int i = 0; i < n; i++) {
				for (int j = i; j < n; j++) {
					int innerProduct = KernelUtil.getInnerProduct(s[i], s[j]); 
					result[i][j] = innerProduct;
					result[j][i] = innerProduct;
				}
			}
			return result;
		}
	}
}
