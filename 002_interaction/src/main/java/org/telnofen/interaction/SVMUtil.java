package org.telnofen.interaction;

import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import libsvm.svm;
import libsvm.svm_model;
import libsvm.svm_node;
import libsvm.svm_parameter;
import libsvm.svm_problem;

import org.telnofen.interaction.kernel.KernelUtil;
import org.telnofen.interaction.util.Util;

/**
 * Helpers around libsvm with a precomputed kernel, where objects are addressed by their row index
 * in a square kernel matrix.
 */
public class SVMUtil {

	/**
	 * Converts a kernel matrix and the training objects into training problem
	 * 
	 * @param kernel
	 *            Kernel matrix
	 * @param trainKernelIndices
	 *            Objects (and their labels) that should be used for training
	 * @param trainLabels
	 *            Labels of the training objects
	 * @return Training problem in the input format of libsvm, i.e. "x" contains
	 *         an array of training instances and "y" contains array of labels.
	 *         The elements at the same index of "x" and "y" are related.
	 */
	public static svm_problem buildProblem(double[][] kernel, int[] trainKernelIndices,
			double[] trainLabels) {
		// trainLabels must have the same length as trainKernelIndices; problem.y refers to that
		// same array.
		svm_problem problem = new svm_problem();
		problem.l = trainKernelIndices.length;
		problem.y = trainLabels;
		problem.x = new svm_node[problem.l][];

		for (int i = 0; i < problem.l; i++) {
			// Precomputed-kernel layout: node 0 holds the instance's 1-based serial number, and
			// nodes 1..l hold its kernel values against the training objects in trainKernelIndices
			// order, so each row has l + 1 nodes.
			problem.x[i] = new svm_node[problem.l + 1];
			problem.x[i][0] = new svm_node();
			problem.x[i][0].index = 0;
			problem.x[i][0].value = i + 1;
			int trainKernelIndexI = trainKernelIndices[i];
			for (int j = 0; j < problem.l; j++) {
				problem.x[i][j + 1] = new svm_node();
				problem.x[i][j + 1].index = j + 1;
				int trainKernelIndexJ = trainKernelIndices[j];
				problem.x[i][j + 1].value = kernel[trainKernelIndexI][trainKernelIndexJ];
			}
		}

		return problem;
	}

	/**
	 * Converts a single test object (kernel row) into test instance required by
	 * libsvm
	 * 
	 * @param model
	 *            SVM model resulting from libsvm
	 * @param kernel
	 *            Kernel matrix
	 * @param trainKernelIndices
	 *            Objects (and their labels) that were used for training
	 * @param testKernelIndex
	 *            Test object/instance whose kernel row is taken for testing
	 * @return Kernel row for the given test object in the input format of
	 *         libsvm
	 */
	public static svm_node[] buildTestInstance(svm_model model, double[][] kernel,
			int[] trainKernelIndices, int testKernelIndex) {
		// libsvm reads the precomputed kernel value at the position given by a support vector's
		// 1-based training serial number, so each support vector's node is stored at that position,
		// holding the kernel between the test object and that training object.
		int s = model.SV.length;
		svm_node[] testInstance = new svm_node[trainKernelIndices.length + 1];
		for (int i = 0; i < s; i++) {
			// the first node of each support vector holds its 1-based training index
			int sn = (int) model.SV[i][0].value;
			testInstance[sn] = new svm_node();
			testInstance[sn].index = sn;
			// Minus 1 turns the 1-based serial number into a position in trainKernelIndices.
			int trainKernelIndex = trainKernelIndices[sn - 1];
			testInstance[sn].value = kernel[testKernelIndex][trainKernelIndex];
		}

		return testInstance;
	}

	/**
	 * Trains a SVM model from training problem
	 * 
	 * @param problem
	 *            Training problem resulting from buildProblem method
	 * @return libsvm model
	 */
	public static svm_model trainModel(svm_problem problem) {
		// set up parameters
		svm_parameter param = new svm_parameter();
		// Regression instead of classification lets soft labels in [-1, 1] be trained, and
		// svm_predict then returns the regression value.
		param.svm_type = svm_parameter.EPSILON_SVR;
		param.kernel_type = svm_parameter.PRECOMPUTED;
		// degree, gamma and coef0 apply only to polynomial, RBF and sigmoid kernels, and nu only
		// to nu-type SVMs, so none of them affects a precomputed epsilon-SVR.
		param.degree = 3;
		param.gamma = 0;
		param.coef0 = 0;
		param.nu = 0.5;
		param.cache_size = 100;
		param.C = 1;
		param.eps = 1e-3;
		// Width of the epsilon-SVR tube.
		param.p = 0.1;
		param.shrinking = 1;
		// Probability estimates for SVR make libsvm run extra internal cross-validation during
		// training.
		param.probability = 1;
		param.nr_weight = 0;
		param.weight_label = new int[0];
		param.weight = new double[0];

		// train
		return svm.svm_train(problem, param);
	}

