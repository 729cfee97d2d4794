/*
 * Runs one cross-validation fold of interaction prediction on three linked layers: proteins,
 * domains (a protein label plus a domain type) and residues (protein, domain type and residue
 * number). main reads each layer's object list, gold-standard pairs and kernel matrix, and splits
 * the pairs into training and test sets by fold number. It then calls
 * SVMUtil.trainAndPredictInteractions many times, each run taking the previous run's prediction
 * matrix as its prior. Between layers, getPriorFromTrainingParents, getPriorFromParentPredictions
 * and getPriorFromChildPredictions turn one layer's training pairs or predictions into a prior
 * matrix for another. They map objects across layers through tab-joined label prefixes and the
 * tables built by getLookupTable. Every logged run writes one tab-separated file per iteration
 * through logPredictions, named by getResultFileName.
 */
package org.telnofen.interaction;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.telnofen.interaction.kernel.ConstantShiftEmbedding;
import org.telnofen.interaction.kernel.KernelUtil;
import org.telnofen.interaction.util.StringTokenizer2;

/**
 * All working state is local to main; the class itself holds only constants, the Layer enum and
 * static helpers, so each invocation of main processes exactly one fold independently.
 */
public class ExperimentsRunner {

    /**
     * Labels the three layers for result file names, where toString supplies the lowercase prefix
     * that getResultFileName puts before "Results".
     */
    public enum Layer {
        PPI("ppi", 1), DDI("ddi", 2), RRI("rri", 3);

        protected String name = null;

        /**
         * Number of tab-separated tokens in one object label of this layer, matching the 1, 2 and
         * 3 that main passes to readGoldStandardSet for proteins, domains and residues.
         */
        protected int colsPerObj = -1;

        Layer(String nameIn, int colsPerObjIn) {
            name = nameIn;
            colsPerObj = colsPerObjIn;
        }
        
        public int getColsPerObj() {
            return colsPerObj;
        }

        /**
         * Returns the short name rather than the constant's name, so Layer.PPI prints as "ppi";
         * result file names depend on this.
         */
        public String toString() {
            return name;
        }
    }

    // parameters for SVMUtil.trainAndPredictInteractions()
    protected static final int MAX_TRAIN_SIZE = 100;

    /**
     * Passed unchanged, together with MAX_TRAIN_SIZE, HARD_TRAIN and ALPHA, to every call of
     * SVMUtil.trainAndPredictInteractions in main, so changing one of them affects every paradigm
     * and every layer alike.
     */
    protected static final double MIN_DIFF_FROM_HALF = 0.2;

    // number of iterations per paradigm
    protected static final int UP_DOWN_ITER = 10;

    // parameters for the Bayesian integration code section
    protected static final double W_PD = 1;

    /**
     * In each W_ weight the first letter names the layer receiving the prior and the second the
     * layer supplying predictions, e.g. W_DP for domains from proteins, W_RD for residues from
     * domains. With all of them at 1, the weighted averages in the prior methods reduce to
     * averages weighted by the two training accuracies alone.
     */
    protected static final double W_PR = 1;

    protected static final double W_DP = 1;

    protected static final double W_DR = 1;

    protected static final double W_RP = 1;

    protected static final double W_RD = 1;

    protected static final boolean HARD_TRAIN = true;

    protected static final double ALPHA = 0.8;

