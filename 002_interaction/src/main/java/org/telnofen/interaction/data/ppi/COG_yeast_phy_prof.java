/*
 * Builds a phylogenetic-profile table with one row per yeast protein and one 0/1 column per
 * species in the species file. The mappings file is split into two maps: the COGs of each protein
 * from species "4932", and the species of every other protein in each COG. A protein gets 1 for a
 * species when any of its COGs contains a protein from that species. Both input files begin with a
 * header line, which is skipped.
 */
package org.telnofen.interaction.data.ppi;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.PrintWriter;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

import org.telnofen.interaction.util.StringTokenizer2;

public class COG_yeast_phy_prof {

    public static void main(String[] argv) throws Exception {

        // Input arguments - inputDirectoryName outputDirectoryName

        // Input directory
        File inDir  = new File(argv[0]);

        // Output directory
        File outDir  = new File(argv[1]);

        // Read COG species details
        File speciesFile = new File(inDir, "COG_species_v7_0.txt");
        BufferedReader br = new BufferedReader(new FileReader(speciesFile));
        Map<String, String> speciesMap = new HashMap<String, String>();
        String line = br.readLine();
        line = br.readLine();
        while (line != null) {
            StringTokenizer2 st = new StringTokenizer2(line, "\t", false);
            String taxonID = st.nextToken();
            st.nextToken();
            String name = st.nextToken();
            // The taxon ID in column 1 maps to the name in column 3, and a repeated taxon ID keeps
            // the last name read.
            speciesMap.put(taxonID, name);
            line = br.readLine();
        }
        br.close();

        // Read COG details
        File cogFile = new File(inDir, "COG_mappings_v7_0.txt");
        br = new BufferedReader(new FileReader(cogFile));
        // The TreeMap keeps the output rows sorted by protein name, while the species sets ignore
        // repeated lines.
        Map<String, Set<String>> yeastCogs = new TreeMap<String, Set<String>>();
        Map<String, Set<String>> cogSpecies = new HashMap<String, Set<String>>();
        line = br.readLine();
        line = br.readLine();
        while (line != null) {
            StringTokenizer2 st = new StringTokenizer2(line, "\t", false);
            String protein = st.nextToken();
            // The protein column has the form "speciesID.proteinName" and is split at the first
            // "." character. A value without "." makes substring throw.
            String speciesID = protein.substring(0, protein.indexOf("."));
            String proteinName = protein.substring(protein.indexOf(".")+1, protein.length());
            st.nextToken(); st.nextToken();
            // The COG ID is the fourth tab-separated column.
            String cogID = st.nextToken();
            if (speciesID.equals("4932")) {	// S. cerevisiae
                Set<String> yeastProteinCogs = yeastCogs.get(proteinName);
                if (yeastProteinCogs == null) {
                    yeastProteinCogs = new HashSet<String>();
                    yeastCogs.put(proteinName, yeastProteinCogs);
                }
                yeastProteinCogs.add(cogID);
            } else {			// Other species
                Set<String> cogSpeciesSet = cogSpecies.get(cogID);
                if (cogSpeciesSet == null) {
                    cogSpeciesSet = new HashSet<String>();
                    cogSpecies.put(cogID, cogSpeciesSet);
                }
                cogSpeciesSet.add(speciesID);
            }
            line = br.readLine();
        }
        br.close();

        // Write out phylogenetic profiles
        File phyProfFile = new File(outDir, "COG_yeast_phy_prof.txt");
        PrintWriter pw = new PrintWriter(new FileWriter(phyProfFile));
        pw.print("Gene");
        // The header and every row iterate the same unmodified HashMap, so column order matches
        // across rows even though it is not sorted.
        for (String speciesID : speciesMap.keySet())
            pw.print("\t"+speciesMap.get(speciesID).trim().toUpperCase());
        pw.println();
        for (String proteinName : yeastCogs.keySet()) {
            Set<String> proteinCogs = yeastCogs.get(proteinName);
            Set<String> proteinOrthSpecies = new HashSet<String>();
            // Takes the union of species over all of the protein's COGs, for example COGs with
            // species {A} and {A,B} give {A,B}. Yeast IDs never enter cogSpecies, so a yeast
            // column would be all 0. Species found only in the mappings file get no column.
            for (String cogID : proteinCogs) {
                Set<String> cogSpeciesSet = cogSpecies.get(cogID);
                // A COG may contain only yeast proteins
                if (cogSpeciesSet != null)
                    proteinOrthSpecies.addAll(cogSpeciesSet);
            }
            pw.print(proteinName);
            for (String speciesID : speciesMap.keySet())
                pw.print("\t"+(proteinOrthSpecies.contains(speciesID) ? "1" : "0"));
            pw.println();
        }
        pw.close();
    }

}
