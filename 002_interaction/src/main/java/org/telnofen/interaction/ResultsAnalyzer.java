/*
 * Reads the per-fold prediction files in the directory given as the first argument and counts how
 * many leading folds, up to 10, are complete for every layer, paradigm, training-layer tag and
 * iteration. For each such configuration it pools the predictions of those folds. It then writes
 * one tab-separated row to analysis.txt with the confusion counts, RMS error, accuracy, precision,
 * recall, F-measure and total and partial AUC values. getAUC runs twice per row: first skipping
 * NaN probabilities, then after those probabilities are set to 0.5 in place.
 */
package org.telnofen.interaction;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.telnofen.interaction.util.StringTokenizer2;

public class ResultsAnalyzer {

	/**
	 * Indexed by paradigm minus one; every paradigm runs ExperimentsRunner.UP_DOWN_ITER
	 * iterations.
	 */
	protected static final int[] ITER_COUNTS = new int[] { ExperimentsRunner.UP_DOWN_ITER,
			ExperimentsRunner.UP_DOWN_ITER, ExperimentsRunner.UP_DOWN_ITER };

	/**
	 * Per layer, three arrays of training-layer tags indexed by paradigm minus one; an empty array
	 * means that paradigm has no files or rows for the layer.
	 */
	protected static Map<ExperimentsRunner.Layer, String[][]> TRAIN_LAYERS = null;
	static {
		TRAIN_LAYERS = new HashMap<ExperimentsRunner.Layer, String[][]>();
		TRAIN_LAYERS.put(ExperimentsRunner.Layer.PPI, new String[][] {
				new String[] { "p" }, new String[] {},
				new String[] { "pd", "pr", "pdr1", "pdr2" } });
		TRAIN_LAYERS.put(ExperimentsRunner.Layer.DDI, new String[][] {
				new String[] { "d" }, new String[] { "pd" }, new String[] {
						"pd", "dr", "pdr1", "pdr2" } });
		TRAIN_LAYERS.put(ExperimentsRunner.Layer.RRI, new String[][] {
				new String[] { "r" }, new String[] { "pr", "dr" }, new String[] {
						"pr", "dr", "pdr1", "pdr2" } });
	}

