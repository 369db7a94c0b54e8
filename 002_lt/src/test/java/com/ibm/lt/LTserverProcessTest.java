package com.ibm.lt;

import static org.junit.jupiter.api.Assertions.*;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * Starts LTserver as a user does, with the shipped policy, and uses it as a client.
 */
class LTserverProcessTest {

	/**
	 * The test's own class path, given to each child JVM both on its command line and as
	 * CLASSPATH.
	 */
	static final String CP = System.getProperty("java.class.path");

	@TempDir
	File dir;

	static Process java(String... args) throws IOException {
		List<String> cmd = new ArrayList<>(Arrays.asList("java", "-cp", CP,
				"-Djava.rmi.server.hostname=127.0.0.1", "-Djava.security.policy=src/main/resources/LTserver.policy"));
		cmd.addAll(Arrays.asList(args));
		// Standard error is merged so usage text and warnings are read in order with the messages.
		ProcessBuilder pb = new ProcessBuilder(cmd).redirectErrorStream(true);
		// CLASSPATH carries the same path for any process the server starts in turn; stop ends
		// such descendants before the server.
		pb.environment().put("CLASSPATH", CP);
		return pb.start();
	}

	/** Reads the server's output until its started message, or its end. */
	static String untilStarted(Process p) throws IOException {
		StringBuilder out = new StringBuilder();
		BufferedReader r = new BufferedReader(new InputStreamReader(p.getInputStream()));
		// Reading stops at the line starting I1001, leaving the rest unread, or at end of stream
		// if the server exits first.
		for (String line; (line = r.readLine()) != null;) {
			out.append(line).append('\n');
			if (line.startsWith("I1001"))
				break;
		}
		return out.toString();
	}

	/**
	 * Each descendant is destroyed and awaited before the server itself, so none is left holding
	 * the port.
	 */
	static void stop(Process p) throws InterruptedException {
		p.descendants().forEach(h -> {
			h.destroy();
			h.onExit().join();
		});
		p.destroy();
		p.waitFor();
	}

	/**
	 * With no options file the server prints its usage and defaults, port 1099 among them, and
	 * still starts.
	 */
	@Test
	void withoutOptionsPrintsUsageAndStarts() throws Exception {
		Process server = java("com.ibm.lt.LTserver");
		try {
			String out = untilStarted(server);
			assertTrue(out.contains("Usage:"), out);
			assertTrue(out.contains("IBMwts.rmiport: 1099"), out);
			assertTrue(out.contains("I1001"), out);
		} finally {
			stop(server);
		}
	}

	@Test
	void serverJobs() throws Throwable {
		File options = new File(dir, "lt.properties");
		Files.writeString(options.toPath(), "IBMwts.rmiport: 1099\nIBMwts.verbose: 1\n");
		Process server = java("com.ibm.lt.LTserver", options.getPath());
		try {
			String out = untilStarted(server);
			assertTrue(out.contains("I1000 Service registered: rmi://127.0.0.1:1099/LTende"), out);
			assertTrue(out.contains("rmi://127.0.0.1:1099/LTnone"), out);
			// A configured engine whose class can't be created gives W2000 and is not registered,
			// while the other engines are.
			assertTrue(out.contains("W2000 The translation engine could not be created: com.ibm.lt.LTenfr"), out);
			assertFalse(out.contains("/LTenfr"), out);

			assertEquals("ende none ", LTserver.Information("127.0.0.1", "services"));
			// An unknown keyword comes back as a text answer, not as an exception.
			assertEquals("unknown keyword", LTserver.Information("127.0.0.1", "version"));

			// LTengine's main, run as a separate client, prints one translated sentence.
			Process client = java("com.ibm.lt.LTengine");
			assertEquals("Der Himmel ist blau", new String(client.getInputStream().readAllBytes()).trim());

			TransObj t = new TransObj();
			t.setServer("127.0.0.1");
			t.setContentLanguage("en-US");
			t.setTargetContentLanguage("de");
			assertEquals("Der Himmel ist blau.", t.translate("The sky is blue."));
			assertEquals("<p class=\"red\">Ein rot Haus</p>", t.translateHTML("<p class=\"red\">A red house</p>"));
			assertArrayEquals(new String[] {"ende", "none"}, t.queryLanguagePairs());
			t.terminate();
			assertEquals("Der Himmel ist blau.", t.translate("The sky is blue."), "a terminated object begins a new handle");

			TransObj files = new TransObj();
			files.setServer("127.0.0.1");
			files.setTargetContentLanguage("de");
			File in = new File(dir, "in.html"), outFile = new File(dir, "out.html");
			Files.writeString(in.toPath(), "<b>Hello world</b>");
			assertTrue(files.translateFile(in.getPath(), outFile.getPath()));
			assertEquals("<b>Hallo Welt</b>", Files.readString(outFile.toPath()));
			// A missing input file surfaces as an IOException carrying the engine's error number,
			// errno=2.
			IOException missing = assertThrows(IOException.class,
					() -> files.translateFile(new File(dir, "none.html").getPath(), outFile.getPath()));
			assertEquals("errno=2", missing.getMessage());

			TransObj byName = new TransObj();
			byName.setServer("127.0.0.1");
			// The second argument names the pair; "x:en#de" selects the same German engine as
			// "ende".
			assertEquals("<i>Ein Buch</i>", byName.translate("<i>A book</i>", "x:en#de"));
			// A weighted list of targets resolves to the ende service, and GetService returns the
			// same object for both spellings.
			assertSame(LTengine.GetService("127.0.0.1", "x:en#ja;q=0.8,de"), LTengine.GetService("127.0.0.1", "ende"));
			File outFile2 = new File(dir, "out2.html");
			assertTrue(byName.translateHTMLFile(in.getPath(), outFile2.getPath(), "ende"));
			assertEquals("<b>Hallo Welt</b>", Files.readString(outFile2.toPath()));
			assertEquals("This is a test of Ext.", byName.translate("A book", "none"), "a new pair takes its own engine");
			assertEquals("<b>Ein Buch</b>", byName.translateHTML("<b>A book</b>", "ende"));
			assertEquals("This is a test of Ext.", byName.translateHTML("<b>A book</b>", "none"));
			byName.terminate();
		} finally {
			stop(server);
		}
	}
}
