/*
 * Reads a tab-separated list of identifiers and sequences, stopping at the first blank line, and
 * writes each entry to its own FASTA file in the output directory.
 */
package org.telnofen.interaction.data.rri;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.PrintWriter;

import org.telnofen.interaction.util.StringTokenizer2;

public class YeastPfamProteinSequenceFilesCreator {
	public static void main(String[] argv) throws Exception {
		File inDir = new File(argv[0]);
		File outDir = new File(argv[1]);
		
		File inFile = new File(inDir, "YeastPfamProteinSequences.txt");
		BufferedReader br = new BufferedReader(new FileReader(inFile));
		for (String line = br.readLine(); line != null && line.trim().length() != 0; line = br.readLine()) {
			StringTokenizer2 st = new StringTokenizer2(line, "\t", false);
			String uniprotID = st.nextToken();
			String sequence = st.nextToken();
			
			File outFile = new File(outDir, uniprotID + ".fasta");
			PrintWriter pw = new PrintWriter(outFile);
			// The header records the range 1 to the sequence length, e.g. ">P12345/1-130" for 130
			// residues.
			pw.println(">" + uniprotID + "/1-" + sequence.length());
			for (int i = 0; i < sequence.length(); i++) {
				pw.print(sequence.charAt(i));
				// Breaks the line after every 60th residue, so a 130-residue sequence prints rows
				// of 60, 60 and 10.
				if (i % 60 == 59) pw.println();
			}
			pw.close();
		}
		br.close();
	}
}
