/*
 * Checks that the TaskManager servlet runs a pending task, stores its final status, mails the
 * task's address and serves a zip of the task folder by task key. The webapp is started from its
 * web.xml in embedded Jetty, with a GreenMail SMTP server on a free port. The tasks table in the
 * configured database is shared state, so the steps must run in order: setUp empties the table and
 * addTask writes the folder and inserts a pending row. start then launches the webapp, awaitStatus
 * polls the row until it leaves PENDING and ACTIVE, and stop waits for the worker thread. The
 * folder and row must exist before start.
 */
package org.telnofen.coevolution.web;

import static org.junit.Assert.*;

import java.io.File;
import java.io.FileWriter;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.ServerSocket;
import java.net.URL;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.Timestamp;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import javax.mail.internet.MimeMessage;

import org.eclipse.jetty.server.Server;
import org.eclipse.jetty.servlet.ServletHolder;
import org.eclipse.jetty.webapp.WebAppContext;
import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.telnofen.coevolution.core.config.Config;

import com.icegreen.greenmail.util.GreenMail;
import com.icegreen.greenmail.util.GreenMailUtil;
import com.icegreen.greenmail.util.ServerSetup;

/**
 * Runs TaskManager from the webapp's web.xml in an embedded Jetty against the MariaDB named in
 * web.config (set up by .ci/run) and a GreenMail SMTP server.
 */
public class TaskManagerTest {
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();
	GreenMail mail;
	Server server;
	File tasksDir;

	@Before
	public void setUp() throws Exception {
		// Binding port 0 finds a free port, and the socket is closed so GreenMail can take it. The
		// same number is set as mail.smtp.port.
		ServerSocket socket = new ServerSocket(0);
		int port = socket.getLocalPort();
		socket.close();
		System.setProperty("mail.smtp.port", String.valueOf(port));
		mail = new GreenMail(new ServerSetup(port, "127.0.0.1", "smtp"));
		mail.start();
		// Task folders live under the webapp root given to Jetty, in the tempDir named by the web
		// config.
		tasksDir = new File(tmp.getRoot(), Util.getWebConfig().getProperty("tempDir"));
		// Rows left by earlier tests are removed so no old pending task runs instead.
		sql("delete from tasks", null);
	}

	@After
	public void tearDown() throws Exception {
		mail.stop();
	}

	/** Runs plain SQL on the tasks database; returns the first column of the first row, if any. */
	Object sql(String sql, Object param) throws Exception {
		Config c = Util.getWebConfig();
		// The prefix picks which set of database properties to use; each name is the prefix plus
		// e.g. "RDBServerHost".
		String p = c.getProperty("rdbServerPrefix");
		Connection conn = DriverManager.getConnection("jdbc:mysql://" + c.getProperty(p + "RDBServerHost") + ":"
				+ c.getProperty(p + "RDBServerPort") + "/" + c.getProperty(p + "RDBDatabase"),
				c.getProperty(p + "RDBUsername"), c.getProperty(p + "RDBPassword"));
		try {
			PreparedStatement stmt = conn.prepareStatement(sql);
			// Only one placeholder is supported, and a null param leaves the statement unbound.
			if(param != null)
				stmt.setObject(1, param);
			// execute returns false when there is no result set, as for delete, so no value is
			// returned.
			if(!stmt.execute())
				return null;
			ResultSet rs = stmt.getResultSet();
			// Returns null when the query finds no row.
			return rs.next() ? rs.getObject(1) : null;
		}
		finally {
			conn.close();
		}
	}

	/** Writes task folder t<key> and inserts its pending row; returns the row id. */
	int addTask(long key, String proteins) throws Exception {
		// The folder name t<key> ties it to the task key stored in the row.
		File dir = new File(tasksDir, "t" + key);
		new File(dir, "data").mkdirs();
		new File(dir, "results").mkdirs();
		// The proteins file name comes from the caller; failedTaskGetsErrorLogAndMail passes a
		// file that does not exist.
		write(new File(dir, "task.config"), "email=someone@localhost\nproteins=" + proteins + "\n"
				+ "dataBase=data\nresultBase=results\ndownloadMSAs=false\ndownloadStructs=false\n"
				+ "computeResDists=false\nalignPDBnMSA=false\ncomputeScores=true\n"
				+ "computeShuffledScores=false\nplotScores=false\nanalyzeScores=false\n"
				+ "terminateOnError=true\nalignMethod=FASTA\nmaxGapsPerSeq=0.5\nmaxSeqSim=1\n"
				+ "minSiteSep=0\nmaxConnGapsPerSitePair=0.5\nresGroup=0\nseqWeight=none\n"
				+ "gapHandling=noise\nscoreFunc=mi\nmiNorm=0\n");
		write(new File(dir, "proteins.txt"), "PDB\tUniProt\tPfam\nNA\tP00001\tPF00001\n");
		// Three 9-residue sequences differing at one position each, with P00001 the UniProt ID
		// listed in proteins.txt.
		write(new File(dir, "data/PF00001.fasta"), ">P00001\nACDEFGHIK\n>P00002\nACDEFGHIR\n>P00003\nACNEFGHIK\n");
		RDBDataStore ds = new RDBDataStore();
		// The row is inserted as PENDING, and insertTask returns the id that awaitStatus later
		// polls.
		int id = ds.insertTask(new Task(null, String.valueOf(key), new Timestamp(System.currentTimeMillis()),
				"127.0.0.1", new Integer(Task.PENDING)));
		ds.close();
		return id;
	}

