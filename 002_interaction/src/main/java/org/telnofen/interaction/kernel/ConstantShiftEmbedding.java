/*
 * Turns a similarity matrix into a kernel matrix by constant-shift embedding. It first derives
 * minus half the squared-distance matrix, then double-centers it with the centering matrix Q.
 * Finally it adds the magnitude of the first eigenvalue returned by eigSym to the diagonal. With
 * inline set, simMatrix is overwritten and returned; otherwise new arrays are used.
 */
package org.telnofen.interaction.kernel;

import JSci.maths.MaximumIterationsExceededException;
import JSci.maths.matrices.DoubleSquareMatrix;

public class ConstantShiftEmbedding {
	public static double[][] getKernelMatrix(double[][] simMatrix, boolean inline) throws MaximumIterationsExceededException {
		int n = simMatrix.length;
		
		// negHalfDistMatrix(i,j) = s(i,j) - (s(i,i) + s(j,j)) / 2
		double[][] negHalfDistMatrix = (inline ? simMatrix : KernelUtil.initDoubleSquareMatrix(n));
		for (int i = 0; i < n; i++) {
			for (int j = 0; j < n; j++) {
				// The diagonal is left untouched in this loop and zeroed only afterwards. In
				// inline mode that keeps the self-similarities s(i,i) readable for every pair.
				// Example: s = [[2,1],[1,4]] gives 1 - (2+4)/2 = -2 off the diagonal.
				if (i == j) continue;
				negHalfDistMatrix[i][j] = simMatrix[i][j] - (simMatrix[i][i] + simMatrix[j][j]) / 2.0;
			}
		}
		for (int i = 0; i < n; i++) negHalfDistMatrix[i][i] = 0;
		
		// q is the n-by-n centering matrix: q(i,i) = (n - 1) / n; q(i,j) = -1 / n for i != j
		double[][] qMatrix = KernelUtil.initDoubleSquareMatrix(n, -1.0 / n);
		for (int i = 0; i < n; i++) qMatrix[i][i] = (n - 1.0) / n;
		
		DoubleSquareMatrix negHalfD = new DoubleSquareMatrix(negHalfDistMatrix);
		DoubleSquareMatrix q = new DoubleSquareMatrix(qMatrix);
		DoubleSquareMatrix negHalfQDQ = q.multiply(negHalfD).multiply(q);
		// References are dropped before the eigen-decomposition so these n-by-n arrays can be
		// collected.
		negHalfDistMatrix = null;
		negHalfD = null;
		qMatrix = null;
		q = null;
		
		double[] mat = new double[n * n];
		for (int i = 0; i < n; i++) {
			for (int j = 0; j < n; j++) {
				mat[i * n + j] = negHalfQDQ.getElement(i, j);
			}
		}
		// The centered matrix is flattened row-major, which is the layout eigSym receives.
		double[] eigenValues = KernelUtil.eigSym(mat, n, null, 1, 1);
		mat = null;
		double mostNegEigenValue = eigenValues[0];
		
		double[][] result = (inline ? simMatrix : KernelUtil.initDoubleSquareMatrix(n));
		for (int i = 0; i < n; i++) {
			for (int j = 0; j < n; j++) {
				result[i][j] = negHalfQDQ.getElement(i, j);
			}
			// Subtracting this eigenvalue from every diagonal entry shifts all eigenvalues by the
			// same amount.
			result[i][i] -= mostNegEigenValue;
		}
		return result;
	}
}