	/**
	 * Convenience method to train SVM using the given training objects and
	 * apply the learned model to all objects (incl. those in the training set)
	 * 
	 * @param kernel
	 *            Kernel matrix
	 * @param trainKernelIndices
	 *            Objects (and their labels) that should be used for training
	 * @param trainLabels
	 *            Labels of the training objects
	 * @return Predicted class probabilities taken from libsvm predictions
	 *         multiplied by 0.5 and translated to [0,1] domain
	 */
	public static double[] trainAndPredict(double[][] kernel,
			int[] trainKernelIndices, double[] trainLabels) {
		// convert to svm problem
		svm_problem problem = buildProblem(kernel, trainKernelIndices, trainLabels);

		// train model
		svm_model model = trainModel(problem);

		// test on all kernels
		int n = kernel.length;
		// Every kernel row is predicted, training objects included, so probs is indexed like the
		// kernel.
		double[] probs = new double[n];
		for (int i = 0; i < n; i++) {
			// convert to test instance
			svm_node[] testInstance = buildTestInstance(model, kernel,
					trainKernelIndices, i);

			// test on current kernel
			double testLabel = svm.svm_predict(model, testInstance);

			// return translated labels
			probs[i] = (testLabel + 1) / 2;
			// The line above maps [-1, 1] onto [0, 1], and output outside that range is clamped.
			// Example: -0.4 gives 0.3, and 1.6 gives 1.3, cut to 1.
			if (probs[i] > 1)
				probs[i] = 1;
			if (probs[i] < 0)
				probs[i] = 0;
		}

		return probs;
	}

	/**
	 * Returns RMS-based accuracy measure for the given predictions
	 * @param predictions Predictions as returned by trainAndPredict method
	 * @param trainKernelIndices Indices of the training objects
	 * @param trainLabels Labels of the training objects
	 * @return One minus the RMS error of the predictions on the training objects.
	 * The closer to 1, the better the approximation of targets with real values.
	 */
	public static double getTrainAcc(double[] predictions, int[] trainKernelIndices,
			double[] trainLabels) {
		double totSquaredErr = 0;
		for (int i = 0; i < trainKernelIndices.length; i++) {
			// A label in [-1, 1] is mapped onto the [0, 1] scale of the predictions, so soft labels
			// keep their value. An empty training set gives NaN.
			double err = predictions[trainKernelIndices[i]]
					- (trainLabels[i] + 1) / 2;
			totSquaredErr += err * err;
		}

		return 1 - Math.pow(totSquaredErr / trainKernelIndices.length, 0.5);
	}
	
