package com.britevel.cli;

import com.britevel.io.LineOutputStream;
import com.britevel.io.LineReader;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FilterInputStream;
import java.io.FilterOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.PushbackReader;
import java.io.UnsupportedEncodingException;
import java.io.Writer;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Properties;
import java.util.ResourceBundle;

import org.apache.commons.cli.CommandLineParser;
import org.apache.commons.cli.GnuParser;
import org.apache.commons.cli.Option;
import org.apache.commons.cli.OptionBuilder;
import org.apache.commons.cli.Options;
import org.apache.commons.cli.ParseException;
import org.apache.commons.cli.PosixParser;

/** Parse java command line, and implement abstractions used by classic UNIX commands.
*/
public class UnixCommand {
	public static final File STDIN = new File("-"); // file name denoting standard input
	protected Class command;
	protected String charset;
	protected String backupFileSuffix;
	protected List files = new ArrayList();
	protected final SteerableInputStream inputStream = new SteerableInputStream(null);
	protected LineReader inputLineReader;
	protected final SteerableOutputStream outputStream = new SteerableOutputStream(System.out);
	protected Writer outputWriter;
	protected Writer errorWriter;
	private final Properties options = new Properties();
	private Locale locale;
	private PushbackReader inputReader;
	private OutputStream lineOutputStream;
	
	/** Turn on strict POSIX compatibility: no permutation, stop at first non-option.
	*/
	public static final String POSIXLY_CORRECT = "gnu.posixly_correct";
    
	/** Parse GNU-style getopt options.
	* Options may be preceded by a `+' to indicate POSIX correctness.
	*/	
    public static org.apache.commons.cli.CommandLine GnuParserGetopt(String argv[], String options) throws ParseException {
        Options opts = new Options();
        boolean usePosix = options.startsWith("+");
        for(int i = usePosix ? 1 : 0; i < options.length(); ++i) {
        	char opt = options.charAt(i);
            // OptionBuilder keeps static settings between calls, so they are reset before every
            // option.
            OptionBuilder.hasArg(false);
            OptionBuilder.isRequired(false);
            if(i + 1 < options.length() && options.charAt(i + 1) == ':') {
        		++i;
        		if(i + 1 < options.length() && options.charAt(i + 1) == ':') {
        			++i;
        			OptionBuilder.hasOptionalArg();
        		} else {
                    OptionBuilder.hasArg();
        		}
        	}
            opts.addOption(OptionBuilder.create(opt));
        }
        usePosix = usePosix
            || System.getProperty(POSIXLY_CORRECT) != null;
        CommandLineParser parser = usePosix ? new PosixParser() : new GnuParser();
        // The third argument stops option parsing at the first non-option when POSIX mode is on.
        return parser.parse(opts, argv , usePosix);
    }

	/** Parse a UNIX command line.
	*@param command the class implementing the command
	*@param options command-line options
	*@param argv command arguments
	*/
	public UnixCommand(Class command, String options, String argv[]) {
		this.command = command;
        try {
            org.apache.commons.cli.CommandLine commandLine = GnuParserGetopt(argv, options);
            for(Iterator optionIterator = commandLine.iterator(); optionIterator.hasNext(); ) {
                Option option = (Option) optionIterator.next();
                String key = option.getOpt();
                // Stored values are "1" for a flag and "" for an optional argument that was left
                // out, so hasOption is true for both.
                if(option.hasArg() || option.hasOptionalArg()) {
                    String value = option.getValue();
                    this.options.put(key, value != null ? value : "" );
                } else {
                    this.options.put(key, "1");
                }
            }
            for(Iterator argIterator = commandLine.getArgList().iterator(); argIterator.hasNext(); )
                files.add(new File((String) argIterator.next()));
        } catch(ParseException e) {
        	// A write failure is ignored so the usage error still ends in exit status 1.
        	try {
        		writeError(command.getName() + ": " + e.getMessage() + "\n" + getUsage());
        	} catch(IOException ignored) {}
            exit(1);
        }
		// With no file arguments the command reads standard input once.
		if(files.isEmpty())
			files.add(STDIN);
	}

	/** The command invoked.
	*/
    public Class getCommand() { return command; }
	