    /**
     * Perform a cross-validation run on the given <code>args[0]</code>
     * protein input directory, <code>args[1]</code> domain input directory,
     * <code>args[2]</code> residue input directory, and <code>args[3]</code>
     * results directory, for fold <code>args[4]</code>.
     */
    public static void main(String[] argv) throws Exception {

        // argv must hold at least five entries; with fewer, an ArrayIndexOutOfBoundsException is
        // thrown before any file is read.
        File ppiInDir = new File(argv[0]);
        File ddiInDir = new File(argv[1]);
        File rriInDir = new File(argv[2]);
        File outDir = new File(argv[3]);

        // The fold number picks the test pairs: splitGoldStandardSet sends every gold pair whose
        // fold column equals it to the test lists and all others to the training lists.
        // Non-integer text makes parseInt throw NumberFormatException.
        int fold = Integer.parseInt(argv[4]);
        System.out.println("Performing cross-validation for fold " + fold);

        // file names

        File proteinsFile = new File(ppiInDir, "proteins.txt"); // protein list
        File goldPosProteinPairsFile = new File(ppiInDir,
                "goldPosProteinPairs.txt"); // gold standard
        File goldNegProteinPairsFile = new File(ppiInDir,
                "goldNegProteinPairs.txt"); // gold standard
        File proteinKernelFile = new File(ppiInDir, "proteinKernel.txt"); // protein
                                                                            // kernel

        File domainsFile = new File(ddiInDir, "domains.txt"); // domain list
        File goldPosDomainPairsFile = new File(ddiInDir, "goldPosDomainPairs.txt"); // gold
                                                                                // standard
        File goldNegDomainPairsFile = new File(ddiInDir, "goldNegDomainPairs.txt"); // gold
                                                                                // standard
        File domainKernelFile = new File(ddiInDir, "domainKernel.txt"); // domain
                                                                            // kernel

        /*
         * Domain mediating kernel. It is summed with the domain kernel to form
         * the kernel used for the domain layer from paradigm 2 on.
         */
        File mediatingKernelFile = new File(ddiInDir, "MediatingKernel.txt");

        File residuesFile = new File(rriInDir, "residues.txt"); // residue list
        File goldPosResiduePairsFile = new File(rriInDir,
                "goldPosResiduePairs.txt"); // gold standard
        File goldNegResiduePairsFile = new File(rriInDir,
                "goldNegResiduePairs.txt"); // gold standard
        File residueKernelFile = new File(rriInDir, "residueKernel.txt"); // residue
                                                                            // kernel

        // prediction results (10 iterations for each paradigm)
        //

        // level 1
        File[] ppiResultsFiles1 = new File[UP_DOWN_ITER];
        File[] ddiResultsFiles1 = new File[UP_DOWN_ITER];
        File[] rriResultsFiles1 = new File[UP_DOWN_ITER];

        // level 2
        File[] ddiResultsFiles2PD = new File[UP_DOWN_ITER];
        File[] rriResultsFiles2PR = new File[UP_DOWN_ITER];
        File[] rriResultsFiles2DR = new File[UP_DOWN_ITER];

        // level 3
        File[] ppiResultsFiles3PD = new File[UP_DOWN_ITER];
        File[] ppiResultsFiles3PR = new File[UP_DOWN_ITER];
        File[] ppiResultsFiles3PDR1 = new File[UP_DOWN_ITER];
        File[] ppiResultsFiles3PDR2 = new File[UP_DOWN_ITER];
        File[] ddiResultsFiles3PD = new File[UP_DOWN_ITER];
        File[] ddiResultsFiles3DR = new File[UP_DOWN_ITER];
        File[] ddiResultsFiles3PDR1 = new File[UP_DOWN_ITER];
        File[] ddiResultsFiles3PDR2 = new File[UP_DOWN_ITER];
        File[] rriResultsFiles3PR = new File[UP_DOWN_ITER];
        File[] rriResultsFiles3DR = new File[UP_DOWN_ITER];
        File[] rriResultsFiles3PDR1 = new File[UP_DOWN_ITER];
        File[] rriResultsFiles3PDR2 = new File[UP_DOWN_ITER];
        // Builds every output path up front; slot i of each array is the file for iteration i,
        // e.g. ddiResultsFiles2PD[4] for fold 3 becomes ddiResults_fold3_pdm2_pd_iter4.txt. The
        // letter string names the layers feeding that run, so each layer, paradigm and letter
        // combination has its own files; an existing file of the same name is replaced when its
        // FileWriter opens.
        for (int i = 0; i < UP_DOWN_ITER; i++) {
            // level 1
            ppiResultsFiles1[i] = new File(outDir, getResultFileName(Layer.PPI,
                    fold, 1, "p", i));
            ddiResultsFiles1[i] = new File(outDir, getResultFileName(Layer.DDI,
                    fold, 1, "d", i));
            rriResultsFiles1[i] = new File(outDir, getResultFileName(Layer.RRI,
                    fold, 1, "r", i));

            // level 2
            ddiResultsFiles2PD[i] = new File(outDir, getResultFileName(
                    Layer.DDI, fold, 2, "pd", i));
            rriResultsFiles2PR[i] = new File(outDir, getResultFileName(
                    Layer.RRI, fold, 2, "pr", i));
            rriResultsFiles2DR[i] = new File(outDir, getResultFileName(
                    Layer.RRI, fold, 2, "dr", i));

            // level 3
            ppiResultsFiles3PD[i] = new File(outDir, getResultFileName(
                    Layer.PPI, fold, 3, "pd", i));
            ppiResultsFiles3PR[i] = new File(outDir, getResultFileName(
                    Layer.PPI, fold, 3, "pr", i));
            ppiResultsFiles3PDR1[i] = new File(outDir, getResultFileName(
                    Layer.PPI, fold, 3, "pdr1", i));
            ppiResultsFiles3PDR2[i] = new File(outDir, getResultFileName(
                    Layer.PPI, fold, 3, "pdr2", i));
            ddiResultsFiles3PD[i] = new File(outDir, getResultFileName(
                    Layer.DDI, fold, 3, "pd", i));
            ddiResultsFiles3DR[i] = new File(outDir, getResultFileName(
                    Layer.DDI, fold, 3, "dr", i));
            ddiResultsFiles3PDR1[i] = new File(outDir, getResultFileName(
                    Layer.DDI, fold, 3, "pdr1", i));
            ddiResultsFiles3PDR2[i] = new File(outDir, getResultFileName(
                    Layer.DDI, fold, 3, "pdr2", i));
            rriResultsFiles3PR[i] = new File(outDir, getResultFileName(
                    Layer.RRI, fold, 3, "pr", i));
            rriResultsFiles3DR[i] = new File(outDir, getResultFileName(
                    Layer.RRI, fold, 3, "dr", i));
            rriResultsFiles3PDR1[i] = new File(outDir, getResultFileName(
                    Layer.RRI, fold, 3, "pdr1", i));
            rriResultsFiles3PDR2[i] = new File(outDir, getResultFileName(
                    Layer.RRI, fold, 3, "pdr2", i));
        }

        // protein data

        List<String> proteins = readObjList(proteinsFile);
        // An object's index is its position in the list file; gold pairs, prediction matrices read
        // by logPredictions and the parents interaction kernel built below are all addressed by
        // these indices.
        Map<String, Integer> proteinMap = getObjIndexMap(proteins);
        // The last argument is how many tab-separated columns form one object name in the gold
        // file: 1 for proteins here, 2 for domains and 3 for residues below.
        Map<int[], Integer> goldPosProteinPairs = readGoldStandardSet(
                goldPosProteinPairsFile, proteinMap, 1);
        Map<int[], Integer> goldNegProteinPairs = readGoldStandardSet(
                goldNegProteinPairsFile, proteinMap, 1);
        double[][] proteinKernel = null;
        // The kernel is read whole from its file and the reader closed; only the returned matrix
        // is kept for the rest of the run.
        FileReader proteinKernelReader = new FileReader(proteinKernelFile);
        proteinKernel = KernelUtil.readDoubleMatrix(proteinKernelReader);
        proteinKernelReader.close();

        // domain data

        List<String> domains = readObjList(domainsFile);
        Map<String, Integer> domainMap = getObjIndexMap(domains);
        Map<int[], Integer> goldPosDomainPairs = readGoldStandardSet(
                goldPosDomainPairsFile, domainMap, 2);
        Map<int[], Integer> goldNegDomainPairs = readGoldStandardSet(
                goldNegDomainPairsFile, domainMap, 2);
        double[][] domainKernel = null;
        FileReader domainKernelReader = new FileReader(domainKernelFile);
        domainKernel = KernelUtil.readDoubleMatrix(domainKernelReader);
        domainKernelReader.close();

        // residue data

        List<String> residues = readObjList(residuesFile);
        Map<String, Integer> residueMap = getObjIndexMap(residues);
        Map<int[], Integer> goldPosResiduePairs = readGoldStandardSet(
                goldPosResiduePairsFile, residueMap, 3);
        Map<int[], Integer> goldNegResiduePairs = readGoldStandardSet(
                goldNegResiduePairsFile, residueMap, 3);
        double[][] residueKernel = null;
        FileReader residueKernelReader = new FileReader(residueKernelFile);
        residueKernel = KernelUtil.readDoubleMatrix(residueKernelReader);
        residueKernelReader.close();

        // generate various lookup tables for the Bayesian integration stage
        //

        // protein -> domain types
        Map<String, List<String>> proteinToDomainTypesMap = getLookupTable(
                domains, 0, 0, 1, 1);

        // domain type -> proteins
        Map<String, List<String>> domainTypeToProteinsMap = getLookupTable(
                domains, 1, 1, 0, 0);

        // protein -> domain type and residue number
        Map<String, List<String>> proteinToDomainTypesResidueNumsMap = getLookupTable(
                residues, 0, 0, 1, 2);

        // domain (protein and domain type) -> residue numbers
        Map<String, List<String>> domainToResidueNumsMap = getLookupTable(
                residues, 0, 1, 2, 2);

        // predict interactions using SVM, then use previous iteration
        // interactions to repeat, starting at different levels each time

        // training and test sets for each layer

        // protein data
        List<int[]> proteinTrainInts = new ArrayList<int[]>();
        // Positive and negative gold pairs are split separately for each layer; only the training
        // lists are ever passed to SVMUtil, while the test lists are used solely when logging
        // predictions.
        List<int[]> proteinTestInts = new ArrayList<int[]>();
        splitGoldStandardSet(goldPosProteinPairs, fold, proteinTrainInts,
                proteinTestInts);
        List<int[]> proteinTrainNonInts = new ArrayList<int[]>();
        List<int[]> proteinTestNonInts = new ArrayList<int[]>();
        splitGoldStandardSet(goldNegProteinPairs, fold, proteinTrainNonInts,
                proteinTestNonInts);

        // domain data
        List<int[]> domainTrainInts = new ArrayList<int[]>();
        List<int[]> domainTestInts = new ArrayList<int[]>();
        splitGoldStandardSet(goldPosDomainPairs, fold, domainTrainInts,
                domainTestInts);
        List<int[]> domainTrainNonInts = new ArrayList<int[]>();
        List<int[]> domainTestNonInts = new ArrayList<int[]>();
        splitGoldStandardSet(goldNegDomainPairs, fold, domainTrainNonInts,
                domainTestNonInts);

        // residue data
        List<int[]> residueTrainInts = new ArrayList<int[]>();
        List<int[]> residueTestInts = new ArrayList<int[]>();
        splitGoldStandardSet(goldPosResiduePairs, fold, residueTrainInts,
                residueTestInts);
        List<int[]> residueTrainNonInts = new ArrayList<int[]>();
        List<int[]> residueTestNonInts = new ArrayList<int[]>();
        splitGoldStandardSet(goldNegResiduePairs, fold, residueTrainNonInts,
                residueTestNonInts);

        // Paradigm 1 trains each layer on its own kernel alone. Each iteration passes the previous
        // iteration's prediction matrix as the prior argument, starting from null, and logs the
        // result for that layer's test pairs.
        double[][] ppiFoldPredictions = null;
        for (int iter = 0; iter < UP_DOWN_ITER; iter++) {
            System.out.println("### PPI, fold " + fold + ", paradigm 1, "
                    + "iteration " + iter + " ###");
            // The returned matrix is indexed by object index, as logPredictions reads it with
            // foldPredictions[index1][index2].
            ppiFoldPredictions = SVMUtil.trainAndPredictInteractions(
                    proteinKernel, proteinTrainInts, proteinTrainNonInts,
                    MAX_TRAIN_SIZE, MIN_DIFF_FROM_HALF, HARD_TRAIN,
                    ppiFoldPredictions, ALPHA);
            PrintWriter pw1 = new PrintWriter(new FileWriter(
                    ppiResultsFiles1[iter]));
            logPredictions(ppiFoldPredictions, proteinTestInts,
                    proteinTestNonInts, proteins, pw1);
            pw1.close();
        }

        double[][] ddiFoldPredictions = null;
        for (int iter = 0; iter < UP_DOWN_ITER; iter++) {
            System.out.println("### DDI, fold " + fold + ", paradigm 1, "
                    + "iteration " + iter + " ###");
            ddiFoldPredictions = SVMUtil.trainAndPredictInteractions(
                    domainKernel, domainTrainInts, domainTrainNonInts,
                    MAX_TRAIN_SIZE, MIN_DIFF_FROM_HALF, HARD_TRAIN,
                    ddiFoldPredictions, ALPHA);
            PrintWriter dw1 = new PrintWriter(new FileWriter(
                    ddiResultsFiles1[iter]));
            logPredictions(ddiFoldPredictions, domainTestInts,
                    domainTestNonInts, domains, dw1);
            dw1.close();
        }

        double[][] rriFoldPredictions = null;
        for (int iter = 0; iter < UP_DOWN_ITER; iter++) {
            System.out.println("### RRI, fold " + fold + ", paradigm 1, "
                    + "iteration " + iter + " ###");
            rriFoldPredictions = SVMUtil.trainAndPredictInteractions(
                    residueKernel, residueTrainInts, residueTrainNonInts,
                    MAX_TRAIN_SIZE, MIN_DIFF_FROM_HALF, HARD_TRAIN,
                    rriFoldPredictions, ALPHA);
            PrintWriter rw1 = new PrintWriter(new FileWriter(
                    rriResultsFiles1[iter]));
            logPredictions(rriFoldPredictions, residueTestInts,
                    residueTestNonInts, residues, rw1);
            rw1.close();
        }

        // first, read in the mediating kernel and standardize it

        double[][] domainKernel2 = null;

        // Every DDI run from paradigm 2 on uses domainKernel2: the mediating kernel, standardized
        // and summed with the plain domain kernel, then summed with the parents interaction kernel
        // built below.
        FileReader mediatingKernelReader = new FileReader(mediatingKernelFile);
        double[][] mediatingKernel = KernelUtil
                .readDoubleMatrix(mediatingKernelReader);
        mediatingKernelReader.close();
        KernelUtil.standardize(mediatingKernel, true);
        domainKernel2 = KernelUtil.sum(mediatingKernel, domainKernel, true);
        mediatingKernel = null;

        // then build the parents interaction kernel from the training protein
        // interactions and add it to the domain kernel

        Set<String> proteinTrainIntSet = new HashSet<String>();
        // Training pairs are keyed as the two names joined by a tab, the smaller name first, as
        // the lookup below builds them.
        for (int[] pair : proteinTrainInts) {
            // Only positive training pairs are recorded, so protein pairs held out as this fold's
            // test set never feed the parents interaction kernel.
            String protein1 = proteins.get(pair[0]);
            String protein2 = proteins.get(pair[1]);
            proteinTrainIntSet.add(protein1.compareTo(protein2) < 0 ? protein1 + "\t" + protein2
                    : protein2 + "\t" + protein1);
        }

        // Get the average fraction of protein interactions between two domain
        // types
        // Generate a kernel matrix from that
        //
        // create domain kernel using proteins and their interactions

        double[][] parentsInteractionKernel = KernelUtil
                .initDoubleSquareMatrix(domains.size(), Double.NaN);
        // sum and count gather every fraction written into the matrix, one per pair of domain
        // indices, to give the average that later fills cells never written.
        double sum = 0;
        int count=0;

        // For each unordered pair of domain types, including a type with itself, the fraction of
        // their parent protein pairs that are training interactions becomes the entry of every
        // matching domain pair. Example: type A on P1 and P2, type B on P3, with only P1–P3 in
        // training: A–B has pairs (P1,P3) and (P2,P3), fraction 0.5, written to the cells for
        // P1/A–P3/B and P2/A–P3/B.
        for (String domainType1 : domainTypeToProteinsMap.keySet()) {
            List<String> parentProteins1 = domainTypeToProteinsMap
                    .get(domainType1);
            for (String domainType2 : domainTypeToProteinsMap.keySet()) {
                // Skipping the larger-then-smaller order visits each unordered type pair once; the
                // matrix cells are written in both orders below, so nothing is lost.
                if (domainType1.compareTo(domainType2) > 0) // for symmetric
                                                        // treatment
                    continue;
                List<String> parentProteins2 = domainTypeToProteinsMap
                        .get(domainType2);

                // keep track of the number of protein pairs for each domain
                // type
                // pair
                int parentProteinPairCount = 0;
                int parentProteinPairIntCount = 0;
                // Within one type, pairs with protein1 sorting after protein2 are skipped but a
                // protein paired with itself is kept, so type A on P1 and P2 yields three pairs:
                // (P1,P1), (P1,P2), (P2,P2). Every lookup list holds at least one protein, so the
                // pair count is never zero and the division below is defined.
                for (String parentProtein1 : parentProteins1) {
                    for (String parentProtein2 : parentProteins2) {
                        // within the same domain type, count each protein pair
                        // only once
                        if (domainType1.compareTo(domainType2) == 0
                                && parentProtein1.compareTo(parentProtein2) > 0) // for symmetric
                                                                             // treatment
                            continue;

                        parentProteinPairCount++;

                        String parentProteinPair = parentProtein1
                                .compareTo(parentProtein2) < 0 ? parentProtein1
                                + "\t" + parentProtein2
                                : parentProtein2 + "\t" + parentProtein1;
                        // Building the key with the smaller name first makes the check match a
                        // training pair whichever order it had in the gold file.
                        if (proteinTrainIntSet.contains(parentProteinPair)) {
                            parentProteinPairIntCount++;
                        }
                    }
                }
                double parentProteinsIntFraction = (double) parentProteinPairIntCount
                        / parentProteinPairCount;
                for (String parentProtein1 : parentProteins1) {
                    String domain1 = parentProtein1 + "\t" + domainType1;
                    // domain1 rebuilds a domain label as protein, tab, type. The lookup table came
                    // from columns 0 and 1 of the domain list, so get finds it only when each
                    // domain line has exactly those two columns; otherwise get returns null and
                    // intValue throws NullPointerException.
                    int index1 = domainMap.get(domain1).intValue();
                    for (String parentProtein2 : parentProteins2) {
                        // Uses the same skip rule as the counting loop above, so exactly the
                        // protein pairs that were counted have their domain cells written.
                        if (domainType1.compareTo(domainType2) == 0
                                && parentProtein1.compareTo(parentProtein2) > 0) // for symmetric
                                                                             // treatment
                            continue;

                        String domain2 = parentProtein2 + "\t" + domainType2;
                        int index2 = domainMap.get(domain2).intValue();

                        // Fill the matrix entries with parentProteinsIntFraction
                        parentsInteractionKernel[index1][index2] = parentProteinsIntFraction;
                        parentsInteractionKernel[index2][index1] = parentProteinsIntFraction;
                        sum += parentProteinsIntFraction;
                        count++;
                    }
                }
            }
        }
        // Initialize missing values with average interaction probability
        double avg=sum/count;
        // Any cell still NaN after the type loop gets avg, the mean of all fractions written; e.g.
        // writes of 0.5 and 0.1 give 0.3.
        for (int i = 0; i < domains.size(); i++) {
            for (int j = 0; j < domains.size(); j++) {
                if (Double.isNaN(parentsInteractionKernel[i][j]))
                    parentsInteractionKernel[i][j] = avg;
            }
        }
        // The filled fraction matrix goes through the constant shift embedding and is
        // standardized, as the mediating kernel was, before being summed with domainKernel2.
        ConstantShiftEmbedding.getKernelMatrix(parentsInteractionKernel,true);
        KernelUtil.standardize(parentsInteractionKernel, true);
        KernelUtil.sum(domainKernel2, parentsInteractionKernel, true);

        parentsInteractionKernel = null;

        // now go on with levels 2 and 3

        // LEVEL 2

        double[][] ddiPrior = getPriorFromTrainingParents(domainMap, proteins,
                proteinToDomainTypesMap, proteinTrainInts, proteinTrainNonInts);

        // Level 2 starts the DDI loop from a prior in which domain pairs under positive training
        // protein pairs are 1, those under negative ones 0, and the rest NaN. Each iteration then
        // replaces the prior with its own predictions, so only iteration 0 sees the
        // protein-derived values.
        for (int iter = 0; iter < UP_DOWN_ITER; iter++) {
            System.out.println("### DDI, fold " + fold + ", paradigm 2, "
                    + "trained by PD, iteration " + iter + " ###");
            double[][] ddiFoldPredictions1 = SVMUtil
                    .trainAndPredictInteractions(domainKernel2, domainTrainInts,
                            domainTrainNonInts, MAX_TRAIN_SIZE,
                            MIN_DIFF_FROM_HALF, HARD_TRAIN, ddiPrior, ALPHA);
            PrintWriter dw2pd = new PrintWriter(new FileWriter(
                    ddiResultsFiles2PD[iter]));
            logPredictions(ddiFoldPredictions1, domainTestInts,
                    domainTestNonInts, domains, dw2pd);
            dw2pd.close();

            ddiPrior = ddiFoldPredictions1;
        }

        // Same scheme for residues: each training protein pair sets all pairs of its residues,
        // found through the protein to domain type and residue number table.
        double[][] rriPrior = getPriorFromTrainingParents(residueMap, proteins,
                proteinToDomainTypesResidueNumsMap, proteinTrainInts,
                proteinTrainNonInts);

        for (int iter = 0; iter < UP_DOWN_ITER; iter++) {
            System.out.println("### RRI, fold " + fold + ", paradigm 2, "
                    + "trained by PR, iteration " + iter + " ###");
            double[][] rriFoldPredictions1 = SVMUtil
                    .trainAndPredictInteractions(residueKernel,
                            residueTrainInts, residueTrainNonInts,
                            MAX_TRAIN_SIZE, MIN_DIFF_FROM_HALF, HARD_TRAIN,
                            rriPrior, ALPHA);
            PrintWriter rw2pr = new PrintWriter(new FileWriter(
                    rriResultsFiles2PR[iter]));
            logPredictions(rriFoldPredictions1, residueTestInts,
                    residueTestNonInts, residues, rw2pr);
            rw2pr.close();

            rriPrior = rriFoldPredictions1;
        }

        // Here the parents are domains: the pair indices in domainTrainInts index the domain list,
        // and the table keyed by protein and type supplies the residue numbers.
        double[][] rriPrior1 = getPriorFromTrainingParents(residueMap, domains,
                domainToResidueNumsMap, domainTrainInts, domainTrainNonInts);

        for (int iter = 0; iter < UP_DOWN_ITER; iter++) {
            System.out.println("### RRI, fold " + fold + ", paradigm 2, "
                    + "trained by DR, iteration " + iter + " ###");
            double[][] rriFoldPredictions1 = SVMUtil
                    .trainAndPredictInteractions(residueKernel,
                            residueTrainInts, residueTrainNonInts,
                            MAX_TRAIN_SIZE, MIN_DIFF_FROM_HALF, HARD_TRAIN,
                            rriPrior1, ALPHA);
            PrintWriter rw2dr = new PrintWriter(new FileWriter(
                    rriResultsFiles2DR[iter]));
            logPredictions(rriFoldPredictions1, residueTestInts,
                    residueTestNonInts, residues, rw2dr);
            rw2dr.close();

            rriPrior1 = rriFoldPredictions1;
        }

        // LEVEL 3

        // PPI -> DDI -> PPI, logging PPI predictions

        double[][] ppiPrior = null;
        // Each level 3 chain starts afresh: the layers involved are first trained with a null
        // prior, and getTrainAcc gives the training accuracy that weights their predictions when
        // the next prior is formed.
        double[][] ppiFoldPredictions1 = SVMUtil.trainAndPredictInteractions(
                proteinKernel, proteinTrainInts, proteinTrainNonInts,
                MAX_TRAIN_SIZE, MIN_DIFF_FROM_HALF, HARD_TRAIN, ppiPrior, ALPHA);
        double ppiAcc = SVMUtil.getTrainAcc(ppiFoldPredictions1,
                proteinTrainInts, proteinTrainNonInts);
        // The DDI side starts with no predictions and accuracy 0, so the first
        // getPriorFromParentPredictions call takes its parent-only branch: the first DDI prior
        // copies the PPI prediction of each domain's parent protein pair, or NaN where that is
        // NaN.
        double[][] ddiPrior1 = null;
        double[][] ddiFoldPredictions1 = null;
        double ddiAcc = 0;
        // Each iteration trains DDI from the current PPI predictions, then PPI from the new DDI
        // predictions, and logs only the PPI result; both matrices and both accuracies carry over
        // into the next iteration.
        for (int iter = 0; iter < UP_DOWN_ITER; iter++) {
            // step 1

            ddiPrior1 = getPriorFromParentPredictions(domains, proteinMap, 1,
                    ddiFoldPredictions1, ddiAcc, ppiFoldPredictions1, ppiAcc,
                    W_DP);
            ddiFoldPredictions1 = SVMUtil.trainAndPredictInteractions(
                    domainKernel2, domainTrainInts, domainTrainNonInts,
                    MAX_TRAIN_SIZE, MIN_DIFF_FROM_HALF, HARD_TRAIN, ddiPrior1,
                    ALPHA);
            ddiAcc = SVMUtil.getTrainAcc(ddiFoldPredictions1,
                    domainTrainInts, domainTrainNonInts);

            // step 2

            ppiPrior = getPriorFromChildPredictions(proteins, domainMap,
                    proteinToDomainTypesMap, ppiFoldPredictions1, ppiAcc,
                    ddiFoldPredictions1, ddiAcc, W_PD);
            ppiFoldPredictions1 = SVMUtil.trainAndPredictInteractions(
                    proteinKernel, proteinTrainInts, proteinTrainNonInts,
                    MAX_TRAIN_SIZE, MIN_DIFF_FROM_HALF, HARD_TRAIN, ppiPrior,
                    ALPHA);
            ppiAcc = SVMUtil.getTrainAcc(ppiFoldPredictions1,
                    proteinTrainInts, proteinTrainNonInts);

            PrintWriter pw3pd = new PrintWriter(new FileWriter(
                    ppiResultsFiles3PD[iter]));
            logPredictions(ppiFoldPredictions1, proteinTestInts,
                    proteinTestNonInts, proteins, pw3pd);
            pw3pd.close();

        }

        // PPI -> RRI -> PPI, logging PPI predictions

        double[][] ppiPrior1 = null;
        double[][] ppiFoldPredictions2 = SVMUtil.trainAndPredictInteractions(
                proteinKernel, proteinTrainInts, proteinTrainNonInts,
                MAX_TRAIN_SIZE, MIN_DIFF_FROM_HALF, HARD_TRAIN, ppiPrior1, ALPHA);
        double ppiAcc1 = SVMUtil.getTrainAcc(ppiFoldPredictions2,
                proteinTrainInts, proteinTrainNonInts);
        double[][] rriPrior2 = null;
        // Unlike the DDI chain above, the residue side gets its own null-prior run first, so from
        // iteration 0 the RRI prior averages residue and protein predictions wherever both are
        // available.
        double[][] rriFoldPredictions1 = SVMUtil.trainAndPredictInteractions(
                residueKernel, residueTrainInts, residueTrainNonInts,
                MAX_TRAIN_SIZE, MIN_DIFF_FROM_HALF, HARD_TRAIN, rriPrior2, ALPHA);
        double rriAcc = SVMUtil.getTrainAcc(rriFoldPredictions1,
                residueTrainInts, residueTrainNonInts);
        for (int iter = 0; iter < UP_DOWN_ITER; iter++) {
            // step 1

            rriPrior2 = getPriorFromParentPredictions(residues, proteinMap, 1,
                    rriFoldPredictions1, rriAcc, ppiFoldPredictions2, ppiAcc1,
                    W_RP);
            rriFoldPredictions1 = SVMUtil.trainAndPredictInteractions(
                    residueKernel, residueTrainInts, residueTrainNonInts,
                    MAX_TRAIN_SIZE, MIN_DIFF_FROM_HALF, HARD_TRAIN, rriPrior2,
                    ALPHA);
            rriAcc = SVMUtil.getTrainAcc(rriFoldPredictions1,
                    residueTrainInts, residueTrainNonInts);

            // step 2

            ppiPrior1 = getPriorFromChildPredictions(proteins, residueMap,
                    proteinToDomainTypesResidueNumsMap, ppiFoldPredictions2,
                    ppiAcc1, rriFoldPredictions1, rriAcc, W_PR);
            ppiFoldPredictions2 = SVMUtil.trainAndPredictInteractions(
                    proteinKernel, proteinTrainInts, proteinTrainNonInts,
                    MAX_TRAIN_SIZE, MIN_DIFF_FROM_HALF, HARD_TRAIN, ppiPrior1,
                    ALPHA);
            ppiAcc1 = SVMUtil.getTrainAcc(ppiFoldPredictions2,
                    proteinTrainInts, proteinTrainNonInts);

            PrintWriter pw3pr = new PrintWriter(new FileWriter(
                    ppiResultsFiles3PR[iter]));
            logPredictions(ppiFoldPredictions2, proteinTestInts,
                    proteinTestNonInts, proteins, pw3pr);
            pw3pr.close();

        }

        // PPI -> RRI -> PPI -> DDI -> PPI, logging PPI predictions after
        // each return to PPI

        double[][] ppiPrior2 = null;
        double[][] ppiFoldPredictions3 = SVMUtil.trainAndPredictInteractions(
                proteinKernel, proteinTrainInts, proteinTrainNonInts,
                MAX_TRAIN_SIZE, MIN_DIFF_FROM_HALF, HARD_TRAIN, ppiPrior2, ALPHA);
        double ppiAcc2 = SVMUtil.getTrainAcc(ppiFoldPredictions3,
                proteinTrainInts, proteinTrainNonInts);
        double[][] ddiPrior2 = null;
        // DDI starts empty, so step 3 of iteration 0 takes its prior from the PPI predictions
        // alone, while RRI gets an initial null-prior run below.
        double[][] ddiFoldPredictions2 = null;
        double ddiAcc1 = 0;
        double[][] rriPrior3 = null;
        double[][] rriFoldPredictions2 = SVMUtil.trainAndPredictInteractions(
                residueKernel, residueTrainInts, residueTrainNonInts,
                MAX_TRAIN_SIZE, MIN_DIFF_FROM_HALF, HARD_TRAIN, rriPrior3, ALPHA);
        double rriAcc1 = SVMUtil.getTrainAcc(rriFoldPredictions2,
                residueTrainInts, residueTrainNonInts);
        // Four steps per iteration: RRI from PPI, PPI from RRI (logged as pdr1), DDI from PPI, PPI
        // from DDI (logged as pdr2). The PPI matrix and accuracy after step 2 feed step 3, and
        // those after step 4 feed step 1 of the next iteration.
        for (int iter = 0; iter < UP_DOWN_ITER; iter++) {
            // step 1

            rriPrior3 = getPriorFromParentPredictions(residues, proteinMap, 1,
                    rriFoldPredictions2, rriAcc1, ppiFoldPredictions3, ppiAcc2,
                    W_RP);
            rriFoldPredictions2 = SVMUtil.trainAndPredictInteractions(
                    residueKernel, residueTrainInts, residueTrainNonInts,
                    MAX_TRAIN_SIZE, MIN_DIFF_FROM_HALF, HARD_TRAIN, rriPrior3,
                    ALPHA);
            rriAcc1 = SVMUtil.getTrainAcc(rriFoldPredictions2,
                    residueTrainInts, residueTrainNonInts);

            // step 2

            ppiPrior2 = getPriorFromChildPredictions(proteins, residueMap,
                    proteinToDomainTypesResidueNumsMap, ppiFoldPredictions3,
                    ppiAcc2, rriFoldPredictions2, rriAcc1, W_PR);
            ppiFoldPredictions3 = SVMUtil.trainAndPredictInteractions(
                    proteinKernel, proteinTrainInts, proteinTrainNonInts,
                    MAX_TRAIN_SIZE, MIN_DIFF_FROM_HALF, HARD_TRAIN, ppiPrior2,
                    ALPHA);
            ppiAcc2 = SVMUtil.getTrainAcc(ppiFoldPredictions3,
                    proteinTrainInts, proteinTrainNonInts);

            PrintWriter pw3pdr1 = new PrintWriter(new FileWriter(
                    ppiResultsFiles3PDR1[iter]));
            logPredictions(ppiFoldPredictions3, proteinTestInts,
                    proteinTestNonInts, proteins, pw3pdr1);
            pw3pdr1.close();

            // step 3

            ddiPrior2 = getPriorFromParentPredictions(domains, proteinMap, 1,
                    ddiFoldPredictions2, ddiAcc1, ppiFoldPredictions3, ppiAcc2,
                    W_DP);
            ddiFoldPredictions2 = SVMUtil.trainAndPredictInteractions(
                    domainKernel2, domainTrainInts, domainTrainNonInts,
                    MAX_TRAIN_SIZE, MIN_DIFF_FROM_HALF, HARD_TRAIN, ddiPrior2,
                    ALPHA);
            ddiAcc1 = SVMUtil.getTrainAcc(ddiFoldPredictions2,
                    domainTrainInts, domainTrainNonInts);

            // step 4

            ppiPrior2 = getPriorFromChildPredictions(proteins, domainMap,
                    proteinToDomainTypesMap, ppiFoldPredictions3, ppiAcc2,
                    ddiFoldPredictions2, ddiAcc1, W_PD);
            ppiFoldPredictions3 = SVMUtil.trainAndPredictInteractions(
                    proteinKernel, proteinTrainInts, proteinTrainNonInts,
                    MAX_TRAIN_SIZE, MIN_DIFF_FROM_HALF, HARD_TRAIN, ppiPrior2,
                    ALPHA);
            ppiAcc2 = SVMUtil.getTrainAcc(ppiFoldPredictions3,
                    proteinTrainInts, proteinTrainNonInts);

            PrintWriter pw3pdr2 = new PrintWriter(new FileWriter(
                    ppiResultsFiles3PDR2[iter]));
            logPredictions(ppiFoldPredictions3, proteinTestInts,
                    proteinTestNonInts, proteins, pw3pdr2);
            pw3pdr2.close();

        }

        // DDI from PPI, then PPI from DDI, logging DDI predictions

        double[][] ppiPrior3 = null;
        double[][] ppiFoldPredictions4 = SVMUtil.trainAndPredictInteractions(
                proteinKernel, proteinTrainInts, proteinTrainNonInts,
                MAX_TRAIN_SIZE, MIN_DIFF_FROM_HALF, HARD_TRAIN, ppiPrior3, ALPHA);
        double ppiAcc3 = SVMUtil.getTrainAcc(ppiFoldPredictions4,
                proteinTrainInts, proteinTrainNonInts);
        double[][] ddiPrior3 = null;
        double[][] ddiFoldPredictions3 = SVMUtil.trainAndPredictInteractions(
                domainKernel2, domainTrainInts, domainTrainNonInts,
                MAX_TRAIN_SIZE, MIN_DIFF_FROM_HALF, HARD_TRAIN, ddiPrior3, ALPHA);
        double ddiAcc2 = SVMUtil.getTrainAcc(ddiFoldPredictions3,
                domainTrainInts, domainTrainNonInts);
        // DDI is logged right after its own step, before PPI is retrained from it; the retrained
        // PPI matrix serves only as parent predictions for the next iteration.
        for (int iter = 0; iter < UP_DOWN_ITER; iter++) {
            // step 1

            ddiPrior3 = getPriorFromParentPredictions(domains, proteinMap, 1,
                    ddiFoldPredictions3, ddiAcc2, ppiFoldPredictions4, ppiAcc3,
                    W_DP);
            ddiFoldPredictions3 = SVMUtil.trainAndPredictInteractions(
                    domainKernel2, domainTrainInts, domainTrainNonInts,
                    MAX_TRAIN_SIZE, MIN_DIFF_FROM_HALF, HARD_TRAIN, ddiPrior3,
                    ALPHA);
            ddiAcc2 = SVMUtil.getTrainAcc(ddiFoldPredictions3,
                    domainTrainInts, domainTrainNonInts);

            PrintWriter dw3pd = new PrintWriter(new FileWriter(
                    ddiResultsFiles3PD[iter]));
            logPredictions(ddiFoldPredictions3, domainTestInts,
                    domainTestNonInts, domains, dw3pd);
            dw3pd.close();

            // step 2

            ppiPrior3 = getPriorFromChildPredictions(proteins, domainMap,
                    proteinToDomainTypesMap, ppiFoldPredictions4, ppiAcc3,
                    ddiFoldPredictions3, ddiAcc2, W_PD);
            ppiFoldPredictions4 = SVMUtil.trainAndPredictInteractions(
                    proteinKernel, proteinTrainInts, proteinTrainNonInts,
                    MAX_TRAIN_SIZE, MIN_DIFF_FROM_HALF, HARD_TRAIN, ppiPrior3,
                    ALPHA);
            ppiAcc3 = SVMUtil.getTrainAcc(ppiFoldPredictions4,
                    proteinTrainInts, proteinTrainNonInts);

        }

        // DDI from RRI, then RRI from DDI, logging DDI predictions

        double[][] ddiPrior4 = null;
        double[][] ddiFoldPredictions4 = SVMUtil.trainAndPredictInteractions(
                domainKernel2, domainTrainInts, domainTrainNonInts,
                MAX_TRAIN_SIZE, MIN_DIFF_FROM_HALF, HARD_TRAIN, ddiPrior4, ALPHA);
        double ddiAcc3 = SVMUtil.getTrainAcc(ddiFoldPredictions4,
                domainTrainInts, domainTrainNonInts);
        double[][] rriPrior4 = null;
        double[][] rriFoldPredictions3 = SVMUtil.trainAndPredictInteractions(
                residueKernel, residueTrainInts, residueTrainNonInts,
                MAX_TRAIN_SIZE, MIN_DIFF_FROM_HALF, HARD_TRAIN, rriPrior4, ALPHA);
        double rriAcc2 = SVMUtil.getTrainAcc(rriFoldPredictions3,
                residueTrainInts, residueTrainNonInts);
        // DDI takes its prior from child residue predictions (the largest residue-pair probability
        // per domain pair) and is logged. RRI then takes its prior from the new DDI predictions,
        // finding each residue's domain from the first two tokens of its label, hence
        // colPerParentObj 2.
        for (int iter = 0; iter < UP_DOWN_ITER; iter++) {
            // step 1

            ddiPrior4 = getPriorFromChildPredictions(domains, residueMap,
                    domainToResidueNumsMap, ddiFoldPredictions4, ddiAcc3,
                    rriFoldPredictions3, rriAcc2, W_DR);
            ddiFoldPredictions4 = SVMUtil.trainAndPredictInteractions(
                    domainKernel2, domainTrainInts, domainTrainNonInts,
                    MAX_TRAIN_SIZE, MIN_DIFF_FROM_HALF, HARD_TRAIN, ddiPrior4,
                    ALPHA);
            ddiAcc3 = SVMUtil.getTrainAcc(ddiFoldPredictions4,
                    domainTrainInts, domainTrainNonInts);

            PrintWriter dw3dr = new PrintWriter(new FileWriter(
                    ddiResultsFiles3DR[iter]));
            logPredictions(ddiFoldPredictions4, domainTestInts,
                    domainTestNonInts, domains, dw3dr);
            dw3dr.close();

            // step 2

            rriPrior4 = getPriorFromParentPredictions(residues, domainMap, 2,
                    rriFoldPredictions3, rriAcc2, ddiFoldPredictions4, ddiAcc3,
                    W_RD);
            rriFoldPredictions3 = SVMUtil.trainAndPredictInteractions(
                    residueKernel, residueTrainInts, residueTrainNonInts,
                    MAX_TRAIN_SIZE, MIN_DIFF_FROM_HALF, HARD_TRAIN, rriPrior4,
                    ALPHA);
            rriAcc2 = SVMUtil.getTrainAcc(rriFoldPredictions3,
                    residueTrainInts, residueTrainNonInts);

        }

        // DDI from PPI, PPI from DDI, DDI from RRI, RRI from DDI, logging
        // DDI predictions after each DDI step

        double[][] ppiPrior5 = null;
        double[][] ppiFoldPredictions5 = SVMUtil.trainAndPredictInteractions(
                proteinKernel, proteinTrainInts, proteinTrainNonInts,
                MAX_TRAIN_SIZE, MIN_DIFF_FROM_HALF, HARD_TRAIN, ppiPrior5, ALPHA);
        double ppiAcc4 = SVMUtil.getTrainAcc(ppiFoldPredictions5,
                proteinTrainInts, proteinTrainNonInts);
        double[][] ddiPrior5 = null;
        double[][] ddiFoldPredictions5 = SVMUtil.trainAndPredictInteractions(
                domainKernel2, domainTrainInts, domainTrainNonInts,
                MAX_TRAIN_SIZE, MIN_DIFF_FROM_HALF, HARD_TRAIN, ddiPrior5, ALPHA);
        double ddiAcc4 = SVMUtil.getTrainAcc(ddiFoldPredictions5,
                domainTrainInts, domainTrainNonInts);
        double[][] rriPrior5 = null;
        double[][] rriFoldPredictions4 = SVMUtil.trainAndPredictInteractions(
                residueKernel, residueTrainInts, residueTrainNonInts,
                MAX_TRAIN_SIZE, MIN_DIFF_FROM_HALF, HARD_TRAIN, rriPrior5, ALPHA);
        double rriAcc3 = SVMUtil.getTrainAcc(rriFoldPredictions4,
                residueTrainInts, residueTrainNonInts);
        // Four steps per iteration: DDI from PPI (logged as pdr1), PPI from DDI, DDI again from
        // RRI (logged as pdr2), RRI from DDI. Step 3 sees the RRI predictions of the previous
        // iteration's step 4, or those of the initial run in iteration 0.
        for (int iter = 0; iter < UP_DOWN_ITER; iter++) {
            // step 1

            ddiPrior5 = getPriorFromParentPredictions(domains, proteinMap, 1,
                    ddiFoldPredictions5, ddiAcc4, ppiFoldPredictions5, ppiAcc4,
                    W_DP);
            ddiFoldPredictions5 = SVMUtil.trainAndPredictInteractions(
                    domainKernel2, domainTrainInts, domainTrainNonInts,
                    MAX_TRAIN_SIZE, MIN_DIFF_FROM_HALF, HARD_TRAIN, ddiPrior5,
                    ALPHA);
            ddiAcc4 = SVMUtil.getTrainAcc(ddiFoldPredictions5,
                    domainTrainInts, domainTrainNonInts);

            PrintWriter dw3pdr1 = new PrintWriter(new FileWriter(
                    ddiResultsFiles3PDR1[iter]));
            logPredictions(ddiFoldPredictions5, domainTestInts,
                    domainTestNonInts, domains, dw3pdr1);
            dw3pdr1.close();

            // step 2

            ppiPrior5 = getPriorFromChildPredictions(proteins, domainMap,
                    proteinToDomainTypesMap, ppiFoldPredictions5, ppiAcc4,
                    ddiFoldPredictions5, ddiAcc4, W_PD);
            ppiFoldPredictions5 = SVMUtil.trainAndPredictInteractions(
                    proteinKernel, proteinTrainInts, proteinTrainNonInts,
                    MAX_TRAIN_SIZE, MIN_DIFF_FROM_HALF, HARD_TRAIN, ppiPrior5,
                    ALPHA);
            ppiAcc4 = SVMUtil.getTrainAcc(ppiFoldPredictions5,
                    proteinTrainInts, proteinTrainNonInts);

            // step 3

            ddiPrior5 = getPriorFromChildPredictions(domains, residueMap,
                    domainToResidueNumsMap, ddiFoldPredictions5, ddiAcc4,
                    rriFoldPredictions4, rriAcc3, W_DR);
            ddiFoldPredictions5 = SVMUtil.trainAndPredictInteractions(
                    domainKernel2, domainTrainInts, domainTrainNonInts,
                    MAX_TRAIN_SIZE, MIN_DIFF_FROM_HALF, HARD_TRAIN, ddiPrior5,
                    ALPHA);
            ddiAcc4 = SVMUtil.getTrainAcc(ddiFoldPredictions5,
                    domainTrainInts, domainTrainNonInts);

            PrintWriter dw3pdr2 = new PrintWriter(new FileWriter(
                    ddiResultsFiles3PDR2[iter]));
            logPredictions(ddiFoldPredictions5, domainTestInts,
                    domainTestNonInts, domains, dw3pdr2);
            dw3pdr2.close();

            // step 4

            rriPrior5 = getPriorFromParentPredictions(residues, domainMap, 2,
                    rriFoldPredictions4, rriAcc3, ddiFoldPredictions5, ddiAcc4,
                    W_RD);
            rriFoldPredictions4 = SVMUtil.trainAndPredictInteractions(
                    residueKernel, residueTrainInts, residueTrainNonInts,
                    MAX_TRAIN_SIZE, MIN_DIFF_FROM_HALF, HARD_TRAIN, rriPrior5,
                    ALPHA);
            rriAcc3 = SVMUtil.getTrainAcc(rriFoldPredictions4,
                    residueTrainInts, residueTrainNonInts);

        }

        // PPI from RRI, then RRI from PPI, logging RRI predictions

        double[][] ppiPrior6 = null;
        // PPI starts with no predictions and accuracy 0, so in iteration 0
        // getPriorFromChildPredictions uses only the largest residue-pair probability per protein
        // pair. Cells stay NaN where a protein has no residues or all its residue predictions are
        // NaN.
        double[][] ppiFoldPredictions6 = null;
        double ppiAcc5 = 0;
        double[][] rriPrior6 = null;
        double[][] rriFoldPredictions5 = SVMUtil.trainAndPredictInteractions(
                residueKernel, residueTrainInts, residueTrainNonInts,
                MAX_TRAIN_SIZE, MIN_DIFF_FROM_HALF, HARD_TRAIN, rriPrior6, ALPHA);
        double rriAcc4 = SVMUtil.getTrainAcc(rriFoldPredictions5,
                residueTrainInts, residueTrainNonInts);
        for (int iter = 0; iter < UP_DOWN_ITER; iter++) {
            // step 1

            ppiPrior6 = getPriorFromChildPredictions(proteins, residueMap,
                    proteinToDomainTypesResidueNumsMap, ppiFoldPredictions6,
                    ppiAcc5, rriFoldPredictions5, rriAcc4, W_PR);
            ppiFoldPredictions6 = SVMUtil.trainAndPredictInteractions(
                    proteinKernel, proteinTrainInts, proteinTrainNonInts,
                    MAX_TRAIN_SIZE, MIN_DIFF_FROM_HALF, HARD_TRAIN, ppiPrior6,
                    ALPHA);
            ppiAcc5 = SVMUtil.getTrainAcc(ppiFoldPredictions6,
                    proteinTrainInts, proteinTrainNonInts);

            // step 2

            rriPrior6 = getPriorFromParentPredictions(residues, proteinMap, 1,
                    rriFoldPredictions5, rriAcc4, ppiFoldPredictions6, ppiAcc5,
                    W_RP);
            rriFoldPredictions5 = SVMUtil.trainAndPredictInteractions(
                    residueKernel, residueTrainInts, residueTrainNonInts,
                    MAX_TRAIN_SIZE, MIN_DIFF_FROM_HALF, HARD_TRAIN, rriPrior6,
                    ALPHA);
            rriAcc4 = SVMUtil.getTrainAcc(rriFoldPredictions5,
                    residueTrainInts, residueTrainNonInts);

            PrintWriter rw3pr = new PrintWriter(new FileWriter(
                    rriResultsFiles3PR[iter]));
            logPredictions(rriFoldPredictions5, residueTestInts,
                    residueTestNonInts, residues, rw3pr);
            rw3pr.close();

        }

        // DDI from RRI, then RRI from DDI, logging RRI predictions

        double[][] ddiPrior6 = null;
        double[][] ddiFoldPredictions6 = SVMUtil.trainAndPredictInteractions(
                domainKernel2, domainTrainInts, domainTrainNonInts,
                MAX_TRAIN_SIZE, MIN_DIFF_FROM_HALF, HARD_TRAIN, ddiPrior6, ALPHA);
        double ddiAcc5 = SVMUtil.getTrainAcc(ddiFoldPredictions6,
                domainTrainInts, domainTrainNonInts);
        double[][] rriPrior7 = null;
        double[][] rriFoldPredictions6 = SVMUtil.trainAndPredictInteractions(
                residueKernel, residueTrainInts, residueTrainNonInts,
                MAX_TRAIN_SIZE, MIN_DIFF_FROM_HALF, HARD_TRAIN, rriPrior7, ALPHA);
        double rriAcc5 = SVMUtil.getTrainAcc(rriFoldPredictions6,
                residueTrainInts, residueTrainNonInts);
        // Same DDI–RRI alternation as the earlier chain, but here the RRI result is what each
        // iteration logs.
        for (int iter = 0; iter < UP_DOWN_ITER; iter++) {
            // step 1

            ddiPrior6 = getPriorFromChildPredictions(domains, residueMap,
                    domainToResidueNumsMap, ddiFoldPredictions6, ddiAcc5,
                    rriFoldPredictions6, rriAcc5, W_DR);
            ddiFoldPredictions6 = SVMUtil.trainAndPredictInteractions(
                    domainKernel2, domainTrainInts, domainTrainNonInts,
                    MAX_TRAIN_SIZE, MIN_DIFF_FROM_HALF, HARD_TRAIN, ddiPrior6,
                    ALPHA);
            ddiAcc5 = SVMUtil.getTrainAcc(ddiFoldPredictions6,
                    domainTrainInts, domainTrainNonInts);

            // step 2

            rriPrior7 = getPriorFromParentPredictions(residues, domainMap, 2,
                    rriFoldPredictions6, rriAcc5, ddiFoldPredictions6, ddiAcc5,
                    W_RD);
            rriFoldPredictions6 = SVMUtil.trainAndPredictInteractions(
                    residueKernel, residueTrainInts, residueTrainNonInts,
                    MAX_TRAIN_SIZE, MIN_DIFF_FROM_HALF, HARD_TRAIN, rriPrior7,
                    ALPHA);
            rriAcc5 = SVMUtil.getTrainAcc(rriFoldPredictions6,
                    residueTrainInts, residueTrainNonInts);

            PrintWriter rw3dr = new PrintWriter(new FileWriter(
                    rriResultsFiles3DR[iter]));
            logPredictions(rriFoldPredictions6, residueTestInts,
                    residueTestNonInts, residues, rw3dr);
            rw3dr.close();

        }

        // PPI from RRI, RRI from PPI, DDI from RRI, RRI from DDI, logging
        // RRI predictions after each RRI step

        double[][] ppiPrior7 = null;
        // PPI starts empty here too, while the domain and residue layers each get an initial
        // null-prior run.
        double[][] ppiFoldPredictions7 = null;
        double ppiAcc6 = 0;
        double[][] ddiPrior7 = null;
        double[][] ddiFoldPredictions7 = SVMUtil.trainAndPredictInteractions(
                domainKernel2, domainTrainInts, domainTrainNonInts,
                MAX_TRAIN_SIZE, MIN_DIFF_FROM_HALF, HARD_TRAIN, ddiPrior7, ALPHA);
        double ddiAcc6 = SVMUtil.getTrainAcc(ddiFoldPredictions7,
                domainTrainInts, domainTrainNonInts);
        double[][] rriPrior8 = null;
        double[][] rriFoldPredictions7 = SVMUtil.trainAndPredictInteractions(
                residueKernel, residueTrainInts, residueTrainNonInts,
                MAX_TRAIN_SIZE, MIN_DIFF_FROM_HALF, HARD_TRAIN, rriPrior8, ALPHA);
        double rriAcc6 = SVMUtil.getTrainAcc(rriFoldPredictions7,
                residueTrainInts, residueTrainNonInts);
        // Four steps per iteration: PPI from RRI, RRI from PPI (logged as pdr1), DDI from RRI, RRI
        // from DDI (logged as pdr2). The RRI predictions after step 2 drive step 3, and those
        // after step 4 drive step 1 of the next iteration.
        for (int iter = 0; iter < UP_DOWN_ITER; iter++) {
            // step 1

            ppiPrior7 = getPriorFromChildPredictions(proteins, residueMap,
                    proteinToDomainTypesResidueNumsMap, ppiFoldPredictions7,
                    ppiAcc6, rriFoldPredictions7, rriAcc6, W_PR);
            ppiFoldPredictions7 = SVMUtil.trainAndPredictInteractions(
                    proteinKernel, proteinTrainInts, proteinTrainNonInts,
                    MAX_TRAIN_SIZE, MIN_DIFF_FROM_HALF, HARD_TRAIN, ppiPrior7,
                    ALPHA);
            ppiAcc6 = SVMUtil.getTrainAcc(ppiFoldPredictions7,
                    proteinTrainInts, proteinTrainNonInts);

            // step 2

            rriPrior8 = getPriorFromParentPredictions(residues, proteinMap, 1,
                    rriFoldPredictions7, rriAcc6, ppiFoldPredictions7, ppiAcc6,
                    W_RP);
            rriFoldPredictions7 = SVMUtil.trainAndPredictInteractions(
                    residueKernel, residueTrainInts, residueTrainNonInts,
                    MAX_TRAIN_SIZE, MIN_DIFF_FROM_HALF, HARD_TRAIN, rriPrior8,
                    ALPHA);
            rriAcc6 = SVMUtil.getTrainAcc(rriFoldPredictions7,
                    residueTrainInts, residueTrainNonInts);

            PrintWriter rw3pdr1 = new PrintWriter(new FileWriter(
                    rriResultsFiles3PDR1[iter]));
            logPredictions(rriFoldPredictions7, residueTestInts,
                    residueTestNonInts, residues, rw3pdr1);
            rw3pdr1.close();

            // step 3

            ddiPrior7 = getPriorFromChildPredictions(domains, residueMap,
                    domainToResidueNumsMap, ddiFoldPredictions7, ddiAcc6,
                    rriFoldPredictions7, rriAcc6, W_DR);
            ddiFoldPredictions7 = SVMUtil.trainAndPredictInteractions(
                    domainKernel2, domainTrainInts, domainTrainNonInts,
                    MAX_TRAIN_SIZE, MIN_DIFF_FROM_HALF, HARD_TRAIN, ddiPrior7,
                    ALPHA);
            ddiAcc6 = SVMUtil.getTrainAcc(ddiFoldPredictions7,
                    domainTrainInts, domainTrainNonInts);

            // step 4

            rriPrior8 = getPriorFromParentPredictions(residues, domainMap, 2,
                    rriFoldPredictions7, rriAcc6, ddiFoldPredictions7, ddiAcc6,
                    W_RD);
            rriFoldPredictions7 = SVMUtil.trainAndPredictInteractions(
                    residueKernel, residueTrainInts, residueTrainNonInts,
                    MAX_TRAIN_SIZE, MIN_DIFF_FROM_HALF, HARD_TRAIN, rriPrior8,
                    ALPHA);
            rriAcc6 = SVMUtil.getTrainAcc(rriFoldPredictions7,
                    residueTrainInts, residueTrainNonInts);

            PrintWriter rw3pdr2 = new PrintWriter(new FileWriter(
                    rriResultsFiles3PDR2[iter]));
            logPredictions(rriFoldPredictions7, residueTestInts,
                    residueTestNonInts, residues, rw3pdr2);
            rw3pdr2.close();

        }
    }

