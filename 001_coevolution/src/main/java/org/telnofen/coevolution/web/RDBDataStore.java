/*
 * Holds one JDBC connection per instance, opened from web config settings and left in auto-commit
 * mode. Runs the statements on the tasks table: insert a task and return its generated id, fetch
 * the pending task with the lowest id, and write a task's status. setAutoCommit, commit and
 * rollback pass straight to the connection for callers that group statements. close ignores errors
 * so it can be called from cleanup code, and finalize calls it as well.
 */
package org.telnofen.coevolution.web;

import java.io.IOException;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;

import org.telnofen.coevolution.core.config.Config;
import org.telnofen.coevolution.core.config.ConfigException;

public class RDBDataStore {
	protected Connection conn = null;
	
	
	public RDBDataStore() throws ConfigException, SQLException {
		try {
			Config config = Util.getWebConfig();		
			// The prefix picks one set of server keys. For example, prefix "test" reads
			// testRDBServerHost, testRDBServerPort and so on.
			String rdbServerPrefix = config.getProperty("rdbServerPrefix");
			String serverHost = config.getProperty(rdbServerPrefix + "RDBServerHost");
			int serverPort = Integer.parseInt(config.getProperty(rdbServerPrefix + "RDBServerPort"));
			String database = config.getProperty(rdbServerPrefix + "RDBDatabase");
			String username = config.getProperty(rdbServerPrefix + "RDBUsername");
			String password = config.getProperty(rdbServerPrefix + "RDBPassword");
			// Loading the driver class registers it with DriverManager before getConnection is
			// called.
			Class.forName("com.mysql.jdbc.Driver").newInstance();
			conn = DriverManager.getConnection("jdbc:mysql://" + serverHost + ":" + serverPort + "/" + database, username, password);
			conn.setAutoCommit(true);
		}
		catch(ClassNotFoundException e) {
			throw new ConfigException(e);
		}
		catch(IllegalAccessException e) {
			throw new ConfigException(e);			
		}
		catch(InstantiationException e) {
			throw new ConfigException(e);						
		}
		catch(IOException e) {
			throw new ConfigException(e);									
		}
	}
	
	
	public void setAutoCommit(boolean autoCommit) throws SQLException {
		conn.setAutoCommit(autoCommit);
	}

	
	public void commit() throws SQLException {
		conn.commit();
	}

	
	public void rollback() throws SQLException {
		conn.rollback();
	}
	
	
	/**
	 * Any error on close is swallowed, so a second close or a broken connection does not throw.
	 */
	public void close() {
		try {
			conn.close();
		}
		catch(Exception ignore) {}
	}
	
	
	/**
	 * Returns the database id of the new row, not the taskKey.
	 */
	public int insertTask(Task task) throws SQLException {
		String sql = 
			"insert into tasks (taskKey, submitTime, ip, status) " + 
			"values (?, ?, ?, ?)";
		PreparedStatement stmt = conn.prepareStatement(sql);
		stmt.setString(1, task.getTaskKey());
		stmt.setTimestamp(2, task.getSubmitTime());
		stmt.setString(3, task.getIP());
		stmt.setObject(4, task.getStatus());
		stmt.execute();
		stmt.close();
		// last_insert_id() is kept per connection, so it is this insert's id even while other
		// clients insert.
		sql = 
			"select last_insert_id() ";
		stmt = conn.prepareStatement(sql);
		ResultSet rs = stmt.executeQuery();
		rs.next();
		int id = rs.getInt(1);
		stmt.close();
		return id;
	}


	public Task getPendingTask() throws SQLException {
		String sql = 
			"select * from tasks where status=" + Task.PENDING + " " +
			"order by id ";
		PreparedStatement stmt = conn.prepareStatement(sql);
		ResultSet rs = stmt.executeQuery();
		if(rs.next()) { // get the first pending task
			Task task = 
				new Task((Integer)rs.getObject(1), 
						 rs.getString(2), rs.getTimestamp(3), rs.getString(4), 
						 (Integer)rs.getObject(5));
			stmt.close();
			return task;
		}
		stmt.close();
		// Returns null when no task is pending.
		return null;		
	}
	

	/**
	 * Only the status column changes. The row is matched by id, so the task must carry an id read
	 * from the table.
	 */
	public void updateTaskStatus(Task task) throws SQLException {
		String sql = 
			"update tasks set status=? where id=? ";
		PreparedStatement stmt = conn.prepareStatement(sql);
		stmt.setObject(1, task.getStatus());
		stmt.setObject(2, task.getId());
		stmt.execute();
		stmt.close();
	}
	
	
	protected void finalize() {
		close();
	}
}
