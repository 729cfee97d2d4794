package org.telnofen.interaction.data.ppi;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.PrintWriter;
import java.util.HashMap;
import java.util.Map;

import org.telnofen.interaction.util.StringTokenizer2;

public class Krogan2006_tap_ms {

    public static void main(String[] argv) throws Exception {

        // Input arguments - inputDirectoryName outputDirectoryName uniProtDirectoryName
        // ../alldata ../processeddata ../alldata

        // Input directory
        File inDir  = new File(argv[0]);

        // Output directory
        File outDir  = new File(argv[1]);

        // UniProt yeast gene list file
        File uniProtDir  = new File(argv[2]);
        File uniProtFile = new File(uniProtDir, "UniProtYeastGeneList_formatted.txt");
        BufferedReader br = new BufferedReader(new FileReader(uniProtFile));

        // Map UniProt gene names to systematic ORF (orf) names, so as to provide a common name space
        Map<String, String> lookupMap = new HashMap<String, String>();
        // The formatted file has no header. Its columns are UniProtKB ID, ORF name and the
        // gene-name field.
        String line = br.readLine();
        while (line != null && line.trim().length() != 0) {
            StringTokenizer2 st = new StringTokenizer2(line, "\t", false);
            st.nextToken();
            String orfName = st.nextToken();
            String geneNames = st.nextToken();
            StringTokenizer2 st2 = new StringTokenizer2(geneNames, ";", false);
            while (st2.hasMoreTokens()) {
                String geneName = st2.nextToken().trim();
                // Every gene name maps to the row's ORF. A name appearing in several rows keeps
                // the ORF from the last one.
                lookupMap.put(geneName, orfName);
            }
            line = br.readLine();
        }
        br.close();

        // Output file containing probable pairwise interacting systematic ORF names
        File outFile = new File(outDir, "Krogan2006_tap_ms_formatted.txt");
        PrintWriter pw = new PrintWriter(outFile);

        // Convert the gene names in the Krogan et al 2006 TAP-MS interactions dataset to systematic ORF names
        File inFile = new File(inDir, "Krogan2006_tap_ms.txt");
        br = new BufferedReader(new FileReader(inFile));
        line = br.readLine();
        // The first line of the dataset is a header.
        line = br.readLine();
        while (line != null && line.trim().length() != 0) {
            StringTokenizer2 st = new StringTokenizer2(line, "\t", false);
            String protein1 = st.nextToken();
            String protein2 = st.nextToken();
            // The third column is copied to the output unchanged.
            String conf = st.nextToken();
            // Pairs where either name is absent from the lookup are dropped. Names are looked up
            // as written, without trimming, while the map keys are trimmed.
            if (lookupMap.get(protein1)==null || lookupMap.get(protein2)==null) {
                line = br.readLine();
                continue;
            }
            pw.println(lookupMap.get(protein1)+"\t"+lookupMap.get(protein2)+"\t"+conf);
            line = br.readLine();
        }
        br.close();
        pw.close();
    }

}
