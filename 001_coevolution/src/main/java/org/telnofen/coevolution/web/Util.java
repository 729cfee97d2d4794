/*
 * Reads web.config from the classpath on every call, so each caller gets a newly parsed Config.
 */
package org.telnofen.coevolution.web;

import java.io.IOException;

import org.telnofen.coevolution.core.config.Config;

public class Util {
	protected static Util dummy = new Util();
	
	
	public static Config getWebConfig() throws IOException {
		return new Config(dummy.getClass().getClassLoader().getResourceAsStream("web.config"));
	}
}
