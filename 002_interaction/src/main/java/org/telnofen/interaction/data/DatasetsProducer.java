/*
 * Turns raw tab-separated yeast data files into gold-standard interaction lists with
 * cross-validation folds, and optionally into kernel matrices, for three levels: protein pairs,
 * domain pairs and residue pairs. main works through fixed stages. It maps UniProt IDs to ORF
 * names, loads Pfam domains and iPfam domain interactions, and intersects the proteins covered by
 * four feature files. It then writes the protein, domain and residue positives, samples matching
 * negatives, and last builds the kernels for each layer requested in argv[8]. One Random seeded
 * from argv[7] drives every shuffle and draw in order, so the outputs depend on the exact sequence
 * of calls. shuffleList assigns random folds, and padTo zero-pads residue numbers so that string
 * order in the sorted sets follows numeric order.
 */
package org.telnofen.interaction.data;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.PrintWriter;
import java.io.Reader;
import java.io.Writer;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Random;
import java.util.Set;
import java.util.TreeMap;
import java.util.TreeSet;

import org.telnofen.interaction.kernel.CircularKernel;
import org.telnofen.interaction.kernel.ConstantShiftEmbedding;
import org.telnofen.interaction.kernel.DiffusionKernel;
import org.telnofen.interaction.kernel.EmpiricalKernelMap;
import org.telnofen.interaction.kernel.KernelUtil;
import org.telnofen.interaction.kernel.LinearKernel;
import org.telnofen.interaction.kernel.PolynomialKernel;
import org.telnofen.interaction.util.StringTokenizer2;

/**
 * Holds only static members; main carries out the whole pipeline, and the two helpers below it
 * support the fold shuffling and the residue-ID formatting.
 */
public class DatasetsProducer {
    public enum AlignType {SEED, FULL};

    /**
     * This method takes in raw data files and produces gold standard
     * datasets and kernel matrices in text format.
     *
     * @param argv the parameter list
     */

