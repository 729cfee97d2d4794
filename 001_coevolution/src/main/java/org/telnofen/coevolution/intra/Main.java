/*
 * Runs a configurable coevolution pipeline over a tab-separated list of entries, each giving a PDB
 * ID, a UniProt ID and one or more Pfam IDs. Optional stages run in a fixed order: download
 * structures and Pfam MSAs and trees, write residue distance and lookup files from each structure,
 * align each PDB sequence with its UniProt row, then filter each MSA and compute, plot and analyze
 * coevolution scores for every family and enabled alignment method. Stages pass data only through
 * files named from the IDs under the data and result directories, so a stage run alone reads what
 * an earlier run left there. One IntraMsaFilter is re-initialized for each family and method, and
 * errors are printed and rethrown only when terminateOnError is set.
 */
package org.telnofen.coevolution.intra;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.PrintStream;
import java.io.Reader;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;
import java.util.Random;
import java.util.Set;
import java.util.StringTokenizer;
import java.util.TreeMap;

import org.biojava.bio.structure.AminoAcid;
import org.biojava.bio.structure.Atom;
import org.biojava.bio.structure.Chain;
import org.biojava.bio.structure.Group;
import org.biojava.bio.structure.Structure;
import org.biojava.bio.structure.io.PDBFileReader;
import org.telnofen.coevolution.core.config.Config;
import org.telnofen.coevolution.core.data.FastaProteinSequence;
import org.telnofen.coevolution.core.data.MSA;
import org.telnofen.coevolution.core.data.NewickTree;
import org.telnofen.coevolution.core.data.Sequence;
import org.telnofen.coevolution.core.io.FastaProteinMsaReader;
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

