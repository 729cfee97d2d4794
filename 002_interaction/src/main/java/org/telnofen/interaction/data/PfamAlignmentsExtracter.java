/*
 * Splits one concatenated Stockholm-style dump into one file per entry, named after the accession
 * on the entry's "#=GF AC" line. Each pass of the outer loop handles one entry. Lines before the
 * accession line are buffered in memory, because the output file name is only known once that line
 * is reached. The buffer, the accession line and every following line up to and including "//" are
 * then written, and reading resumes after the terminator.
 */
package org.telnofen.interaction.data;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.PrintWriter;
import java.io.StringWriter;

public class PfamAlignmentsExtracter {

    public static void main(String[] argv) throws Exception {

        // Input arguments - directoryName pfamDumpFile

        // Pfam directory and file
        File pfamDir = new File(argv[0]);
        String pfamDumpFileName = argv[1];
        File pfamDumpFile = new File(pfamDir, pfamDumpFileName);
        BufferedReader br = new BufferedReader(new FileReader(pfamDumpFile));
        String line = br.readLine();
        while (line != null) {

            // Pfam MSA
            StringWriter sw = new StringWriter();
            PrintWriter buf = new PrintWriter(sw);
            String prefix = "#=GF AC   ";
            while (!line.startsWith(prefix)) {
                buf.println(line);
                line = br.readLine();
            }
            int start = prefix.length();
            // The accession is the seven characters right after the ten-character prefix, so the
            // AC line needs at least seventeen characters.
            String pfamID = line.substring(start, start + 7);
            System.out.println("Extracting MSA file for "+pfamID);

            // Pfam output file
            File pfamFile = new File(pfamDir, pfamID+".pfam");
            PrintWriter pw = new PrintWriter(new FileWriter(pfamFile));
            pw.print(sw.toString());
            pw.println(line);

            // Alignments
            while (!line.startsWith("//")) {
                // The next line is read before it is printed, so the "//" terminator is written
                // into the entry's file before the loop stops.
                line = br.readLine();
                pw.println(line);
            }
            pw.close();

            line = br.readLine();
        }
        br.close();
    }

}