	/** Return the set of options selected.
	*/
    public Properties getOptions() { return options; }
    
	/** The value of option <code>name</code>, or null if it was not given.
	*/
    public String getOption(String name) { return getOptions().getProperty(name); }
    
	/** Check a boolean <code>option</code>.
	*/
   	public boolean hasOption(String name) { return getOption(name) != null; }
   	
	/** This command's locale.
	*/
	public Locale getLocale() {
		if(locale == null)
			setLocale(Locale.getDefault());
        return locale;
    }

	/** Set this command's locale.
	*/
	public void setLocale(Locale locale) {
        this.locale = locale;
    }

	/** This command's resource bundle.
	*/
	public ResourceBundle getResourceBundle() { return getResourceBundle(command); }

	public String getResource(String name) { return getResourceBundle().getString(name); }

	public String getUsage() {
		String message = getMessage("usage");
		return message == null
			? getHelp().toString()
			: MessageFormat.format(
					message
					, new String[] {
						MessageFormat.format(getResource("usage"), new String[] {command.getName()})
					});
	}

	/** LOCALIZED DESCRIPTION OF COMMAND
	*/
	public StringBuffer getHelp() {
		ResourceBundle resource = getResourceBundle();
		StringBuffer message = new StringBuffer(resource.getString("help"));
		replaceAll(message, "{usage}", resource.getString("usage"));
		// {usage} is replaced as literal text first, then MessageFormat fills {0} with the
		// command's class name.
		message.replace(0, message.length(), MessageFormat.format(message.toString(), new String[] {command.getName()}));
		return message;
	}
	
	/** Default is to use the default character  encoding.
	*/
	public void setCharset(String charset) throws UnsupportedEncodingException {
        "This is only a test".getBytes(charset); // check validity
		// Reached only if getBytes accepted the name, so encode never sees an unknown charset.
		this.charset = charset;
	}
	
	/** Encode a string in the charset.
	*/
	public byte[] encode(String s) {
		try {
			return charset == null ? s.getBytes() : s.getBytes(charset);
		} catch(UnsupportedEncodingException e) { throw new RuntimeException(e); }
	}
		
	public void setEditInPlace(String suffix) {
		// Null turns editing in place off; an empty suffix becomes "~".
		backupFileSuffix = suffix == null || suffix.length() > 0 ? suffix : "~";
	}

	/** Is there another file in the queue.
	*/
	public boolean hasNext() { return !files.isEmpty(); }
	
	/** Ready i/o for the next file or standard input by resetting input and output.
	*When editing in place, the file is renamed to its backup name, read from there,
	*and written back under its own name.
	*/
	public File next() throws IOException {
        if(!hasNext()) return null;
        // Flushing before switching streams sends output buffered for the previous file to that
        // file's destination.
        flush();
        File inputFile = (File) files.remove(0);
        if(inputFile.equals(STDIN)) {
            inputStream.setInput(System.in);
            outputStream.setOutput(System.out);
        } else if(backupFileSuffix == null) {
            inputStream.setInput(new FileInputStream(inputFile));
            outputStream.setOutput(System.out);
        } else {
            // The original is moved to its backup name and read from there, while output recreates
            // the original name. Any old backup is deleted first. The returned file is the
            // original name.
            File outputFile = inputFile;
            inputFile = new File(inputFile + backupFileSuffix);
            inputFile.delete();
            if(!outputFile.renameTo(inputFile))
                throw new IOException(MessageFormat.format(getMessage("rename"), new String[] {outputFile.getPath(), inputFile.getPath()}));
            inputStream.setInput(new FileInputStream(inputFile));
            outputStream.setOutput(new FileOutputStream(outputFile));
            inputFile = outputFile;
        }
        return inputFile;
    }

	/** Flush the i/o streams
	*/
	public void flush() throws IOException {
		// Every stream is flushed even if one fails; only the last failure is rethrown.
		IOException ex = null;
		if(outputWriter != null) {
			try { outputWriter.flush(); } catch(IOException e) { ex = e; }
		}
		if(outputStream != null) {
			try { outputStream.flush(); } catch(IOException e) { ex = e; }
		}
		if(errorWriter != null) {
			try { errorWriter.flush(); } catch(IOException e) { ex = e; }
		}
		System.err.flush();
		if(ex != null)
			throw ex;
	}

