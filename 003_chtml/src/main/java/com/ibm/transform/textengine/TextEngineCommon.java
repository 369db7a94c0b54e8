package com.ibm.transform.textengine;

import com.ibm.wbi.RequestEvent;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Settings and helpers shared by the text engine's mutators.
 */
public class TextEngineCommon {
	private static final TextEngineCommon instance = new TextEngineCommon();
	private static final Pattern CHARSET = Pattern.compile(";\\s*charset\\s*=\\s*\"?([^\";\\s]+)", Pattern.CASE_INSENSITIVE);

	public static TextEngineCommon getInstance() {
		return instance;
	}

	/**
	 * The text of a link that stands in for a frame.
	 */
	public String getAlternateTextForLink(RequestEvent requestEvent) {
		return "Frame";
	}

	/**
	 * The charset parameter of a content type, or null when there is none.
	 */
	public String getCharsetFromContentType(String contentType) {
		Matcher m = contentType == null ? null : CHARSET.matcher(contentType);
		return m != null && m.find() ? m.group(1) : null;
	}
}