	/**
	 * Trains SVM on models based on the objects which are most certainly known.
	 * This method is a combination of trainAndPredict and getTrainAcc methods.
	 * 
	 * @param kernel
	 *            Kernel matrix
	 * @param knownInts Known interaction pairs
	 * @param knownNonInts Known non-interaction pairs
	 * @param maxTrainSize Maximum number of objects to use for training
	 * @param minDistFromHalf Minimum distance from 0.5 for the known objects
	 * @param hardTrain True if we do not use soft labels for training
	 * @param priorPred Prior predictions
	 * @param w Weight of the prior predictions
	 * @return Predictions and prior predictions (when available) weighted by
	 *         local SVM accuracies
	 */
	public static double[][] trainAndPredictInteractions(
			double[][] kernel, List<int[]> knownInts, List<int[]> knownNonInts,
			int maxTrainSize, double minDistFromHalf, boolean hardTrain, double[][] priorPred, double w) {
		// prepare result matrices
		int n = kernel.length;
		// Each entry is a weighted average num / denom, where every source adds weight * value to
		// num and weight to denom. With prior predictions every entry starts at weight w. NaN
		// marks entries with no information yet.
		double[][] result = KernelUtil.initDoubleSquareMatrix(n, Double.NaN);
		double[][] num = KernelUtil.initDoubleSquareMatrix(n); // numerator of
																// weighted
																// average
		double[][] denom = priorPred != null ? KernelUtil.initDoubleSquareMatrix(n, w) : KernelUtil.initDoubleSquareMatrix(n); // denominator
																// of weighted
																// average

		// prior predictions 
		if(priorPred != null) {
			for (int i = 0; i < n; i++) {
				for (int j = 0; j < n; j++) {
					// A NaN prior removes its weight, so the entry stays NaN until another source
					// adds to it.
					if(!Double.isNaN(priorPred[i][j])) {
						num[i][j] = w * priorPred[i][j];
						result[i][j] = priorPred[i][j];
					} else {
						// remove this denominator element for the row
						denom[i][j] = 0;
						result[i][j] = Double.NaN;
					}					
				}
			}
		}
		
		// known objects
		Set<String> goldSet = new HashSet<String>();
		// Keys put the smaller index first, as the lookup below does, so hardTrain keeps a known
		// pair from SVM updates in either order.
		for (int[] pair : knownInts) {
			goldSet.add(Math.min(pair[0], pair[1]) + "\t" + Math.max(pair[0], pair[1]));
			int i = pair[0];
			int j = pair[1];
			// hardTrain fixes the entry at 1 with weight 1, overriding the prior. Otherwise the
			// pair adds a vote of 1 with weight 1. Example: prior 0.4 with w = 1 becomes (0.4 + 1)
			// / 2 = 0.7.
			if(hardTrain) { // no training inside a local model
				num[i][j] = 1;
				denom[i][j] = 1;
				result[i][j] = 1;
			} else { // allow training inside a local model
				num[i][j] += 1; // these objects are known globally
				denom[i][j] += 1;
				result[i][j] = num[i][j] / denom[i][j];							
			}
			// The matrices are kept symmetric.
			num[j][i] = num[i][j];
			denom[j][i] = denom[i][j];
			result[j][i] = result[i][j];
		}		
		for (int[] pair : knownNonInts) {
			goldSet.add(Math.min(pair[0], pair[1]) + "\t" + Math.max(pair[0], pair[1]));
			int i = pair[0];
			int j = pair[1];
			if(hardTrain) { // no training inside a local model
				num[i][j] = 0;
				denom[i][j] = 1;
				result[i][j] = 0;
			} else { // allow trainining inside a local model
				// Same as above with value 0, so only the weight grows.
				denom[i][j] += 1; // these objects are known globally
				result[i][j] = num[i][j] / denom[i][j];							
			}
			num[j][i] = num[i][j];
			denom[j][i] = denom[i][j];
			result[j][i] = result[i][j];			
		}
		
		// scores of the objects that do not have a local model yet
		Map<Integer, double[]> remainedObjsScoreMap = new HashMap<Integer, double[]>();
		// An object's score sums the distances from 0.5 of its entries on each side. A value of
		// exactly 0.5 falls on the positive side with zero distance.
		for (int i = 0; i < n; i++) {
			// sum up the distances from 0.5 of positive and negative entries for obj i
			double totPosProb = 0;
			double totNegProb = 0;
			for (int j = 0; j < n; j++) {
				double prob = result[i][j];
				if (!Double.isNaN(prob)) {
					if (prob < 0.5) {
						totNegProb += 0.5 - prob;
					} else {
						totPosProb += prob - 0.5;
					}
				}
			}			
			remainedObjsScoreMap.put(new Integer(i), new double[] {totPosProb, totNegProb});
		}

		while(remainedObjsScoreMap.size() > 0) {
			System.out.println("Objects without local models: " + remainedObjsScoreMap.size());
			
			// find out which object's row should we train
			int targetObj = -1;
			double targetObjScore = 0;
			for(Integer obj : remainedObjsScoreMap.keySet()) {
				double[] totProbs = remainedObjsScoreMap.get(obj);
				// The product favours rows with both positive and negative evidence, which
				// getTrainSet needs. Example: sums 1.2 and 0.5 score 0.6, while a row with one
				// side empty scores 0 and is never picked.
				double score = totProbs[0] * totProbs[1];
				
				if(score > targetObjScore) {
					targetObj = obj;
					targetObjScore = score;
				}
			}
			
			// No remaining object has a positive score, so the remaining rows get no local model.
			if(targetObj == -1) {
				break;
			}
			
			// get training set based on this row
			int[] targetTrainIndices = getTrainSet(result[targetObj], maxTrainSize,
					minDistFromHalf);
	
			// This row lacks qualifying positives or negatives. The loop ends and all remaining
			// objects stay without a model.
			if(targetTrainIndices == null) { // Training set is empty, break the
											// loop
				break;
			}
			
			// Each pass removes one object or leaves the loop, so there are at most n passes.
			remainedObjsScoreMap.remove(new Integer(targetObj));
			// remove the target's current contribution from the remaining objects' scores
			for(Integer obj : remainedObjsScoreMap.keySet()) {
				double[] totProbs = remainedObjsScoreMap.get(obj);
				
				int index = obj.intValue();
				// Column targetObj of each remaining object is about to change. Its old share is
				// removed here and the new one added after the update, keeping scores equal to
				// fresh sums.
				double prob = result[index][targetObj];
				if (!Double.isNaN(prob)) {
					if (prob < 0.5) {
						totProbs[1] -= 0.5 - prob;
					} else {								
						totProbs[0] -= prob - 0.5;
					}
				}
			}
		
			
			// prepare training labels
			double[] trainLabels = new double[targetTrainIndices.length];
			// Labels come from the current matrix, not only from known data. Example: 0.9 becomes
			// 0.8 and 0.2 becomes -0.6.
			for (int i = 0; i < targetTrainIndices.length; i++) {
				// map from [0,1] to [-1,1] since labels probs are coming from
				// predictions and not from actual data
				trainLabels[i] = result[targetObj][targetTrainIndices[i]] * 2 - 1;
			}
	
			// build model for the current row and predict
			double[] predictedProbs = SVMUtil.trainAndPredict(kernel,
					targetTrainIndices, trainLabels);
			// Predictions and targets lie in [0, 1], so this weight lies in [0, 1].
			double trainAcc = SVMUtil.getTrainAcc(predictedProbs,
					targetTrainIndices, trainLabels);
	
			// add the weighted average to the entry of the current row
			for (int i = 0; i < n; i++) {
				// The smaller index comes first, matching the expected order of known pairs.
				String setKey = targetObj <= i ? targetObj + "\t" + i : i + "\t"
						+ targetObj;
	
				// With hardTrain, known pairs keep their fixed value. Example: num 1.4, denom 2
				// and prediction 0.2 with weight 0.5 give (1.4 + 0.1) / 2.5 = 0.6.
				if (hardTrain == false || goldSet.contains(setKey) == false) {
					num[targetObj][i] += trainAcc * predictedProbs[i];
					denom[targetObj][i] += trainAcc;
					result[targetObj][i] = num[targetObj][i]
							/ denom[targetObj][i];
	
					num[i][targetObj] = num[targetObj][i];
					denom[i][targetObj] = denom[targetObj][i];
					result[i][targetObj] = result[targetObj][i];
				}
			}
			
			// some objects might become certain as of adding this row, update their scores
			for(Integer obj : remainedObjsScoreMap.keySet()) {
				double[] totProbs = remainedObjsScoreMap.get(obj);
				
				int index = obj.intValue();
				double prob = result[index][targetObj];
				if (!Double.isNaN(prob)) {
					if (prob < 0.5) {
						totProbs[1] += 0.5 - prob;
					} else {								
						totProbs[0] += prob - 0.5;
					}
				}
			}
		}

		return result;
	}