    // methods for file output

    protected static String getResultFileName(Layer layer, int fold,
            int paradigm, String trainLayers, int iteration) {
        // Example: layer DDI, fold 3, paradigm 2, trainLayers "pd", iteration 4 gives
        // ddiResults_fold3_pdm2_pd_iter4.txt. The result has no directory part; main joins it to
        // the output directory.
        StringBuffer fileName = new StringBuffer("");

        fileName.append(layer.toString() + "Results");
        fileName.append("_fold" + fold);
        fileName.append("_pdm" + paradigm);
        fileName.append("_" + trainLayers);
        fileName.append("_iter" + iteration);
        fileName.append(".txt");

        return fileName.toString();
    }

    // methods for reading input files

    protected static List<String> readObjList(File dataFile) throws IOException {
        // Reading stops at end of file or at the first empty or whitespace-only line, so any lines
        // after a blank one are ignored. Lines are kept untrimmed, and a label's index is its
        // position in the returned list.
        List<String> objList = new ArrayList<String>();

        BufferedReader br = new BufferedReader(new FileReader(dataFile));
        String line = br.readLine();
        while (line != null && line.trim().length() != 0) {
            objList.add(line);
            line = br.readLine();
        }
        br.close();

        return objList;
    }

    protected static Map<String, Integer> getObjIndexMap(List<String> objList) {
        // A label listed twice maps to its later position, since put replaces the earlier value;
        // the earlier index then has no label pointing to it.
        Map<String, Integer> objIndexMap = new HashMap<String, Integer>();
        for (int i = 0; i < objList.size(); i++)
            objIndexMap.put(objList.get(i), new Integer(i));
        return objIndexMap;
    }

