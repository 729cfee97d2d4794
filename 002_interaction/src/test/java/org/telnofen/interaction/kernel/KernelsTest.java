/*
 * Checks on hand-worked values: matrix text round trips, symmetric eigen-decomposition by index
 * range, the diffusion kernel of small graphs, and kernel standardization.
 */
package org.telnofen.interaction.kernel;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import java.io.StringReader;
import java.io.StringWriter;

import org.junit.Test;

public class KernelsTest {
	@Test
	public void writtenMatricesReadBackExactly() throws Exception {
		// A tiny negative, a third and the largest double must all read back with zero tolerance.
		double[][] m = {{0.1, -2.5e-17, 3}, {1.0 / 3, Double.MAX_VALUE, -7}};
		StringWriter w = new StringWriter();
		KernelUtil.writeMatrix(m, w);
		double[][] back = KernelUtil.readDoubleMatrix(new StringReader(w.toString()));
		for (int i = 0; i < m.length; i++) assertArrayEquals(m[i], back[i], 0);
		assertEquals(2, back.length);

		w = new StringWriter();
		// Integer matrices are written too and read back as doubles.
		KernelUtil.writeMatrix(new int[][] {{1, -2}, {30, 4}}, w);
		back = KernelUtil.readDoubleMatrix(new StringReader(w.toString()));
		assertArrayEquals(new double[] {30, 4}, back[1], 0);
	}

	@Test
	public void eigSymSortsEigenvaluesAndVectors() throws Exception {
		// eigenvalues 3 (vector (1, 1, 0)), 1 (vector (1, -1, 0)) and 0.5 (vector (0, 0, 1))
		double[] a = {2, 1, 0, 1, 2, 0, 0, 0, 0.5};
		// Eigenvalues come back ascending, and the last two arguments are 1-based indices: 1..1
		// gives 0.5, and 2..3 gives 1 and 3. The clone leaves a untouched for the second call.
		assertArrayEquals(new double[] {0.5}, KernelUtil.eigSym(a.clone(), 3, null, 1, 1), 1e-12);
		double[] z = new double[6];
		assertArrayEquals(new double[] {1, 3}, KernelUtil.eigSym(a, 3, z, 2, 3), 1e-12);
		double s = Math.sqrt(0.5);
		// z holds one length-3 eigenvector per returned value, in the same order. Signs are free,
		// so absolute values are compared, and the products fix the relative sign: -1 for
		// eigenvalue 1, +1 for 3.
		assertArrayEquals(new double[] {s, s, 0}, new double[] {Math.abs(z[0]), Math.abs(z[1]), z[2]}, 1e-12);
		assertEquals(-1, z[0] * z[1] / 0.5, 1e-12);
		assertArrayEquals(new double[] {s, s, 0}, new double[] {Math.abs(z[3]), Math.abs(z[4]), z[5]}, 1e-12);
		assertEquals(1, z[3] * z[4] / 0.5, 1e-12);
	}

	@Test
	public void diffusionKernelOfTinyGraph() throws Exception {
		// an edge of weight 1 between nodes 0 and 1, node 2 alone: exp(H) has (1 +- e^-2) / 2 in
		// the edge's block and 1 for the isolated node
		double[][] a = {{0, 1, 0}, {1, 0, 0}, {0, 0, 0}};
		double[][] k = DiffusionKernel.getKernelMatrix(a, 1.0, true);
		// With true, the result is written into a itself.
		assertSame(a, k);
		double e = Math.exp(-2);
		double[][] expected = {{(1 + e) / 2, (1 - e) / 2, 0}, {(1 - e) / 2, (1 + e) / 2, 0}, {0, 0, 1}};
		for (int i = 0; i < 3; i++) assertArrayEquals(expected[i], k[i], 1e-12);

		// beta scales the generator: a path 0-1-2 with beta 0.5 keeps rows summing to 1
		k = DiffusionKernel.getKernelMatrix(new double[][] {{0, 1, 0}, {1, 0, 1}, {0, 1, 0}}, 0.5, false);
		for (int i = 0; i < 3; i++) assertEquals(1, k[i][0] + k[i][1] + k[i][2], 1e-12);
		assertEquals(k[0][2], k[2][0], 1e-12);
		// eigenvalues of H are 0, -1, -3: K(0,0) = 1/3 + exp(-0.5) / 2 + exp(-1.5) / 6
		assertEquals(1.0 / 3 + Math.exp(-0.5) / 2 + Math.exp(-1.5) / 6, k[0][0], 1e-12);
	}

	@Test
	public void standardizedKernelsAreOnOneScale() {
		double[][] k = {{4, 2}, {2, 0}};
		// Expected values match subtracting the mean of all four entries, 2, and dividing by their
		// standard deviation, √(8/4) = √2.
		KernelUtil.standardize(k, true);
		assertArrayEquals(new double[] {Math.sqrt(2), 0}, k[0], 1e-12);
		assertArrayEquals(new double[] {0, -Math.sqrt(2)}, k[1], 1e-12);
		// Equal values give kernel 1, and values 0 and 10 give exactly 0.
		assertEquals(1, CircularKernel.getKernelMatrix(new double[] {3, 3, 9})[0][1], 0);
		assertEquals(0, CircularKernel.getKernelMatrix(new double[] {0, 10})[0][1], 0);
	}
}