	/**
	 * Returns RMS-based accuracy measure of the predictions on the known pairs
	 * 
	 * @param predictions Prediction matrix
	 * @param knownInts Known interaction pairs
	 * @param knownNonInts Known non-interaction pairs
	 * @return One minus the RMS error on the known pairs
	 */
	public static double getTrainAcc(double[][] predictions,
			List<int[]> knownInts, List<int[]> knownNonInts) {
		double totSquaredErr = 0;

		for (int[] pair : knownInts) {
			double err = predictions[pair[0]][pair[1]] - 1;
			totSquaredErr += err * err;
		}
		for (int[] pair : knownNonInts) {
			double err = predictions[pair[0]][pair[1]];
			totSquaredErr += err * err;
		}

		// Gives NaN when both lists are empty or a listed entry is NaN.
		return 1 - Math.pow(totSquaredErr
				/ (knownInts.size() + knownNonInts.size()), 0.5);
	}

	/**
	 * Returns kernel index subset for the current sparse target obj row based
	 * on threshold distances from 0.5 and prefered train set size
	 * 
	 * @param probs
	 *            One row of the prediction matrix (target obj)
	 * @param maxTrainSize
	 *            Maximum number of objects to return
	 * @param minDistFromHalf
	 *            Minimum distance from 0.5
	 * @return Indices of the objects in the created training set
	 */
	protected static int[] getTrainSet(double[] probs, int maxTrainSize,
			double minDistFromHalf) {
		// copy to temporary arrays first
		int n = probs.length;
		// Copies so the sort leaves the caller's row untouched.
		double[] tempProbs = new double[n];
		Object[] tempIndices = new Object[n];
		for (int i = 0; i < n; i++) {
			tempProbs[i] = probs[i];
			tempIndices[i] = new Integer(i);
		}

		// sort in ascending order
		Util.coSort(tempProbs, tempIndices);

		// note the number of instances conforming to our threashold
		int qualPosCount = 0;
		int qualNegCount = 0;
		int lastQualPosIndex = -1; // the index of the most positive instance so
									// that we can pick the most positive ones
									// if necessary
		for (int i = 0; i < n; i++) {
			// Values are sorted ascending, and the scan stops at the first NaN. Values strictly
			// between the thresholds are skipped.
			if (Double.isNaN(tempProbs[i])) {
				break; // we have reached the end of definite instances
			} else if (tempProbs[i] <= 0.5 - minDistFromHalf) {
				qualNegCount++;
			} else if (tempProbs[i] >= 0.5 + minDistFromHalf) {
				qualPosCount++;
				lastQualPosIndex = i;
			}
		}

		// quick check to see if training set is empty
		if (qualPosCount == 0 || qualNegCount == 0) {
			// Training needs both classes.
			return null;
		}

		// get the appropriate sizes
		int halfMaxTrainSize = maxTrainSize / 2;
		// Each class gets half when both have enough. A short class keeps all it has, and the
		// other fills up to maxTrainSize, limited by its own count. Example: maxTrainSize 8 with
		// 10 positives and 2 negatives gives 6 and 2, and an odd 9 with both plentiful gives 4
		// positives and 5 negatives.
		int posCount;
		int negCount;
		if (qualPosCount <= halfMaxTrainSize
				&& qualNegCount <= halfMaxTrainSize) {
			posCount = qualPosCount;
			negCount = qualNegCount;
		} else {
			if (qualPosCount > halfMaxTrainSize
					&& qualNegCount > halfMaxTrainSize) {
				posCount = halfMaxTrainSize;
				negCount = maxTrainSize - posCount;
			} else if (qualPosCount > halfMaxTrainSize) {
				negCount = qualNegCount;
				posCount = maxTrainSize - negCount;
				if (posCount > qualPosCount) {
					posCount = qualPosCount;
				}
			} else {
				posCount = qualPosCount;
				negCount = maxTrainSize - posCount;
				if (negCount > qualNegCount) {
					negCount = qualNegCount;
				}
			}
		}

		// create the array (no need to save the labels)
		int[] trainIndices = new int[posCount + negCount];
		// copy from the most negative of instances
		for (int i = 0; i < negCount; i++) {
			// The lowest values are the most negative.
			trainIndices[i] = ((Integer) tempIndices[i]).intValue();
		}
		// copy from the most positive of instances
		for (int i = 0; i < posCount; i++) {
			// Counts down from the highest value before any NaN.
			trainIndices[i + negCount] = ((Integer) tempIndices[lastQualPosIndex
					- i]).intValue();
		}

		// sort in ascending order
		Arrays.sort(trainIndices);

		// Indices are in kernel order, and callers build labels by position in this array.
		return trainIndices;
	}