    protected static Map<int[], Integer> readGoldStandardSet(File dataFile,
            Map<String, Integer> objIndexMap, int colPerObj) throws IOException {
        // Keys are fresh int arrays, and Java arrays hash and compare by identity. A pair listed
        // twice therefore yields two entries, and key iteration order is not fixed from run to
        // run, which sets the order of the train and test lists built from this map.
        Map<int[], Integer> goldStandardSet = new HashMap<int[], Integer>();

        BufferedReader br = new BufferedReader(new FileReader(dataFile));
        String line = br.readLine();
        while (line != null && line.trim().length() != 0) {
            // Each line holds colPerObj tokens for the first object, colPerObj for the second,
            // then the fold number. With colPerObj 2, the line P1, A, P2, B, 3 (tab-separated)
            // pairs domain P1/A with P2/B in fold 3.
            StringTokenizer2 st = new StringTokenizer2(line, "\t", false);
            String obj1 = st.nextToken();
            for (int i = 1; i < colPerObj; i++)
                obj1 += ("\t" + st.nextToken());
            // A name absent from objIndexMap makes get return null and intValue throw
            // NullPointerException, so every gold pair must name objects from the list file.
            int index1 = objIndexMap.get(obj1).intValue();

            String obj2 = st.nextToken();
            for (int i = 1; i < colPerObj; i++)
                obj2 += ("\t" + st.nextToken());
            int index2 = objIndexMap.get(obj2).intValue();

            // The fold column is parsed as an integer; any other text throws NumberFormatException
            // and ends the run.
            Integer foldNum = new Integer(st.nextToken());

            goldStandardSet.put(new int[] { index1, index2 }, foldNum);

            line = br.readLine();
        }
        br.close();

        return goldStandardSet;
    }