    @SuppressWarnings("unchecked")
    public static void main(String [] argv) throws Exception {
    	// Parse parameters.
    	
    	File uniProtDir              = new File(argv[0]);
    	// Nine positional arguments are read before any file is opened, so a shorter argument list
    	// fails here with ArrayIndexOutOfBoundsException.
    	File ppiInDir                = new File(argv[1]);
    	File ppiOutDir               = new File(argv[2]);
        File ddiInDir                = new File(argv[3]);
        File ddiOutDir               = new File(argv[4]);
        File rriInDir                = new File(argv[5]);
        File rriOutDir               = new File(argv[6]);
        // Seeds the single Random used for every shuffle and sample below, so the same seed and
        // the same inputs give the same folds and negatives.
        int randomSeed               = Integer.parseInt(argv[7]);
        // Checked below only with indexOf for the letters p, d and r, so for example "pd" builds
        // the protein and domain kernels and skips the residue kernels.
        String kernelLayers          = argv[8];

        // Input names are resolved under the three input directories and outputs under the three
        // output directories; each FileWriter opened later replaces any existing output file.
        File uniProtGeneListFile     = new File(uniProtDir, "UniProtYeastGeneList_formatted.txt");
        File mipsDipFile             = new File(ppiInDir, "MIPS_DIP_PPI_union.txt");
        File proteinsFile            = new File(ppiOutDir, "proteins.txt");
        File goldPosProteinPairsFile = new File(ppiOutDir,"goldPosProteinPairs.txt");
        File goldNegProteinPairsFile = new File(ppiOutDir,"goldNegProteinPairs.txt");
        File cogFile                 = new File(ppiInDir, "COG_yeast_phy_prof.txt");
        File gaschFile               = new File(ppiInDir,"Gasch2000_environment_response_expression_formatted.txt");
        File spellmanFile            = new File(ppiInDir,"Spellman1998_cell_cycle_expression.txt");
        File huhFile                 = new File(ppiInDir,"Huh2003_localization_formatted.txt");
        File itoFile                 = new File(ppiInDir,"Ito2001_yeast_two_hybrid.txt");
        File uetzFile                = new File(ppiInDir,"Uetz2000_yeast_two_hybrid.txt");
        File gavinFile               = new File(ppiInDir,"Gavin2006_tap_ms_formatted.txt");
        File kroganFile              = new File(ppiInDir,"Krogan2006_tap_ms_formatted.txt");
        File cogKernelFile           = new File(ppiOutDir, "COGKernel.txt");
        File gaschKernelFile         = new File(ppiOutDir, "GaschKernel.txt");
        File spellmanKernelFile      = new File(ppiOutDir, "SpellmanKernel.txt");
        File huhKernelFile           = new File(ppiOutDir, "HuhKernel.txt");
        File itoKernelFile           = new File(ppiOutDir, "ItoKernel.txt");
        File uetzKernelFile          = new File(ppiOutDir, "UetzKernel.txt");
        File gavinKernelFile         = new File(ppiOutDir, "GavinKernel.txt");
        File kroganKernelFile        = new File(ppiOutDir, "KroganKernel.txt");
        File proteinKernelFile       = new File(ppiOutDir, "proteinKernel.txt");
        File pfamDomainsFile         = new File(ddiInDir, "YeastPfamDomains.txt");
        File iPfamDDIFile            = new File(ddiInDir, "YeastPfamDDI.txt");
        File domainsFile             = new File(ddiOutDir, "domains.txt");
        File goldPosDomainPairsFile  = new File(ddiOutDir, "goldPosDomainPairs.txt");
        File goldNegDomainPairsFile  = new File(ddiOutDir, "goldNegDomainPairs.txt");
        File msaCorrFile             = new File(ddiInDir, "YeastPfamDomainCorrelations.txt");
        File proteinOccurrencesFile  = new File(ddiInDir, "YeastPfamDomainsProteinOccurrences.txt");
        File witnessFile             = new File(ddiInDir, "YeastPfamDomainsWitnessProteinOccurrences.txt");
        File parentDomainCountsFile  = new File(ddiInDir, "YeastPfamDomainsParentProteinsDomainCounts.txt");
        File mediatingPPIFile        = new File(ddiInDir, "YeastPfamDomainsMediatingProteinInteractions.txt");
        File intProteinPairOccurrencesFile
            = new File(ddiInDir, "YeastPfamDomainsContainedInInteractingProteins.txt");
        File msaCorrKernelFile       = new File(ddiOutDir, "MSACorrKernel.txt");
        File proteinOccurrencesKernelFile
                                     = new File(ddiOutDir, "ProteinOccurrencesKernel.txt");
        File witnessKernelFile       = new File(ddiOutDir, "WitnessKernel.txt");
        File parentDomainCountsKernelFile
                                     = new File(ddiOutDir, "ParentDomainCountsKernel.txt");
        File domainKernelFile        = new File(ddiOutDir, "domainKernel.txt");
        File mediatingKernelFile     = new File(ddiOutDir, "MediatingKernel.txt");
        File pfamProteinSequencesFile
                                     = new File(rriInDir, "YeastPfamProteinSequences.txt");
        File iPfamRRIFile            = new File(rriInDir, "YeastPfamRRI.txt");
        File residuesFile            = new File(rriOutDir, "residues.txt");
        File goldPosResiduePairsFile = new File(rriOutDir, "goldPosResiduePairs.txt");
        File goldNegResiduePairsFile = new File(rriOutDir, "goldNegResiduePairs.txt");
        File additionalGoldProteinPairsFile
                                     = new File(rriOutDir, "additionalGoldProteinPairs.txt");
        File rriFeatureDir           = new File(rriInDir, "features");
        File secStructKernelFile     = new File(rriOutDir, "SecStructKernel.txt");
        File rsaKernelFile           = new File(rriOutDir, "rsaKernel.txt");
        File psiBlastProfileKernelFile
                                     = new File(rriOutDir, "psiBlastProfileKernel.txt");
        File residueKernelFile       = new File(rriOutDir, "residueKernel.txt");
        
        // Parse UniProt ID-ORF name table.
        
        TreeMap uniprotToOrfTable = new TreeMap();
        // Reads until end of file or the first blank line; each line gives a UniProt ID and an ORF
        // name, and a repeated UniProt ID keeps the ORF from its last line.
        BufferedReader br = new BufferedReader(new FileReader(uniProtGeneListFile));
        for (String line = br.readLine(); line != null && line.trim().length() != 0; line = br.readLine()) {
            StringTokenizer2 st = new StringTokenizer2(line, "\t", false);
            String uniProtId = st.nextToken();
            String orfName = st.nextToken();
            uniprotToOrfTable.put(uniProtId, orfName);
        }
        br.close();
        
        // Parse Pfam domains.
        
        TreeMap pfamDomains = new TreeMap();
        // Builds ORF name -> sorted set of Pfam domain types; repeated (protein, domain type)
        // lines collapse into one set entry.
        BufferedReader br1 = new BufferedReader(new FileReader(pfamDomainsFile));
        for (String line = br1.readLine(); line != null && line.trim().length() != 0; line = br1.readLine()) {
            StringTokenizer2 st = new StringTokenizer2(line, "\t", false);
            String protein = (String)uniprotToOrfTable.get(st.nextToken());
            
            // Skip UniProt IDs that are not mapped to an ORF.
            if (protein != null) {
            	String domainType = st.nextToken();
            	
            	Set pfamDomainTypes = (Set)pfamDomains.get(protein);
            	if (pfamDomainTypes == null) {
            		pfamDomainTypes = new TreeSet();
            		pfamDomains.put(protein, pfamDomainTypes);
            	}
            	pfamDomainTypes.add(domainType);
            }
        }
        br1.close();
        
        // Parse iPfam domain-domain interactions.
        
        TreeSet iPfamDomainPairs = new TreeSet();  // protein ID \t domain ID \t protein ID \t  domain ID
        TreeSet iPfamDomainProteinPairs = new TreeSet();
        // Each iPfam line names two UniProt IDs with one domain type each; the line is dropped
        // unless both IDs map to an ORF.
        BufferedReader br2 = new BufferedReader(new FileReader(iPfamDDIFile));
        for (String line = br2.readLine(); line != null && line.trim().length() != 0; line = br2.readLine()) {
            StringTokenizer2 st = new StringTokenizer2(line, "\t", false);
            String protein1 = (String)uniprotToOrfTable.get(st.nextToken());
            String domainType1 = st.nextToken();
            String protein2 = (String)uniprotToOrfTable.get(st.nextToken());
            String domainType2 = st.nextToken();
            
            if (protein1 != null && protein2 != null) {
	            // Putting the lexicographically smaller ORF first, and swapping the domain types
	            // along with it, makes one canonical key per interaction, e.g. YBR.. with YAL..
	            // becomes YAL.. first, so these keys match the protein-pair keys built the same
	            // way later.
	            if (protein1.compareTo(protein2) > 0) {  // order the pair by protein name
	            	String temp = protein1;
	                protein1 = protein2;
	                protein2 = temp;
	                temp = domainType1;
	                domainType1 = domainType2;
	                domainType2 = temp;
	            }
	            
	            // The four-field key holds the domain-level interaction, and the two-field key
	            // records that the protein pair has at least one iPfam domain interaction; that
	            // second set drives the fold stratification.
	            iPfamDomainPairs.add(protein1 + "\t" + domainType1 + "\t" + protein2 + "\t" + domainType2);
	            iPfamDomainProteinPairs.add(protein1 + "\t" + protein2);
            }
        }
        br2.close();
        
        // Take intersect of proteins in different features for protein-protein interactions.
        
        TreeSet proteinsWithAllFeatures = null;
        // Keeps only proteins present in all four files: the first file seeds the set (f == 0) and
        // each later file keeps only names already in it, e.g. {A,B,C}, then {B,C}, then {C},
        // gives {C}.
        File[] proteinFeatureFiles = {cogFile, gaschFile, huhFile, spellmanFile};
        for (int f = 0; f < proteinFeatureFiles.length; f++) {
        	BufferedReader br3 = new BufferedReader(new FileReader(proteinFeatureFiles[f]));
        	TreeSet intersectProteins = new TreeSet();
        	
        	// The first line of each feature file is a header and is read only to be skipped.
        	String line = br3.readLine();  // skip the title line
        	for (line = br3.readLine(); line != null && line.trim().length() != 0; line = br3.readLine()) {
                StringTokenizer2 st = new StringTokenizer2(line, "\t", false);
                // Names are trimmed and upper-cased before comparison, the same normalisation
                // applied to the MIPS/DIP names below.
                String protein = st.nextToken().trim().toUpperCase();
                
                if (f == 0 || proteinsWithAllFeatures.contains(protein)) {
                	intersectProteins.add(protein);
                }
            }
        	br3.close();
        	
        	proteinsWithAllFeatures = intersectProteins;
        }
        System.out.println("Number of proteins with all features: " + proteinsWithAllFeatures.size() + ".");
        
        // Collect PPI gold positive proteins and interactions.
        
        TreeSet goldPosProteins = new TreeSet();
        TreeSet goldPosProteinPairs = new TreeSet();  // ORF \t ORF
        // MIPS/DIP positives need both proteins to have Pfam domains and all four features; the
        // pair is then stored in name order, like the iPfam keys.
        BufferedReader br3 = new BufferedReader(new FileReader(mipsDipFile));
        for (String line = br3.readLine(); line != null && line.trim().length() != 0; line = br3.readLine()) {
            StringTokenizer2 st = new StringTokenizer2(line, "\t", false);
            String protein1 = st.nextToken().trim().toUpperCase();
            String protein2 = st.nextToken().trim().toUpperCase();
            
            // Keep only interaction involving proteins with all features and domain annotations.
            
            if (pfamDomains.get(protein1) != null && pfamDomains.get(protein2) != null &&
            		proteinsWithAllFeatures.contains(protein1) && proteinsWithAllFeatures.contains(protein2)) {
	            if (protein1.compareTo(protein2) > 0) {  // order the pair by protein name, as for iPfam
	            	String temp = protein1;
	                protein1 = protein2;
	                protein2 = temp;
	            }
	            goldPosProteins.add(protein1);
	            goldPosProteins.add(protein2);
	            goldPosProteinPairs.add(protein1 + "\t" + protein2);
            }
        }
        br3.close();
        
        // iPfam protein pairs are also added as PPI positives; only the four-feature test is
        // applied here, and the tokens are read as protein, domain type, protein, domain type.
        for (Iterator i = iPfamDomainPairs.iterator(); i.hasNext();) {
        	StringTokenizer2 st = new StringTokenizer2((String)i.next());
        	String protein1 = st.nextToken();
        	st.nextToken();
        	String protein2 = st.nextToken();
        	st.nextToken();
        	
            if (proteinsWithAllFeatures.contains(protein1) && proteinsWithAllFeatures.contains(protein2)) {
            	goldPosProteins.add(protein1);
	            goldPosProteins.add(protein2);
	            goldPosProteinPairs.add(protein1 + "\t" + protein2);
            }
        }
        
        // Write out a list of proteins included ordered by ORF names for future sampling.

        proteinsWithAllFeatures = null;
        // proteins refers to the same sorted set as goldPosProteins, so clearing goldPosProteins
        // later does not empty it; its sorted order is the row order of every protein kernel.
        Set proteins = goldPosProteins;
        PrintWriter pw = new PrintWriter(new FileWriter(proteinsFile));
        for (Iterator i = proteins.iterator(); i.hasNext();) {
        	pw.println((String) i.next());
        }
        pw.close();
        
        System.out.println("Number of proteins included in the dataset:");
        System.out.println("\t" + proteins.size() + ".");
        
        // Use random sampling to produce cross validation folds for PPIs,
        // stratified for PPIs with/without iPfam domain-domain interactions.
        
        Random rand = new Random(randomSeed);
        
        // Positives are split into pairs with and without an iPfam domain interaction; each group
        // is shuffled on its own and the i-th element gets fold i % 10, so both groups spread
        // evenly, e.g. 23 pairs give folds 0-2 three pairs and folds 3-9 two.
        TreeMap goldPosProteinPairInIPfamMap = new TreeMap();  // protein ID \t protein ID -> index
        ArrayList goldPosProteinPairNotInIPfamList = new ArrayList();
        TreeMap goldPosProteinPairNotInIPfamMap = new TreeMap();  // protein ID \t protein ID -> index
        ArrayList goldPosProteinPairInIPfamList = new ArrayList();
        for (Iterator i = goldPosProteinPairs.iterator(); i.hasNext();) {
        	String proteinPair = (String)i.next();
        	
        	if (iPfamDomainProteinPairs.contains(proteinPair)) {
        		goldPosProteinPairInIPfamList.add(proteinPair);
        	} else {
        		goldPosProteinPairNotInIPfamList.add(proteinPair);
        	}
        }
        // Each shuffle makes size squared pairs of draws from rand, so the group sizes shift every
        // later random draw in the run.
        shuffleList(goldPosProteinPairInIPfamList, rand);
        shuffleList(goldPosProteinPairNotInIPfamList, rand);
        for (int i = 0; i < goldPosProteinPairInIPfamList.size(); i++) {
        	goldPosProteinPairInIPfamMap.put(goldPosProteinPairInIPfamList.get(i), new Integer(i % 10));
        }
        for (int i = 0; i < goldPosProteinPairNotInIPfamList.size(); i++) {
        	goldPosProteinPairNotInIPfamMap.put(goldPosProteinPairNotInIPfamList.get(i), new Integer(i % 10));
        }
        
        // Every positive went into exactly one of the two lists by the same contains test, so the
        // matching map always holds its fold; lines are written in sorted pair order.
        PrintWriter pw1 = new PrintWriter(new FileWriter(goldPosProteinPairsFile));
        for (Iterator i = goldPosProteinPairs.iterator(); i.hasNext();) {
            String proteinPair = (String)i.next();
            
            Integer fold = null;
            if (iPfamDomainProteinPairs.contains(proteinPair)) {
            	fold = (Integer)goldPosProteinPairInIPfamMap.get(proteinPair);
            } else {
            	fold = (Integer)goldPosProteinPairNotInIPfamMap.get(proteinPair);
            }
            pw1.println(proteinPair + "\t" + fold);
        }
        
        pw1.close();
        
        System.out.println("PPI gold positives: ");
        System.out.println("\t" + goldPosProteinPairs.size() + " interactions, involving");
        System.out.println("\t" + goldPosProteins.size() + " proteins.");
        
        goldPosProteins = null;
        
        // Sample gold negative interactions.
        
        int np = proteins.size();
        ArrayList proteinList = new ArrayList();
        for (Iterator i = proteins.iterator(); i.hasNext();) {
        	proteinList.add((String)i.next());
        }
        
        ArrayList goldNegProteinPairList = new ArrayList();
        TreeSet goldNegProteins = new TreeSet();
        TreeSet goldNegProteinPairs = new TreeSet();
        // Draws random index pairs until there are as many distinct negatives as positives;
        // duplicates are absorbed by the set, so the loop ends only if the proteins allow that
        // many non-positive pairs.
        while (goldNegProteinPairs.size() < goldPosProteinPairs.size()) {
        	int p1 = rand.nextInt(np);
        	int p2 = rand.nextInt(np);
        	// proteinList is sorted, so putting the smaller index first gives the same name order
        	// as the positive keys, and the contains test can spot a positive. Equal indices give
        	// a self-pair, which is kept unless it is a positive.
        	if (p1 > p2) {
        		int temp = p1;
        		p1 = p2;
        		p2 = temp;
        	}
        	
        	String protein1 = (String)proteinList.get(p1);
        	String protein2 = (String)proteinList.get(p2);
        	String proteinPair = protein1 + "\t" + protein2;
        	
        	if (!goldPosProteinPairs.contains(proteinPair)) {
        		goldNegProteins.add(protein1);
        		goldNegProteins.add(protein2);
        		goldNegProteinPairs.add(proteinPair);
        	}
        }
        
        TreeMap goldNegProteinPairMap = new TreeMap();  // protein ID \t protein ID -> index
        // Negatives have a single group: they are copied in sorted order, shuffled with the shared
        // rand, and the i-th shuffled pair gets fold i % 10.
        for (Iterator i = goldNegProteinPairs.iterator(); i.hasNext();) {
        	String proteinPair = (String)i.next();
        	
        	goldNegProteinPairList.add(proteinPair);
        }
        
        shuffleList(goldNegProteinPairList, rand);
        for (int i = 0; i < goldNegProteinPairList.size(); i++) {
        	goldNegProteinPairMap.put(goldNegProteinPairList.get(i), new Integer(i % 10));
        }
        
        // Written in sorted order, each line carrying the fold looked up from the shuffled
        // assignment.
        PrintWriter pw2 = new PrintWriter(new FileWriter(goldNegProteinPairsFile));
        for (Iterator i = goldNegProteinPairs.iterator(); i.hasNext();) {
            String proteinPair = (String)i.next();
            
            Integer fold = (Integer)goldNegProteinPairMap.get(proteinPair);
            pw2.println(proteinPair + "\t" + fold);
        }
        
        pw2.close();
        
        System.out.println("PPI gold negatives: ");
        System.out.println("\t" + goldNegProteinPairs.size() + " protein pairs, involving");
        System.out.println("\t" + goldNegProteins.size() + " proteins.");
        
        goldPosProteinPairs = null;
        
        // Collect domain annotations for each protein.
        
        TreeSet domains = new TreeSet();  // protein ID \t domain ID
        TreeSet domainTypes = new TreeSet();
        TreeSet domainProteins = new TreeSet();
        for (Iterator i = pfamDomains.keySet().iterator(); i.hasNext();) {
        	String protein = (String)i.next();
        	
        	// Keep only domain annotations of proteins included in the dataset.
        	
        	if (proteins.contains(protein)) {
        		Set proteinDomainTypes = (Set)pfamDomains.get(protein);
            	for (Iterator j = proteinDomainTypes.iterator(); j.hasNext();) {
            		String domainType = (String)j.next();
            		
            		domains.add(protein + "\t" + domainType);
            		domainProteins.add(protein);
            		domainTypes.add(domainType);
            	}
        	}
        }
        PrintWriter pw3 = new PrintWriter(new FileWriter(domainsFile));
        for (Iterator i = domains.iterator(); i.hasNext();) {
        	pw3.println((String) i.next());
        }
        pw3.close();
        
        System.out.println("Number of domains included in the dataset:");
        System.out.println("\t" + domains.size() + ", involving");
        System.out.println("\t" + domainProteins.size() + " proteins and");
        System.out.println("\t" + domainTypes.size() + " domain types.");
        
        // Collect domain gold positives from iPfam interactions of domains included in the dataset.
        
        int nd = domains.size();
        ArrayList domainList = new ArrayList();
        for (Iterator i = domains.iterator(); i.hasNext();) {
        	domainList.add((String)i.next());
        }
        
        TreeSet goldPosDomainPairs = new TreeSet();
        TreeSet goldPosDomains = new TreeSet();
        ArrayList goldPosDomainList = new ArrayList();
        TreeSet goldPosDomainProteinPairs = new TreeSet();
        TreeSet goldPosDomainProteins = new TreeSet();
        TreeSet goldPosDomainTypes = new TreeSet();
        // iPfam keys are already in protein order, so each domain pair kept here inherits that
        // order and forms a six-field-free four-part key of domain1 then domain2.
        for (Iterator i = iPfamDomainPairs.iterator(); i.hasNext();) {
        	StringTokenizer2 st = new StringTokenizer2((String)i.next());
        	String protein1 = st.nextToken();
        	String domainType1 = st.nextToken();
        	String protein2 = st.nextToken();
        	String domainType2 = st.nextToken();
        	String domain1 = protein1 + "\t" + domainType1;
        	String domain2 = protein2 + "\t" + domainType2;

            // Keep only interactions involving domains included in the dataset.

            if (domains.contains(domain1) && domains.contains(domain2)) {
                goldPosDomainProteins.add(protein1);
                goldPosDomainProteins.add(protein2);
                goldPosDomainProteinPairs.add(protein1 + "\t" + protein2);
                goldPosDomains.add(domain1);
                goldPosDomains.add(domain2);
                goldPosDomainTypes.add(domainType1);
                goldPosDomainTypes.add(domainType2);
                goldPosDomainPairs.add(domain1 + "\t" + domain2);
            }
        }

        // Only domains that take part in some positive are listed, and the domain negatives are
        // drawn from this list alone.
        for (Iterator i = goldPosDomains.iterator(); i.hasNext();) {
        	goldPosDomainList.add((String)i.next());
        }
        
        // Put each domain pair in the same fold as the PPI in which it was observed.
        
        PrintWriter pw4 = new PrintWriter(new FileWriter(goldPosDomainPairsFile));
        for (Iterator i = goldPosDomainPairs.iterator(); i.hasNext();) {
            String domainPair = (String)i.next();
            
            StringTokenizer2 st = new StringTokenizer2(domainPair);
            String protein1 = st.nextToken();
            st.nextToken();
            String protein2 = st.nextToken();
            
            Integer fold = ((Integer)goldPosProteinPairInIPfamMap.get(protein1 + "\t" + protein2));
            pw4.println(domainPair + "\t" + fold);
        }
        
        pw4.close();

        System.out.println("DDI gold positives: ");
        System.out.println("\t" + goldPosDomainPairs.size() + " interactions, involving");
        System.out.println("\t" + goldPosDomainProteinPairs.size() + " PPI and");
        System.out.println("\t" + goldPosDomains.size() + " domains from");
        System.out.println("\t" + goldPosDomainProteins.size() + " proteins and");
        System.out.println("\t" + goldPosDomainTypes.size() + " domain types.");
        
        iPfamDomainPairs = null;
        
        // Sample domain gold negatives. Sample only as many as gold positives.
        
        ArrayList goldNegDomainPairList = new ArrayList();
        TreeSet goldNegDomains = new TreeSet();
        TreeSet goldNegDomainProteins = new TreeSet();
        TreeSet goldNegDomainProteinPairs = new TreeSet();
        TreeSet goldNegDomainTypes = new TreeSet();
        TreeSet goldNegDomainPairs = new TreeSet();
        // gnd counts the distinct domains in positives; as with proteins, the loop ends only if
        // enough non-positive pairs exist among them.
        int gnd = goldPosDomainList.size();
        while (goldNegDomainPairs.size() < goldPosDomainPairs.size()) {
            int d1 = rand.nextInt(gnd);
            int d2 = rand.nextInt(gnd);
            // goldPosDomainList is sorted, so ordering the indices puts the lexicographically
            // smaller domain string first before the pair is checked against the positives.
            if (d1 > d2) {
                int temp = d1;
                d1 = d2;
                d2 = temp;
            }

            String domain1 = (String)goldPosDomainList.get(d1);
            String domain2 = (String)goldPosDomainList.get(d2);
            String domainPair = domain1 + "\t" + domain2;

            // Sample only the non-interacting pairs.

            if (!goldPosDomainPairs.contains(domainPair)) {
                StringTokenizer2 st1 = new StringTokenizer2(domain1);
                String protein1 = st1.nextToken();
                String domainType1 = st1.nextToken();
                StringTokenizer2 st2 = new StringTokenizer2(domain2);
                String protein2 = st2.nextToken();
                String domainType2 = st2.nextToken();

                goldNegDomainProteins.add(protein1);
                goldNegDomainProteins.add(protein2);
                goldNegDomainProteinPairs.add(protein1 + "\t" + protein2);
                goldNegDomains.add(domain1);
                goldNegDomains.add(domain2);
                goldNegDomainTypes.add(domainType1);
                goldNegDomainTypes.add(domainType2);
                goldNegDomainPairs.add(domainPair);
            }
        }
        
        // Use round-robin method to put the DDI gold negatives into 10 folds.
        
        PrintWriter pw5 = new PrintWriter(new FileWriter(goldNegDomainPairsFile));
        // Negatives get folds round-robin in sorted order without shuffling, so the 1st, 11th,
        // 21st pair go to fold 0, the 2nd, 12th to fold 1, and so on.
        int count = 0;
        for (Iterator i = goldNegDomainPairs.iterator(); i.hasNext();) {
            String domainPair = (String)i.next();
            
            pw5.println(domainPair + "\t" + count % 10);
            count++;
        }
        
        pw5.close();

        System.out.println("DDI gold negatives:");
        System.out.println("\t" + goldNegDomainPairs.size() + " domain pairs, involving");
        System.out.println("\t" + goldNegDomainProteinPairs.size() + " protein pairs and");
        System.out.println("\t" + goldNegDomains.size() + " domains from");
        System.out.println("\t" + goldNegDomainProteins.size() + " proteins and");
        System.out.println("\t" + goldNegDomainTypes.size() + " domain types.");
        
        for (Iterator i = goldNegDomainPairs.iterator(); i.hasNext();) {
            goldNegDomainPairList.add((String)i.next());
        }
        
        // These structures are not read again, so dropping the references lets their memory be
        // reclaimed before the residue and kernel stages.
        goldPosDomainPairs = null;
        iPfamDomainProteinPairs = null;
        pfamDomains = null;

        // Collect residue annotations on interacting domains.
        
        final int HALF_WINDOW_SIZE = 2; // residues this close to either end are skipped
        
        // Keeps sequences only for dataset proteins, plus an ORF -> UniProt map that names the
        // per-protein feature files in the residue layer.
        TreeMap proteinSequences = new TreeMap();  // ORF name -> sequence string
        TreeMap orfToUniprotTable = new TreeMap();
        BufferedReader br4 = new BufferedReader(new FileReader(pfamProteinSequencesFile));
        for (String line = br4.readLine(); line != null && line.trim().length() != 0; line = br4.readLine()) {
            StringTokenizer2 st = new StringTokenizer2(line, "\t", false);
            String uniprotId = st.nextToken();
            String protein = (String)uniprotToOrfTable.get(uniprotId);
            String sequence = st.nextToken();
            
            if (protein != null && proteins.contains(protein)) {
            	proteinSequences.put(protein, sequence);

            	// The same ORF reached by a second sequence line, whether through a repeated or a
            	// different UniProt ID, stops the run, because the feature file name could not
            	// then be chosen.
            	if (orfToUniprotTable.containsKey(protein)) {
            		throw new RuntimeException("Ambiguity caused by multiple ORFs having the same Uniprot ID.");
            	}
            	orfToUniprotTable.put(protein, uniprotId);
            }
        }
        br4.close();
        

        TreeSet fullGoldPosResiduePairs = new TreeSet();  // protein ID \t domain ID \t residue ID \t  protein ID \t domain ID \t residue ID
        TreeSet fullGoldPosResidues = new TreeSet();
        BufferedReader br5 = new BufferedReader(new FileReader(iPfamRRIFile));
        // HALF_WINDOW_SIZE 2 gives windows of five residues at offsets -2..2; keeping residue
        // numbers from 3 to length-2 keeps every window inside positions 1..length, e.g. a
        // 100-residue protein keeps 3..98, and the window of 98 is 96..100.
        for (String line = br5.readLine(); line != null && line.trim().length() != 0; line = br5.readLine()) {
            StringTokenizer2 st = new StringTokenizer2(line, "\t", false);
            String protein1 = (String)uniprotToOrfTable.get(st.nextToken());
            String domainType1 = st.nextToken();
            // Unmapped UniProt IDs leave the protein null, and the domain-key test then fails, so
            // the && order keeps the sequence lookup away from such lines; a dataset protein with
            // no sequence line would make length() throw.
            int residueNum1 = Integer.parseInt(st.nextToken());
            String protein2 = (String)uniprotToOrfTable.get(st.nextToken());
            String domainType2 = st.nextToken();
            int residueNum2 = Integer.parseInt(st.nextToken());
            String domain1 = protein1 + "\t" + domainType1;
            String domain2 = protein2 + "\t" + domainType2;
            
            // Keep only residues not too close to the ends in interactions involving domains included.
            
            if (domains.contains(domain1) && domains.contains(domain2) &&
            	residueNum1 >= HALF_WINDOW_SIZE + 1 && residueNum1 <= ((String)proteinSequences.get(protein1)).length() - HALF_WINDOW_SIZE &&
            	residueNum2 >= HALF_WINDOW_SIZE + 1 && residueNum2 <= ((String)proteinSequences.get(protein2)).length() - HALF_WINDOW_SIZE) {
	            // Canonical protein order again, with the domain type and the residue number
	            // swapped along so each stays with its protein.
	            if (protein1.compareTo(protein2) > 0) {  // order the pair by protein name
	            	String temp = protein1;
	                protein1 = protein2;
	                protein2 = temp;
	                temp = domainType1;
	                domainType1 = domainType2;
	                domainType2 = temp;
	                int temp2 = residueNum1;
	                residueNum1 = residueNum2;
	                residueNum2 = temp2;
	            }
	            
	            // Residue numbers are padded to five digits so the sorted sets order them
	            // numerically, e.g. 42 becomes 00042 and sorts before 00100, whereas plain 42
	            // would sort after 100.
	            fullGoldPosResiduePairs.add(protein1 + "\t" + domainType1 + "\t" + padTo(residueNum1, 5) + "\t" +
                                        protein2 + "\t" + domainType2 + "\t" + padTo(residueNum2, 5));
	            fullGoldPosResidues.add(protein1 + "\t" + domainType1 + "\t" + padTo(residueNum1, 5));
                fullGoldPosResidues.add(protein2 + "\t" + domainType2 + "\t" + padTo(residueNum2, 5));
	            
        	}
        }
        br5.close();
        
        System.out.println("iPfam residue interactions of the domains included in the dataset:");
        System.out.println("\t" + fullGoldPosResiduePairs.size() + " interactions, involving");
        System.out.println("\t" + fullGoldPosResidues.size() + " residues.");
        
        // Sample gold positive residues and residue-residue interactions.
        
        TreeSet goldPosResiduePairs = new TreeSet();
        TreeSet goldPosResidues = new TreeSet();
        ArrayList fullGoldPosResiduePairList = new ArrayList();
        for (Iterator i = fullGoldPosResiduePairs.iterator(); i.hasNext(); ) {
        	fullGoldPosResiduePairList.add((String)i.next());
        }
        
        // Sample 2000 residue-residue interactions.
        
        int MAX_NUM_SAMPLE = 2000;
        // Draws random positives with replacement until 2000 distinct ones are held, so the full
        // set must contain at least 2000 pairs for the loop to end; the residues list is built
        // only from the sampled pairs.
        while (goldPosResiduePairs.size() < MAX_NUM_SAMPLE) {
        	int r = rand.nextInt(fullGoldPosResiduePairList.size());
        	
        	String residuePair = (String)fullGoldPosResiduePairList.get(r);
        	StringTokenizer2 st = new StringTokenizer2(residuePair, "\t", false);
        	
        	String protein1 = st.nextToken();
        	String domainType1 = st.nextToken();
        	String residueNum1 = st.nextToken();
        	String protein2 = st.nextToken();
        	String domainType2 = st.nextToken();
        	String residueNum2 = st.nextToken();
        	
        	goldPosResiduePairs.add(residuePair);
        	goldPosResidues.add(protein1 + "\t" + domainType1 + "\t" + residueNum1);
        	goldPosResidues.add(protein2 + "\t" + domainType2 + "\t" + residueNum2);
        }
        
        // Because a residue string starts with protein\t, the residues of one protein stay
        // contiguous in this sorted set, and the residue kernel rows later follow this same order.
        TreeSet residues = new TreeSet();
        residues.addAll(goldPosResidues);  // take union
        PrintWriter pw6 = new PrintWriter(new FileWriter(residuesFile));
        for (Iterator i = residues.iterator(); i.hasNext();) {
        	pw6.println((String)i.next());
        }
        pw6.close();
        
        System.out.println("Number of residues included in the dataset:");
        System.out.println("\t" + residues.size() + ".");
        
        proteinSequences = null;
        goldPosProteinPairNotInIPfamList = null;
        
        // residueList gives the index space from which the residue negatives are drawn.
        int nr = residues.size();
        ArrayList residueList = new ArrayList();
        for (Iterator i = residues.iterator(); i.hasNext();) {
        	residueList.add((String)i.next());
        }

        TreeSet goldPosResidueProteins = new TreeSet();
        TreeSet goldPosResidueProteinPairs = new TreeSet();
        TreeSet goldPosResidueDomains = new TreeSet();
        TreeSet goldPosResidueDomainTypes = new TreeSet();
        TreeSet goldPosResidueDomainPairs = new TreeSet();
        PrintWriter pw7 = new PrintWriter(new FileWriter(goldPosResiduePairsFile));
        for (Iterator i = goldPosResiduePairs.iterator(); i.hasNext();) {
            String residuePair = (String)i.next();
            
            StringTokenizer2 st = new StringTokenizer2(residuePair);
            String protein1 = st.nextToken();
            String domainType1 = st.nextToken();
            st.nextToken();
            String protein2 = st.nextToken();
            String domainType2 = st.nextToken();
            st.nextToken();
            
            // Residue positives reuse the fold of their protein pair in the iPfam group of PPIs,
            // so a residue pair stays in the same fold as its protein interaction.
            Integer fold = ((Integer)goldPosProteinPairInIPfamMap.get(protein1 + "\t" + protein2));
            
            pw7.println(residuePair + "\t" + fold);
            
            goldPosResidueProteins.add(protein1);
            goldPosResidueProteins.add(protein2);
            goldPosResidueProteinPairs.add(protein1 + "\t" + protein2);
            goldPosResidueDomains.add(protein1 + "\t" + domainType1);
            goldPosResidueDomains.add(protein2 + "\t" + domainType2);
            goldPosResidueDomainTypes.add(domainType1);
            goldPosResidueDomainTypes.add(domainType2);
            goldPosResidueDomainPairs.add(protein1 + "\t" + domainType1 + "\t" +
            		protein2 + "\t" + domainType2);
        }
        
        pw7.close();
        
        System.out.println("RRI gold positives:");
        System.out.println("\t" + goldPosResiduePairs.size() + " interactions, involving");
        System.out.println("\t" + goldPosResidueProteinPairs.size() + " protein pairs,");
        System.out.println("\t" + goldPosResidueDomainPairs.size() + " domain pairs and");
        System.out.println("\t" + goldPosResidues.size() + " residues from");
        System.out.println("\t" + goldPosResidueProteins.size() + " proteins,");
        System.out.println("\t" + goldPosResidueDomains.size() + " domains and");
        System.out.println("\t" + goldPosResidueDomainTypes.size() + " domain types.");
        
        goldPosProteinPairInIPfamMap = null;
        goldPosResidues = null;
        goldNegProteinPairList = null;

        TreeSet goldNegResidueProteins = new TreeSet();
        TreeSet goldNegResidueProteinPairs = new TreeSet();
        TreeSet goldNegResidueDomains = new TreeSet();
        TreeSet goldNegResidueDomainTypes = new TreeSet();
        TreeSet goldNegResidueDomainPairs = new TreeSet();
        TreeSet goldNegResidues = new TreeSet();
        TreeSet goldNegResiduePairs = new TreeSet();
        // Negatives are checked against the full positive set, not only the 2000 sampled, so no
        // known interacting pair becomes a negative; the ordered indices put the smaller residue
        // string first.
        while (goldNegResiduePairs.size() < goldPosResiduePairs.size()) {
        	int r1 = rand.nextInt(nr);
        	int r2 = rand.nextInt(nr);
        	if (r1 > r2) {
        		int temp = r1;
        		r1 = r2;
        		r2 = temp;
        	}
        	
        	String residue1 = (String)residueList.get(r1);
        	String residue2 = (String)residueList.get(r2);
        	String residuePair = residue1 + "\t" + residue2;
        	
        	if (!fullGoldPosResiduePairs.contains(residuePair)) {
        		StringTokenizer2 st1 = new StringTokenizer2(residue1);
        		String protein1 = st1.nextToken();
        		String domainType1 = st1.nextToken();
        		st1.nextToken();
        		StringTokenizer2 st2 = new StringTokenizer2(residue2);
        		String protein2 = st2.nextToken();
        		String domainType2 = st2.nextToken();
        		st2.nextToken();
        		
        		goldNegResidueProteins.add(protein1);
        		goldNegResidueProteins.add(protein2);
        		goldNegResidueProteinPairs.add(protein1 + "\t" + protein2);
        		goldNegResidueDomains.add(protein1 + "\t" + domainType1);
        		goldNegResidueDomains.add(protein2 + "\t" + domainType2);
        		goldNegResidueDomainTypes.add(domainType1);
        		goldNegResidueDomainTypes.add(domainType2);
        		goldNegResidueDomainPairs.add(protein1 + "\t" + domainType1 + "\t" +
        				protein2 + "\t" + domainType2);
        		goldNegResidues.add(residue1);
        		goldNegResidues.add(residue2);
        		goldNegResiduePairs.add(residuePair);
        	}
        }
        
        PrintWriter pw8 = new PrintWriter(new FileWriter(goldNegResiduePairsFile));
        // Same round-robin fold scheme as the domain negatives, over the sorted negative residue
        // pairs.
        count = 0;
        for (Iterator i = goldNegResiduePairs.iterator(); i.hasNext();) {
            String residuePair = (String)i.next();
            
            pw8.println(residuePair + "\t" + count % 10);
            count++;
        }
        
        pw8.close();
        
        System.out.println("RRI gold negatives:");
        System.out.println("\t" + goldNegResiduePairs.size() + " residue pairs, involving");
        System.out.println("\t" + goldNegResidueProteinPairs.size() + " protein pairs,");
        System.out.println("\t" + goldNegResidueDomainPairs.size() + " domain pairs and");
        System.out.println("\t" + goldNegResidues.size() + " residues from");
        System.out.println("\t" + goldNegResidueProteins.size() + " proteins,");
        System.out.println("\t" + goldNegResidueDomains.size() + " domains and");
        System.out.println("\t" + goldNegResidueDomainTypes.size() + " domain types.");
        
        fullGoldPosResiduePairs = null;
        goldPosResiduePairs = null;
        
        // Compute kernel matrices for proteins and write them to disk.
        
        if (kernelLayers.indexOf("p") != -1) {
	        System.out.println("Computing COG phylogenetic profile kernel.");
	        
	        TreeMap phyProfileMap = new TreeMap();  // ORF name -> int []
	        BufferedReader br6 = new BufferedReader(new FileReader(cogFile));
	        String line = br6.readLine();  // skip the title line
	        StringTokenizer2 st = new StringTokenizer2(line, "\t", false);
	        // The header width sets the profile length p, leaving out the first name column; each
	        // data row must supply at least p integers after the name.
	        int p = st.countTokens() - 1;
	        for (line = br6.readLine(); line != null && line.trim().length() != 0; line = br6.readLine()) {
	            st = new StringTokenizer2(line, "\t", false);
	            String geneName = st.nextToken();
	            
	            if (proteins.contains(geneName)) {
		            int [] phyProfile = new int[p];
		            for (int i = 0; i < p; i++) {
		                phyProfile[i] = Integer.parseInt(st.nextToken());
		            }
		            
		            phyProfileMap.put(geneName, phyProfile);
	            }
	        }
	        br6.close();
	        
	        // Rows are placed by proteinList index, so row i of the feature matrix belongs to the
	        // i-th sorted dataset protein.
	        int[][] phyProfiles = new int[np][];
	        for (int i = 0; i < np; i++) {
	        	phyProfiles[i] = (int[])phyProfileMap.get(proteinList.get(i));
	        }
	        
	        int [][] cogKernel = LinearKernel.getKernelMatrix(phyProfiles);
	        Writer w = new FileWriter(cogKernelFile);
	        KernelUtil.writeMatrix(cogKernel, w);
	        w.close();
	
	        File[] exprFiles = {gaschFile, spellmanFile};
	        String[] exprNames = {"Gasch", "Spellman"};
	        File[] exprKernelFiles = {gaschKernelFile, spellmanKernelFile};
	        // The two expression sources share one loop that differs only in the file read, the
	        // label printed and the output kernel file.
	        for (int d = 0; d < exprFiles.length; d++) {
		        System.out.println("Computing " + exprNames[d] + " expression profile kernel.");
	
		        TreeMap exprProfileMap = new TreeMap();  // ORF name -> double []
		        BufferedReader br7 = new BufferedReader(new FileReader(exprFiles[d]));
		        line = br7.readLine();  // skip the title line
		        st = new StringTokenizer2(line, "\t", false);
		        int p1 = st.countTokens() - 1;
		        for (line = br7.readLine(); line != null && line.trim().length() != 0; line = br7.readLine()) {
		            st = new StringTokenizer2(line, "\t", false);
		            String geneName = st.nextToken();
		            
		            if (proteins.contains(geneName)) {
			            int count2 = 0;
			            double sum = 0;
			            double [] exprProfile = new double[p1];
			            for (int i = 0; i < p1; i++) {
			            	String exprStr = st.nextToken();
			            	
			            	// An empty field is marked NaN and later replaced by the mean of the
			            	// present values, e.g. 1.0, empty, 3.0 gives mean 2.0 and profile 1,
			            	// 2, 3; a row with no values at all gets 0/0, so NaN stays.
			            	if (exprStr.length() != 0) {
				            	double expr = Double.parseDouble(exprStr);
				            	count2++;
				            	sum += expr;
				            	exprProfile[i] = expr;
			            	} else {
			            		exprProfile[i] = Double.NaN;
			            	}
			            }
			            
			            // Fill missing values with the mean of the profile.
			            double mean = sum / count2;
			            for (int i = 0; i < p1; i++) {
			            	if (Double.isNaN(exprProfile[i])) {
			            		exprProfile[i] = mean;
			            	}
			            }
			            
			            exprProfileMap.put(geneName, exprProfile);
		            }
		        }
		        br7.close();
		        
		        // Each filled profile is passed through KernelUtil.standardize before the linear
		        // kernel is computed over the np profiles.
		        double [][] exprProfiles = new double[np][];
		        for (int i = 0; i < np; i++) {
		        	exprProfiles[i] = KernelUtil.standardize(
		        			(double[])exprProfileMap.get(proteinList.get(i)));
		        }
		
		        double [][] exprKernel = LinearKernel.getKernelMatrix(exprProfiles);
		        Writer w1 = new FileWriter(exprKernelFiles[d]);
		        KernelUtil.writeMatrix(exprKernel, w1);
		        w1.close();
	        }
	        
	        System.out.println("Computing Huh localization profile kernel.");
	        
	        TreeMap locProfileMap = new TreeMap();  // ORF name -> int []
	        BufferedReader br7 = new BufferedReader(new FileReader(huhFile));
	        line = br7.readLine();  // skip the title line
	        st = new StringTokenizer2(line, "\t", false);
	        int p1 = st.countTokens() - 1;
	        for (line = br7.readLine(); line != null && line.trim().length() != 0; line = br7.readLine()) {
	            st = new StringTokenizer2(line, "\t", false);
	            String geneName = st.nextToken();
	            
	            if (proteins.contains(geneName)) {
		            int [] locProfile = new int[p1];
		            for (int i = 0; i < p1; i++) {
		            	locProfile[i] = Integer.parseInt(st.nextToken());
		            }
		            
		            locProfileMap.put(geneName, locProfile);
	            }
	        }
	        br7.close();
	        
	        int[][] locProfiles = new int[np][];
	        for (int i = 0; i < np; i++) {
	        	locProfiles[i] = (int[])locProfileMap.get(proteinList.get(i));
	        }
	        
	        int [][] huhKernel = LinearKernel.getKernelMatrix(locProfiles);
	        Writer w1 = new FileWriter(huhKernelFile);
	        KernelUtil.writeMatrix(huhKernel, w1);
	        w1.close();
	        
	        // Maps each name to its kernel index so network edges can be placed in the np-by-np
	        // matrices; proteinList is dropped once the map is built.
	        TreeMap proteinMap = new TreeMap(); // ORF name -> index
	        for (int i = 0; i < np; i++) {
	        	proteinMap.put((String)proteinList.get(i), new Integer(i));
	        }
	        proteinList = null;
	        
	        File[] y2hFiles = {itoFile, uetzFile};
	        String[] y2hNames = {"Ito", "Uetz"};
	        File[] y2hKernelFiles = {itoKernelFile, uetzKernelFile};
	        
	        for (int d = 0; d < y2hFiles.length; d++) {
	        	System.out.println("Computing " + y2hNames[d] + " yeast-two-hybrid kernel.");
            
		        double [][] y2hNetwork = KernelUtil.initDoubleSquareMatrix(np);
		        BufferedReader br8 = new BufferedReader(new FileReader(y2hFiles[d]));
		        for (line = br8.readLine(); line != null && line.trim().length() != 0; line = br8.readLine()) {
		            st = new StringTokenizer2(line, "\t", false);
		            String protein1 = st.nextToken();
		            // The second column is skipped. Each edge sets both [index1][index2] and
		            // [index2][index1] to 1, so the network is symmetric and a repeated pair stays 1.
		            st.nextToken();
		            String protein2 = st.nextToken();
		            
		            // Edges touching a protein outside the dataset are ignored, so the network
		            // only covers proteins with a kernel row.
		            if (proteins.contains(protein1) && proteins.contains(protein2)) {
			            int index1 = ((Integer)proteinMap.get(protein1)).intValue();
			            int index2 = ((Integer)proteinMap.get(protein2)).intValue();
			            
			            y2hNetwork[index1][index2] = 1;
			            y2hNetwork[index2][index1] = 1;
		            }
		        }
		        br8.close();
		
		        double [][] y2hKernel = DiffusionKernel.getKernelMatrix(y2hNetwork, 1.0, true);
		        y2hNetwork = null;
		        
		        Writer w2 = new FileWriter(y2hKernelFiles[d]);
		        KernelUtil.writeMatrix(y2hKernel, w2);
		        w2.close();
	        }
	        
	        File[] tapMSFiles = {gavinFile, kroganFile};
	        String[] tapMSNames = {"Gavin", "Krogan"};
	        // An edge is kept only if its confidence is above the cutoff; for the first source
	        // -Double.MAX_VALUE lets every finite confidence through, and the second needs more
	        // than 0.2.
	        double[] confCutoffs = {-1 * Double.MAX_VALUE, 0.2};
	        File[] tapMSKernelFiles = {gavinKernelFile, kroganKernelFile};
	        
	        for (int d = 0; d < tapMSFiles.length; d++) {
	        	System.out.println("Computing " + tapMSNames[d] + " TAP-MS kernel.");
            
		        double [][] tapMSNetwork = KernelUtil.initDoubleSquareMatrix(np);
		        BufferedReader br8 = new BufferedReader(new FileReader(tapMSFiles[d]));
		        for (line = br8.readLine(); line != null && line.trim().length() != 0; line = br8.readLine()) {
		            st = new StringTokenizer2(line, "\t", false);
		            String protein1 = st.nextToken();
		            String protein2 = st.nextToken();
		            double conf = Double.parseDouble(st.nextToken());
		            
		            if (proteins.contains(protein1) && proteins.contains(protein2) && conf > confCutoffs[d]) {
			            int index1 = ((Integer)proteinMap.get(protein1)).intValue();
			            int index2 = ((Integer)proteinMap.get(protein2)).intValue();
			            
			            // The confidence itself becomes the symmetric edge weight, and a later
			            // line for the same pair overwrites the earlier weight.
			            tapMSNetwork[index1][index2] = conf;
			            tapMSNetwork[index2][index1] = conf;
		            }
		        }
		        br8.close();
		
		        double [][] tapMSKernel = DiffusionKernel.getKernelMatrix(tapMSNetwork, 1.0, true);
		        tapMSNetwork = null;
		        
		        Writer w2 = new FileWriter(tapMSKernelFiles[d]);
		        KernelUtil.writeMatrix(tapMSKernel, w2);
		        w2.close();
	        }
	        
	        proteinMap = null;
	        // The eight kernels written above are read back as doubles, so the integer kernels
	        // take part in the same way as the rest.
	        File[] kernelFiles = {cogKernelFile, gaschKernelFile, gavinKernelFile, huhKernelFile,
	        		itoKernelFile, kroganKernelFile, spellmanKernelFile, uetzKernelFile};
        
	        System.out.println("Computing the final protein kernel.");
	        double[][] combinedKernel = null;
	        // Each kernel is standardised before summing; the first one read becomes the
	        // accumulator, and the rest are added into it with KernelUtil.sum.
	        for (int k = 0; k < kernelFiles.length; k++) {
	    		Reader r = new FileReader(kernelFiles[k]);
	    		double[][] kernel = KernelUtil.readDoubleMatrix(r);
	    		r.close();
	    		KernelUtil.standardize(kernel, true);
	    		
	    		if (k == 0) {
	    			combinedKernel = kernel;
	    		} else {
	    			KernelUtil.sum(combinedKernel, kernel, true);
	    		}
        	}
	        
	        Writer w3 = new FileWriter(proteinKernelFile);
	        KernelUtil.writeMatrix(combinedKernel, w3);
	        w3.close();
        }
        
        // Compute kernel matrices for domains and write them to disk.
        
        if (kernelLayers.indexOf("d") != -1) {
	        System.out.println("Computing Pfam MSA correlation kernel.");
	        
	        TreeMap msaCorrMap = new TreeMap();  // d1 d2 -> correlation (d1 and d2 are in alphabetical order)
	        BufferedReader br6 = new BufferedReader(new FileReader(msaCorrFile));
	        for (String line = br6.readLine(); line != null && line.trim().length() != 0; line = br6.readLine()) {
	            StringTokenizer2 st = new StringTokenizer2(line, "\t", false);
	            String domainType1 = st.nextToken();
	            String domainType2 = st.nextToken();
	            Double corr = new Double(st.nextToken());
	            int seqCount = Integer.parseInt(st.nextToken());
	            
	            // Correlations backed by fewer than five sequences are dropped, and their pairs
	            // are later treated as missing.
	            if (seqCount >= 5) {  // require at least 5 sequences
	            	msaCorrMap.put(domainType1 + "\t" + domainType2, corr);
	            }
	        }
	        br6.close();
	        
	        // Values depend only on the two domain types, so instances of the same type share
	        // entries; the inner loop starts at i and mirrors each value so the matrix is filled
	        // symmetrically, with NaN marking a missing correlation.
	        double [][] msaCorrMatrix = KernelUtil.initDoubleSquareMatrix(nd);
	        for (int i = 0; i < nd; i++) {
	        	String domain1 = (String)domainList.get(i);
	        	StringTokenizer2 st1 = new StringTokenizer2(domain1, "\t", false);
	        	st1.nextToken();
	            String domainType1 = st1.nextToken();
	            
	            for (int j = i; j < nd; j++) {
	                String domain2 = (String)domainList.get(j);
	                StringTokenizer2 st2 = new StringTokenizer2(domain2, "\t", false);
	                st2.nextToken();
	            	String domainType2 = st2.nextToken();
	                
	                // The lookup key puts the smaller domain type first, so a correlation is found
	                // only if the file lists that pair in the same order.
	                String domainTypePair = (domainType1.compareTo(domainType2) <= 0 ? domainType1 + "\t" + domainType2 :
	                										     				  domainType2 + "\t" + domainType1);
	                Double corr = (Double)msaCorrMap.get(domainTypePair);
	                if (corr == null) {
	                	msaCorrMatrix[i][j] = Double.NaN;
	                } else {
	                	msaCorrMatrix[i][j] = corr.doubleValue();
	                }
	                msaCorrMatrix[j][i] = msaCorrMatrix[i][j];
	            }
	        }
	        msaCorrMap = null;
	        
	        // Fill missing correlations with the row mean.
	        for (int i = 0; i < nd; i++) {
	        	int count2 = 0;
	        	double sum = 0;
	            
	            for (int j = 0; j < nd; j++) {
	            	if (!Double.isNaN(msaCorrMatrix[i][j])) {
	            		count2++;
	            		sum += msaCorrMatrix[i][j];
	            	}
	            }
	            
	            double mean = (count2 == 0 ? 0 : sum / count2);
	            for (int j = 0; j < nd; j++) {
	            	if (Double.isNaN(msaCorrMatrix[i][j])) {
	            		msaCorrMatrix[i][j] = mean;
	            	}
	            }
	        }
	        
	        double[][] msaCorrKernel = EmpiricalKernelMap.getKernelMatrix(msaCorrMatrix, true);
	        msaCorrMatrix = null;
	        
	        Writer w = new FileWriter(msaCorrKernelFile);
	        KernelUtil.writeMatrix(msaCorrKernel, w);
	        w.close();
	        
	        System.out.println("Computing protein occurrences kernel.");
	        
	        // Each domain type maps to a one-element count vector, which lets the count go
	        // straight into the polynomial kernel as a feature row.
	        TreeMap proteinOccurrencesMap = new TreeMap();  // domain type -> int [] occurrence count
	        BufferedReader br7 = new BufferedReader(new FileReader(proteinOccurrencesFile));
	        for (String line = br7.readLine(); line != null && line.trim().length() != 0; line = br7.readLine()) {
	            StringTokenizer2 st = new StringTokenizer2(line, "\t", false);
	            String domainType = st.nextToken();
	            int [] occurrencesCount = {Integer.parseInt(st.nextToken())};
	            
	            proteinOccurrencesMap.put(domainType, occurrencesCount);
	        }
	        br7.close();
	        
	        int[][] proteinOccurrencesMatrix = new int[nd][];
	        for (int i = 0; i < nd; i++) {
	        	String domain = (String)domainList.get(i);
	        	StringTokenizer2 st = new StringTokenizer2(domain);
	        	st.nextToken();
	            String domainType = st.nextToken();
	            
	            // No default is set here, so every domain type in the dataset needs a line in the
	            // occurrences file.
	            proteinOccurrencesMatrix[i] = (int[])proteinOccurrencesMap.get(domainType);
	        }
	        proteinOccurrencesMap = null;
	        
	        int[][] proteinOccurrencesKernel = PolynomialKernel.getKernelMatrix(proteinOccurrencesMatrix, 3);
	        Writer w1 = new FileWriter(proteinOccurrencesKernelFile);
	        KernelUtil.writeMatrix(proteinOccurrencesKernel, w1);
	        w1.close();
	        
	        System.out.println("Computing witness kernel.");
	        
	        TreeMap witnessMap = new TreeMap();  // domain type -> int [] witness count
	        BufferedReader br8 = new BufferedReader(new FileReader(witnessFile));
	        for (String line = br8.readLine(); line != null && line.trim().length() != 0; line = br8.readLine()) {
	            StringTokenizer2 st = new StringTokenizer2(line, "\t", false);
	            String domainType = st.nextToken();
	            int [] witnessCount = {Integer.parseInt(st.nextToken())};
	            
	            witnessMap.put(domainType, witnessCount);
	        }
	        br8.close();
	        
	        int[][] witnessMatrix = new int[nd][];
	        for (int i = 0; i < nd; i++) {
	        	String domain = (String)domainList.get(i);
	        	StringTokenizer2 st = new StringTokenizer2(domain);
	        	st.nextToken();
	            String domainType = st.nextToken();
	            
	            witnessMatrix[i] = (int[])witnessMap.get(domainType);
	            // Domain types with no line in the witness file get a zero count instead of an
	            // empty row.
	            if (witnessMatrix[i] == null) {
	            	witnessMatrix[i] = new int[]{0};
	            }
	        }
	        witnessMap = null;
	        
	        int[][] witnessKernel = PolynomialKernel.getKernelMatrix(witnessMatrix, 3);
	        Writer w2 = new FileWriter(witnessKernelFile);
	        KernelUtil.writeMatrix(witnessKernel, w2);
	        w2.close();
	        
	        System.out.println("Computing parent domain counts kernel.");
	        
	        // Keyed by protein\tdomainType, the same form as domainList entries, so each domain
	        // instance is looked up directly; lines with unmapped UniProt IDs are dropped.
	        TreeMap parentDomainCountsMap = new TreeMap();  // protein ID \t domain ID -> int [] count
	        BufferedReader br9 = new BufferedReader(new FileReader(parentDomainCountsFile));
	        for (String line = br9.readLine(); line != null && line.trim().length() != 0; line = br9.readLine()) {
	            StringTokenizer2 st = new StringTokenizer2(line, "\t", false);
	            String protein = (String)uniprotToOrfTable.get(st.nextToken());
	            
	            if (protein != null) {
		            String domainType = st.nextToken();
		            int [] parentDomainCount = {Integer.parseInt(st.nextToken())};
		            
		            parentDomainCountsMap.put(protein + "\t" + domainType, parentDomainCount);
	            }
	        }
	        br9.close();
	        
	        int[][] parentDomainCountsMatrix = new int[nd][];
	        for (int i = 0; i < nd; i++) {
	            parentDomainCountsMatrix[i] = (int[])parentDomainCountsMap.get((String)domainList.get(i));
	        }
	        parentDomainCountsMap = null;
	        
	        int[][] parentDomainCountsKernel = PolynomialKernel.getKernelMatrix(parentDomainCountsMatrix, 3);
	        Writer w3 = new FileWriter(parentDomainCountsKernelFile);
	        KernelUtil.writeMatrix(parentDomainCountsKernel, w3);
	        w3.close();
	        
	        uniprotToOrfTable = null;
	        
	        // Same read-back, standardise and sum as the protein layer, over the four domain
	        // kernels in this order.
	        File[] kernelFiles = {msaCorrKernelFile, proteinOccurrencesKernelFile,
	                            witnessKernelFile, parentDomainCountsKernelFile};
        
	        System.out.println("Computing the final domain kernel.");
	        double[][] combinedKernel = null;
	        for (int k = 0; k < kernelFiles.length; k++) {
	    		Reader r = new FileReader(kernelFiles[k]);
	    		double[][] kernel = KernelUtil.readDoubleMatrix(r);
	    		r.close();
	    		KernelUtil.standardize(kernel, true);
	    		
	    		if (k == 0) {
	    			combinedKernel = kernel;
	    		} else {
	    			KernelUtil.sum(combinedKernel, kernel, true);
	    		}
        	}
	        
	        Writer w4 = new FileWriter(domainKernelFile);
	        KernelUtil.writeMatrix(combinedKernel, w4);
	        w4.close();
	        
	        System.out.println("Computing protein interaction mediation kernel.");
	        
	        // Mediation and occurrence counts are keyed by the domain-type pair in file order and
	        // kept only when both types occur in the dataset.
	        TreeMap mediatingCountMap = new TreeMap();  // d1 d2 -> count of inter-protein domain-domain interaction
	        BufferedReader br10 = new BufferedReader(new FileReader(mediatingPPIFile));
	        for (String line = br10.readLine(); line != null && line.trim().length() != 0; line = br10.readLine()) {
	            StringTokenizer2 st = new StringTokenizer2(line, "\t", false);
	            String domainType1 = st.nextToken();
	            String domainType2 = st.nextToken();

	            if (domainTypes.contains(domainType1) && domainTypes.contains(domainType2)) {
	            	Integer count2 = new Integer(st.nextToken());
	            	mediatingCountMap.put(domainType1 + "\t" + domainType2, count2);
	            }
	        }
	        br10.close();
	        
	        TreeMap occurrenceCountMap = new TreeMap();  // d1 d2 -> count of DDI present in PPI
	        BufferedReader br11 = new BufferedReader(new FileReader(intProteinPairOccurrencesFile));
	        for (String line = br11.readLine(); line != null && line.trim().length() != 0; line = br11.readLine()) {
	            StringTokenizer2 st = new StringTokenizer2(line, "\t", false);
	            String domainType1 = st.nextToken();
	            String domainType2 = st.nextToken();

	            if (domainTypes.contains(domainType1) && domainTypes.contains(domainType2)) {
	            	Integer count2 = new Integer(st.nextToken());
	            	occurrenceCountMap.put(domainType1 + "\t" + domainType2, count2);
	            }
	        }
	        br11.close();
	        
	        double[][] mediatingFractions = KernelUtil.initDoubleSquareMatrix(nd);
	        // Loops over all i and j rather than half the matrix, because the keys are
	        // directional. A cell gets mediating / occurrence, e.g. 3/12 = 0.25, only when both
	        // counts exist. A zero occurrence count gives Infinity or NaN in double division.
	        for (int i = 0; i < domainList.size(); i++) {
	            String domain1 = (String)domainList.get(i);
	            StringTokenizer2 st1 = new StringTokenizer2(domain1);
	            st1.nextToken();
	            String domainType1 = st1.nextToken();

	            for (int j = 0; j < domainList.size(); j++) {
	                String domain2 = (String)domainList.get(j);
	            	StringTokenizer2 st2 = new StringTokenizer2(domain2);
	                st2.nextToken();
	            	String domainType2 = st2.nextToken();

	            	String domainTypePair = domainType1 + "\t" + domainType2;
	            	Integer mediatingCount = (Integer)mediatingCountMap.get(domainTypePair);
	            	Integer occurrenceCount = (Integer)occurrenceCountMap.get(domainTypePair);
	            	if (mediatingCount != null && occurrenceCount != null) {
	                	mediatingFractions[i][j] =
	                		((double)mediatingCount.intValue()) / ((double)occurrenceCount.intValue());
	            	}
	            }
	        }
	        
	        // The mediation kernel is written after the combined domain kernel, so it is kept as a
	        // separate output.
	        double [][] mediatingKernel = ConstantShiftEmbedding.getKernelMatrix(mediatingFractions, true);
	        
	        Writer w5 = new FileWriter(mediatingKernelFile);
	        KernelUtil.writeMatrix(mediatingKernel, w5);
	        w5.close();
        }
        
        // Compute kernel matrices for residues and write them to disk.
        
        if (kernelLayers.indexOf("r") != -1) {	       
	        
	        // Insertion order follows the sorted residues set, so walking proteins and then their
	        // residue lists reproduces the residues file order; that order becomes the kernel row
	        // order.
	        LinkedHashMap proteinResMap = new LinkedHashMap();  // protein ID -> ArrayList of residue ID
	        TreeMap proteinWinResMap = new TreeMap();  // protein ID -> TreeSet of residue ID within windows
	        for (Iterator i = residues.iterator(); i.hasNext();) {
	        	String residue = (String)i.next();
	        	StringTokenizer2 st = new StringTokenizer2(residue, "\t", false);
	        	String protein = st.nextToken();
	        	st.nextToken();
	        	int residueNum = Integer.parseInt(st.nextToken());
	        	
	        	ArrayList proteinResList = (ArrayList)proteinResMap.get(protein);
	        	TreeSet proteinWinResSet = (TreeSet)proteinWinResMap.get(protein);
	        	if (proteinResList == null) {
	        		proteinResList = new ArrayList();
	        		proteinResMap.put(protein, proteinResList);
	        		proteinWinResSet = new TreeSet();
	        		proteinWinResMap.put(protein, proteinWinResSet);
	        	}
	        	proteinResList.add(new Integer(residueNum));
	        	
	        	// Records every position within two of a centre residue, e.g. centres 10 and 12
	        	// give positions 8 to 14, which are then read from the feature file once each.
	        	for (int winOffset = -1 * HALF_WINDOW_SIZE; winOffset <= HALF_WINDOW_SIZE; winOffset++) {
					proteinWinResSet.add(new Integer(residueNum + winOffset));
	        	}
	        }
	        
	        TreeMap secStructMap = new TreeMap();  // protein ID -> TreeMap of residue ID-> feature vector
	        TreeMap rsaMap = new TreeMap();  // protein ID -> TreeMap of residue ID-> feature vector
	        TreeMap psiBlastProfileMap = new TreeMap();  // protein ID -> TreeMap of residue ID-> feature vector
	        
	        for (Iterator i1 = proteinResMap.keySet().iterator(); i1.hasNext();) {
	        	String protein = (String)i1.next();
	            TreeMap secStructResMap = new TreeMap();  // residue ID-> feature vector
	            TreeMap rsaResMap = new TreeMap();  // residue ID-> feature vector
	            TreeMap psiBlastProfileResMap = new TreeMap();
	        	secStructMap.put(protein, secStructResMap);
	            rsaMap.put(protein, rsaResMap);
	            psiBlastProfileMap.put(protein, psiBlastProfileResMap);
	            String uniprotId = (String)orfToUniprotTable.get(protein);
	            // Each protein's features are read from a file named after its UniProt ID from
	            // orfToUniprotTable.
	            File featureFile = new File(rriFeatureDir, uniprotId + "_features.txt");
	        
	            BufferedReader br6 = new BufferedReader(new FileReader(featureFile));
	        	String line = br6.readLine();  // skip the title line
	        	StringTokenizer2 st = null;
	        	int resNumInFile = -1;
	        	TreeSet proteinWinResSet = (TreeSet)proteinWinResMap.get(protein);
	        	
	        	// Collect features for the residues within the windows.
	        	
	        	for (Iterator i2 = proteinWinResSet.iterator(); i2.hasNext();) {
	        		Integer resNumNeededObj = (Integer)i2.next();
	        		int resNumNeeded = resNumNeededObj.intValue();
	        		// Scans forward through the file until its first column equals the needed
	        		// position; this works only if the file lists residues in ascending order and
	        		// contains every needed window position, since the sorted set asks for
	        		// ascending numbers and the reader never moves back.
	        		for (; resNumInFile != resNumNeeded;
	        			   resNumInFile = Integer.parseInt(st.nextToken())) {
		            	line = br6.readLine();
		            	st = new StringTokenizer2(line, "\t", false);
	        		}
	            	// The loop update already used up the residue-number column, so this skips the
	            	// next column. After it come 3 secondary-structure values, 1 surface-area
	            	// value and 20 profile values.
	            	st.nextToken();
	            	double [] secStruct = new double[3];
	            	for (int i2a = 0; i2a < 3; i2a++) {
	            		secStruct[i2a] = Double.parseDouble(st.nextToken());
	            	}
	            	secStructResMap.put(resNumNeededObj, secStruct);
	            	
	            	Double rsa = new Double(st.nextToken());
	            	rsaResMap.put(resNumNeededObj, rsa);
	            	
	            	double [] psiBlastProfile = new double[20];
	            	for (int i2a = 0; i2a < 20; i2a++) {
	            		psiBlastProfile[i2a] = Double.parseDouble(st.nextToken());
	            	}
	            	psiBlastProfileResMap.put(resNumNeededObj, psiBlastProfile);
	        	}
	            br6.close();
	        }
	        orfToUniprotTable = null;
	        
	        System.out.println("Computing secondary structure kernel.");
	        
	        double [][] secStructKernel = null;
	        // For each of the five window offsets, builds one feature row per centre residue from
	        // the neighbour at that offset, computes a linear kernel over those rows, and adds it
	        // into the running sum.
	        for (int winOffset = -1 * HALF_WINDOW_SIZE; winOffset <= HALF_WINDOW_SIZE; winOffset++) {
	        	double [][] features = new double[nr][];
	        	
		        int resCount = 0;
		        for (Iterator i1 = proteinResMap.keySet().iterator(); i1.hasNext();) {
		        	String protein = (String)i1.next();
		        	
	        		TreeMap secStructResMap = (TreeMap)secStructMap.get(protein);
	        		ArrayList resList = (ArrayList)proteinResMap.get(protein);
	            		
	        		for (Iterator i2 = resList.iterator(); i2.hasNext();) {
	        			int centerResNum = ((Integer)i2.next()).intValue();
	        			int winResNum = centerResNum + winOffset;
	        			
	        			double [] secStruct = (double[])secStructResMap.get(new Integer(winResNum));
	        			// resCount runs over residues in file order, so row r of the features
	        			// matches line r of the residues file.
	        			features[resCount++]  = secStruct;
	        		}
	        	}
		    	
		    	double [][] secStructWinKernel = LinearKernel.getKernelMatrix(features);
	        	if (secStructKernel == null) {
	        		secStructKernel = secStructWinKernel;
	        	} else {
	        		KernelUtil.sum(secStructKernel, secStructWinKernel, true);
	        	}
	        }
	        
	        Writer w = new FileWriter(secStructKernelFile);
	        KernelUtil.writeMatrix(secStructKernel, w);
	        w.close();
	        
	        System.out.println("Computing relative surface area kernel.");
	        
	        double [][] rsaKernel = null;
	        for (int winOffset = -1 * HALF_WINDOW_SIZE; winOffset <= HALF_WINDOW_SIZE; winOffset++) {
	        	double [] features = new double[nr];
	        	
		        int resCount = 0;
		        for (Iterator i1 = proteinResMap.keySet().iterator(); i1.hasNext();) {
		        	String protein = (String)i1.next();
		        	
	        		TreeMap rsaResMap = (TreeMap)rsaMap.get(protein);
	        		ArrayList resList = (ArrayList)proteinResMap.get(protein);
	            		
	        		for (Iterator i2 = resList.iterator(); i2.hasNext();) {
	        			int centerResNum = ((Integer)i2.next()).intValue();
	        			int winResNum = centerResNum + winOffset;
	        			
	        			Double rsa = (Double)rsaResMap.get(new Integer(winResNum));
	        			features[resCount++] = rsa.doubleValue();
	        		}
	        	}
		    	
		    	// Surface area is a single number per residue, so one value per residue goes to
		    	// CircularKernel for each offset, and the five results are summed.
		    	double [][] rsaWinKernel = CircularKernel.getKernelMatrix(features);
	        	if (rsaKernel == null) {
	        		rsaKernel = rsaWinKernel;
	        	} else {
	        		KernelUtil.sum(rsaKernel, rsaWinKernel, true);
	        	}
	        }
	        
	        Writer w1 = new FileWriter(rsaKernelFile);
	        KernelUtil.writeMatrix(rsaKernel, w1);
	        w1.close();
	        
	        System.out.println("Computing PSI-BLAST profile kernel.");
	        
	        double [][] psiBlastProfileKernel = null;
	        // Same offset loop as secondary structure, over the 20-value profiles.
	        for (int winOffset = -1 * HALF_WINDOW_SIZE; winOffset <= HALF_WINDOW_SIZE; winOffset++) {
	        	double [][] features = new double[nr][];
	        	
		        int resCount = 0;
		        for (Iterator i1 = proteinResMap.keySet().iterator(); i1.hasNext();) {
		        	String protein = (String)i1.next();
		        	
	        		TreeMap psiBlastProfileResMap = (TreeMap)psiBlastProfileMap.get(protein);
	        		ArrayList resList = (ArrayList)proteinResMap.get(protein);
	            		
	        		for (Iterator i2 = resList.iterator(); i2.hasNext();) {
	        			int centerResNum = ((Integer)i2.next()).intValue();
	        			int winResNum = centerResNum + winOffset;
	        			
	        			double [] psiBlastProfile = (double[])psiBlastProfileResMap.get(new Integer(winResNum));
	        			features[resCount++]  = psiBlastProfile;
	        		}
	        	}
		    	
		    	double [][] psiBlastProfileWinKernel = LinearKernel.getKernelMatrix(features);
		    	if (psiBlastProfileKernel == null) {
		    		psiBlastProfileKernel = psiBlastProfileWinKernel;
		    	} else {
		    		KernelUtil.sum(psiBlastProfileKernel, psiBlastProfileWinKernel, true);
		    	}
	        }
	        
	        Writer w2 = new FileWriter(psiBlastProfileKernelFile);
	        KernelUtil.writeMatrix(psiBlastProfileKernel, w2);
	        w2.close();
	        
	        
	        // The three residue kernels are read back, standardised and summed the same way as the
	        // protein and domain layers.
	        File[] kernelFiles = {secStructKernelFile, rsaKernelFile, psiBlastProfileKernelFile};
	        
		    System.out.println("Computing the final residue kernel.");
		    double[][] combinedKernel = null;
		    for (int k = 0; k < kernelFiles.length; k++) {
		    	Reader r = new FileReader(kernelFiles[k]);
		        double[][] kernel = KernelUtil.readDoubleMatrix(r);
		        r.close();
		        KernelUtil.standardize(kernel, true);
		        
		        if (k == 0) {
		        	combinedKernel = kernel;
		        } else {
		        	KernelUtil.sum(combinedKernel, kernel, true);
		        }
		    }
		    
		    Writer w3 = new FileWriter(residueKernelFile);
		    KernelUtil.writeMatrix(combinedKernel, w3);
		    w3.close();
        }
    }

    /**
     * Performs n*n swaps of two random positions, which may be the same; n = 100 means 10,000
     * swaps and 20,000 draws from rand. An empty list does nothing, and the cost grows with the
     * square of the list size.
     */
    protected static <T> void shuffleList(List<T> l, Random rand) {
		int n = l.size();
    	for (int i = 0; i < n * n; i++) {
	        int index1 = rand.nextInt(n);
	        int index2 = rand.nextInt(n);
	        T temp = l.get(index1);
	        l.set(index1, l.get(index2));
	        l.set(index2, temp);
    	}
	}

	/**
	 * Left-pads the decimal form with zeros up to totLen, e.g. padTo(7, 5) gives 00007; longer
	 * numbers are returned unchanged, e.g. padTo(123456, 5) gives 123456.
	 */
	protected static String padTo(int num, int totLen) {
    	String numStr = "" + num;
    	if (numStr.length() < totLen) {
    		StringBuffer temp = new StringBuffer("");
    		for (int i = 0; i < totLen - numStr.length(); i++) {
    			temp.append("0");
    		}
    		temp.append(numStr);
    		numStr = temp.toString();
    	}
    	return numStr;
	}
}
