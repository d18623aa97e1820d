/*
 * Drives UnixCommand with getopt-style option specs, where ':' means a required argument, '::' an
 * optional one and a leading '+' means stop at the first non-option. The tests cover parsing,
 * files edited in place, copying standard input, and bundle-based usage and help. For bad options
 * the test launches this class's main in a child JVM, because the command prints its usage and
 * exits with status 1.
 */
package com.britevel.cli;

import static org.junit.Assert.*;

import com.britevel.io.ByteCopier;
import com.britevel.io.CharCopier;
import com.britevel.io.ProcessInputStream;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.PrintStream;
import java.io.UnsupportedEncodingException;
import java.util.Arrays;
import java.util.Locale;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class UnixCommandTest {
	private static final String NAME = UnixCommandTest.class.getName();
	/**
	 * Matches the usage resource after the command's name is put in for {0}.
	 */
	private static final String USAGE = NAME + " [-nb] [-i[suffix]] [-o file] [file...]";

	/** The command that the child JVM runs: it parses its options and exits with 0. */
	public static void main(String[] argv) {
		// Any parse error ends the child JVM with status 1 before exit(0) is reached.
		new UnixCommand(UnixCommandTest.class, "nbi::o:", argv).exit(0);
	}

	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	private static UnixCommand command(String options, String[] argv) {
		return new UnixCommand(UnixCommandTest.class, options, argv);
	}

	private static void assertFiles(String[] expected, UnixCommand command) {
		File[] files = new File[expected.length];
		for (int i = 0; i < files.length; i++) {
			files[i] = new File(expected[i]);
		}
		assertEquals(Arrays.asList(files), command.files);
	}

	@Test
	public void parsesOptionsInGnuOrder() {
		// GNU order: options after the file f1 are still parsed. A flag's value is "1", "-" is
		// kept as a file, and the optional argument of -i must be attached, as in -i.bak.
		UnixCommand command = command("nbi::o:", new String[] {"-n", "f1", "-o", "out", "-i.bak", "-", "-b"});
		assertEquals("1", command.getOption("n"));
		assertEquals("out", command.getOption("o"));
		assertEquals(".bak", command.getOption("i"));
		assertTrue(command.hasOption("b"));
		assertFiles(new String[] {"f1", "-"}, command);
		// -i with nothing attached yields "" rather than no value, and with no files given, files
		// holds just "-".
		command = command("nbi::o:", new String[] {"-i", "-b"});
		assertEquals("", command.getOptions().get("i"));
		assertFalse(command.hasOption("o"));
		assertFiles(new String[] {"-"}, command);
	}

	@Test
	public void posixModeStopsAtTheFirstNonOption() {
		String[] argv = {"-n", "f1", "-b"};
		// The '+' prefix stops parsing at f1, so -b is never seen as an option.
		assertFalse(command("+nb", argv).hasOption("b"));
		// Setting POSIXLY_CORRECT works like '+', and -b becomes a file; the property is cleared
		// in finally so that later tests parse in GNU order.
		System.setProperty(UnixCommand.POSIXLY_CORRECT, "");
		try {
			UnixCommand command = command("nb", argv);
			assertTrue(command.hasOption("n"));
			assertFalse(command.hasOption("b"));
			assertFiles(new String[] {"f1", "-b"}, command);
		} finally {
			System.clearProperty(UnixCommand.POSIXLY_CORRECT);
		}
	}

	private static void assertFailure(String args, String message) throws Exception {
		final StringBuffer err = new StringBuffer();
		// Collects the child's error output byte by byte into err, while the normal output is read
		// to the end.
		ProcessInputStream in = new ProcessInputStream(new JavaCommandLine(NAME + " " + args).exec(), new OutputStream() {
			public void write(int b) {
				err.append((char) b);
			}
		});
		ByteCopier.readAll(in);
		assertEquals(1, in.waitFor());
		String expected = NAME + ": " + message + "\nusage: " + USAGE + "\n";
		// err may still be short once waitFor returns, so the loop polls up to 100 times, 50 ms
		// apart, for at most 5 s.
		for (int wait = 0; wait < 100 && err.length() < expected.length(); wait++) {
			Thread.sleep(50);
		}
		assertEquals(expected, err.toString());
	}

	@Test
	public void badOptionsWriteTheUsageAndExitWith1() throws Exception {
		assertFailure("-n -z", "Unrecognized option: -z");
		assertFailure("f1 -o", "Missing argument for option: o");
	}

	private File file(String name, String text) throws IOException {
		File file = new File(folder.getRoot(), name);
		OutputStream out = new FileOutputStream(file);
		out.write(text.getBytes("ISO-8859-1"));
		out.close();
		return file;
	}

	private static String read(File file) throws IOException {
		InputStream in = new FileInputStream(file);
		try {
			return ByteCopier.readAll(in).toString("ISO-8859-1");
		} finally {
			in.close();
		}
	}

	@Test
	public void editsEachFileInPlaceInTheCharset() throws Exception {
		File one = file("one", "a\nb");
		File two = file("two", "\u00e9\n");
		UnixCommand command = command("ni::", new String[] {"-i.bak", one.getPath(), two.getPath()});
		command.setCharset("ISO-8859-1");
		assertEquals(1, command.encode("\u00e9").length);
		command.setEditInPlace(command.getOption("i"));
		// Counts the process's open descriptors through /proc/self/fd, so this check needs Linux.
		int open = new File("/proc/self/fd").list().length;
		int number = 0;
		while (command.hasNext()) {
			assertEquals(number == 0 ? one : two, command.next());
			for (CharSequence line; (line = command.getInputLineReader().readLine()) != null; ) {
				command.getOutputWriter().write(++number + " " + line);
			}
		}
		command.flush();
		// Moving to the next file closes the previous one's streams, so after flush only two more
		// descriptors are open than before.
		assertEquals("only the last file's input and output stay open", open + 2, new File("/proc/self/fd").list().length);
		assertEquals("1 a\n2 b", read(one));
		assertEquals("3 \u00e9\n", read(two));
		// The .bak copies keep each file's original bytes.
		assertEquals("a\nb", read(new File(one + ".bak")));
		assertEquals("\u00e9\n", read(new File(two + ".bak")));
		try {
			command.setCharset("no-such-charset");
			fail("unknown charset accepted");
		} catch (UnsupportedEncodingException expected) {
		}
	}

	@Test
	public void copiesStandardInputWhenNoFileIsGiven() throws Exception {
		InputStream stdin = System.in;
		PrintStream stdout = System.out;
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		// Swaps System.in and System.out for in-memory streams and puts them back in finally,
		// since the command reads and writes the process's standard streams.
		System.setIn(new ByteArrayInputStream("x\ny\n".getBytes("US-ASCII")));
		System.setOut(new PrintStream(out));
		try {
			UnixCommand command = command("n", new String[0]);
			assertEquals(UnixCommand.STDIN, command.next());
			CharCopier.copyAll(command.getInputReader(), command.getOutputWriter());
			command.flush();
			assertFalse(command.hasNext());
		} finally {
			System.setIn(stdin);
			System.setOut(stdout);
		}
		assertEquals("x\ny\n", out.toString("US-ASCII"));
	}

	@Test
	public void editInPlaceReportsAFileThatCannotBeRenamed() throws Exception {
		File missing = new File(folder.getRoot(), "missing");
		UnixCommand command = command("", new String[] {missing.getPath()});
		// An empty suffix names the backup with '~', so next() tries to rename the missing file to
		// missing~ and throws.
		command.setEditInPlace("");
		try {
			command.next();
			fail("renamed a missing file");
		} catch (IOException expected) {
			assertEquals("cannot rename " + missing + " to " + missing + "~", expected.getMessage());
		}
	}

	@Test
	public void usageAndHelpComeFromTheBundlesInTheCommandsLocale() {
		UnixCommand command = command("n", new String[0]);
		// In English, {0} in the usage becomes the class name; help is the usage followed by the
		// bundle's description line.
		command.setLocale(Locale.ENGLISH);
		assertEquals("usage: " + USAGE + "\n", command.getUsage());
		assertEquals(USAGE + "\nNumbers lines.", command.getHelp().toString());
		command.setLocale(Locale.FRENCH);
		assertEquals(Locale.FRENCH, command.getResourceBundle().getLocale());
		// getResource returns the French text as stored, with {0} still in it.
		assertEquals("{0} [-nb] [-i[suffixe]] [-o fichier] [fichier...]", command.getResource("usage"));
	}
}