    /**
     * Returns a map built from the tab-separated entries of the given
     * <code>objList</code>: the key is made of columns <code>startCol1</code>
     * to <code>endCol1</code>, and each value list collects the columns
     * <code>startCol2</code> to <code>endCol2</code> of the entries with that
     * key.
     */
    protected static Map<String, List<String>> getLookupTable(List<String> objList,
            int startCol1, int endCol1, int startCol2, int endCol2) {
        // Example on a residue line P1, A, 42 (tab-separated) with key columns 0–0 and value
        // columns 1–2: key "P1", value "A\t42". main builds four tables this way: protein to
        // domain types (0,0,1,1 on domains), domain type to proteins (1,1,0,0), protein to type
        // and residue number (0,0,1,2 on residues), and protein plus type to residue numbers
        // (0,1,2,2).
        Map<String, List<String>> lookupTable = new HashMap<String, List<String>>();

        for (String obj : objList) {
            StringTokenizer2 st = new StringTokenizer2(obj, "\t", false);
            StringBuffer obj1 = new StringBuffer("");
            StringBuffer obj2 = new StringBuffer("");
            int colCount = 0;
            while (st.hasMoreTokens()) {
                String col = st.nextToken();
                // Both ranges are tested on every column independently, so a column inside both
                // ranges goes into both strings, and each string keeps the line's column order
                // whatever the bounds.
                if (colCount >= startCol1 && colCount <= endCol1) {
                    if (obj1.length() != 0)
                        obj1.append("\t");
                    obj1.append(col);
                }
                if (colCount >= startCol2 && colCount <= endCol2) {
                    if (obj2.length() != 0)
                        obj2.append("\t");
                    obj2.append(col);
                }
                colCount++;
            }

            // Values are appended and never merged, so a key repeated across lines gathers every
            // value in list order, duplicates included; each key thus maps to a list of at least
            // one element.
            List<String> objList12 = lookupTable.get(obj1.toString());
            if (objList12 == null) {
                objList12 = new ArrayList<String>();
                lookupTable.put(obj1.toString(), objList12);
            }
            objList12.add(obj2.toString());
        }

        return lookupTable;
    }

