package com.ibm.wbi.protocol.http;

import java.util.Map;
import java.util.TreeMap;

/*
 * STAND-IN for the transcoding host's HTTP document information: the request header as
 * received, and the extra rule keys that mutators set for the host's later rules.
 */
public class DocumentInfo {
	private final String requestHeader;
	private final Map<String, String> extraRuleKeys = new TreeMap<>();

	public DocumentInfo(String requestHeader) {
		this.requestHeader = requestHeader;
	}

	public String getRequestHeader() {
		return requestHeader;
	}

	public void setExtraRuleKey(String key, String value) {
		extraRuleKeys.put(key, value);
	}

	public Map<String, String> getExtraRuleKeys() {
		return extraRuleKeys;
	}
}
