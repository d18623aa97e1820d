package com.britevel.io;

import static org.junit.Assert.*;

import com.britevel.cli.CommandLine;

import org.junit.Test;

public class ProcessInputStreamTest {
	@Test(timeout = 60000)
	public void readsOutputWhileErrorOutputIsDrained() throws Exception {
		// 200 KB of error output would fill the pipe and stall the child if nothing drained it.
		Process process = new CommandLine("sh -c")
				.append("head -c 200000 /dev/zero >&2; echo out; exit 3").exec();
		ProcessInputStream in = new ProcessInputStream(process, new ByteArrayBuffer());
		assertEquals("out\n", ByteCopier.readAll(in).toString("US-ASCII"));
		assertEquals(3, in.waitFor());
		assertEquals(3, in.exitValue());
	}
}