    /**
     * Populates the lists <code>trainSet</code> and <code>testSet</code>
     * with the elements of the given <code>goldStandardSet</code> based on the
     * given <code>fold</code> (which retrieves the test elements).
     * 
     * @param goldStandardSet keys are pairs of indices in the object list,
     *            values are fold numbers
     */
    protected static void splitGoldStandardSet(
            Map<int[], Integer> goldStandardSet, int fold,
            List<int[]> trainSet, List<int[]> testSet) {
        // Entries are appended to the given lists, which are not cleared first; the comparison
        // uses the fold number read from the last column of the gold file.
        for (int[] obj : goldStandardSet.keySet()) {
            if (goldStandardSet.get(obj).intValue() == fold) {
                testSet.add(obj);
            } else {
                trainSet.add(obj);
            }
        }
    }

    // methods for writing files

    /**
     * Stores the predictions to the given <code>PrintWriter</code>, given as
     * object names, true class, predicted probability, predicted class, and
     * whether the prediction is correct.
     * 
     * @param pw : the print writer the prediction lines are written to
     */
    protected static void logPredictions(double[][] foldPredictions,
            List<int[]> posTestSet, List<int[]> negTestSet,
            List<String> objNames, PrintWriter pw) {
        // Positive test pairs are written first with true class 1, then negative ones with true
        // class -1, all under one header line.
        List<List<int[]>> testSets = new ArrayList<List<int[]>>(2);
        testSets.add(posTestSet);
        testSets.add(negTestSet);
        int[] trueClasses = { 1, -1 };

        // The writer is neither flushed nor closed here; main closes it right after each call.
        pw.println("Object 1\tObject 2\tTrue Class\tPred. Prob.\tPred. "
                + "class\tCorrect?");

        for (int c = 0; c < 2; c++) {
            List<int[]> testSet = testSets.get(c);
            for (int[] pair : testSet) {
                int index1 = pair[0];
                int index2 = pair[1];
                int trueClass = trueClasses[c];
                // Only cell [index1][index2] is read, in the order the pair was stored in the gold
                // file, not its mirror cell.
                double predProb = foldPredictions[index1][index2];
                int predClass;
                // A NaN probability gets predicted class Integer.MAX_VALUE, which equals neither
                // true class, so such a pair is always logged as incorrect. Otherwise 0.5 and
                // above counts as 1: 0.5 gives 1 and 0.49 gives -1.
                if (Double.isNaN(predProb)) {
                    predClass = Integer.MAX_VALUE;
                } else {
                    predClass = predProb < 0.5 ? -1 : 1;
                }
                boolean correct = (predClass == trueClass);

                pw.println(objNames.get(index1) + "\t" + objNames.get(index2)
                        + "\t" + trueClass + "\t" + predProb + "\t" + predClass
                        + "\t" + correct);
            }
        }

    }

