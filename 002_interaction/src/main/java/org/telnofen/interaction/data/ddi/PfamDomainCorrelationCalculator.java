/*
 * Computes a correlation for every pair of listed Pfam domains. It compares how similar their
 * sequences are across the species both domains share. Domain IDs are read, uppercased,
 * deduplicated and sorted, and for each pair i1<i2 whose ".pfam" files both exist, both alignments
 * are loaded and binned by species. Each domain is then reduced to one sequence per shared
 * species. Pairwise similarities within each domain's set feed getStats and getPearsonCorrelation,
 * and one output line per pair follows a self line for each domain.
 */
package org.telnofen.interaction.data.ddi;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;

import org.telnofen.coevolution.core.data.MSA;
import org.telnofen.coevolution.core.data.Sequence;
import org.telnofen.coevolution.core.io.MsaReader;
import org.telnofen.coevolution.core.io.StockholmProteinMsaReader;
import org.telnofen.interaction.util.StringTokenizer2;

public class PfamDomainCorrelationCalculator {
	
	public static void main(String[] argv) throws Exception {
		
		// Input arguments - inputDirectoryName outputDirectoryName pfamAlignmentsDir
		
		// Input directory - contains list of yeast Pfam annotations
		File inDir = new File(argv[0]);
		
		// Output directory - to store the Pfam domain correlations file
		File outDir = new File(argv[1]);
		
		// Directory containing Pfam alignment files
		File pfamDir = new File(argv[2]);
		
		// Read the list of Pfam domains
		File pfamDomainsFile = new File(inDir, "yeastPfamDomains.txt");
		BufferedReader br = new BufferedReader(new FileReader(pfamDomainsFile));
		String line = br.readLine();
		Set<String> pfamDomainSet = new TreeSet<String>();
		while (line != null && line.trim().length() != 0) {
			StringTokenizer2 st = new StringTokenizer2(line);
			st.nextToken();
			// The domain ID is the second token of each line, uppercased before the TreeSet
			// removes duplicates and sorts, so case variants collapse into one entry.
			String pfamDomain = st.nextToken().trim().toUpperCase();
			pfamDomainSet.add(pfamDomain);
			line = br.readLine();
		}
		br.close();
		String[] pfamDomains = pfamDomainSet.toArray(new String[0]);
		
		// Open the Pfam domain correlations output file
		PrintWriter pw = new PrintWriter(new FileWriter(new File(outDir, "YeastPfamDomainCorrelations.txt")));
		
		// Foreach Pfam domain1
		for (int i1=0; i1<pfamDomains.length; i1++) {
			
			// Read the Pfam MSA for domain1
			File pfamFile1 = new File(pfamDir, pfamDomains[i1]+".pfam");
			// A domain with no alignment file is skipped entirely, including its self line.
			if (!pfamFile1.exists()) continue;
			MsaReader msaReader1 = new StockholmProteinMsaReader(new FileReader(pfamFile1));
			MSA msa1 = msaReader1.readMsa();
			msaReader1.close();
			
			// Sort the sequences into bins by species
			Map<String, List<Sequence>> speciesSeqMap1 = new HashMap<String, List<Sequence>>();
			for (int s=0; s<msa1.size(); s++) {
				Sequence seq = msa1.getSequence(s);
				String seqID = seq.getId();
				// The species is the text between the first "_" and the first "/" of the ID, for
				// example "ABC1_YEAST/10-120" gives "YEAST". An ID without "/" makes substring
				// throw.
				String species = seqID.substring(seqID.indexOf("_")+1, seqID.indexOf("/"));
				List<Sequence> speciesSeqs = speciesSeqMap1.get(species);
				if (speciesSeqs==null) {
					speciesSeqs = new ArrayList<Sequence>();
					speciesSeqMap1.put(species, speciesSeqs);
				}
				speciesSeqs.add(seq);
			}
			
			// Write out a line to the Pfam domain correlations file for the correlation of domain1 to itself
			pw.println(pfamDomains[i1]+"\t"+pfamDomains[i1]+"\t1\t"+msa1.size());
			
			// Foreach Pfam domain2
			for (int i2=i1+1; i2<pfamDomains.length; i2++) {
			
				// Read the Pfam MSA for domain2
				File pfamFile2 = new File(pfamDir, pfamDomains[i2]+".pfam");
				if (!pfamFile2.exists()) continue;
				MsaReader msaReader2 = new StockholmProteinMsaReader(new FileReader(pfamFile2));
				MSA msa2 = msaReader2.readMsa();
				msaReader2.close();
				
				System.out.println("Computing correlation between "+pfamDomains[i1]+" and "+pfamDomains[i2]);
				
				// Sort the sequences into bins by species
				Map<String, List<Sequence>> speciesSeqMap2 = new HashMap<String, List<Sequence>>();
				for (int s=0; s<msa2.size(); s++) {
					Sequence seq = msa2.getSequence(s);
					String seqID = seq.getId();
					String species = seqID.substring(seqID.indexOf("_")+1, seqID.indexOf("/"));
					List<Sequence> speciesSeqs = speciesSeqMap2.get(species);
					if (speciesSeqs==null) {
						speciesSeqs = new ArrayList<Sequence>();
						speciesSeqMap2.put(species, speciesSeqs);
					}
					speciesSeqs.add(seq);
				}
				
				// Gather sequences
				List<Sequence> alignedSeqList1 = new ArrayList<Sequence>();
				List<Sequence> alignedSeqList2 = new ArrayList<Sequence>();
				// Both lists are filled in the same iteration, so index k in each list holds a
				// sequence of the same species. Only the first sequence of each species is used.
				for (String species : speciesSeqMap1.keySet()) {
					List<Sequence> speciesSeqs1 = speciesSeqMap1.get(species);
					List<Sequence> speciesSeqs2 = speciesSeqMap2.get(species);
					if (speciesSeqs2==null) continue;	// Domain 2 may not be present in this species
					alignedSeqList1.add(speciesSeqs1.get(0));
					alignedSeqList2.add(speciesSeqs2.get(0));
				}
				
				// Compute similarity matrices
				double[][] simMatrices = new double[2][];
				for (int m=0; m<2; m++) {
					List<Sequence> seqList = (m==0 ? alignedSeqList1 : alignedSeqList2);
					// Upper-triangle pairs are packed in the order (0,1),(0,2)…(1,2)…, so n
					// sequences give n(n-1)/2 entries, for example 4 give 6. Both vectors line up
					// because both lists hold one entry per shared species.
					simMatrices[m] = new double[(seqList.size()*(seqList.size()-1))/2];
					int ptr = 0;
					for (int s1=0; s1<seqList.size(); s1++) {
						Sequence seq1 = seqList.get(s1);
						for (int s2=s1+1; s2<seqList.size(); s2++) {
							Sequence seq2 = seqList.get(s2);
							int matchCount = 0;
							for (int c=0; c<seq1.length(); c++) {
								if (!seq1.isGap(c) && !seq2.isGap(c) && seq1.getGroup(c) == seq2.getGroup(c)) matchCount++;
							}
							// The similarity is the number of columns where neither sequence has a
							// gap and both have the same group, divided by the shorter ungapped
							// length. For example, 30 matches with ungapped lengths 50 and 60 give
							// 0.6. An all-gap sequence gives 0/0 = NaN, which the statistics skip.
							simMatrices[m][ptr++] = (double)matchCount /
									((seq1.ungappedLength()<seq2.ungappedLength()) ? seq1.ungappedLength() : seq2.ungappedLength());
						}
					}
				}
				
				// Compute correlation
				double[] stats1 = getStats(simMatrices[0]);
				double[] stats2 = getStats(simMatrices[1]);
				// The columns are domain1, domain2, the correlation and the number of shared
				// species used.
				pw.println(pfamDomains[i1]+"\t"+pfamDomains[i2]+"\t"+
						getPearsonCorrelation(simMatrices[0], stats1, simMatrices[1], stats2)+"\t"+
						alignedSeqList1.size());
			}
		}
		pw.close();
	}
	
