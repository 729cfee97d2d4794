/*
 * Checks that FileDownloader fetches structure, family alignment, tree and seed alignment files
 * byte for byte to whatever target file the caller names. A temporary folder is served over HTTP
 * on a free port, and the pdb.url and pfam.url system properties are pointed at it. startServer
 * and stopServer pair the server with those properties, so each test starts with them set and
 * leaves them cleared.
 */
package org.telnofen.coevolution.core.tasks;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.telnofen.stubs.fileserver.StaticFileServer;

import com.sun.net.httpserver.HttpServer;

public class FileDownloaderTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private HttpServer server;
    private File served;
    private File data;

    @Before
    public void startServer() throws IOException {
        served = tmp.newFolder("served");
        data = tmp.newFolder("data");
        // Port 0 lets the system pick a free port, which is read back on the next line to build
        // the base URL.
        server = StaticFileServer.start(served, 0);
        String base = "http://127.0.0.1:" + server.getAddress().getPort();
        // Both download kinds share one base URL, so all files are served from the same folder.
        System.setProperty("pdb.url", base);
        System.setProperty("pfam.url", base);
    }

    @After
    public void stopServer() {
        server.stop(0);
        System.clearProperty("pdb.url");
        System.clearProperty("pfam.url");
    }

    private byte[] serve(String name, String text) throws IOException {
        // The returned bytes are what the downloaded copy must equal exactly.
        byte[] bytes = text.getBytes("US-ASCII");
        Files.write(new File(served, name).toPath(), bytes);
        return bytes;
    }

    private byte[] read(String name) throws IOException {
        return Files.readAllBytes(new File(data, name).toPath());
    }

    @Test
    public void downloadsEachKindByTheCallersNames() throws IOException {
        byte[] pdb = serve("1abc.pdb", "ATOM      1  CA  ALA A   1      11.104   6.134  -6.504  1.00  0.00           C\nEND\n");
        byte[] msa = serve("PF00001.fasta", ">P1_HUMAN/3-7\nAC-DE\n>P2_YEAST/1-5\nACDEF\n");
        byte[] tree = serve("PF00001.tree", "(P1_HUMAN/3-7:0.1,P2_YEAST/1-5:0.2);\n");
        byte[] seedMsa = serve("PF00001.seed.fasta", ">P1_HUMAN/3-7\nAC-DE\n");

        // intra/Main passes upper-case PDB IDs, inter/Main lower-case ones.
        FileDownloader.downloadPDBFile("1ABC", new File(data, "1ABC.pdb"));
        FileDownloader.downloadPDBFile("1abc", new File(data, "1abc.pdb"));
        FileDownloader.downloadPfamMSA("PF00001", new File(data, "PF00001.fasta"), false);
        FileDownloader.downloadPfamTree("PF00001", new File(data, "PF00001.tree"), false);
        // With the seed flag true the served PF00001.seed.fasta is fetched, even though the target
        // file is just seed.fasta.
        FileDownloader.downloadPfamMSA("PF00001", new File(data, "seed.fasta"), true);

        // Only the lower-case 1abc.pdb is served, so both spellings of the ID must resolve to it.
        assertArrayEquals(pdb, read("1ABC.pdb"));
        assertArrayEquals(pdb, read("1abc.pdb"));
        assertArrayEquals(msa, read("PF00001.fasta"));
        assertArrayEquals(tree, read("PF00001.tree"));
        assertArrayEquals(seedMsa, read("seed.fasta"));
        // Exactly the five requested files are in the folder, with no extra or leftover files.
        assertEquals(5, data.list().length);
    }
}