    // methods for Bayesian integration step

    /**
     * Generates a prior matrix for an interaction kernel using training
     * interactions of the parent objects. For every positive (negative)
     * training pair of parent objects, all pairs of their child objects are
     * set to a prior probability of 1 (0).
     * <p>
     * Returns a matrix of size objMap.size() x objMap.size(), with NaNs where
     * no value is set. It's up to the caller to figure out what to do with the
     * missing values.
     * 
     * @param objMap mappings of child objects to a unique set of indices
     * @param parentObjList
     * @param lookupTable maps parent objects to child suffixes
     * @param parentPosTrainSet positive training interactions for parent
     *            objects
     * @param parentNegTrainSet negative training interactions for parent
     *            objects
     */
    protected static double[][] getPriorFromTrainingParents(
            Map<String, Integer> objMap, List<String> parentObjList,
            Map<String, List<String>> lookupTable,
            List<int[]> parentPosTrainSet, List<int[]> parentNegTrainSet) {
        // Cells start as NaN so that child pairs lying under no training parent pair stay
        // recognisably unset for the caller.
        double[][] prior = KernelUtil.initDoubleSquareMatrix(objMap.size(),
                Double.NaN);
        List<List<int[]>> parentTrainSets = new ArrayList<List<int[]>>();
        parentTrainSets.add(parentPosTrainSet);
        parentTrainSets.add(parentNegTrainSet);
        int[] priorProbValues = { 1, 0 };

        // Positive pairs are written before negative ones, so a child pair reached from both a
        // positive and a negative parent pair ends at 0.
        for (int s = 0; s < 2; s++) {
            for (int[] pair : parentTrainSets.get(s)) {
                String parentObj1 = parentObjList.get(pair[0]);
                String parentObj2 = parentObjList.get(pair[1]);

                List<String> suffixes1 = lookupTable.get(parentObj1);
                List<String> suffixes2 = lookupTable.get(parentObj2);
                // A parent with no entry in the lookup table has no children in this layer, and
                // its pairs are skipped.
                if (suffixes1 == null || suffixes2 == null)
                    continue;
                for (String suffix1 : suffixes1) {
                    // A child label is parent label, tab, suffix: parent P1 with suffix "A\t42"
                    // gives residue P1\tA\t42. A built label missing from objMap makes intValue
                    // throw NullPointerException.
                    String obj1 = parentObj1 + "\t" + suffix1;
                    int objIndex1 = objMap.get(obj1).intValue();
                    for (String suffix2 : suffixes2) {
                        String obj2 = parentObj2 + "\t" + suffix2;
                        int objIndex2 = objMap.get(obj2).intValue();

                        // Both cells are set, so the prior is symmetric even though each training
                        // pair is stored in one order only.
                        prior[objIndex1][objIndex2] = priorProbValues[s];
                        prior[objIndex2][objIndex1] = priorProbValues[s];
                    }
                }
            }
        }

        return prior;
    }

