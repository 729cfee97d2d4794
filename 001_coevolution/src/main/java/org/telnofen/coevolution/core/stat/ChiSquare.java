package org.telnofen.coevolution.core.stat;

import JSci.maths.statistics.ChiSqrDistribution;

import java.util.Arrays;

public class ChiSquare {

	/**
	 * Returns the chi-square value for the given contingency matrix
	 * 
	 * @param hist		The contingency matrix
	 * @return			The chi-square value
	 * @throws IllegalArgumentException
	 * @throws NullPointerException
	 */
	public static double getChiSquare(int[][] hist) throws IllegalArgumentException, NullPointerException {
		// Needs at least one row; each row is read only up to hist[0].length, so a shorter row
		// throws.
		int[] rowSums = new int[hist.length];
		Arrays.fill(rowSums, 0);
		
		int[] colSums = new int[hist[0].length];
		Arrays.fill(colSums, 0);
		
		// A double, so the expected count below uses floating division instead of truncating.
		double tabSum = 0;
		
		for(int i = 0 ; i < hist.length; i++)
			for(int j = 0 ; j < hist[0].length ; j++) {
				rowSums[i] += hist[i][j];
				colSums[j] += hist[i][j];
				tabSum += hist[i][j];
		}
		
		// Compute chi square
		double chiSquare = 0;
		
		for(int i = 0; i < hist.length; i++) {
			// Empty rows and columns would give an expected count of zero, so they are skipped to
			// avoid dividing by it.
			if(rowSums[i] == 0) continue;
			
			for(int j = 0; j < hist[0].length; j++) {
				if(colSums[j] == 0) continue;
				
				// Row total times column total over table total; for [[10,0],[0,10]] every cell
				// expects 5, and the sum is 4 * 25/5 = 20.
				double exp = (double) rowSums[i] * colSums[j] / tabSum;
				chiSquare += (hist[i][j] - exp) * (hist[i][j] - exp) / exp;
			}
		}

		return chiSquare;
	}
	
	/**
	 * Returns the chi-square value for the given contingency matrix
	 * 
	 * @param hist		The contingency matrix
	 * @return			The chi-square value
	 * @throws IllegalArgumentException
	 * @throws NullPointerException
	 */
	public static double getChiSquare(double[][] hist) throws IllegalArgumentException, NullPointerException {
		double[] rowSums = new double[hist.length];
		Arrays.fill(rowSums, 0);
		
		double[] colSums = new double[hist[0].length];
		Arrays.fill(colSums, 0);
		
		double tabSum = 0;
		
		for(int i = 0 ; i < hist.length; i++)
			for(int j = 0 ; j < hist[0].length ; j++) {
				rowSums[i] += hist[i][j];
				colSums[j] += hist[i][j];
				tabSum += hist[i][j];
		}
		
		// Compute chi square
		double chiSquare = 0;
		
		for(int i = 0; i < hist.length; i++) {
			if(rowSums[i] == 0) continue;
			
			for(int j = 0; j < hist[0].length; j++) {
				if(colSums[j] == 0) continue;
				
				double exp = rowSums[i] * colSums[j] / tabSum;
				chiSquare += (hist[i][j] - exp) * (hist[i][j] - exp) / exp;
			}
		}

		return chiSquare;
	}
	
	/**
	 * Returns the associated p-value for the given contingency matrix, using
	 * the standard chi-square distribution.
	 * 
	 * @param hist		The contingency matrix
	 * @return			The associated p-value, computed using the standard
	 * 					chi-square distribution
	 * @throws IllegalArgumentException
	 * @throws NullPointerException
	 */
	public static double getPValue(int[][] hist) throws IllegalArgumentException, NullPointerException {
		double chiSquare = getChiSquare(hist);
		// Degrees of freedom come from the full dimensions, (rows-1)*(cols-1); a 2x2 table has 1.
		ChiSqrDistribution csd = new ChiSqrDistribution((hist.length - 1) * (hist[0].length - 1));
		
		// Upper-tail probability of a value at least this large.
		return 1 - csd.cumulative(chiSquare);
	}

	/**
	 * Returns the associated p-value for the given contingency matrix, using
	 * the standard chi-square distribution.
	 * 
	 * @param hist		The contingency matrix
	 * @return			The associated p-value, computed using the standard
	 * 					chi-square distribution
	 * @throws IllegalArgumentException
	 * @throws NullPointerException
	 */
	public static double getPValue(double[][] hist) throws IllegalArgumentException, NullPointerException {
		double chiSquare = getChiSquare(hist);
		ChiSqrDistribution csd = new ChiSqrDistribution((hist.length - 1) * (hist[0].length - 1));
		
		return 1 - csd.cumulative(chiSquare);
	}
}
