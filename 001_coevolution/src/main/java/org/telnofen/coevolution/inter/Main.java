package org.telnofen.coevolution.inter;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.PrintStream;
import java.io.Reader;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Set;
import java.util.StringTokenizer;

import org.biojava.bio.structure.AminoAcid;
import org.biojava.bio.structure.Chain;
import org.biojava.bio.structure.Group;
import org.biojava.bio.structure.Structure;
import org.biojava.bio.structure.StructureException;
import org.biojava.bio.structure.io.PDBFileReader;
import org.telnofen.coevolution.core.config.Config;
import org.telnofen.coevolution.core.config.ConfigException;
import org.telnofen.coevolution.core.data.DataFormatException;
import org.telnofen.coevolution.core.data.MSA;
import org.telnofen.coevolution.core.data.NewickTree;
import org.telnofen.coevolution.core.data.Sequence;
import org.telnofen.coevolution.core.io.MsaReader;
import org.telnofen.coevolution.core.io.NewickTreeReader;
import org.telnofen.coevolution.core.io.NewickTreeTokenizer;
import org.telnofen.coevolution.core.io.PfamFastaProteinMsaReader;
import org.telnofen.coevolution.core.io.TmhmmProteinMsaReader;
import org.telnofen.coevolution.core.stat.MsaStats;
import org.telnofen.coevolution.core.stat.TreeSequenceWeighting;
import org.telnofen.coevolution.core.stat.WalkSequenceWeighting;
import org.telnofen.coevolution.core.tasks.AlignmentMaker;
import org.telnofen.coevolution.core.tasks.CoevolutionScoresAnalyzer;
import org.telnofen.coevolution.core.tasks.CoevolutionScoresCalculator;
import org.telnofen.coevolution.core.tasks.CoevolutionScoresPlotter;
import org.telnofen.coevolution.core.tasks.FileDownloader;
import org.telnofen.coevolution.core.tasks.PDBDistanceCalculator;

/**
 * The main program of inter-protein coevolution, which takes an input of a list
 * of protein complex structures and calculates the coevolution scores among
 * residue pairs in each of the interacting chain pairs from the multiple
 * sequence alignment data. It can also plot and analyze the scores.
 */
public class Main {
	
