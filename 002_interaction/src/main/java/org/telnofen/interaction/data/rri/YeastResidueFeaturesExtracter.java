/*
 * Builds a per-residue feature table for each listed protein from two predictor output files in
 * that protein's "jd_" directory. From the "_RES" file it reads helix, sheet and coil
 * probabilities and a solvent-accessibility digit. From "align.out" it reads residue counts from
 * the last alignment round. Each residue read is checked against the listed sequence, and a
 * mismatch aborts the whole run. Results are written as one tab-separated file per protein. The
 * residue arrays are sized from the listed sequence, so both inputs must cover exactly that
 * sequence.
 */
package org.telnofen.interaction.data.rri;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.PrintWriter;
import java.util.Arrays;

import org.telnofen.interaction.util.StringTokenizer2;

public class YeastResidueFeaturesExtracter {
	public static void main(String[] argv) throws Exception {
		File listDir = new File(argv[0]);
		File sableDir = new File(argv[1]);
		File outDir = new File(argv[2]);
		
		String chars = "ACDEFGHIKLMNPQRSTVWY";
		// Maps an ASCII code to the letter's column in chars, for upper and lower case alike, and
		// maps every other code to -1.
		int[] charMap = new int[128];
		Arrays.fill(charMap, -1);
		for (int i = 0; i < chars.length(); i++) {
			charMap[chars.charAt(i)] = i;
			charMap[Character.toLowerCase(chars.charAt(i))] = i;
		}
		
		File listFile = new File(listDir, "YeastPfamProteinSequences.txt");
		BufferedReader br = new BufferedReader(new FileReader(listFile));
		for (String line = br.readLine(); line != null && line.trim().length() != 0; line = br.readLine()) {
			StringTokenizer2 st = new StringTokenizer2(line, "\t", false);
			String uniprotID = st.nextToken();
			String sequence = st.nextToken();
			int n = sequence.length();
			System.out.println("Extracting the features of the residues of " + uniprotID);
			
			File resFile = new File(sableDir + "/jd_" + uniprotID, uniprotID + "_RES");
			BufferedReader br2 = new BufferedReader(new FileReader(resFile));
			String line2;
			// Skips ahead to the probabilities section and then to its first ">" line. A file
			// missing either marker ends in a NullPointerException.
			for (line2 = br2.readLine(); !line2.startsWith("SECTION_SS_PROBABILITIES"); line2 = br2.readLine());
			for (; !line2.startsWith(">"); line2 = br2.readLine());
			int[] helixProbs = new int[n]; 
			int[] sheetProbs = new int[n]; 
			int[] coilProbs = new int[n]; 
			int resNum = 0;
			// Each block is a ">" line, then residue, helix, sheet and coil rows, then one more
			// line. The loop step reads two lines so the next check lands on the following ">" or
			// END_SECTION.
			for (; !line2.startsWith("END_SECTION"); line2 = br2.readLine(), line2 = br2.readLine()) {
				String rLine = br2.readLine();
				String hLine = br2.readLine();
				String eLine = br2.readLine();
				String cLine = br2.readLine();
				// Residues sit in 4-character fields starting at column 5. The probability for the
				// residue at ptr is the trimmed text of columns ptr to ptr+3 in the matching row,
				// so ptr=5 reads columns 5 to 8.
				for (int ptr = 5; ptr < rLine.length(); ptr += 4) {
					char residue = rLine.charAt(ptr);
					if (Character.toUpperCase(residue) != Character.toUpperCase(sequence.charAt(resNum))) {
						throw new RuntimeException("Unmatch in SEcTION_SS_PROBABILITIES: " + "residue " + (resNum + 1) + " of "
								+ uniprotID + " (1-indexed), " + sequence.charAt(resNum) + " -> " + residue);
					}
					helixProbs[resNum] = Integer.parseInt(hLine.substring(ptr, ptr + 4).trim());
					sheetProbs[resNum] = Integer.parseInt(eLine.substring(ptr, ptr + 4).trim());
					coilProbs[resNum] = Integer.parseInt(cLine.substring(ptr, ptr + 4).trim());
					resNum++;
				}
			}
			
			for (; !line2.startsWith("SECTION_SA"); line2 = br2.readLine());
			for (; !line2.startsWith(">"); line2 = br2.readLine());
			int[] rsaExp = new int[n];
			resNum = 0;
			for (; !line2.startsWith("END_SECTION"); line2 = br2.readLine()) {
					String resLine = br2.readLine();
					String expLine = br2.readLine();
					String obsLine = br2.readLine();
					// In this section each column from 5 onward holds one residue. The exposure
					// row holds a single digit per residue.
					for (int ptr = 5; ptr < resLine.length(); ptr++) {
					char residue = resLine.charAt(ptr);
					if (Character.toUpperCase(residue) != Character.toUpperCase(sequence.charAt(resNum))) {
						throw new RuntimeException("Unmatch in SEcTION_SA: " + "residue " + (resNum + 1) + " of "
								+ uniprotID + " (1-indexed), " + sequence.charAt(resNum) + " -> " + residue);
					}
					rsaExp[resNum] = Integer.parseInt("" + expLine.charAt(ptr));
					resNum++;
				}
			}

			br2.close();
			File alignFile = new File(sableDir + "/jd_" + uniprotID, "align.out");
			br2 = new BufferedReader(new FileReader(alignFile));
			line2 = br2.readLine();
			String maxRound = null;
			// A first pass keeps the round label from the last "Results from round " line. Only
			// the one character after the prefix is taken.
			for (; line2 != null; line2 = br2.readLine()) {
				if (line2.startsWith("Results from round ")) maxRound = line2.substring(19, 20);
			}
			br2.close();
			// A protein whose alignment file has no round header is skipped, and no features file
			// is written for it.
			if (maxRound == null) continue;
			
			alignFile = new File(sableDir + "/jd_" + uniprotID, "align.out");
			br2 = new BufferedReader(new FileReader(alignFile));
			// A second pass reopens the file and positions the reader at the header of that last
			// round.
			for (line2 = br2.readLine(); !line2.startsWith("Results from round " + maxRound); line2 = br2.readLine());
			int[][] resCounts = new int[sequence.length()][];
			for (int i = 0; i < sequence.length(); i++) resCounts[i] = new int[20];
			while (true) {
				// Lines are skipped until a hit header starting with ">" or the end of the file.
				if (line2 != null && !line2.startsWith(">")) {
					line2 = br2.readLine();
					continue;
				}
				if (line2 == null) break;
				for (; !line2.startsWith("Query:"); line2 = br2.readLine());
				// Each alignment row group is Query, match line, Sbjct and a blank line. The loop
				// continues while the next group is still a query row.
				while (line2.startsWith("Query:")) {
					String queryLine = line2;
					br2.readLine();
					String sbjctLine = br2.readLine();
					// Query rows starting at position 0 are skipped without counting.
					if (line2.startsWith("Query: 0")) {
						br2.readLine();
						line2 = br2.readLine();
						continue;
					}
					int startPos = queryLine.indexOf(" ", "Query: ".length());
					while (queryLine.charAt(startPos) == ' ') startPos++;
					int endPos = queryLine.indexOf(" ", startPos);
					// The start number is made zero-based and then moved back 4 more. For "Query:
					// 10" counting begins at index 5, and positions outside the sequence are
					// stepped over uncounted.
					resNum = Integer.parseInt(queryLine.substring("Query: ".length(), startPos).trim()) - 1 - 4;
					for (int i = startPos; i < endPos; i++) {
						char residue = queryLine.charAt(i);
						// Query gaps do not advance the residue index. The subject letter at the
						// same column is only counted for real query residues.
						if (residue == '-') continue;
						if (resNum >= 0 && resNum < sequence.length()) {
							if (Character.toUpperCase(residue) != Character.toUpperCase(sequence.charAt(resNum))) {
								throw new RuntimeException("Unmatch in align.out: " + "residue " + (resNum + 1) + " of "
										+ uniprotID + " (1-indexed), " + sequence.charAt(resNum) + " -> " + residue);
							}
							int countIndex = charMap[sbjctLine.charAt(i)];
							if (countIndex != -1) resCounts[resNum][countIndex]++;
						}
						resNum++;
					}
					br2.readLine();
					line2 = br2.readLine();
				}
			}
			br2.close();
			
			File resFeaturesFile = new File(outDir, uniprotID + "_features.txt");
			PrintWriter pw = new PrintWriter(new FileWriter(resFeaturesFile));
			pw.print("Res num\tResidue\tHelix\tSheet\tCoil\tRSA");
			for (int i = 0; i < chars.length(); i++) pw.print("\t" + chars.charAt(i));
			pw.println();
			for (int i = 0; i < sequence.length(); i++) {
				pw.print(i + 1);
				pw.print("\t" + sequence.charAt(i));
				pw.print("\t" + helixProbs[i]);
				pw.print("\t" + sheetProbs[i]);
				pw.print("\t" + coilProbs[i]);
				pw.print("\t" + rsaExp[i]);
				int totCount = 0;
				for (int j = 0; j < resCounts[i].length; j++) totCount += resCounts[i][j];
				// Counts become frequencies per residue. For example, 3 A and 1 C give 0.75 and
				// 0.25.
				if (totCount != 0) {
					for (int j = 0; j < resCounts[i].length; j++) {
						pw.print("\t" + ((double)resCounts[i][j] / totCount));
					}
				} else {
					for (int j = 0; j < resCounts[i].length; j++) {
						if (chars.charAt(j) == Character.toUpperCase(sequence.charAt(i))) {
							pw.print("\t1");
						} else {
							pw.print("\t0");
						}
					}
				}
				pw.println();
			}
			pw.close();
		}
		br.close();
	}
}