    /**
     * Returns a prior matrix for the given objects using predictions made on
     * the interactions of their parent objects. Where both the parent
     * prediction and the previous prediction are available, they are
     * averaged, weighted by their training accuracies; otherwise whichever is
     * available is used.
     * 
     * @param colPerParentObj : the number of columns (tokens) in each parent
     *            object label
     * @param prevPredictions : previous predictions on the child objects
     * @param prevPredAcc : training set accuracy of the above
     * @param prevParentPredictions : predictions on the parent objects
     * @param prevParentPredAcc : training set accuracy of the above
     * @param w : a weight applied to the parent predictions
     */
    protected static double[][] getPriorFromParentPredictions(
            List<String> objList, Map<String, Integer> parentObjMap,
            int colPerParentObj, double[][] prevPredictions, double prevPredAcc,
            double[][] prevParentPredictions, double prevParentPredAcc,
            double w) {
        // Every cell is assigned in the loop below, so the matrix's initial contents do not
        // matter.
        double[][] prior = KernelUtil.initDoubleSquareMatrix(objList.size());

        for (int i = 0; i < objList.size(); i++) {
            String obj1 = objList.get(i);
            // The parent label is the leading colPerParentObj tokens of the child label joined
            // with tabs: 1 takes the protein, 2 takes protein and domain type, e.g. residue P1, A,
            // 42 has parent P1\tA. The parent must be in parentObjMap, or intValue throws
            // NullPointerException.
            StringTokenizer2 st1 = new StringTokenizer2(obj1);
            String parentObj1 = st1.nextToken();
            for (int c = 1; c < colPerParentObj; c++)
                parentObj1 += ("\t" + st1.nextToken());
            int parentIndex1 = parentObjMap.get(parentObj1).intValue();
            // The parent of object j is tokenized again for every i, so tokenizing as well as
            // filling grows with the square of the object count.
            for (int j = 0; j < objList.size(); j++) {
                String obj2 = objList.get(j);
                StringTokenizer2 st2 = new StringTokenizer2(obj2);
                String parentObj2 = st2.nextToken();
                for (int c = 1; c < colPerParentObj; c++)
                    parentObj2 += ("\t" + st2.nextToken());
                int parentIndex2 = parentObjMap.get(parentObj2).intValue();

                // prevParentPredictions is read unconditionally and must not be null;
                // prevPredictions may be null, as in the first step of a chain.
                if (!Double.isNaN(prevParentPredictions[parentIndex1][parentIndex2])
                        && prevPredictions != null
                        && !Double.isNaN(prevPredictions[i][j])) {
                    // Example with w 1, parent probability 0.8 at accuracy 0.9 and previous 0.3 at
                    // accuracy 0.6: (0.72 + 0.18) / 1.5 = 0.6. If both accuracies are 0, numerator
                    // and denominator are 0 and the result is NaN.
                    prior[i][j] = (prevParentPredictions[parentIndex1][parentIndex2]
                            * w * prevParentPredAcc + prevPredictions[i][j]
                            * prevPredAcc)
                            / (w * prevParentPredAcc + prevPredAcc);
                } else if (!Double.isNaN(prevParentPredictions[parentIndex1][parentIndex2])) {
                    prior[i][j] = prevParentPredictions[parentIndex1][parentIndex2];
                } else if (prevPredictions != null) {
                    // Reached only when the parent value is NaN; the previous value is copied as
                    // it is, even when it is NaN itself.
                    prior[i][j] = prevPredictions[i][j];
                } else {
                    prior[i][j] = Double.NaN;
                }
            }
        }

        return prior;
    }

    /**
     * Returns a prior matrix for the given parent objects using predictions
     * made on the interactions of their child objects. For each pair of
     * objects the highest child pair probability is taken; where a previous
     * prediction is also available, both are averaged, weighted by their
     * training accuracies. Pairs without child objects stay NaN.
     * 
     * @param childObjMap : mappings of child objects to their indices
     * @param lookupTable : maps objects to their child suffixes
     * @param prevPredictions : previous predictions on the parent objects
     * @param prevPredAcc : training set accuracy of the above
     * @param prevChildPredictions : previous predictions on the child objects
     * @param prevChildPredAcc : training set accuracy of the above
     * @param w : a weight applied to the child predictions
     */
    protected static double[][] getPriorFromChildPredictions(
            List<String> objList, Map<String, Integer> childObjMap,
            Map<String, List<String>> lookupTable, double[][] prevPredictions,
            double prevPredAcc, double[][] prevChildPredictions,
            double prevChildPredAcc, double w) {
        // Cells start NaN, and the continue statements leave a pair NaN whenever either object has
        // no lookup entry, even if prevPredictions holds a value for that pair.
        double[][] prior = KernelUtil.initDoubleSquareMatrix(objList.size(),
                Double.NaN);
        double maxProb;
        for (int i = 0; i < objList.size(); i++) {
            String obj1 = objList.get(i);
            List<String> childSuffixes1 = lookupTable.get(obj1);
            if (childSuffixes1 == null)
                continue;
            for (int j = 0; j < objList.size(); j++) {
                String obj2 = objList.get(j);
                List<String> childSuffixes2 = lookupTable.get(obj2);
                if (childSuffixes2 == null)
                    continue;

                // given obj1 and obj2, find all the possible child-child pairs,
                // and store the highest probability assigned to any such child
                // pair

                maxProb = -1d;
                // maxProb starts at -1 as a marker. Comparisons with NaN are false, so NaN child
                // predictions never replace it, and -1 after the loops means no child pair had a
                // value. Child probabilities 0.2, NaN and 0.7 give 0.7.
                for (String childSuffix1 : childSuffixes1) {
                    // A child label is the object label, tab, suffix; a label missing from
                    // childObjMap makes intValue throw NullPointerException.
                    int childIndex1 = childObjMap.get(obj1 + "\t" + childSuffix1).intValue();
                    for (String childSuffix2 : childSuffixes2) {
                        int childIndex2 = childObjMap
                                .get(obj2 + "\t" + childSuffix2).intValue();
                        double prob = prevChildPredictions[childIndex1][childIndex2];
                        if (prob > maxProb) {
                            maxProb = prob;
                        }
                    }
                }

                // now use that highest probability, if it has been set, to set
                // the two objects' prior with

                if (maxProb != -1d && prevPredictions != null
                        && !Double.isNaN(prevPredictions[i][j])) {
                    // Example with w 1, maxProb 0.7 at accuracy 0.8 and previous 0.4 at accuracy
                    // 0.5: (0.56 + 0.2) / 1.3 ≈ 0.585. Both accuracies 0 give 0/0, that is NaN.
                    prior[i][j] = (maxProb * w * prevChildPredAcc + prevPredictions[i][j]
                            * prevPredAcc)
                            / (w * prevChildPredAcc + prevPredAcc);
                } else if (maxProb != -1d) {
                    // Used when there is no previous matrix or its cell is NaN, so the child
                    // maximum alone becomes the prior.
                    prior[i][j] = maxProb;
                } else if (prevPredictions != null) {
                    // No child pair had a value, so the previous prediction is copied as it is,
                    // NaN included.
                    prior[i][j] = prevPredictions[i][j];
                } else {
                    prior[i][j] = Double.NaN;
                }
            }
        }

        return prior;
    }

}