	public static void main(String[] argv) throws Exception {

		File resultDir = new File(argv[0]);
		File analysisFile = new File(resultDir, "analysis.txt");

		int completedFolds = 0;
		int f = 0;

		// Goes false at the first missing or empty file, which ends the fold scan, so
		// completedFolds counts only the leading run of complete folds: folds 0 to 3 complete and
		// fold 4 missing gives 4 even if fold 5 is complete.
		boolean experimentFinished = true;
		// check if all experiment files exist, and where it stops
		while (experimentFinished && f < 10) {
			for (ExperimentsRunner.Layer l : ExperimentsRunner.Layer.values()) {
				for (int p = 1; p <= 3; p++) {
					for (String tl : TRAIN_LAYERS.get(l)[p - 1]) {
						for (int i = 0; i < ITER_COUNTS[p - 1]; i++) {
							File resultFile = new File(resultDir, ExperimentsRunner.getResultFileName(
									l, f, p, tl, i));
							if (!resultFile.exists()
									|| resultFile.length() == 0) {
								experimentFinished = false;
								// Leaves only the iteration loop; the remaining loops still run,
								// but the cleared flag already stops the count for this fold.
								break;
							}
						}

					}
				}
			}
			if (experimentFinished)
				completedFolds++;

			f++;
		}


		final String[] aucNames = new String[] { "AUC-10FP", "AUC-20FP",
				"AUC-50FP", "AUC-100FP", "AUC-1%FP", "AUC-2%FP", "AUC-5%FP",
				"AUC-10%FP", "AUC-20%FP", "AUC-50%FP" };

		// collect results and ouput them
		PrintWriter pw = new PrintWriter(new FileWriter(analysisFile));
		pw.println("Number of completed folds: " + completedFolds);

		pw.print("Layer\tParadigm\tTrain layers\tIteration\tNo pred.\tTP\tTN\tFP\tFN\tRMS error\tAccuracy\tPrecision\tRecall\tF-measure\tAUC");
		for (int ap = 0; ap < aucNames.length; ap++) {
			pw.print("\t" + aucNames[ap]);
		}
		pw.print("\tAUC (all)");
		for (int ap = 0; ap < aucNames.length; ap++) {
			pw.print("\t" + aucNames[ap] + " (all)");
		}
		pw.println();

		for (ExperimentsRunner.Layer l : ExperimentsRunner.Layer.values()) {

			for (int p = 1; p <= 3; p++) {
				for (String tl : TRAIN_LAYERS.get(l)[p - 1]) {
					for (int i = 0; i < ITER_COUNTS[p - 1]; i++) {

						// put all fold results together
						List<Prediction> predictions = new ArrayList<Prediction>();
						// Reuses f; only the first completedFolds folds are read, which the scan
						// above proved exist and are non-empty.
						for (f = 0; f < completedFolds; f++) {
							File resultFile = new File(resultDir,
									ExperimentsRunner.getResultFileName(l, f, p, tl,
											i));

							BufferedReader br = new BufferedReader(
									new FileReader(resultFile));
							// Reading stops at end of file or at the first blank line, so lines
							// after a blank line are ignored.
							br.readLine(); // skip header line

							String line = br.readLine();
							while (line != null && line.trim().length() != 0) {
								StringTokenizer2 st = new StringTokenizer2(
										line);
								String object1 = st.nextToken();
								// Each object spans getColsPerObj tab-separated columns, rejoined
								// with tabs; four fixed columns follow: true class, probability,
								// predicted class and correctness flag.
								for (int c = 1; c < l.getColsPerObj(); c++) {
									object1 += "\t" + st.nextToken();
								}
								String object2 = st.nextToken();
								for (int c = 1; c < l.getColsPerObj(); c++) {
									object2 += "\t" + st.nextToken();
								}
								int trueClass = Integer
										.parseInt(st.nextToken());
								double predProb = Double.parseDouble(st
										.nextToken());
								int predClass = Integer.parseInt(st
										.nextToken());
								// Boolean of a string is true only for "true" in any case; any
								// other token gives false.
								boolean correct = new Boolean(st
										.nextToken()).booleanValue();

								Prediction prediction = new Prediction(
										object1, object2, trueClass, predProb,
										predClass, correct);
								predictions.add(prediction);

								line = br.readLine();
							}

							br.close();
						}

						// collect predictions
						int tp = 0;
						int tn = 0;
						int fp = 0;
						int fn = 0;
						int nan = 0;
						double totSquaredErr = 0;
						for (Prediction prediction : predictions) {

							// Only 1 and -1 count as predictions; any other class value is tallied
							// as no prediction, yet a non-NaN probability still adds to the
							// squared error below.
							if (prediction.predClass == 1) { // TP or FP
								if (prediction.trueClass == 1) {
									tp++;
								} else {
									fp++;
								}
							} else if (prediction.predClass == -1) { // TN or FN
								if (prediction.trueClass == 1) {
									fn++;
								} else {
									tn++;
								}
							} else {
								nan++;
							}

							if (!Double.isNaN(prediction.predProb)) {
								double err = prediction.predProb
										- (prediction.trueClass == 1 ? 1 : 0);
								totSquaredErr += err * err;
							}
						}

						// These ratios use double division, so a zero denominator, such as no
						// positive predictions for precision, yields NaN rather than an exception.
						double rmsErr = Math.pow(totSquaredErr
								/ (tp + tn + fp + fn), 0.5);
						double accuracy = (double) (tp + tn)
								/ (tp + tn + fp + fn);
						double precision = (double) tp / (tp + fp);
						double recall = (double) tp / (tp + fn);
						double fMeasure = 2.0 * precision * recall
								/ (precision + recall);
						// Turns the percentage points into false-positive counts: tn+fp = 2350
						// gives 23.5, so the 1% point is 24, the 2% point 47 and the 50% point
						// 1175.
						double onePercentFP = (tn + fp) / 100.0;
						int[] aucPoints = new int[] {
								10,
								20,
								50,
								100,
								(int) Math.ceil(onePercentFP),
								(int) Math.ceil(onePercentFP * 2),
								(int) Math.ceil(onePercentFP * 5),
								(int) Math.ceil(onePercentFP * 10),
								(int) Math.ceil(onePercentFP * 20),
								(int) Math.ceil(onePercentFP * 50) };
						double aucResults[] = new double[aucNames.length];
						// Positives are counted as tp+fn, which covers only predictions with class
						// 1 or -1.
						double auc = getAUC(predictions, tp + fn, aucPoints,
								aucResults);

						// for the AUC-incl. NaN case
						int posCount = 0;
						// The list is already sorted by the first getAUC call; NaN probabilities
						// become 0.5 so the second call ranks them, and posCount here counts every
						// true positive.
						for (Prediction prediction : predictions) {
							if (Double.isNaN(prediction.predProb)) {
								prediction.predProb = 0.5;
							}
							if (prediction.trueClass == 1) {
								posCount++;
							}
						}
						double[] aucResultsAll = new double[aucNames.length];
						double aucAll = getAUC(predictions, posCount,
								aucPoints, aucResultsAll);

						// Column order must match the header printed above.
						pw.print(l.toString() + "\t" + p + "\t" + tl + "\t" + i
								+ "\t" + nan + "\t" + tp + "\t" + tn + "\t" + fp
								+ "\t" + fn + "\t" + rmsErr + "\t" + accuracy
								+ "\t" + precision + "\t" + recall + "\t"
								+ fMeasure + "\t" + auc);

						for (int ap = 0; ap < aucNames.length; ap++) {
							pw.print("\t" + aucResults[ap]);
						}
						pw.print("\t" + aucAll); //AUC taking NaN as 0.5
						for (int ap = 0; ap < aucNames.length; ap++) {
							pw.print("\t" + aucResultsAll[ap]);
						}

						pw.println();
					}
				}
			}
		}

		pw.close();
	}

