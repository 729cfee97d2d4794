/*
 * Serves two roles as a servlet. init starts a worker thread that, in each cycle, opens a new
 * RDBDataStore, claims the lowest-id pending task by marking it ACTIVE, and runs the analysis in
 * that task's directory. It then adds a readme, zips the directory into results.zip, stores
 * COMPLETED or ERROR and emails the address given in the task's config. doGet and doPost stream a
 * task's results.zip back by its taskKey parameter. Both sides find the directory through
 * FileDataStore.getTempDir. destroy interrupts the worker so the loop ends.
 */
package org.telnofen.coevolution.web;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.PrintStream;
import java.util.Date;
import java.util.Properties;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import javax.mail.Message;
import javax.mail.Session;
import javax.mail.Transport;
import javax.mail.internet.InternetAddress;
import javax.mail.internet.MimeMessage;
import javax.servlet.ServletConfig;
import javax.servlet.ServletContext;
import javax.servlet.ServletException;
import javax.servlet.ServletOutputStream;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.telnofen.coevolution.core.config.Config;
import org.telnofen.coevolution.intra.Main;

public class TaskManager extends HttpServlet implements Runnable {
	/**
	 * Set in init and read both by the worker thread and by request handling.
	 */
	ServletContext context = null;
	Thread taskThread = null;
	
	
	public void init(ServletConfig config) {
		context = config.getServletContext();
		taskThread = new Thread(this);		
		taskThread.start();		
	}
	
	
	public void run() {
		// Set when an InterruptedException is caught anywhere in a cycle; the finally block then
		// leaves the loop.
		boolean interrupted = false;
		while(true) {
			RDBDataStore rdbDS = null;
			try {
				Config webConfig = Util.getWebConfig();
				rdbDS = new RDBDataStore();
				Task task = rdbDS.getPendingTask();
				if(task != null) {
					// Marking the task ACTIVE before the work starts stops the next getPendingTask
					// call from returning it again.
					task.setStatus(new Integer(Task.ACTIVE));
					rdbDS.updateTaskStatus(task);
					FileDataStore fileDS = new FileDataStore(context);
					// The stored taskKey must parse as a long, since the directory name is built
					// from that number.
					File taskDir = fileDS.getTempDir(Long.parseLong(task.getTaskKey()));
					File taskConfigFile = new File(taskDir, "task.config");
					Config taskConfig = new Config(taskConfigFile);
					// The SMTP host goes into the JVM-wide system properties. getDefaultInstance
					// builds the shared session on its first call and returns that same session
					// afterwards.
					Properties props = System.getProperties();
					props.put("mail.smtp.host", webConfig.getProperty("mail.smtp.host"));
					Session mailSession = Session.getDefaultInstance(props, null);
					Message msg = new MimeMessage(mailSession);
					String from = webConfig.getProperty("mail.from");
					msg.setFrom(new InternetAddress(from));
					msg.setSentDate(new Date());
					msg.setRecipients(Message.RecipientType.TO, 
									  InternetAddress.parse(taskConfig.getProperty("email"), false));
					String subject = null;
					String body = null;
					// Any failure in the analysis or packaging is caught here. It becomes ERROR
					// status and a failure mail, and the stack trace is written to error.log in
					// the task directory.
					try {
						Main.start(taskDir, taskConfig);
						InputStream readmeIS = 
							this.getClass().getClassLoader().getResourceAsStream(webConfig.getProperty("file.readme"));
						File readmeOutFile = new File(taskDir, "readme.txt");
						FileOutputStream readmeOS = new FileOutputStream(readmeOutFile);					
						byte[] buffer = new byte[1024 * 1024];
						int bytesRead = readmeIS.read(buffer);
						while(bytesRead != -1) {
							readmeOS.write(buffer, 0, bytesRead);						  
							bytesRead = readmeIS.read(buffer);
						}
						readmeIS.close();
						readmeOS.close();
						// The zip is built in memory and results.zip is created only afterwards,
						// so zipDir never lists results.zip into itself.
						ByteArrayOutputStream baos = new ByteArrayOutputStream();					
						ZipOutputStream zipOS = new ZipOutputStream(baos);
						zipDir(taskDir, zipOS);
						zipOS.close();
						OutputStream os = new FileOutputStream(new File(taskDir, "results.zip"));
						baos.writeTo(os);					
						os.close();
						baos.close();
						task.setStatus(new Integer(Task.COMPLETED));
						subject = "Task completed";
						body = "The coevolution analysis task that you submitted at " + task.getSubmitTime() + 
							   " is completed.\n\n";
						body += "You can download the result at " + webConfig.getProperty("url.base") 
								+ "servlet/TaskManager?taskKey=" + task.getTaskKey() + "\n\n";
						body += "The task description can be found in the file task.config.";
					}
					catch(Exception e) {	
						PrintStream logPS = new PrintStream(new FileOutputStream(new File(taskDir, "error.log")));
						e.printStackTrace(logPS);
						logPS.close();
						task.setStatus(new Integer(Task.ERROR));
						subject = "Task failed";
						body = "The coevolution analysis task that you submitted at " + task.getSubmitTime() + 
							   " could not be completed.\n\n";
						body += "Error message:" + e.getMessage() + "\n\n";
						// An interrupt during the analysis still records the task and sends the
						// mail; the loop stops afterwards.
						if(e instanceof InterruptedException) {
							interrupted = true;
						}
					}
					// The status is stored before the mail goes out, so a failed send leaves the
					// task completed or failed, not ACTIVE.
					msg.setSubject(subject);
					msg.setText(body);
					rdbDS.updateTaskStatus(task);
					Transport.send(msg);					
				}
			}
			catch(Exception e) {
				// Catches failures outside the inner try, such as database, config or mail errors,
				// and prints them to standard error.
				e.printStackTrace();
				if(e instanceof InterruptedException) {
					interrupted = true;
				}				
			}
			finally {
				// The connection is closed on every path, a failed cycle included.
				if(rdbDS != null) {
					rdbDS.close();
				}
				try {
					// isInterrupted covers an interrupt that arrives while the thread is not
					// blocked. An interrupt during sleep is only noted in the catch below, so one
					// more cycle runs before the break.
					if(taskThread.isInterrupted() || interrupted) {
						break;
					}
					else {
						Thread.sleep(60 * 1000);
					} 
				}
				catch(Exception ex) {
					if(ex instanceof InterruptedException) {
						interrupted = true;
					}				
				}
			}
		}	
	}	
	
	
	protected void doGet(HttpServletRequest req, HttpServletResponse resp) throws IOException, ServletException {
		doPost(req, resp);
	}
	

