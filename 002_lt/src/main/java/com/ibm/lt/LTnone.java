/*
 * Implements the engine interface with fixed answers. Begin hands out a fresh key, the text calls
 * return fixed sentences, the byte calls return null and the file call returns 1.
 */
package com.ibm.lt;

/**
 * There are no translation engines in this class. It simplifies building JARs
 * without the LT engines.
 */
public class LTnone implements LTinterface {
	static Object o = new Object();

	static long i = 0;

	public Object jltBeginTranslation(String encoding) {
		String key;

		// The shared lock keeps keys unique across threads; the third call returns " 3", with a
		// leading space.
		synchronized (o) {
			i++;
			key = new String(" " + i);
		}
		return (key);
	}

	public void jltEndTranslation(Object k) {
	}

	public String jltTranslate(Object k, String data) {
		return (new String("This is a test."));
	}

	public byte[] jltbTranslate(Object k, byte[] data, int off, int length) {
		return (null);
	}

	public String jltExtTranslate(Object k, String data) {
		return (new String("This is a test of Ext."));
	}

	public byte[] jltbExtTranslate(Object k, byte[] data, int off, int length) {
		return (null);
	}

	public int jltFile(Object k, String inf, String outf) {
		return (1);
	}

	public String jltInformation(Object k, String request, String encoding) {
		return (new String("version testing."));
	}
}