public class Main
{
	/**
	 * All settings are read and echoed before any work starts, so a non-numeric shuffleCount fails
	 * with NumberFormatException before any download or computation.
	 */
	public static void start( File baseDir, Config config ) throws Exception {
		BufferedReader proteinsFileReader = null;
		try {
			System.out.print("Protein list: ");
			String proteins = config.getProperty("proteins");
			proteinsFileReader = new BufferedReader(new FileReader(new File(baseDir, proteins)));
			System.out.println(proteins);
	    
			System.out.print("Data directory: ");
			String dataBaseStr = config.getProperty("dataBase");
			File dataBase = new File(baseDir, dataBaseStr);
			System.out.println(dataBaseStr);
	    
			System.out.print("Result directory: ");
			String resultBaseStr = config.getProperty("resultBase");
			File resultBase = new File(baseDir, resultBaseStr);
			System.out.println(resultBaseStr);

			System.out.print("Download MSAs? ");
			boolean downloadMSAs = config.getProperty("downloadMSAs").equalsIgnoreCase("true");
			System.out.println(downloadMSAs);
	    
			System.out.print("Download structures? ");
			boolean downloadStructs = config.getProperty("downloadStructs").equalsIgnoreCase("true");
			System.out.println(downloadStructs);
	    
			System.out.print("Compute residue distances? ");
			boolean computeResDists = config.getProperty("computeResDists").equalsIgnoreCase("true");
			System.out.println(computeResDists);
	    
			System.out.print("Align PDB and MSA sequences? ");
			boolean alignPDBnMSA = config.getProperty("alignPDBnMSA").equalsIgnoreCase("true");
			System.out.println(alignPDBnMSA);

			System.out.print("Compute coevolution scores? ");
			boolean computeScores = config.getProperty("computeScores").equalsIgnoreCase("true");
			System.out.println(computeScores);

			System.out.print("Compute shuffled coevolution scores? ");
			boolean computeShuffledScores = config.getProperty("computeShuffledScores").equalsIgnoreCase("true");
			System.out.println(computeShuffledScores);

			// Stays 0 unless shuffled scores are requested, so the scoring loop then makes a
			// single pass with index 0.
			int shuffleCount = 0;
			if ( computeShuffledScores ) {
				System.out.print("Number of shuffles: ");
				shuffleCount = Integer.parseInt( config.getProperty("shuffleCount") );
				System.out.println(shuffleCount);
			}

			System.out.print("Plot coevolution scores? ");
			boolean plotScores = config.getProperty("plotScores").equalsIgnoreCase("true");
			System.out.println(plotScores);

			System.out.print("Analyze coevolution scores? ");
			boolean analyzeScores = config.getProperty("analyzeScores").equalsIgnoreCase("true");
			System.out.println(analyzeScores);

			System.out.print("Terminate execution on error? ");
			boolean terminateOnError = config.getProperty("terminateOnError").equalsIgnoreCase("true");
			System.out.println(terminateOnError);

			System.out.print("Alignment methods: ");
			// Entries of this set are matched by contains against the names in alignMethods below,
			// so only methods spelled exactly as there are run.
			Set alignMethod = config.getPropertySet("alignMethod", ",");
			System.out.println(alignMethod);
			
			
			
			// Parallel lists indexed by entry position; each pfamIDs element is a String[] because
			// one entry can name several families.
			List pdbIDs = new ArrayList();
			List uniprotIDs = new ArrayList();
			List pfamIDs = new ArrayList();
			
			// The first line of the protein list is a header and is skipped
			String line = proteinsFileReader.readLine();
			// Reading stops at the first blank line or at end of file, so anything after a blank
			// line is ignored.
			for ( line = proteinsFileReader.readLine(); line != null && line.trim().length() != 0; line = proteinsFileReader.readLine() ) {
				StringTokenizer st = new StringTokenizer( line, "\t", false );
				if ( line.startsWith("//") ) {
					continue;
				}
				
				// Each line needs at least three tab-separated fields, else nextToken throws. For
				// "1abc\tq9xyz\tpf001,pf002" this stores 1ABC, Q9XYZ and the array {PF001, PF002}.
				String pdbID = st.nextToken().trim().toUpperCase();
				pdbIDs.add( pdbID );
				
				String uniprotID = st.nextToken().trim().toUpperCase();
				uniprotIDs.add( uniprotID );
				
				String pfamIDList = st.nextToken();
				StringTokenizer pfamTokenizer = new StringTokenizer( pfamIDList, ",", false );
				String[] pfamIDArray = new String[ pfamTokenizer.countTokens() ];
				for ( int tokenIndex = 0; tokenIndex < pfamIDArray.length; tokenIndex++ ) {
					pfamIDArray[ tokenIndex ] = pfamTokenizer.nextToken().trim().toUpperCase();
				}
				
				pfamIDs.add( pfamIDArray );
			}
			
			
			
			if ( downloadStructs ) {
				for ( int entry = 0; entry < pdbIDs.size(); entry++ ) {
					String pdbID = (String)( pdbIDs.get(entry) );
					// "NA" marks an entry with no structure; it is skipped here and in the
					// distance stage, and scoring runs without distances for it.
					if ( pdbID.equals( "NA" ) )
						continue;
					
					File pdbFile = new File( dataBase, pdbID + ".pdb" );
					System.out.print("Downloading PDB file for "+pdbID+"...");
					FileDownloader.downloadPDBFile( pdbID, pdbFile );
					System.out.println(" Done.");
				}
			}
			
			
			if ( downloadMSAs ) {
				for ( int entry = 0; entry < pfamIDs.size(); entry++ ) {
					String[] pfamIDArray = (String[])( pfamIDs.get(entry) );
					for ( int pfamIndex = 0; pfamIndex < pfamIDArray.length; pfamIndex++ ) {
						String pfamID = pfamIDArray[ pfamIndex ];
						
						File msaFile = new File( dataBase, pfamID + ".fasta" );
						
						System.out.print("Downloading Pfam MSA file for "+pfamID+"...");
						FileDownloader.downloadPfamMSA( pfamID, msaFile, false );
						System.out.println(" Done.");
						
						File treeFile = new File( dataBase, pfamID + ".tree" );
						
						System.out.print("Downloading Pfam tree file for "+pfamID+"...");
						FileDownloader.downloadPfamTree( pfamID, treeFile, false );
						System.out.println(" Done.");
					}
				}
			}
			
			
			if ( computeResDists || alignPDBnMSA ) {
				for ( int entry = 0; entry < pdbIDs.size(); entry++ ) {
					String pdbID = (String)( pdbIDs.get(entry) );
					if ( pdbID.equals( "NA" ) )
						continue;
					
					// A file named pdbID.newnumbers.pdb is used when it exists, otherwise the
					// downloaded pdbID.pdb.
					File pdbFile = new File( dataBase, pdbID + ".newnumbers.pdb" );
					if ( ! pdbFile.exists() ) {
						pdbFile = new File( dataBase, pdbID + ".pdb" );
					}
					
					PDBFileReader reader = new PDBFileReader();
					Structure struct = reader.getStructure( pdbFile );
					
					// Keyed by Integer residue number so iteration is in ascending number order;
					// the Integer(String) constructor throws on a PDB code that is not a plain
					// integer.
					TreeMap groupsMap = new TreeMap();
					
					for ( int modelIndex = 0; modelIndex < struct.nrModels(); modelIndex++ ) {
						List chains = struct.getChains( modelIndex );
						
						for ( int chainIndex = 0; chainIndex < chains.size(); chainIndex++ ) {
							Chain chain = (Chain)( chains.get(chainIndex) );
							List groups = chain.getGroups();
							
							for ( int groupIndex = 0; groupIndex < groups.size(); groupIndex++ ) {
								Group grp = (Group)( groups.get(groupIndex) );
								String grpType = grp.getType();
								if ( grpType.equalsIgnoreCase("amino") ) {
									Integer residueNum = new Integer( grp.getPDBCode() );
									
									// Residues with the same number are merged across models and chains
									Group mappedGroup = (Group)( groupsMap.get( residueNum ) );
									// The first group seen for a number is kept and the atoms of
									// later groups with that number, from other chains or models,
									// are added to it. For example residue 10 in chains A and B
									// becomes one group holding both sets of atoms.
									if ( mappedGroup == null ) {
										groupsMap.put( residueNum, grp );
									} else {
										Iterator atomIterator = grp.iterator();
										while ( atomIterator.hasNext() ) {
											mappedGroup.addAtom( (Atom)( atomIterator.next() ) );
										}
									}
								}
							}
						}
					}
					
					// A group's index in this array is its rank by residue number, and the .dist
					// file, the lookup file and the PDB sequence all use it. Residues numbered 5,
					// 7 and 8 get indices 0, 1 and 2.
					Group[] groupsArray = new Group[groupsMap.size()];
					int groupCount = 0;
					for ( Iterator groupKeyIterator = groupsMap.keySet().iterator(); groupKeyIterator.hasNext(); ) {
						groupsArray[ groupCount++ ] = (Group)( groupsMap.get( groupKeyIterator.next() ) );
					}
					
					if ( computeResDists ) {
						System.out.print("Computing inter-residue distances for "+pdbID+"...");
						
						File distFile = new File( dataBase, pdbID + ".dist" );
						PrintStream distPrintStream = new PrintStream( new FileOutputStream( distFile ) );
						for ( int group1Index = 0; group1Index < groupsArray.length; group1Index++ ) {
							Group group1 = groupsArray[ group1Index ];
							// Starting at group1Index writes each unordered pair once, self pairs
							// included, always with the first index not above the second. Three
							// groups give six lines: 0-0, 0-1, 0-2, 1-1, 1-2, 2-2.
							for ( int group2Index = group1Index; group2Index < groupsArray.length; group2Index++ ) {
								Group group2 = groupsArray[ group2Index ];
								
								distPrintStream.println( group1Index + "\t" + group2Index + "\t" + PDBDistanceCalculator.getDist( group1, group2 ) );
							}
						}
						distPrintStream.close();
						
						// Line k holds the residue number of groupsArray[k]; the scoring stage
						// reads it back to report real residue numbers instead of indices.
						File pdbLookupFile = new File( dataBase, pdbID + "_lookup.txt" );
						PrintStream lookupPrintStream = new PrintStream( new FileOutputStream( pdbLookupFile ) );
						for ( int groupIndex = 0; groupIndex < groupsArray.length; groupIndex++ ) {
							lookupPrintStream.println( groupsArray[ groupIndex ].getPDBCode() );
						}
						lookupPrintStream.close();
						
						System.out.println(" Done.");
					}
					
					
					if ( alignPDBnMSA ) {
						StringBuffer pdbSequence = new StringBuffer("");
						
						AminoAcid aa;
						// Built in the same order as groupsArray, so ungapped position k of this
						// sequence is group k in the .dist and lookup files.
						for ( int aaIndex = 0; aaIndex < groupsArray.length; aaIndex++ ) {
							aa = (AminoAcid)( groupsArray[ aaIndex ] );
							pdbSequence.append( aa.getAminoType() );
						}
						
						String uniprotID = (String)( uniprotIDs.get(entry) );
						String[] pfamIDArray = (String[])( pfamIDs.get(entry) );
						
						for ( int pfamIndex = 0; pfamIndex < pfamIDArray.length; pfamIndex++ ) {
							String pfamID = pfamIDArray[ pfamIndex ];
							
							System.out.print("Aligning the sequences of "+pdbID+" and "+uniprotID+" in "+pfamID+"...");
							
							File msaFile = new File( dataBase, pfamID + ".fasta" );
							MsaReader msaReader = new FastaProteinMsaReader( new BufferedReader( new FileReader( msaFile ) ) );
							File alignmentFile = new File( dataBase, pdbID + "-" + uniprotID + "-" + pfamID + ".fasta" );
							// Writes pdbID-uniprotID-pfamID.fasta, which scoring reads back taking
							// the first sequence as the PDB row and the second as the UniProt row.
							AlignmentMaker.align( pdbID, uniprotID, pfamID, pdbSequence.toString().toUpperCase(), msaReader, alignmentFile );
							msaReader.close();
							
							System.out.println(" Done.");
						}
					}
				}
			}
			
			
			// These three arrays are parallel and indexed by methodIndex, so they must keep the
			// same length and order. For example Pfam_TMHMM reads PFAMID.fasta.TMHMM with
			// TmhmmProteinMsaReader.
			String[] alignMethods = new String[]{
				"FASTA",
				"Pfam",
				"Pfam_TMHMM",
				"Pfam_MUSCLE",
				"Pfam_TMHMM_MUSCLE",
				"Pfam_HMMER"
			};
			
			String[] msaFilenameSuffix = new String[]{
				".fasta",
				".fasta",
				".fasta.TMHMM",
				".out",
				".TMHMM.out",
				".HMMER.fasta"
			};
			
			// Each reader class must have a public constructor taking a Reader, as used below.
			Class[] msaReaderClass = new Class[]{
				FastaProteinMsaReader.class,
				PfamFastaProteinMsaReader.class,
				TmhmmProteinMsaReader.class,
				PfamFastaProteinMsaReader.class,
				PfamFastaProteinMsaReader.class,
				PfamFastaProteinMsaReader.class
			};
			
			// Created once and rebound for each family and method by init, so getMsa and getTree
			// always refer to the last init call.
			IntraMsaFilter msaFilter = new IntraMsaFilter( config );
			
			for ( int entry = 0; entry < pdbIDs.size(); entry++ ) {
				String pdbID = (String)( pdbIDs.get(entry) );
				String uniprotID = (String)( uniprotIDs.get(entry) );
				String[] pfamIDArray = (String[])( pfamIDs.get(entry) );
				
				for ( int pfamIndex = 0; pfamIndex < pfamIDArray.length; pfamIndex++ ) {
					for ( int methodIndex = 0; methodIndex < alignMethods.length; methodIndex++ ) {
						if ( ! alignMethod.contains( alignMethods[ methodIndex ] ) )
							continue;
						
						MsaReader msaReader = null;
						NewickTreeReader treeReader = null;
						
						// Records a failure for the rethrow decision in the finally blocks; it
						// stays null when the step succeeds.
						Exception mayTerminateException = null;
						
						try {
							String pfamID = pfamIDArray[ pfamIndex ];
							
							File msaFile = new File( dataBase, pfamID + msaFilenameSuffix[ methodIndex ] );
							File treeFile = new File( dataBase, pfamID + ".tree" );
							
							// Built by reflection from the chosen class; a missing Reader
							// constructor or unreadable file ends up in the catch below.
							msaReader = (MsaReader)( msaReaderClass[ methodIndex ].getConstructor( new Class[]{ Reader.class } ).newInstance( new Object[]{ new BufferedReader( new FileReader( msaFile ) ) } ) );
							// The tree is optional; with no tree file the filter gets null, and
							// tree-based sequence weights are then skipped.
							treeReader = treeFile.exists() ? new NewickTreeReader( new NewickTreeTokenizer( new BufferedReader( new FileReader( treeFile ) ) ) ) : null;
							
							msaFilter.init( uniprotID, msaReader, treeReader );
							
							System.out.println("Performing sequence filtering of the MSA of "+pfamID+" from "+alignMethods[methodIndex]+"...");
							// Sizes before and after filtering give the number of removed
							// sequences that is printed.
							int oldMSASize = msaFilter.getMsa().size();
							msaFilter.filterSequences();
							int newMSASize = msaFilter.getMsa().size();
							System.out.println( (oldMSASize - newMSASize) + " sequences filtered, " + newMSASize + " left." );
							msaFilter.validateMSA();
							
							
							// Seeded from the clock, so shuffled scores differ from run to run and
							// cannot be reproduced.
							Random rand = new Random( System.currentTimeMillis() );
							
							if ( computeScores || computeShuffledScores ) {
								BufferedReader distFileReader = null;
								Reader alignmentFileReader = null;
								CoevolutionScoresCalculator calculator = null;
								String[] unshuffledSeqs = null;
								try {
									MSA msa = msaFilter.getMsa();
									NewickTree tree = msaFilter.getTree();
									
									File distFile = new File( dataBase, pdbID + ".dist" );
									File alignmentFile = new File( dataBase, pdbID + "-" + uniprotID + "-" + pfamID + ".fasta" );
									
									Sequence pdbAlignedSeq = null;
									Sequence uniprotAlignedSeq = null;
									Sequence uniprotMSASeq = null;
									double[][] distances = null;
									// Without a structure no files are read, residue numbers are
									// reported as -1 and every distance is NaN.
									boolean haveStruct = ! pdbID.equals("NA");
									int[] pdbResidueIDs = null;
									if ( haveStruct ) {
										// Held in variables outside the try so the finally block
										// can close them whichever step fails.
										distFileReader = new BufferedReader( new FileReader( distFile ) );
										alignmentFileReader = new FileReader( alignmentFile );
										MsaReader alignmentMsaReader = new FastaProteinMsaReader( alignmentFileReader );
										MSA pdbUniprotAlignment = alignmentMsaReader.readMsa();
										pdbAlignedSeq = pdbUniprotAlignment.getSequence( 0 );
										uniprotAlignedSeq = pdbUniprotAlignment.getSequence( 1 );
										// The UniProt row is found in the MSA by the ID of the
										// alignment file's second sequence; a missing row aborts
										// this family and method.
										uniprotMSASeq = msa.getSequence( uniprotAlignedSeq.getId() );
										if ( uniprotMSASeq == null ) {
											throw new RuntimeException("The sequence in the PDB-Uniprot alignment file is not found in the MSA.");
										}
										// A copy, so that columns are still mapped through the
										// reference row as it was before shuffling.
										uniprotMSASeq = new FastaProteinSequence( uniprotMSASeq.getId(), uniprotMSASeq.getSequence() );
									
										// Lower-triangular distance matrix indexed by [larger index][smaller index]
										distances = new double[ pdbAlignedSeq.ungappedLength() ][];
										// Row i has i + 1 cells, all NaN until filled, so pairs
										// absent from the file read as NaN. A PDB sequence of
										// length 3 gives rows of 1, 2 and 3 cells.
										for ( int i = 0; i < distances.length; i++ ) {
											distances[i] = new double[i + 1];
											Arrays.fill( distances[i], Double.NaN );
										}
										
										// A first line without a tab is a header and is skipped
										line = distFileReader.readLine();
										// Detected by the absence of a tab, so a file with or
										// without a header line is accepted.
										if ( line != null && line.indexOf("\t") == -1 ) {
											line = distFileReader.readLine();
										}
										for ( ; line != null && line.trim().length() != 0; line = distFileReader.readLine() ) {
											StringTokenizer distTokenizer = new StringTokenizer( line, "\t", false );
											
											int pos1 = Integer.parseInt( distTokenizer.nextToken() );
											int pos2 = Integer.parseInt( distTokenizer.nextToken() );
											double dist = Double.parseDouble( distTokenizer.nextToken() );
											
											// The file always lists the smaller index first, so
											// [pos2][pos1] falls inside row pos2.
											distances[ pos2 ][ pos1 ] = dist;
										}
										
										File pdbLookupFile = new File( dataBase, pdbID + "_lookup.txt" );
										BufferedReader pdbLookupFileReader = new BufferedReader( new FileReader( pdbLookupFile ) );
										// One line is read per ungapped PDB residue; a shorter
										// lookup file gives a null line and parseInt throws.
										pdbResidueIDs = new int[pdbAlignedSeq.ungappedLength()];
										try {
											for ( int i = 0; i < pdbAlignedSeq.ungappedLength(); i++ ) {
												pdbResidueIDs[i] = Integer.parseInt( pdbLookupFileReader.readLine() );
											}
										} finally {
											pdbLookupFileReader.close();
										}
									}
									
									// Pass 0 is the unshuffled MSA and passes 1 to shuffleCount
									// are shuffles. Pass 0 runs only with computeScores and later
									// passes only with computeShuffledScores; with only shuffles
									// enabled and shuffleCount 3, passes 1, 2 and 3 run.
									for ( int shuffleIndex = 0; shuffleIndex < shuffleCount + 1; shuffleIndex++ ) {
										if ( (shuffleIndex != 0 || computeScores) && (shuffleIndex == 0 || computeShuffledScores) ) {
											if ( shuffleIndex == 0 && computeScores ) {
												System.out.println("Calculating the coevolution scores of "+pdbID+" ("+uniprotID+") using the MSA of "+pfamID+" from "+alignMethods[methodIndex]+"...");
												
												File scoreFile = new File( resultBase, pdbID + "-" + uniprotID + "-" + pfamID + "-" + alignMethods[methodIndex] + ".scores" );
												File scaDBMeanFile = new File( resultBase, pdbID + "-" + uniprotID + "-" + pfamID + "-" + alignMethods[methodIndex] + ".db.sca" );
												File scaTMMeanFile = new File( resultBase, pdbID + "-" + uniprotID + "-" + pfamID + "-" + alignMethods[methodIndex] + ".tm.sca" );
												// The unshuffled calculator writes the .scores file
												// plus two .sca files under the result directory.
												calculator = new CoevolutionScoresCalculator( scoreFile, scaDBMeanFile, scaTMMeanFile, msa, config );
											} else if ( computeShuffledScores ) {
												// The shuffled calculator is created only at pass 1
												// and kept, so every shuffle writes into one
												// .shuffledScores file.
												if ( shuffleIndex == 1 ) {
													System.out.println("Calculating the shuffled coevolution scores of "+pdbID+" ("+uniprotID+") using the MSA of "+pfamID+" from "+alignMethods[methodIndex]+"...");
													
													File shuffledScoreFile = new File( resultBase, pdbID + "-" + uniprotID + "-" + pfamID + "-" + alignMethods[methodIndex] + ".shuffledScores" );
													calculator = new CoevolutionScoresCalculator( shuffledScoreFile, null, null, msa, config );
												}
												
												if ( shuffleIndex != 0 && computeShuffledScores ) {
													// Randomly swap residues between sequences within each column
													StringBuffer[] seqs = new StringBuffer[ msa.size() ];
													for ( int r = 0; r < msa.size(); r++ ) {
														seqs[r] = new StringBuffer( msa.getSequence(r).getSequence() );
													}
										
													int rowCount = msa.size();
													// Every row is taken to have the first row's length.
													int colCount = msa.getSequence(0).length();
													// Swaps stay within one column, so each column keeps
													// its residue counts while the pairing of residues
													// across columns within a row is randomized. 50 rows
													// of 200 columns get 100000 swaps; a swap with r1
													// equal to r2 changes nothing.
													for ( int swapIndex = 0; swapIndex < rowCount * colCount * 10; swapIndex++ ) {
														int r1 = rand.nextInt( rowCount );
														int r2 = rand.nextInt( rowCount );
														int column = rand.nextInt( colCount );
														char temp = seqs[r1].charAt( column );
														seqs[r1].setCharAt( column, seqs[r2].charAt( column ) );
														seqs[r2].setCharAt( column, temp );
													}
													// The swaps are written back into msa, so each
													// shuffle starts from the order left by the previous
													// one; the rows are put back after the last shuffle.
													if ( unshuffledSeqs == null ) {
														// Saved once, before the first write-back, so the
														// finally block can restore the original rows.
														unshuffledSeqs = new String[ msa.size() ];
														for ( int r = 0; r < msa.size(); r++ ) {
															unshuffledSeqs[r] = msa.getSequence(r).getSequence();
														}
													}
													for ( int r = 0; r < msa.size(); r++ ) {
														msa.getSequence(r).setSequence( seqs[r].toString() );
													}
												}
											}
											
											// Stats and weights are rebuilt on every pass because
											// a shuffle has changed the MSA contents.
											MsaStats msaStats = new MsaStats( msa );
											
											double[] treeSeqWeights = tree == null ? null : TreeSequenceWeighting.getWeights( msa, tree );
											double[] walkSeqWeights = WalkSequenceWeighting.getWeights( msa, msaStats );
			
											// Column i is turned into a PDB index by chaining
											// three lookups: its ungapped position in the copied
											// UniProt row, that residue's column in the
											// PDB-UniProt alignment, then the PDB row's ungapped
											// position there. A -1 at any step means a gap, and
											// the column is skipped.
											for ( int i = 0; i < msa.getSequenceLength(); i++ ) {
												int pdbAlignedSeqUngappedIndexI = -1;
												if ( haveStruct ) {
													int uniprotMSASeqUngappedIndexI = uniprotMSASeq.getUngappedIndex(i);
													if ( uniprotMSASeqUngappedIndexI == -1 )
														continue;
													int uniprotAlignedSeqGappedIndexI = uniprotAlignedSeq.getGappedIndex( uniprotMSASeqUngappedIndexI );
													if ( uniprotAlignedSeqGappedIndexI == -1 )
														continue;
													pdbAlignedSeqUngappedIndexI = pdbAlignedSeq.getUngappedIndex( uniprotAlignedSeqGappedIndexI );
													if ( pdbAlignedSeqUngappedIndexI == -1 )
														continue;
												}
											
												char[] charsI = msa.getChars(i);
			
												// Each unordered column pair is scored once, with j
												// above i, using the same mapping as for i.
												for ( int j = i + 1; j < msa.getSequenceLength(); j++ ) {
													int pdbAlignedSeqUngappedIndexJ = -1;
													if ( haveStruct ) {
														int uniprotMSASeqUngappedIndexJ = uniprotMSASeq.getUngappedIndex(j);
														if ( uniprotMSASeqUngappedIndexJ == -1 )
															continue;
														int uniprotAlignedSeqGappedIndexJ = uniprotAlignedSeq.getGappedIndex( uniprotMSASeqUngappedIndexJ );
														if ( uniprotAlignedSeqGappedIndexJ == -1 )
															continue;
														pdbAlignedSeqUngappedIndexJ = pdbAlignedSeq.getUngappedIndex( uniprotAlignedSeqGappedIndexJ );
														if ( pdbAlignedSeqUngappedIndexJ == -1 )
															continue;
													}
												
													char[] charsJ = msa.getChars(j);
			
													// Indexed [J][I] in the lower triangle, which needs
													// the PDB index for j to be at least the one for i,
													// since row J has only J + 1 cells.
													double dist = haveStruct ? distances[ pdbAlignedSeqUngappedIndexJ ][ pdbAlignedSeqUngappedIndexI ] : Double.NaN;
			
													calculator.computeScores(
														i,
														haveStruct ? pdbResidueIDs[ pdbAlignedSeqUngappedIndexI ] : -1,
														charsI,
														j,
														haveStruct ? pdbResidueIDs[ pdbAlignedSeqUngappedIndexJ ] : -1,
														charsJ,
														dist,
														msaStats.getPEqGivenR1R2(),
														msaStats.getPEqGivenC( i ),
														msaStats.getPEqGivenC( j ),
														treeSeqWeights,
														walkSeqWeights
													);
												}
											}
											// The unshuffled calculator is closed after pass 0 and
											// the shared shuffled one only after the last shuffle;
											// with shuffleCount 0 both conditions meet at pass 0.
											if ( shuffleIndex == 0 || shuffleIndex == shuffleCount ) {
												calculator.close();
											}
										}
									}
								} catch ( Exception ex ) {
									// The failure is printed and recorded; the finally block
									// decides whether to rethrow.
									System.out.println();
									ex.printStackTrace();
									mayTerminateException = ex;
								} finally {
									// Readers that were never opened are null, and the resulting
									// NullPointerException is swallowed by the empty catch.
									try {
										distFileReader.close();
									} catch ( Exception ex2 ) {}
									
									try {
										alignmentFileReader.close();
									} catch ( Exception ex2 ) {}
									
									try {
										calculator.close();
									} catch ( Exception ex2 ) {}
									
									// Puts the unshuffled rows back, so plotting, analysis and
									// later steps see the MSA as filtered, whether or not the
									// shuffles finished.
									for ( int r = 0; unshuffledSeqs != null && r < unshuffledSeqs.length; r++ ) {
										msaFilter.getMsa().getSequence(r).setSequence( unshuffledSeqs[r] );
									}
									
									// Thrown from inside the outer try, so the outer catch records
									// it again and the outer finally rethrows it.
									if ( terminateOnError && mayTerminateException != null )
										throw mayTerminateException;
								}
							 	
								System.out.println("Done.");
							}
							
							
							// Reads the .scores file from the result directory, which may be left
							// from an earlier run when scoring is off.
							if ( plotScores ) {
								try {
									System.out.println("Plotting the coevolution scores of "+pdbID+" ("+uniprotID+") using the MSA of "+pfamID+" from "+alignMethods[methodIndex]+"...");
									
									File scoreFile = new File( resultBase, pdbID + "-" + uniprotID + "-" + pfamID + "-" + alignMethods[methodIndex] + ".scores" );
									File plotFile = new File( resultBase, pdbID + "-" + uniprotID + "-" + pfamID + "-" + alignMethods[methodIndex] + ".pdf" );
									
									CoevolutionScoresPlotter.plot( scoreFile, plotFile, msaFilter );
									
									System.out.println("Done.");
								} catch ( OutOfMemoryError ome ) {
									System.gc();
									System.out.println(" Aborted due to out of memory.");
									
									if ( terminateOnError )
										throw ome;
								}
							}
							
							
							if ( analyzeScores ) {
								System.out.println("Analyzing the coevolution scores of "+pdbID+" ("+uniprotID+") using the MSA of "+pfamID+" from "+alignMethods[methodIndex]+"...");
							
								File scoreFile = new File( resultBase, pdbID + "-" + uniprotID + "-" + pfamID + "-" + alignMethods[methodIndex] + ".scores" );
								// The same analysis.txt path is used for every entry and method;
								// the header string and the tab-separated ID prefix identify this
								// row's columns.
								File analysisFile = new File( resultBase, "analysis.txt" );
								File validSitePairsFile = new File( resultBase, pdbID + "-" + uniprotID + "-" + pfamID + "-" + alignMethods[methodIndex] + "_validSitePairs.txt" );
								File rocFile = new File( resultBase, pdbID + "-" + uniprotID + "-" + pfamID + "-" + alignMethods[methodIndex] + "_ROC.pdf" );
								CoevolutionScoresAnalyzer.analyze( scoreFile, analysisFile, validSitePairsFile, rocFile, msaFilter, "PDB ID\tUniprot ID\tPfam ID\tMSA src\t", pdbID + "\t" + uniprotID + "\t" + pfamID + "\t" + alignMethods[methodIndex] + "\t", config );
								
								System.out.println("Done.");
							}
						} catch ( Exception e ) {
							System.out.println();
							e.printStackTrace();
							mayTerminateException = e;
						} finally {
							// treeReader is null when no tree file existed, and msaReader is null
							// if its construction failed; both NullPointerExceptions are
							// swallowed.
							try { msaReader.close(); } catch ( Exception e2 ) {}
							try { treeReader.close(); } catch ( Exception e2 ) {}
							
							if ( terminateOnError && mayTerminateException != null )
								throw mayTerminateException;
						}
					}
				}
			}
		} finally {
			System.out.println();
	  
			// Runs on every exit; if opening the protein list failed the reader is null and the
			// error is swallowed.
			try { proteinsFileReader.close(); } catch ( Exception e ) {}
		}
	}
	
	
	/**
	 * Each argument names a config file, loaded in order into one Config; paths in the settings
	 * resolve against the working directory, and any exception is printed rather than rethrown.
	 */
	public static void main( String[] argv ) {
		try {
			Config config = new Config();
			for ( int argIndex = 0; argIndex < argv.length; argIndex++ ) {
				config.load( new File(argv[argIndex]) );
			}
			
			start( new File("."), config );
		} catch ( Exception e ) {
			e.printStackTrace();
		}
	}
}
