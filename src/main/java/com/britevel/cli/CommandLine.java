/*
 * Holds a command as a list of whitespace-split tokens, lets callers append arguments, runs the
 * list through Runtime.exec, and renders it back as one string with quoting where needed.
 */
package com.britevel.cli;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.StringTokenizer;
import java.util.regex.Pattern;

/** A fragment of a command line.
*/
public class CommandLine {
	public CommandLine(String line) {
		// Splits only on whitespace, so quotes in the line do not group words: "a b" in quotes
		// becomes two tokens.
		for(StringTokenizer tok = new StringTokenizer(line); tok.hasMoreTokens(); )
			list.add(tok.nextToken());
	}
	
	protected List list = new ArrayList();

	/** Append a parameter.
	*/
	public CommandLine append(String parameter) {
		list.add(parameter);
		return this;
	}
	
	/** Run the command.
	*/
	public Process exec() throws IOException {
		return Runtime.getRuntime().exec(toArray());
	}
	
	public String[] toArray() {
		// The typed empty array makes toArray return a String[] of the right size.
		return (String[])list.toArray(STRING_ARRAY);
	}
	
	private static final String[] STRING_ARRAY = new String[0];
	private static final Pattern QUOTABLE = Pattern.compile("[\"'\\s]");
	
	public String toString() {
		StringBuffer line = new StringBuffer();
		for(Iterator i = list.iterator(); i.hasNext(); )
			for(line.append(enquote((String) i.next())); i.hasNext(); )
				line.append(" ").append(enquote((String) i.next()));
		return line.toString();
	}
	
    public static String enquote(String s) {
	// An empty string, or one with a quote, apostrophe or whitespace, is quoted: a"b becomes
	// "a\"b".
	if (s.length() > 0 && !QUOTABLE.matcher(s).find())
	    return s;

	StringBuffer result = new StringBuffer("\"");
	for (int i = 0; i < s.length(); ++i) {
	    char c = s.charAt(i);
	    switch (c) {
	    case '\\':
	    case '\"':
		result.append('\\'); break;
	    }
	    result.append(c);
	}
	result.append('\"');
	return result.toString();
    }    

}
