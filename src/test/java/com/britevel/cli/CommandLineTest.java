/*
 * Checks that CommandLine joins its words into one shell-style string, quoting where needed, and
 * runs it, and that JavaCommandLine starts a new JVM with the system properties and class path it
 * was given. The child JVM runs this class's main, which prints the named properties so the test
 * can compare them.
 */
package com.britevel.cli;

import static org.junit.Assert.*;

import com.britevel.io.ByteCopier;
import com.britevel.io.ProcessInputStream;

import java.io.File;

import org.junit.Test;

public class CommandLineTest {
	/** Prints the system properties named by the arguments, for the JavaCommandLine test. */
	public static void main(String[] argv) {
		for (int i = 0; i < argv.length; i++) {
			System.out.print(System.getProperty(argv[i]) + "|");
		}
	}

	/**
	 * Reads the child's output to the end before waiting on it, and fails unless the exit status
	 * is 0.
	 */
	private static String run(CommandLine command) throws Exception {
		ProcessInputStream in = new ProcessInputStream(command.exec());
		String out = ByteCopier.readAll(in).toString("UTF-8");
		assertEquals(0, in.waitFor());
		return out;
	}

	@Test
	public void showsAndRunsACommandLine() throws Exception {
		// toString collapses the leading and doubled spaces, quotes the word that holds a space
		// and quotes (escaping them with backslashes), and turns the empty word into "".
		CommandLine command = new CommandLine(" printf  %s|%s|").append("a \"b\"").append("");
		assertEquals("printf %s|%s| \"a \\\"b\\\"\" \"\"", command.toString());
		assertEquals("a \"b\"||", run(command));
		// enquote quotes a word with an apostrophe or a tab and doubles backslashes inside those
		// quotes; a lone backslash is left bare.
		assertEquals("\"it's\"", CommandLine.enquote("it's"));
		assertEquals("\"a\\\\b\tc\"", CommandLine.enquote("a\\b\tc"));
		assertEquals("a\\b", CommandLine.enquote("a\\b"));
	}

	@Test
	public void runsAClassInANewJvm() throws Exception {
		JavaCommandLine command = new JavaCommandLine(CommandLineTest.class.getName() + " britevel.greeting");
		command.setSystemProperty("britevel.greeting", "hi there");
		command.append("java.class.path");
		assertEquals("hi there|" + System.getProperty("java.class.path") + "|", run(command));
		// The second run narrows the class path to the locations of this class and of
		// ProcessInputStream.
		String classPath = where(CommandLineTest.class) + File.pathSeparator + where(ProcessInputStream.class);
		command.setClassPath(classPath);
		assertEquals("hi there|" + classPath + "|", run(command));
	}

	private static String where(Class loaded) throws Exception {
		return new File(loaded.getProtectionDomain().getCodeSource().getLocation().toURI()).getPath();
	}
}
