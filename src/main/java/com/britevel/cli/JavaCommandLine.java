package com.britevel.cli;

import java.io.File;

/** An in-flight setting of the command line used to run java.
*/
public class JavaCommandLine extends CommandLine {
	/**
	 * Java parameters are inserted before this index, so tokens from the line stay last as class
	 * and arguments. For "Main a" the list becomes [java, -classpath, path, Main, a].
	 */
	private int classIndex = 0;
	private int classPathIndex = -1;
	
	public JavaCommandLine(String line) {
		super(line);
		String sep = File.separator;
		appendJavaParameter(System.getProperty("java.home") + sep + "bin" + sep + "java");
		appendJavaParameter("-classpath");
		// Set after "-classpath" is inserted, so this is the index of the class path value (2).
		classPathIndex = classIndex;
		appendJavaParameter(System.getProperty("java.class.path"));
	}
	
	/** Append a parameter.
	*/
	public void appendJavaParameter(String parameter) {
		list.add(classIndex, parameter);
		++classIndex;
	}

	/** Set a system property.
	*/
	public void setSystemProperty(String key, String value) {
		appendJavaParameter("-D" + key + "=" + value);
	}
	
	public void setClassPath(String classPath) {
		list.set(classPathIndex, classPath);
	}
	
}