	void write(File file, String text) throws Exception {
		FileWriter w = new FileWriter(file);
		w.write(text);
		w.close();
	}

	/** Starts the webapp; its TaskManager runs the oldest pending task at once. */
	void start() throws Exception {
		server = new Server(0);
		// The resource base is the temporary root, and the descriptor path is relative to the
		// working directory.
		WebAppContext webApp = new WebAppContext(tmp.getRoot().getPath(), "/");
		webApp.setDescriptor("src/main/webapp/WEB-INF/web.xml");
		// Classes are looked up in the test classpath first, so the webapp and test share
		// TaskManager and Task.
		webApp.setParentLoaderPriority(true);
		server.setHandler(webApp);
		server.start();
	}

	/** Stops the webapp and waits for the worker thread to end. */
	void stop() throws Exception {
		// The servlet instance is taken before server.stop, while the context still holds it, to
		// reach its taskThread.
		ServletHolder.Wrapper holder = (ServletHolder.Wrapper)((WebAppContext)server.getHandler())
				.getServletHandler().getServlet("TaskManager").getServletInstance();
		TaskManager tm = (TaskManager)holder.getWrapped();
		server.stop();
		// The 30-second limit keeps a stuck worker from blocking the test forever.
		tm.taskThread.join(30000);
	}

	int awaitStatus(int id) throws Exception {
		// 300 polls of 100 ms give a task about 30 seconds to finish.
		for(int i = 0; i < 300; i++) {
			int status = ((Integer)sql("select status from tasks where id=?", new Integer(id))).intValue();
			if(status != Task.PENDING && status != Task.ACTIVE)
				return status;
			Thread.sleep(100);
		}
		// fail throws, so the return after it is never reached.
		fail("task " + id + " not finished");
		return -1;
	}

	HttpURLConnection get(String taskKey) throws Exception {
		int port = server.getURI().getPort();
		return (HttpURLConnection)new URL("http://127.0.0.1:" + port + "/servlet/TaskManager?taskKey=" + taskKey).openConnection();
	}

	@Test
	public void runsTaskZipsMailsAndServesResults() throws Exception {
		int id = addTask(1001, "proteins.txt");
		start();
		try {
			assertEquals(Task.COMPLETED, awaitStatus(id));
			assertTrue(mail.waitForIncomingEmail(10000, 1));
			MimeMessage[] msgs = mail.getReceivedMessages();
			assertEquals(1, msgs.length);
			assertEquals("Task completed", msgs[0].getSubject());
			assertEquals("someone@localhost", msgs[0].getAllRecipients()[0].toString());
			// The mail links to the TaskManager servlet with this task's key.
			assertTrue(GreenMailUtil.getBody(msgs[0]).contains("servlet/TaskManager?taskKey=1001"));

			HttpURLConnection conn = get("1001");
			assertEquals(200, conn.getResponseCode());
			Set names = new HashSet();
			ZipInputStream zip = new ZipInputStream(conn.getInputStream());
			for(ZipEntry e = zip.getNextEntry(); e != null; e = zip.getNextEntry())
				names.add(e.getName());
			zip.close();
			assertTrue(names.toString(), names.containsAll(Arrays.asList(
					"readme.txt", "task.config", "proteins.txt", "data/PF00001.fasta",
					"results/NA-P00001-PF00001-FASTA.scores")));
			// The served zip does not contain itself.
			assertFalse(names.contains("results.zip"));

			// an unknown and a non-numeric task key both fail
			assertEquals(500, get("999999").getResponseCode());
			assertEquals(500, get("abc").getResponseCode());
		}
		finally {
			stop();
		}
	}

	@Test
	public void failedTaskGetsErrorLogAndMail() throws Exception {
		// missing.txt is not written, so the task fails.
		int id = addTask(1002, "missing.txt");
		start();
		try {
			assertEquals(Task.ERROR, awaitStatus(id));
			File log = new File(tasksDir, "t1002/error.log");
			assertTrue(log.length() > 0);
			// A failed task gets no results zip.
			assertFalse(new File(tasksDir, "t1002/results.zip").exists());
			assertTrue(mail.waitForIncomingEmail(10000, 1));
			assertEquals("Task failed", mail.getReceivedMessages()[0].getSubject());
		}
		finally {
			stop();
		}
	}

	@Test
	public void statusIsStoredWhenMailFails() throws Exception {
		int id = addTask(1003, "proteins.txt");
		// With the SMTP server stopped, sending fails, yet the task's status must still be stored
		// as COMPLETED.
		mail.stop();
		start();
		try {
			assertEquals(Task.COMPLETED, awaitStatus(id));
		}
		finally {
			stop();
		}
	}
}