	/**
	 * Returns {count, mean, population standard deviation} over the non-NaN values, with sd
	 * computed as sqrt(mean of squares − mean²). When no values are usable, both mean and sd are
	 * NaN.
	 */
	protected static double[] getStats(double[] values)
	{
		long count = 0;
		double sum = 0.0, sumSq = 0.0;
		for (int s=0; s<values.length; s++) {
			if (!Double.isNaN(values[s])) {
				count++;
				sum += values[s];
				sumSq += values[s]*values[s];
			}
		}
		double mean = count != 0 ? sum/count : Double.NaN;
		double sd = count != 0 ? Math.sqrt(sumSq/count - mean*mean) : Double.NaN;
		return new double[]{count, mean, sd};
	}
	
	/**
	 * Sums the products of deviations from the means in stats[1], only where both entries are
	 * non-NaN, then divides by both standard deviations and by the full vector length. For
	 * example, [0.2,0.4] and [0.6,1.0] have means 0.3 and 0.8, sds 0.1 and 0.2, and a sum of 0.04,
	 * giving 0.04/0.1/0.2/2 = 1.0. Fewer than two shared species give empty vectors and a NaN
	 * result.
	 */
	protected static double getPearsonCorrelation(double[] vecI, double[] statsI, double[] vecJ, double[] statsJ)
	{
		double corr = 0.0;
		for (int s=0; s<vecI.length; s++)
			if (!Double.isNaN(vecI[s]) && !Double.isNaN(vecJ[s]))
				corr += (vecI[s]-statsI[1])*(vecJ[s]-statsJ[1]);
		corr /= statsI[2];
		corr /= statsJ[2];
		corr /= vecI.length;
		return corr;
	}

}