	/** A reader from the command's input.
	*/
	public PushbackReader getInputReader() throws IOException {
		// Built once over the steerable stream, so later files reach it through setInput. The
		// charset in effect at the first call stays fixed.
		if(inputReader == null)
			inputReader = new PushbackReader(
							charset == null
								? new InputStreamReader(inputStream)
								: new InputStreamReader(inputStream, charset));
		return inputReader;
	}
	
	/** A line reader from the command's input.
	*/
	public LineReader getInputLineReader() throws IOException {
		if(inputLineReader == null) 
			inputLineReader = new LineReader(getInputReader());
		return inputLineReader;
	}
	
	/**
	 * Created once over the steerable stream, so output to later files goes through the same
	 * wrapper.
	 */
	public OutputStream getLineOutputStream() {
		if(lineOutputStream == null)
			lineOutputStream = lineSeparator(outputStream);
		return lineOutputStream;
	}
	
	/** A writer to the command's output.
	*/
	public Writer getOutputWriter() throws IOException {
		if(outputWriter == null)
			outputWriter = charset == null
									? new OutputStreamWriter(getLineOutputStream())
									: new OutputStreamWriter(getLineOutputStream(), charset);
		return outputWriter;
	}
	
	/** A writer to the command's error.
	*/
	public Writer getErrorWriter() throws IOException {
		if(errorWriter == null)
			errorWriter = charset == null
				? new OutputStreamWriter(lineSeparator(System.err))
				: new OutputStreamWriter(lineSeparator(System.err), charset);
		return errorWriter;
	}
	
	public void writeError(String s) throws IOException {
		Writer err = getErrorWriter();
		err.write(s);
		err.flush();
	}
	
	public void writeError(Object o) throws IOException {
		writeError(o + "");
	}
	
	/** Flush all buffers and exit with <code>status</code>
	*/
	public void exit(int status) {
		// Flush errors are dropped so that exit always happens.
		try { flush(); } catch(IOException ignored) {}
		Runtime.getRuntime().exit(status);
	}
	
	/** Get a message from the <code>UnixCommand</code> resource bundle localized for this command.
	*/
	protected String getMessage(String name) {
		// Messages come from the UnixCommandResources bundle in this command's locale.
		return getResourceBundle(UnixCommand.class).getString(name);
	}
	
	protected ResourceBundle getResourceBundle(Class base) {
		// The bundle name is the class name plus "Resources", loaded with that class's loader.
		return ResourceBundle.getBundle(base.getName() + "Resources", getLocale(), base.getClassLoader());
	}
	
	protected static void replaceAll(StringBuffer s, String find, String replace) {
		// The search resumes after the inserted text, so a replacement that contains the search
		// text is not replaced again.
		for(int i = 0; (i = s.indexOf(find, i)) >= 0; i += replace.length())
			s.replace(i, i + find.length(), replace);
	}
	
	/* Add line separators for our local system.
	*/
	protected OutputStream lineSeparator(OutputStream raw) {
		String separator = System.getProperty("line.separator");
		// When the separator is not "\n", it is passed to LineOutputStream encoded in the
		// command's charset.
		return "\n".equals(separator) ? raw : new LineOutputStream(encode(separator), raw);
	}
	
	protected static class SteerableInputStream extends FilterInputStream {
		public SteerableInputStream(InputStream in) { super(in); }
		/**
		 * Replacing the wrapped stream lets readers built on this object carry on with the next
		 * file. The replaced stream is closed, unless it is standard input.
		 */
		public void setInput(InputStream in) throws IOException {
			if(this.in != null && this.in != System.in)
				this.in.close();
			this.in = in;
		}
	}
	
	protected static class SteerableOutputStream extends FilterOutputStream {
		public SteerableOutputStream(OutputStream out) { super(out); }
		/** The replaced stream is closed, unless it is standard output.
		*/
		public void setOutput(OutputStream out) throws IOException {
			if(this.out != System.out)
				this.out.close();
			this.out = out;
		}
	}
	
}