	protected void doPost(HttpServletRequest req, HttpServletResponse resp) throws IOException, ServletException {
		try {
			// A missing or non-numeric taskKey throws here and reaches the client as a
			// ServletException.
			long taskKey = Long.parseLong(req.getParameter("taskKey"));
			resp.setContentType("application/x-zip-compressed");
			resp.setHeader("Content-Disposition", "attachment; filename=\"results.zip\"");
			FileDataStore fileDS = new FileDataStore(context);
			File taskDir = fileDS.getTempDir(taskKey);
			File resultFile = new File(taskDir, "results.zip");
			InputStream is = new FileInputStream(resultFile);
			try {
		        ServletOutputStream outputStream = resp.getOutputStream( );
		        byte[] buffer = new byte[1024];
		        int bytesRead = is.read(buffer);
		        while(bytesRead != -1) {
		            outputStream.write(buffer, 0, bytesRead);
		            bytesRead = is.read(buffer);
		        }
		        outputStream.close();
			}
			finally {
				is.close();
			}
		}
		catch(Exception e) {
			throw new ServletException(e);
		}
	}		

	
	public void destroy() {
		// The worker checks this flag in its finally block, or gets an InterruptedException from
		// sleep.
		taskThread.interrupt();
	}

	
	protected void zipDir(File dir, ZipOutputStream zipOS) throws IOException {
		zipDir(dir, zipOS, "");
	}
	
	
	/**
	 * Adds entries recursively, with names relative to the starting directory. For example, a file
	 * b.txt in subdirectory a becomes entry "a/b.txt". Empty directories produce no entry, and a
	 * null from listFiles adds nothing.
	 */
	protected void zipDir(File dir, ZipOutputStream zipOS, String prefix) throws IOException {
		File[] filesToAdd = dir.listFiles();
		if(filesToAdd != null) {
			for(int i = 0; i < filesToAdd.length; i++) {
				File fileToAdd = filesToAdd[i];
				if(fileToAdd.isFile()) {
					zipOS.putNextEntry(new ZipEntry(prefix + fileToAdd.getName()));
					InputStream is = new FileInputStream(fileToAdd);
					byte[] buffer = new byte[1024];
					int bytesRead = is.read(buffer);
					while(bytesRead != -1) {
						zipOS.write(buffer, 0, bytesRead);
						bytesRead = is.read(buffer);
					}
					zipOS.closeEntry();					
					is.close();
				}
				else {
					zipDir(fileToAdd, zipOS, prefix + fileToAdd.getName() + "/");
				}				
			}
		}
	}	
}
