package com.telletor.server_api;

/**
 * One request of WebService: the URL to load, the response body once loaded, and the caller that
 * processes it. The request type names the request for the caller alone.
 */
public class WebServiceData {

	private String url;
	private String response;
	private ResponseProcess process;

	public WebServiceData(String url, String type, String response, ResponseProcess process) {
		this.url = url;
		this.response = response;
		this.process = process;
	}

	public String getUrl() {
		return url;
	}

	public String getResponse() {
		return response;
	}

	public void setResponse(String response) {
		this.response = response;
	}

	public ResponseProcess getProcess() {
		return process;
	}
}
