package org.telnofen.coevolution.core.tasks;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;

/**
 * Downloads PDB structure files and Pfam family alignments and trees over HTTP.
 * <p>
 * The service addresses are read from Java system properties at each call:
 * <ul>
 * <li><code>pdb.url</code> (default <code>https://files.rcsb.org/download</code>, the RCSB PDB
 * file download service): a structure is fetched from <code>&lt;pdb.url&gt;/&lt;pdbid&gt;.pdb</code>,
 * with the PDB ID in lower case.</li>
 * <li><code>pfam.url</code> (default <code>https://www.ebi.ac.uk/interpro/api/entry/pfam</code>,
 * where the Pfam service is now hosted): a family's full alignment is fetched from
 * <code>&lt;pfam.url&gt;/&lt;PFAMID&gt;.fasta</code> and its tree from
 * <code>&lt;pfam.url&gt;/&lt;PFAMID&gt;.tree</code>; the seed alignment and tree from
 * <code>&lt;PFAMID&gt;.seed.fasta</code> and <code>&lt;PFAMID&gt;.seed.tree</code>. The public
 * service hands out alignments only as gzipped Stockholm in answer to queries, which no plain
 * file layout can mirror, so <code>pfam.url</code> should point at a server of a folder holding
 * these files (such as the stand-in in the stubs module).</li>
 * </ul>
 * The alignment must be FASTA with ids <code>name/start-end</code> and the tree Newick.
 */
public class FileDownloader {

    /**
     * Downloads the PDB structure file of pdbID into file.
     *
     * @throws IOException if the server does not answer with the file
     */
    public static void downloadPDBFile(String pdbID, File file) throws IOException {
        String base = System.getProperty("pdb.url", "https://files.rcsb.org/download");
        download(new URL(base + "/" + pdbID.toLowerCase() + ".pdb"), file);
    }

    /**
     * Downloads the alignment of the Pfam family pfamID in FASTA format into file. The flag
     * selects the seed alignment (true) or the full alignment (false).
     *
     * @throws IOException if the server does not answer with the file
     */
    public static void downloadPfamMSA(String pfamID, File file, boolean seed) throws IOException {
        download(pfamURL(pfamID, seed, ".fasta"), file);
    }

    /**
     * Downloads the Newick tree of the Pfam family pfamID into file. The flag chooses, as for
     * {@link #downloadPfamMSA}, the tree of the seed alignment (true) or of the full alignment
     * (false).
     *
     * @throws IOException if the server does not answer with the file
     */
    public static void downloadPfamTree(String pfamID, File file, boolean seed) throws IOException {
        download(pfamURL(pfamID, seed, ".tree"), file);
    }

    private static URL pfamURL(String pfamID, boolean seed, String suffix) throws IOException {
        String base = System.getProperty("pfam.url", "https://www.ebi.ac.uk/interpro/api/entry/pfam");
        return new URL(base + "/" + pfamID + (seed ? ".seed" : "") + suffix);
    }

    private static void download(URL url, File file) throws IOException {
        InputStream in = url.openStream();
        try {
            OutputStream out = new FileOutputStream(file);
            try {
                byte[] buffer = new byte[8192];
                for (int n = in.read(buffer); n != -1; n = in.read(buffer)) {
                    out.write(buffer, 0, n);
                }
            } finally {
                out.close();
            }
        } finally {
            in.close();
        }
    }
}
