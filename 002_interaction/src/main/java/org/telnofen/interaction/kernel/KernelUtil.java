package org.telnofen.interaction.kernel;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.PrintWriter;
import java.io.Reader;
import java.io.Writer;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;

import org.telnofen.interaction.util.StringTokenizer2;

import JSci.maths.LinearMath;
import JSci.maths.MaximumIterationsExceededException;
import JSci.maths.matrices.DoubleSquareMatrix;
import JSci.maths.vectors.AbstractDoubleVector;

/**
 * Matrix and vector helpers shared by the kernels. Matrices are written as one row per line with
 * tab-separated values, which readDoubleMatrix reads back.
 */
public class KernelUtil {
	public static double[][] initDoubleSquareMatrix(int n) {
		return new double[n][n];
	}

	/**
	 * An n-by-n matrix with every entry set to value.
	 */
	public static double[][] initDoubleSquareMatrix(int n, double value) {
		double[][] result = new double[n][n];
		for (int i = 0; i < n; i++) {
			for (int j = 0; j < n; j++) {
				result[i][j] = value;
			}
		}
		return result;
	}

	public static int[][] initIntSquareMatrix(int n) {
		return new int[n][n];
	}

	public static double getInnerProduct(double[] x, double[] y) {
		double result = 0;
		for (int i = 0; i < x.length; i++) result += x[i] * y[i];
		return result;
	}

	public static int getInnerProduct(int[] x, int[] y) {
		int result = 0;
		for (int i = 0; i < x.length; i++) result += x[i] * y[i];
		return result;
	}

	/**
	 * Euclidean distance between x and y. For example, (0, 0) and (3, 4) give 5.
	 */
	public static double get2Norm(double[] x, double[] y) {
		double result = 0;
		for (int i = 0; i < x.length; i++) result += (x[i] - y[i]) * (x[i] - y[i]);
		return Math.sqrt(result);
	}

	public static double get2Norm(int[] x, int[] y) {
		double result = 0;
		for (int i = 0; i < x.length; i++) result += (double) (x[i] - y[i]) * (x[i] - y[i]);
		return Math.sqrt(result);
	}

	/**
	 * Returns a new array of z-scores: the mean is subtracted and the result divided by the
	 * standard deviation (population form). For example, 1, 2, 3 give -1.22, 0, 1.22.
	 */
	public static double[] standardize(double[] x) {
		int n = x.length;
		double sum = 0;
		for (int i = 0; i < n; i++) sum += x[i];
		double mean = sum / n;
		double sqSum = 0;
		for (int i = 0; i < n; i++) sqSum += (x[i] - mean) * (x[i] - mean);
		double sd = Math.sqrt(sqSum / n);
		
		double[] result = new double[n];
		for (int i = 0; i < n; i++) result[i] = (x[i] - mean) / sd;
		return result;
	}

	/**
	 * Turns every entry of the kernel into its z-score over all n*n entries, so kernels of
	 * different ranges have mean 0 and standard deviation 1 before they are summed. With inline,
	 * the kernel is overwritten and returned.
	 */
	public static double[][] standardize(double[][] kernel, boolean inline) {
		int n = kernel.length;
		double sum = 0;
		for (int i = 0; i < n; i++) {
			for (int j = 0; j < n; j++) sum += kernel[i][j];
		}
		double mean = sum / n / n;
		double sqSum = 0;
		for (int i = 0; i < n; i++) {
			for (int j = 0; j < n; j++) sqSum += (kernel[i][j] - mean) * (kernel[i][j] - mean);
		}
		double sd = Math.sqrt(sqSum / n / n);
		
		double[][] result = (inline ? kernel : initDoubleSquareMatrix(n));
		for (int i = 0; i < n; i++) {
			for (int j = 0; j < n; j++) result[i][j] = (kernel[i][j] - mean) / sd;
		}
		return result;
	}

	/**
	 * Element-wise sum a + b. With inline, a is overwritten and returned.
	 */
	public static double[][] sum(double[][] a, double[][] b, boolean inline) {
		int n = a.length;
		double[][] result = (inline ? a : new double[n][]);
		for (int i = 0; i < n; i++) {
			if (!inline) result[i] = new double[a[i].length];
			for (int j = 0; j < a[i].length; j++) result[i][j] = a[i][j] + b[i][j];
		}
		return result;
	}

	/**
	 * Reads the rows written by writeMatrix, up to the end or the first blank line.
	 */
	public static double[][] readDoubleMatrix(Reader r) throws IOException {
		BufferedReader br = new BufferedReader(r);
		List<double[]> rows = new ArrayList<double[]>();
		for (String line = br.readLine(); line != null && line.trim().length() != 0; line = br.readLine()) {
			StringTokenizer2 st = new StringTokenizer2(line, "\t", false);
			double[] row = new double[st.countTokens()];
			for (int j = 0; j < row.length; j++) row[j] = Double.parseDouble(st.nextToken());
			rows.add(row);
		}
		return rows.toArray(new double[rows.size()][]);
	}

	/**
	 * Writes one row per line, values separated by tabs. The writer is flushed, not closed.
	 */
	public static void writeMatrix(double[][] m, Writer w) {
		PrintWriter pw = new PrintWriter(w);
		for (int i = 0; i < m.length; i++) {
			for (int j = 0; j < m[i].length; j++) {
				if (j > 0) pw.print("\t");
				pw.print(m[i][j]);
			}
			pw.println();
		}
		pw.flush();
	}

	public static void writeMatrix(int[][] m, Writer w) {
		PrintWriter pw = new PrintWriter(w);
		for (int i = 0; i < m.length; i++) {
			for (int j = 0; j < m[i].length; j++) {
				if (j > 0) pw.print("\t");
				pw.print(m[i][j]);
			}
			pw.println();
		}
		pw.flush();
	}

	/**
	 * Eigenvalues il to iu (1-based, in ascending order) of the symmetric n-by-n matrix a, stored
	 * row by row; only its upper triangle is read. For example, il = iu = 1 gives the smallest
	 * eigenvalue alone. If z is not null, the matching unit eigenvectors are stored in it, the
	 * k-th returned eigenvalue's vector at z[k * n] to z[k * n + n - 1].
	 */
	public static double[] eigSym(double[] a, int n, double[] z, int il, int iu) throws MaximumIterationsExceededException {
		double[][] m = new double[n][n];
		for (int i = 0; i < n; i++) {
			for (int j = i; j < n; j++) {
				m[i][j] = a[i * n + j];
				m[j][i] = a[i * n + j];
			}
		}
		AbstractDoubleVector[] vecs = new AbstractDoubleVector[n];
		double[] values = LinearMath.eigenSolveSymmetric(new DoubleSquareMatrix(m), vecs);
		
		// The solver leaves the eigenvalues unsorted; order[k] is the position of the k-th smallest.
		Integer[] order = new Integer[n];
		for (int i = 0; i < n; i++) order[i] = new Integer(i);
		Arrays.sort(order, new Comparator<Integer>() {
			public int compare(Integer i1, Integer i2) {
				return Double.compare(values[i1.intValue()], values[i2.intValue()]);
			}
		});
		
		double[] result = new double[iu - il + 1];
		for (int k = 0; k < result.length; k++) {
			int pos = order[il - 1 + k].intValue();
			result[k] = values[pos];
			if (z != null) {
				for (int i = 0; i < n; i++) z[k * n + i] = vecs[pos].getComponent(i);
			}
		}
		return result;
	}
}