	/**
	 * Calculates AUC values
	 * 
	 * @param predictions
	 *            All predictions
	 * @param posCount
	 *            Number of real positives (not only TP retrieved)
	 * @param aucPoints
	 *            False positive points at which we need AUC scores up to those
	 *            points
	 * @param aucResults
	 *            Partial AUC scores up to the given false positive counts
	 * @return Total AUC
	 */
	protected static double getAUC(List<Prediction> predictions, int posCount,
			int[] aucPoints, double[] aucResults) {
		// Sorts the caller's list in place: highest probability first, NaN last.
		Collections.sort(predictions);

		// NaN marks a partial point not yet reached; a point beyond the total false-positive count
		// stays NaN.
		Arrays.fill(aucResults, Double.NaN);

		double aucTemp = 0;
		int tpCount = 0;
		int fpCount = 0;
		// Below any probability, so the first prediction flushes the still-empty buffers; the
		// buffers gather each group of tied probabilities.
		double prevPredProb = -1;
		int bufferedTPCount = 0;
		int bufferedFPCount = 0;

		for (Prediction prediction : predictions) {
			if (!Double.isNaN(prediction.predProb)) {
				// if predProb changes, process TPs and FPs from the buffer to
				// the AUC
				if (prediction.predProb != prevPredProb) {
					// check for AUC points
					for (int ap = 0; ap < aucPoints.length; ap++) {
						// When a tie group would cross false-positive count k, the partial area is
						// interpolated inside the group. With fpCount 8, tpCount 30 and a buffer
						// of 4 FP and 2 TP, k = 10 adds width 2 times height 30 + 0.5*(2/4)*2 =
						// 30.5, so 61. That area is then divided by posCount and k.
						if (Double.isNaN(aucResults[ap])
								&& fpCount + bufferedFPCount >= aucPoints[ap]) {
							aucResults[ap] = (aucTemp + (aucPoints[ap] - fpCount)
									* (tpCount + 0.5 * bufferedTPCount
											/ bufferedFPCount
											* (aucPoints[ap] - fpCount)))
									/ posCount / aucPoints[ap];
						}
					}

					// Adds the tie group as a trapezoid: bufferedFP steps wide, with height rising
					// from tpCount to tpCount+bufferedTP.
					aucTemp += bufferedFPCount
							* (tpCount + 0.5 * bufferedTPCount);
					tpCount += bufferedTPCount;
					fpCount += bufferedFPCount;

					// clear buffers
					bufferedTPCount = 0;
					bufferedFPCount = 0;

					prevPredProb = prediction.predProb;
				}

				// add this prediction to buffer
				if (prediction.trueClass == 1)
					bufferedTPCount++;
				else
					bufferedFPCount++;
			}
		}

		// check for AUC points which we need here at the end
		for (int ap = 0; ap < aucPoints.length; ap++) {
			// The last tie group is never flushed inside the loop, so its partial points are
			// checked here before its area is added.
			if (Double.isNaN(aucResults[ap])
					&& fpCount + bufferedFPCount >= aucPoints[ap]) {
				aucResults[ap] = (aucTemp + (aucPoints[ap] - fpCount)
						* (tpCount + 0.5 * bufferedTPCount / bufferedFPCount
								* (aucPoints[ap] - fpCount))) / posCount
						/ aucPoints[ap];
			}
		}

		//process the final part
		aucTemp += bufferedFPCount * (tpCount + 0.5 * bufferedTPCount);
		tpCount += bufferedTPCount;
		fpCount += bufferedFPCount;

		// Normalizes by positives and by all false positives that carry a probability, giving the
		// full ROC area in [0, 1].
		return aucTemp / posCount / fpCount;
	}

	/**
	 * Mutable record of one pooled prediction; main overwrites predProb between the two getAUC
	 * calls.
	 */
	protected static class Prediction implements Comparable<Prediction> {
		String object1;
		String object2;
		int trueClass;
		double predProb;
		int predClass;
		boolean correct;

		public Prediction(String object1In, String object2In, int trueClassIn,
				double predProbIn, int predClassIn, boolean correctIn) {
			object1 = object1In;
			object2 = object2In;
			trueClass = trueClassIn;
			predProb = predProbIn;
			predClass = predClassIn;
			correct = correctIn;
		}

		/**
		 * Orders by descending probability with NaN after every number, and two NaNs equal.
		 */
		@Override
		public int compareTo(Prediction p2) {
			if (Double.isNaN(predProb))
				return (Double.isNaN(p2.predProb) ? 0 : 1);
			if (Double.isNaN(p2.predProb))
				return -1;
			return (predProb < p2.predProb ? 1
					: (predProb > p2.predProb ? -1 : 0));
		}

	}

}