	/**
	 * Demo of a linear kernel (dot product) on 2-D points, training on the first four. Example:
	 * kernel[0][1] = 2*4 + 5*4 = 28.
	 */
	public static void main(String[] argv) {
		// linear kernel example
		double[][] x = { { 2, 5 }, { 4, 4 }, { 1, 1 }, { 3, 2 }, { 1, 3 },
				{ 6, 2 }, { 8, 5 }, { 2, 1 } };
		int n = x.length;
		System.out.println("Kernel matrix:");
		double[][] kernel = new double[n][];
		for (int i = 0; i < n; i++) {
			kernel[i] = new double[n];
			for (int j = 0; j < n; j++) {
				kernel[i][j] = x[i][0] * x[j][0] + x[i][1] * x[j][1];
				System.out.print(kernel[i][j]);
				if (j < n - 1)
					System.out.print("\t");
				else
					System.out.println();
			}
		}

		int[] trainKernelIndices = { 0, 1, 2, 3 };
		double[] trainLabels = { 1, 1, -1, -1 };
		double[] probs = trainAndPredict(kernel, trainKernelIndices, trainLabels);
		System.out.println("Probability for being in class +1:");
		for (int i = 0; i < n; i++) {
			System.out.println(i + ": " + probs[i]);
		}

		// getTrainSet test
		probs = new double[] { 0.3, 0.7, 0.1, Double.NaN, 0.2, 0.4, 0.2, 0.9,
				0.0999999, 1 };
		int[] trainSet = getTrainSet(probs, 8, 0.4);
		if (trainSet == null) {
			System.out.println("Cannot create training set.");
		} else {
			System.out.println("Training set:");
			for (int i = 0; i < trainSet.length; i++) {
				System.out.println(trainSet[i]);
			}
		}
	}

}