	/**
	 * The main program.
	 *
	 * @param baseDir the base directory of the relative paths in the configuration
	 * @param config the configuration parameters
	 */
	public static void start(File baseDir, Config config) throws ConfigException, DataFormatException, IOException, StructureException {
		// Read the parameters.
		// The list of protein complex structures to work on.
		BufferedReader proteinsFileReader = null;
		try {
			System.out.print("Protein list: ");
			String proteins = config.getProperty("proteins");
			proteinsFileReader = new BufferedReader(new FileReader(new File(baseDir, proteins)));
			System.out.println(proteins);

			// The data directory.
			System.out.print("Data directory: ");
			String dataBaseStr = config.getProperty("dataBase");
			File dataBase = new File(baseDir, dataBaseStr);
			System.out.println(dataBaseStr);

			// The result directory.
			System.out.print("Result directory: ");
			String resultBaseStr = config.getProperty("resultBase");
			File resultBase = new File(baseDir, resultBaseStr);
			System.out.println(resultBaseStr);

			// Whether to download the Pfam MSAs and phylogenetic trees
			// from Pfam.
			System.out.print("Download MSAs? ");
			// Any value other than "true", in any case, counts as false.
			boolean downloadMSAs = config.getProperty("downloadMSAs").equalsIgnoreCase("true");
			System.out.println(downloadMSAs);

			// Whether to download the PDB structure files.
			System.out.print("Download structures? ");
			boolean downloadStructs = config.getProperty("downloadStructs").equalsIgnoreCase("true");
			System.out.println(downloadStructs);

			// Whether to compute the inter-residue distances between the amino
			// acids in each chain pair of the complexes.
			System.out.print("Compute residue distances? ");
			boolean computeResDists = config.getProperty("computeResDists").equalsIgnoreCase("true");
			System.out.println(computeResDists);

			// Whether to align the sequences derived from the PDB structures
			// with those derived from the sequence alignments.
			System.out.print("Align PDB and MSA sequences? ");
			boolean alignPDBnMSA = config.getProperty("alignPDBnMSA").equalsIgnoreCase("true");
			System.out.println(alignPDBnMSA);

			// Whether to compute the coevolution scores.
			System.out.print("Compute coevolution scores? ");
			boolean computeScores = config.getProperty("computeScores").equalsIgnoreCase("true");
			System.out.println(computeScores);
			
			// Whether to merge the MSAs of the two interacting proteins before
			// calculating the coevolution scores.
			System.out.print("Merge MSAs? ");
			boolean mergeMSAs = config.getProperty("mergeMSAs").equalsIgnoreCase("true");
			System.out.println(mergeMSAs);
			
			// Whether to plot the coevolution scores calculated.
			System.out.print("Plot coevolution scores? ");
			boolean plotScores = config.getProperty("plotScores").equalsIgnoreCase("true");
			System.out.println(plotScores);
			
			// Whether to analyze the coevolution scores calculated.
			System.out.print("Analyze coevolution scores? ");
			boolean analyzeScores = config.getProperty("analyzeScores").equalsIgnoreCase("true");
			System.out.println(analyzeScores);

			// The methods for sequence alignment to use.
			System.out.print("Alignment methods: ");
			Set alignMethod = config.getPropertySet("alignMethod", ",");
			System.out.println(alignMethod);

			List pdbIDs = new ArrayList();
			final List[] chainIDs = {new ArrayList(), new ArrayList()};
			final List[] uniprotIDs = {new ArrayList(), new ArrayList()};
			final List[] pfamIDs = {new ArrayList(), new ArrayList()};
			// Load the list of structures from the file, skipping the first line.
			String line = proteinsFileReader.readLine();
			// The first line is a header. Reading stops at end of file or at the first blank line,
			// so rows after a blank line are ignored.
			for (line = proteinsFileReader.readLine(); line != null && line.trim().length() != 0; line = proteinsFileReader.readLine()) {

				// StringTokenizer treats consecutive tabs as one delimiter, so an empty field
				// shifts every later field. A row with too few fields throws
				// NoSuchElementException and aborts the whole run.
				StringTokenizer st = new StringTokenizer(line, "\t", false);
				if (line.startsWith("//")) {
					continue;
				}

				// Keep the list of protein IDs of the interacting pairs.
				String pdbID = st.nextToken().trim().toLowerCase();
				// pdbIDs, chainIDs, uniprotIDs and pfamIDs are parallel lists: index s in each
				// refers to the same input row.
				pdbIDs.add(pdbID);

				// Keep the list of chain IDs of the interacting pairs in the
				// structure.
				for (int c = 0; c < chainIDs.length; c++) {
					String chainID = st.nextToken().trim().toUpperCase();
					chainIDs[c].add(chainID);
				}

				// Keep the list of Uniprot IDs of the interacting pairs in
				// the structure.
				for (int c = 0; c < chainIDs.length; c++) {
					String uniprotID = st.nextToken().trim().toUpperCase();
					uniprotIDs[c].add(uniprotID);
				}

				// Keep the list of Pfam IDs of the interacting pairs in the
				// structure.
				for (int c = 0; c < chainIDs.length; c++) {
					String pfamIDList = st.nextToken();
					StringTokenizer pfamTokenizer = new StringTokenizer(pfamIDList, ",", false);
					// An empty Pfam field gives a zero-length array, and then this row produces no
					// alignment or scoring work.
					String[] pfamIDArray = new String[pfamTokenizer.countTokens()];
					for (int f = 0; f < pfamIDArray.length; f++) {
						pfamIDArray[f] = pfamTokenizer.nextToken().trim().toUpperCase();
					}
					pfamIDs[c].add(pfamIDArray);
				}
			}

			// Download the PDB files of the structures if requested.
			if (downloadStructs) {

				for (int s = 0; s < pdbIDs.size(); s++) {
					String pdbID = (String) pdbIDs.get(s);
					// "NA" marks a row with no structure. Such rows skip downloads, distances and
					// alignment, and are scored with NaN distances and residue IDs of -1.
					if (pdbID.equalsIgnoreCase("NA")) {
						continue;
					}
					File pdbFile = new File(dataBase, pdbID + ".pdb");
					System.out.print("Downloading PDB file for " + pdbID + "...");
					FileDownloader.downloadPDBFile(pdbID, pdbFile);
					System.out.println(" Done.");
				}

			}

			// Download the MSAs and phylogenetic trees from Pfam if requested.
			if (downloadMSAs) {

				for (int s = 0; s < pdbIDs.size(); s++) {
					for (int c = 0; c < chainIDs.length; c++) {
						// A family listed in several rows is downloaded once for each row.
						String[] pfamIDArray = (String[]) pfamIDs[c].get(s);
						for (int f = 0; f < pfamIDArray.length; f++) {
							String pfamID = pfamIDArray[f];

							// Download the MSA file from Pfam.
							File msaFile = new File(dataBase, pfamID + ".fasta");
							System.out.print("Downloading Pfam MSA file for " + pfamID + "...");
							FileDownloader.downloadPfamMSA(pfamID, msaFile, false);
							System.out.println(" Done.");
							
							// Download the phylogentic tree file from Pfam.
							File treeFile = new File(dataBase, pfamID + ".tree");
							System.out.print("Downloading Pfam tree file for " + pfamID + "...");
							FileDownloader.downloadPfamTree(pfamID, treeFile, false);
							System.out.println(" Done.");
						}
					}
				}

			}

			// Compute the pairwise residue distances and align PDB and MSA
			// sequences if requested.
			if (computeResDists || alignPDBnMSA) {
				
				for (int s = 0; s < pdbIDs.size(); s++) {
					String pdbID = (String) pdbIDs.get(s);
					if (pdbID.equalsIgnoreCase("NA")) {
						continue;
					}
					String chainID1 = (String) chainIDs[0].get(s);
					String chainID2 = (String) chainIDs[1].get(s);

					File pdbFile = new File(dataBase, pdbID + ".pdb");
					// This name must match the distFile read back for the scores below.
					File distFile = new File(dataBase, pdbID + "-" + chainID1 + "_" + chainID2 + ".dist");

					System.out.print("Computing inter-residue distances for chains " + chainID1 + " and " + chainID2 + " of " + pdbID + "...");

					Structure struct = (new PDBFileReader()).getStructure(pdbFile);
					Chain chain1 = struct.getChainByPDB(chainID1);
					Chain chain2 = struct.getChainByPDB(chainID2);		
					List groups1 = chain1.getGroups();
					List groups2 = chain2.getGroups();
					List[] groupsArray = {groups1, groups2};
					for (int ga = 0; ga < 2; ga++) {
						// Removal runs backwards so that deleting index g never shifts a group
						// that has not been visited yet. Only "amino" groups remain, which the
						// AminoAcid cast that builds the PDB sequence relies on.
						for (int g = groupsArray[ga].size() - 1; g >= 0; g--) {
							if (!((Group) groupsArray[ga].get(g)).getType().equalsIgnoreCase("amino")) {
								groupsArray[ga].remove(g);
							}
						}
					}
					if (computeResDists) {
						PrintStream ps = new PrintStream(new FileOutputStream(distFile));
						for (int g1 = 0; g1 < groups1.size(); g1++) {
							Group group1 = (Group) groups1.get(g1);
							String group1Type = group1.getType();
							if (!group1Type.equalsIgnoreCase("amino")) {
								continue;
							}
							for (int g2 = 0; g2 < groups2.size(); g2++) {
								Group group2 = (Group) groups2.get(g2);
								String group2Type = group2.getType();
								if (!group2Type.equalsIgnoreCase("amino")) {
									continue;
								}
								// g1 and g2 index the amino-only group lists, which are also the
								// ungapped positions of the PDB sequences built below. The reader
								// of distFile below uses them directly as distances[pos1][pos2].
								ps.println(g1 + "\t" + g2 + "\t" + PDBDistanceCalculator.getDist(group1, group2));
							}
						}
						ps.close();

						for (int c = 0; c < 2; c++) {
							// This name must match the pdbLookupFile read back below.
							File pdbLookupFile = new File(dataBase, pdbID + "_" + chainIDs[c].get(s) + "_lookup.txt");
							PrintStream ps2 = new PrintStream(new FileOutputStream(pdbLookupFile));
							List groups = struct.getChainByPDB((String) chainIDs[c].get(s)).getGroups();
							for (int g = 0; g < groups.size(); g++) {
								ps2.println(((Group) groups.get(g)).getPDBCode());
							}
							ps2.close();
						}

						System.out.println(" Done.");
					}
					
					if (alignPDBnMSA) {

						// Make the alignment of the PDB sequences and the
						// corresponding Uniprot sequences.
						for (int c = 0; c < chainIDs.length; c++) {

							// Construct the PDB sequence.
							StringBuffer pdbSequence = new StringBuffer("");
							for (int i = 0; i < groupsArray[c].size(); i++) {
								pdbSequence.append(((AminoAcid) groupsArray[c].get(i))
										.getAminoType());
							}

							String uniprotID = (String) uniprotIDs[c].get(s);
							String chainID = (String) chainIDs[c].get(s);
							String[] pfamIDArray = (String[]) pfamIDs[c].get(s);

							for (int f = 0; f < pfamIDArray.length; f++) {
								String pfamID = pfamIDArray[f];

								// Align the PDB sequence with the corresponding
								// MSA sequence, and store the
								// alignment in file.
								System.out.print("Aligning the sequences of chain " + chainID + " of " + pdbID + " and " + uniprotID + " in " + pfamID + "...");
								File msaFile = new File(dataBase, pfamID + ".fasta");

								MsaReader msaReader = new PfamFastaProteinMsaReader(new BufferedReader(new FileReader(msaFile)));
								// This name must match alignmentFile1 and alignmentFile2 below.
								File alignmentFile = new File(dataBase, pdbID + "-" + chainID + "-" + uniprotID + "-" + pfamID + ".fasta");
								AlignmentMaker.align(pdbID + "-" + chainID, uniprotID, pfamID, pdbSequence.toString().toUpperCase(), msaReader, alignmentFile);
								msaReader.close();

								System.out.println(" Done.");
							}
						}

					}
				}

			}

			// Calculate the coevolution scores for each pair of interacting
			// residues on both structures if requested.
			String[] alignMethods = { "Pfam", "Pfam_TMHMM", "Pfam_MUSCLE", "Pfam_TMHMM_MUSCLE", "Pfam_HMMER" };
			String[] msaFilenameSuffix = { ".fasta", ".fasta.TMHMM", ".out", ".TMHMM.out", ".HMMER.fasta" };
			Class[] msaReaderClass = { PfamFastaProteinMsaReader.class, TmhmmProteinMsaReader.class, PfamFastaProteinMsaReader.class, PfamFastaProteinMsaReader.class, PfamFastaProteinMsaReader.class };
			// A single filter serves every combination; init is called for each combination before
			// it is used.
			InterMsaFilter msaFilter = new InterMsaFilter(config);
			for (int s = 0; s < pdbIDs.size(); s++) {
				String pdbID = (String) pdbIDs.get(s);
				String chainID1 = (String) chainIDs[0].get(s);
				String chainID2 = (String) chainIDs[1].get(s);
				String uniprotID1 = (String) uniprotIDs[0].get(s);
				String uniprotID2 = (String) uniprotIDs[1].get(s);
				String[] pfamIDArray1 = (String[]) pfamIDs[0].get(s);
				String[] pfamIDArray2 = (String[]) pfamIDs[1].get(s);
				
				for (int f1 = 0; f1 < pfamIDArray1.length; f1++) {
					String pfamID1 = pfamIDArray1[f1];
					for (int f2 = 0; f2 < pfamIDArray2.length; f2++) {
						String pfamID2 = pfamIDArray2[f2];
						for (int a = 0; a < alignMethods.length; a++) {
							if (!alignMethod.contains(alignMethods[a])) {
								continue;
							}
							
							MsaReader mergedMsaReader1 = null;
							MsaReader mergedMsaReader2 = null;
							NewickTreeReader mergedTreeReader1 = null;
							NewickTreeReader mergedTreeReader2 = null;
							try {
								// First obtain the merged MSAs of the two interacting
								// protein and their corresponding phylogenetic trees.
								File mergedMsaFile1 = new File(dataBase, pfamID1 + "_ref" + pfamID2 + msaFilenameSuffix[a]);
								File mergedMsaFile2 = new File(dataBase, "ref" + pfamID1 + "_" + pfamID2 + msaFilenameSuffix[a]);
								File mergedTreeFile1 = new File(dataBase, pfamID1 + "_ref" + pfamID2 + ".tree");
								File mergedTreeFile2 = new File(dataBase, "ref" + pfamID1 + "_" + pfamID2 + ".tree");
								// When merging is off, the four merged files must already exist
								// from an earlier run, or the steps below fail for this
								// combination.
								if (mergeMSAs) {
									File msaFile1 = new File(dataBase,	pfamID1 + msaFilenameSuffix[a]);
									File msaFile2 = new File(dataBase, pfamID2 + msaFilenameSuffix[a]);
									// Reflection requires each reader class to have a public
									// constructor taking a Reader. Failures here surface as
									// exceptions caught after the analysis of this MSA source.
									MsaReader msaReader1 = (MsaReader)msaReaderClass[a].getConstructor(new Class[] {Reader.class})
											.newInstance(new Object[] {new BufferedReader(new FileReader(msaFile1))});
									MsaReader msaReader2 = (MsaReader)msaReaderClass[a].getConstructor(new Class[] {Reader.class})
											.newInstance(new Object[] {new BufferedReader(new FileReader(msaFile2))});
									File treeFile1 = new File(dataBase,	pfamID1 + ".tree");
									File treeFile2 = new File(dataBase, pfamID2 + ".tree");
									NewickTreeReader treeReader1 = new NewickTreeReader(new NewickTreeTokenizer(new BufferedReader(new FileReader(treeFile1))));
									NewickTreeReader treeReader2 = new NewickTreeReader(new NewickTreeTokenizer(new BufferedReader(new FileReader(treeFile2))));

									MsaMerger.merge(
											new String[]{uniprotID1, uniprotID2},
											new MsaReader[]{msaReader1, msaReader2},
											new NewickTreeReader[]{treeReader1, treeReader2},
											new File[]{mergedMsaFile1, mergedMsaFile2},
											new File[]{mergedTreeFile1, mergedTreeFile2});
									
									msaReader1.close();
									msaReader2.close();
									treeReader1.close();
									treeReader2.close();
								}
	
								// Filtering runs whenever any of the three later steps is on,
								// because plotting and analysis also take msaFilter.
								if (computeScores || plotScores || analyzeScores) {
									
									// Perform sequence filtering on the MSAs.
									mergedMsaReader1 = new PfamFastaProteinMsaReader(new BufferedInputStream(new FileInputStream(mergedMsaFile1)));
									mergedMsaReader2 = new PfamFastaProteinMsaReader(new BufferedInputStream(new FileInputStream(mergedMsaFile2)));
									mergedTreeReader1 = new NewickTreeReader(new NewickTreeTokenizer(new BufferedReader(new FileReader(mergedTreeFile1))));
									mergedTreeReader2 = new NewickTreeReader(new NewickTreeTokenizer(new BufferedReader(new FileReader(mergedTreeFile2))));
									msaFilter.init(
											new String[]{uniprotID1, uniprotID2},
											new MsaReader[]{mergedMsaReader1, mergedMsaReader2},
											new NewickTreeReader[]{mergedTreeReader1, mergedTreeReader2});
									System.out.println("Performing sequence filtering of the MSAs of " + pfamID1 + " and " + pfamID2 + " from " + alignMethods[a] + "...");
									int oldMSASize = msaFilter.getMsas()[0].size();
									msaFilter.filterSequences();
									int newMSASize = msaFilter.getMsas()[0].size();
									System.out.println((oldMSASize - newMSASize) + " sequences filtered, " + newMSASize + " left.");
									msaFilter.validateMSAs();
	
								}
								
								// compute, plot and analyze all share this file. Plotting or
								// analyzing without computing needs it from an earlier run.
								File scoreFile = new File(resultBase, pdbID + "-" + chainID1	+ "_" + chainID2 + "-" + uniprotID1	+ "_" + uniprotID2 + "-" + pfamID1 + "_" + pfamID2 + "." + alignMethods[a] + ".scores");
								
								if (computeScores) {
	
									System.out.println("Calculating the coevolution scores of " + pdbID + " (chain " + chainID1 + ": " + uniprotID1 + " and chain " + chainID2 + ": " + uniprotID2 + ") using the MSAs of " + pfamID1 + " and " + pfamID2 + " from " + alignMethods[a] + "...");
									
									BufferedReader distFileReader = null;
									Reader[] alignmentFileReaders = null;
									CoevolutionScoresCalculator cal = null;
									try {
	
										// Obtain the set of MSAs after the sequence
										// filtering.
										MSA[] msas = msaFilter.getMsas();
										NewickTree[] trees = msaFilter.getTrees();
										
										// Get the pair-wise inter-residue distances
										// between the two
										// chains of the PDB structure.
										File distFile = new File(dataBase, pdbID + "-" + chainID1 + "_" + chainID2 + ".dist");
	
										// Obtain the alignment of the PDB sequences
										// to their corresponding Uniprot sequences
										// derived from Pfam alignments.
										File alignmentFile1 = new File(dataBase, pdbID + "-" + chainID1 + "-" + uniprotID1 + "-" + pfamID1 + ".fasta");
										File alignmentFile2 = new File(dataBase, pdbID + "-" + chainID2 + "-" + uniprotID2 + "-" + pfamID2 + ".fasta");
										Sequence[] pdbAlignedSeqs = new Sequence[2];
										Sequence[] uniprotAlignedSeqs = new Sequence[2];
										Sequence[] uniprotMSASeqs = new Sequence[2];
										
										// Read the pair-wise inter-residue
										// distances between the chains in the PDB
										// structure.
										double[][] distances = null;
										boolean haveStruct = !pdbID.equalsIgnoreCase("NA");
										int[][] pdbResidueIDs = new int[2][];
										if (haveStruct) {
											distFileReader = new BufferedReader(new FileReader(distFile));
	
											alignmentFileReaders = new Reader[]{new FileReader(alignmentFile1), new FileReader(alignmentFile2)};
											for (int c = 0; c < 2; c++) {										
												MsaReader alignmentMsaReader = new PfamFastaProteinMsaReader(alignmentFileReaders[c]);
												
												MSA pdbUniprotAlignment = alignmentMsaReader.readMsa();
												// Sequence 0 of the alignment file is taken as the
												// PDB sequence and sequence 1 as the Uniprot
												// sequence.
												pdbAlignedSeqs[c] = pdbUniprotAlignment.getSequence(0);
												uniprotAlignedSeqs[c] = pdbUniprotAlignment.getSequence(1);
												
												// The Uniprot sequence must survive filtering. If it
												// does not, the exception ends only this
												// combination, through the catch after the score calculation.
												uniprotMSASeqs[c] = msas[c].getSequence(uniprotAlignedSeqs[c].getId());
												if (uniprotMSASeqs[c] == null) {
													throw new RuntimeException("The sequence in the PDB-Uniprot alignment file is not found in the MSA.");
												}
	
											}
											
											// The matrix is sized by the ungapped PDB lengths in
											// the alignment file and starts as NaN, so any pair
											// missing from the .dist file keeps NaN as its
											// distance. A .dist index beyond these lengths throws.
											distances = new double[pdbAlignedSeqs[0].ungappedLength()][];
											for (int i = 0; i < distances.length; i++) {
												distances[i] = new double[pdbAlignedSeqs[1].ungappedLength()];
												Arrays.fill(distances[i],	Double.NaN);
											}
											line = distFileReader.readLine();
											
											// A first line without a tab is a title line; skip it.
											if (line != null && line.indexOf("\t") == -1) {
												line = distFileReader.readLine();
											}
											
											for (; line != null	&& line.trim().length() != 0; line = distFileReader.readLine()) {
												StringTokenizer distTokenizer = new StringTokenizer(line, "\t", false);
												int pos1 = Integer.parseInt(distTokenizer.nextToken());
												int pos2 = Integer.parseInt(distTokenizer.nextToken());
												double dist = Double.parseDouble(distTokenizer.nextToken());
												distances[pos1][pos2] = dist;
											}
											
											for (int c = 0; c < 2; c++) {										
												File pdbLookupFile = new File(dataBase, pdbID + "_" + chainIDs[c].get(s) + "_lookup.txt");
												BufferedReader pdbLookupFileReader = new BufferedReader(new FileReader(pdbLookupFile));
												// Line i of the lookup file becomes the PDB residue
												// number of ungapped PDB position i. The file needs
												// at least as many lines as that length, and each
												// line must parse with Integer.parseInt.
												pdbResidueIDs[c] = new int[pdbAlignedSeqs[c].ungappedLength()];
												try {
													for (int i = 0; i < pdbAlignedSeqs[c].ungappedLength(); i++) {
														pdbResidueIDs[c][i] = Integer.parseInt(pdbLookupFileReader.readLine());
													}
												} finally {
													pdbLookupFileReader.close();
												}
											}
										}
										
										// Obtain MsaStats objects for the MSAs.
										MsaStats[] msaStats = new MsaStats[] {
												new MsaStats(msas[0]),
												new MsaStats(msas[1])};
										
										// Obtain the tree-based sequence weights for
										// the merged MSAs.
										double[] treeSeqWeights1 = TreeSequenceWeighting.getWeights(msas[0], trees[0]);
										double[] treeSeqWeights2 = TreeSequenceWeighting.getWeights(msas[1], trees[1]);
										// Row-wise averaging assumes row r is the same organism
										// pair in both merged MSAs and that both hold the same
										// number of rows after filtering. The merge and the filter
										// must keep that order.
										double[] treeSeqWeights = new double[treeSeqWeights1.length];
										for (int r = 0; r < treeSeqWeights1.length; r++) {
											treeSeqWeights[r] = (treeSeqWeights1[r] + treeSeqWeights2[r]) / 2;
										}
	
										// Obtain the random walk-based sequence weights
										// for the merged MSAs.
										double[] walkSeqWeights1 = WalkSequenceWeighting.getWeights(msas[0], msaStats[0]);
										double[] walkSeqWeights2 = WalkSequenceWeighting.getWeights(msas[1], msaStats[1]);
										double[] walkSeqWeights = new double[walkSeqWeights1.length];
										for (int r = 0; r < walkSeqWeights1.length; r++) {
											walkSeqWeights[r] = (walkSeqWeights1[r] + walkSeqWeights2[r]) / 2;
										}
										double[][] pEqGivenR1R2I = msaStats[0].getPEqGivenR1R2();
										double[][] pEqGivenR1R2J = msaStats[1].getPEqGivenR1R2();
										// This matrix is lower-triangular: row r1 holds only
										// entries for r2 < r1, so for 4 sequences the row lengths
										// are 0, 1, 2 and 3. Each entry is the mean of the two
										// MSAs' values for the same sequence pair.
										double[][] pEqGivenR1R2 = new double[msas[0].size()][];
										for (int r1 = 0; r1 < msas[0].size(); r1++) {
											pEqGivenR1R2[r1] = new double[r1];
											for (int r2 = 0; r2 < r1; r2++) {
												pEqGivenR1R2[r1][r2] = (pEqGivenR1R2I[r1][r2] + pEqGivenR1R2J[r1][r2]) / 2;
											}
										}
										
										// The files for the indexed SCA mean arrays.
										File scaDBMeanFile = new File(resultBase, pdbID + "-" + chainID1 + "_" + uniprotID1 + "-" + pfamID1 + "." + alignMethods[a] + ".db.sca");
										File scaTMMeanFile = new File(resultBase, pdbID + "-" + chainID1 + "_" + uniprotID1 + "-" + pfamID1 + "." + alignMethods[a] + ".tm.sca");
										cal = new CoevolutionScoresCalculator(scoreFile, scaDBMeanFile, scaTMMeanFile, msas[0], config);
										
										// Calculate the coevolution scores between
										// the MSA columns.
										for (int i = 0; i < msas[0].getSequenceLength(); i++) {
											
											// -1 stands for "no structure". Otherwise column i is
											// mapped in three steps: MSA column, then ungapped
											// Uniprot index, then gapped index in the PDB-Uniprot
											// alignment, then ungapped PDB index. A gap at any
											// step skips the column.
											int pdbAlignedSeqUngappedIndexI = -1;
											if (haveStruct) {
												// Check whether this MSA column has a corresponding
												// amino acid in the PDB structure.	
												int uniprotMSASeqUngappedIndexI = uniprotMSASeqs[0].getUngappedIndex(i);
												if (uniprotMSASeqUngappedIndexI == -1) {
													// In case there is no amino acid, no aligned Uniprot sequence and so no aligned PDB sequence.
													continue;
												}
												int uniprotAlignedSeqGappedIndexI = uniprotAlignedSeqs[0].getGappedIndex(uniprotMSASeqUngappedIndexI);
												if (uniprotAlignedSeqGappedIndexI == -1) {
													// In case the Uniprot sequence has a gap at that position, no aligned PDB sequence.
													continue;
												}
												pdbAlignedSeqUngappedIndexI = pdbAlignedSeqs[0].getUngappedIndex(uniprotAlignedSeqGappedIndexI);
												if (pdbAlignedSeqUngappedIndexI == -1) {
													// In case the PDB sequence has a gap at that position, no aligned PDB sequence.
													continue;
												}
											}
	
											char[] charsI = msas[0].getChars(i);
	
											for (int j = 0; j < msas[1].getSequenceLength(); j++) {		
												
												int pdbAlignedSeqUngappedIndexJ = -1;
												if (haveStruct) {
													int uniprotMSASeqUngappedIndexJ = uniprotMSASeqs[1].getUngappedIndex(j);
													if (uniprotMSASeqUngappedIndexJ == -1) {
														continue;
													}
													int uniprotAlignedSeqGappedIndexJ = uniprotAlignedSeqs[1].getGappedIndex(uniprotMSASeqUngappedIndexJ);
													if (uniprotAlignedSeqGappedIndexJ == -1) {
														continue;
													}
													pdbAlignedSeqUngappedIndexJ = pdbAlignedSeqs[1].getUngappedIndex(uniprotAlignedSeqGappedIndexJ);
													if (pdbAlignedSeqUngappedIndexJ == -1) {
														continue;
													}
												}
												
												char[] charsJ = msas[1].getChars(j);
												
												// NaN means either there is no structure or the pair
												// is absent from the .dist file.
												double dist = haveStruct ? distances[pdbAlignedSeqUngappedIndexI][pdbAlignedSeqUngappedIndexJ] : Double.NaN;
												cal.computeScores(i, 
														haveStruct ? pdbResidueIDs[0][pdbAlignedSeqUngappedIndexI] : -1,
														charsI, j,
														haveStruct ? pdbResidueIDs[1][pdbAlignedSeqUngappedIndexJ] : -1,
														charsJ,	dist, pEqGivenR1R2, 
														msaStats[0].getPEqGivenC(i), msaStats[1].getPEqGivenC(j),
														treeSeqWeights,	walkSeqWeights);
											}
										}	
	
										cal.close();
									}
									catch (Exception ex) {
										System.out.println();
										ex.printStackTrace();
									}
									finally {
										// A reader may still be null if an earlier step threw; the
										// empty catches absorb that, and each close is tried
										// independently.
										try {
											distFileReader.close();
										}
										catch (Exception ex) {}
										try {
											alignmentFileReaders[0].close();
										}
										catch (Exception ex) {}
										try {
											alignmentFileReaders[1].close();
										}
										catch (Exception ex) {}
										try {
											cal.close();
										}
										catch (Exception ex) {}
									}
	
									System.out.println("Done.");
									
								}
								
								if (plotScores) {
									
									try {
									System.out.println("Plotting the coevolution scores of " + pdbID + " (chain " + chainID1 + ": " + uniprotID1 + " and chain " + chainID2 + ": " + uniprotID2 + ") using the MSAs of " + pfamID1 + " and " + pfamID2 + " from " + alignMethods[a] + "...");		
									
									// Plot the coevolution scores.
									File plotFile = new File(resultBase, pdbID + "-" + chainID1	+ "_" + chainID2 + "-" + uniprotID1	+ "_" + uniprotID2 + "-" + pfamID1 + "_" + pfamID2 + "." + alignMethods[a] + ".pdf");
	
									CoevolutionScoresPlotter.plot(scoreFile, plotFile, msaFilter);
									
									System.out.println("Done.");
									}
									catch (OutOfMemoryError ome) {
										System.gc();
										System.out.println(" Aborted due to out of memory.");
									}
								}
								
								if (analyzeScores) {
									
									System.out.println("Analyzing the coevolution scores of " + pdbID + " (chain " + chainID1 + ": " + uniprotID1 + " and chain " + chainID2 + ": " + uniprotID2 + ") using the MSAs of " + pfamID1 + " and " + pfamID2 + " from " + alignMethods[a] + "...");	

									// Analyze the coevolution scores.
									File analysisFile = new File(resultBase, "analysis.txt");
									File validSitePairsFile = new File(resultBase, pdbID + "-" + chainID1	+ "_" + chainID2 + "-" + uniprotID1	+ "_" + uniprotID2 + "-" + pfamID1 + "_" + pfamID2 + "." + alignMethods[a] + "_validSitePairs.txt");
									File rocFile = new File(resultBase, pdbID + "-" + chainID1	+ "_" + chainID2 + "-" + uniprotID1	+ "_" + uniprotID2 + "-" + pfamID1 + "_" + pfamID2 + "." + alignMethods[a] + "_ROC.pdf");
									CoevolutionScoresAnalyzer.analyze(scoreFile, analysisFile, validSitePairsFile, rocFile,	msaFilter, "PDB ID\tUniprot ID1\tUniprot ID2\tChain ID1\tChain ID2\tPfam ID1\tPfam ID2\tMSA src\t",
											pdbID + "\t" + uniprotID1 + "\t" + uniprotID2 + "\t" + chainID1 + "\t" + chainID2 + "\t" + pfamID1 + "\t" + pfamID2 + "\t" + alignMethods[a] + "\t", config);
	
									System.out.println("Done.");
								}
	
							}
							catch (Exception e) {
								System.out.println();
								e.printStackTrace();
							}
							finally {
								try {
									mergedMsaReader1.close();
								}
								catch (Exception e) {}
								try {
									mergedMsaReader2.close();
								}
								catch (Exception e) {}
								try {
									mergedTreeReader1.close();
								}
								catch (Exception e) {}
								try {
									mergedTreeReader2.close();
								}
								catch (Exception e) {}
							}
						}
					}
				}
			}

		}
		finally {
			// The reader may be null if opening it failed; the empty catch covers that.
			System.out.println();

			try {
				proteinsFileReader.close();
			}
			catch (Exception e) {}
		}
	}
	
	public static void main(String[] argv) {
		
		try {
			
			// Load the configuration parameters.
			Config config = new Config();
			// Each argument is loaded as a config file in order. Relative paths in them resolve
			// against the working directory.
			for (int i = 0; i < argv.length; i++) {
				config.load(new File(argv[i]));
			}
			start(new File("."), config);
			
		}
		catch (Exception e) {
			e.printStackTrace();
		}
	}
}
