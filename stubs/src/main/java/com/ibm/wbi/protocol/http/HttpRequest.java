package com.ibm.wbi.protocol.http;

/*
 * STAND-IN for the transcoding host's HTTP request parser: it reads the request line and the
 * Host header of a request header.
 */
public class HttpRequest {
	private String url = "";

	public HttpRequest(String header) {
		String[] lines = header.split("\r?\n");
		String[] requestLine = lines[0].trim().split("\\s+");
		String target = requestLine.length > 1 ? requestLine[1] : "";
		String host = null;
		for (int i = 1; i < lines.length; i++)
			if (lines[i].regionMatches(true, 0, "Host:", 0, 5))
				host = lines[i].substring(5).trim();
		if (target.startsWith("/") && host != null)
			url = "http://" + host + target;
		else
			url = target;
	}

	public String getUrl() {
		return url;
	}
}
