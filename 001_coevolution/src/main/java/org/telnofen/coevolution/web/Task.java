/*
 * Holds one row of the tasks table: id, key, submit time, submitter IP and status code. Only the
 * status can change after construction.
 */
package org.telnofen.coevolution.web;

import java.sql.Timestamp;

/**
 * One row of the tasks table. The status is one of PENDING, ACTIVE, COMPLETED and ERROR.
 */
public class Task {
	/**
	 * These are the codes kept in status. setStatus accepts any Integer and does not check it
	 * against these four.
	 */
	public static final int PENDING = 0;
	public static final int ACTIVE = 1;
	public static final int COMPLETED = 2;
	public static final int ERROR = 3;
	
	protected Integer id = null;
	protected String taskKey = null;
	protected Timestamp submitTime = null;
	protected String ip = null;
	protected Integer status = null;
	
	
	public Task(Integer id, String taskKey, Timestamp submitTime, String ip, Integer status) {
		this.id = id;
		this.taskKey = taskKey;
		this.submitTime = submitTime;
		this.ip = ip;
		this.status = status;
	}
	
	
	public Integer getId() {
		return id;
	}
	
	
	public String getTaskKey() {
		return taskKey;
	}
	
	
	public Timestamp getSubmitTime() {
		return submitTime;
	}
	
	
	public String getIP() {
		return ip;
	}
	
	
	public Integer getStatus() {
		return status;
	}
	
	
	/**
	 * This is the one mutator, so a task's status can move on while every other field stays as
	 * constructed.
	 */
	public void setStatus(Integer status) {
		this.status = status;
	}
}
