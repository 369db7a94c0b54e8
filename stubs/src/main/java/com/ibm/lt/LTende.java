/*
 * Translates English to German word by word from a fixed list, carrying over only a capital first
 * letter and leaving unknown words as they are; when the begin properties hold *format=html, tags
 * are copied untouched. Handles are strings counted per instance, and jltFile returns 2 or 5 when
 * reading or writing fails, 0 otherwise.
 */
package com.ibm.lt;

/*
 * STAND-IN: the native English to German machine-translation engine can't be had here. This
 * class stands in for it, translating word by word from a small word list.
 */

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class LTende implements LTinterface {

	private static final String[] WORDS = { "the", "der", "sky", "Himmel", "is", "ist",
			"blue", "blau", "a", "ein", "this", "dies", "test", "Test", "house", "Haus",
			"and", "und", "red", "rot", "green", "gr\u00fcn", "water", "Wasser", "hello", "hallo",
			"world", "Welt", "good", "gut", "day", "Tag", "of", "von", "book", "Buch",
			"small", "klein", "big", "gro\u00df", "i", "ich", "you", "du", "we", "wir" };

	private static final Map<String, String> DICTIONARY = new HashMap<>();

	private static final Pattern WORD = Pattern.compile("[A-Za-z]+");

	private static final Pattern TAG = Pattern.compile("<[^>]*>");

	static {
		for (int i = 0; i < WORDS.length; i += 2)
			DICTIONARY.put(WORDS[i], WORDS[i + 1]);
	}

	private final Map<Object, String> handles = new HashMap<>();

	private int next;

	public LTende() {
	}

	public synchronized Object jltBeginTranslation(String properties) {
		String handle = "ende-" + (++next);
		handles.put(handle, properties == null ? "" : properties);
		return handle;
	}

	public synchronized void jltEndTranslation(Object handle) {
		handles.remove(handle);
	}

	public String jltTranslate(Object handle, String text) {
		if (text == null)
			return null;
		if (!isHtml(handle))
			return words(text);
		StringBuilder out = new StringBuilder();
		Matcher tag = TAG.matcher(text);
		int at = 0;
		while (tag.find()) {
			out.append(words(text.substring(at, tag.start()))).append(tag.group());
			at = tag.end();
		}
		return out.append(words(text.substring(at))).toString();
	}

	public byte[] jltbTranslate(Object handle, byte[] data, int off, int length) {
		String text = new String(data, off, length, StandardCharsets.UTF_8);
		return jltTranslate(handle, text).getBytes(StandardCharsets.UTF_8);
	}

	public String jltExtTranslate(Object handle, String text) {
		return jltTranslate(handle, text);
	}

	public byte[] jltbExtTranslate(Object handle, byte[] data, int off, int length) {
		return jltbTranslate(handle, data, off, length);
	}

	public int jltFile(Object handle, String inputFile, String outputFile) {
		String text;
		try {
			text = new String(Files.readAllBytes(new File(inputFile).toPath()), StandardCharsets.UTF_8);
		} catch (Exception e) {
			return 2;
		}
		try {
			Files.write(new File(outputFile).toPath(), jltTranslate(handle, text).getBytes(StandardCharsets.UTF_8));
		} catch (Exception e) {
			return 5;
		}
		return 0;
	}

	public synchronized String jltInformation(Object handle, String request, String encoding) {
		return "ende " + request + " " + encoding + " [" + handles.get(handle) + "]";
	}

	private synchronized boolean isHtml(Object handle) {
		String properties = handles.get(handle);
		return properties != null && properties.contains("*format=html");
	}

	private static String words(String text) {
		Matcher word = WORD.matcher(text);
		StringBuffer out = new StringBuffer();
		while (word.find()) {
			String w = word.group();
			String german = DICTIONARY.get(w.toLowerCase());
			if (german == null)
				german = w;
			else if (Character.isUpperCase(w.charAt(0)))
				german = Character.toUpperCase(german.charAt(0)) + german.substring(1);
			word.appendReplacement(out, Matcher.quoteReplacement(german));
		}
		word.appendTail(out);
		return out.toString();
	}
}
