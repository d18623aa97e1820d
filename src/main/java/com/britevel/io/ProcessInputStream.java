/*
 * Reads a child process's standard output as a stream, while a background ByteCopier thread
 * forwards its standard error, by default to System.err.
 */
package com.britevel.io;

import java.io.FilterInputStream;
import java.io.IOException;
import java.io.OutputStream;

public class ProcessInputStream extends FilterInputStream {

	protected Process process;

	public ProcessInputStream(Process process) throws IOException {
		this(process, System.err);
		// Closing stdin lets a child that reads input see end of stream.
		process.getOutputStream().close();
	}

	public ProcessInputStream(Process process, OutputStream err) throws IOException {
		super(process.getInputStream());
		this.process = process;

		new Thread(new ByteCopier(process.getErrorStream(), err)).start();
	}

	public int exitValue() {
		return process.exitValue();
	}

	public int waitFor() {
		// Interrupts are ignored and the wait retried until the process exits.
		while (true) {
			try {
				return process.waitFor();
			} catch (InterruptedException ignored) {
			}
		}
	}
}
