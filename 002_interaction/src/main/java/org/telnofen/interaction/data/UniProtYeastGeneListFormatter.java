/*
 * Builds a tab-separated table that pairs each UniProt ID with one systematic yeast gene name
 * taken from its listed gene names. Input lines are read after a one-line header, up to the first
 * blank line or end of file. Each line yields at most one output line, and lines with no gene-name
 * column or no matching name yield none. The output row holds the uppercased ID, the uppercased
 * matched name and the original gene-name field.
 */
package org.telnofen.interaction.data;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.PrintWriter;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.telnofen.interaction.util.StringTokenizer2;

public class UniProtYeastGeneListFormatter {

    public static void main(String[] argv) throws Exception {

        // Input arguments - inputDirectoryName outputDirectoryName

        // Input directory
        File inDir  = new File(argv[0]);

        // Output directory
        File outDir  = new File(argv[1]);

        // Gene name pattern
        Pattern pattern = Pattern.compile("Y[A-Z][A-Z]\\d\\d\\d[A-Z\\-]+");

        // Output file
        File outFile = new File(outDir, "UniProtYeastGeneList_formatted.txt");
        PrintWriter pw = new PrintWriter(new FileWriter(outFile));

        // Input file
        File inFile = new File(inDir, "UniProtYeastGeneList.txt");
        BufferedReader br = new BufferedReader(new FileReader(inFile));
        String line = br.readLine();

        // This overwrites the first line read, so the header row is skipped.
        line = br.readLine();
        while (line != null && line.trim().length() != 0) {
            StringTokenizer2 st = new StringTokenizer2(line, "\t", false);
            st.nextToken();
            // The UniProt ID is the second tab-separated column, and the gene names are in the
            // optional fourth column.
            String uniProtKBID = st.nextToken();
            st.nextToken();
            if (st.hasMoreTokens()) {
                String geneNames = st.nextToken();
                StringTokenizer2 st2 = new StringTokenizer2(geneNames, ";", false);
                while (st2.hasMoreTokens()) {
                    String geneName = st2.nextToken().trim();
                    Matcher matcher = pattern.matcher(geneName);
                    // find() matches anywhere in the token: Y, two capital letters, three digits,
                    // then one or more capitals or hyphens. So "YAL001C" and "YDR524W-A" qualify,
                    // while "YAL01C" does not.
                    if (matcher.find()) {
                        pw.println(uniProtKBID.trim().toUpperCase()+"\t"+matcher.group().trim().toUpperCase()+"\t"+geneNames);
                        // Only the first matching gene name is used per line, while the whole
                        // semicolon-separated field is kept as the third output column.
                        break;
                    }
                }
            }
            line = br.readLine();
        }
        br.close();
        pw.close();
    }

}
