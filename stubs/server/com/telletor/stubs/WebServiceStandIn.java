/*
 * Stand-in for the app's web service, whose servers can't be reached here. It answers the app's
 * fixed URLs on 127.0.0.1 (HTTP on port 80, HTTPS on port 443; the build maps the app's host names
 * there and makes the certificate):
 * ws.php?request=getserverlist (the servers of stubs/servers.csv, or of the file that the setting
 * stub.servers names), checkversion (the version that the setting stub.version gives, 2.0.0
 * unless set), registeruser (stores the user) and getconfig (the stored user's ca, cert and key),
 * each as XML under ssrwsrequest; myip.php answers the caller's address as plain text.
 */
package com.telletor.stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.KeyStore;
import java.security.MessageDigest;
import java.util.Base64;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public class WebServiceStandIn {

	private static WebServiceStandIn running;

	/** User name to {password, e-mail}. */
	private final Map<String, String[]> users = new ConcurrentHashMap<>();

	/** Starts the stand-in once for this JVM; later calls return the one running. */
	public static synchronized WebServiceStandIn start() throws Exception {
		if (running == null) {
			WebServiceStandIn standIn = new WebServiceStandIn();
			HttpsServer https = HttpsServer.create(new InetSocketAddress("127.0.0.1", 443), 0);
			https.setHttpsConfigurator(new HttpsConfigurator(sslContext()));
			for (HttpServer server : new HttpServer[] {HttpServer.create(new InetSocketAddress("127.0.0.1", 80), 0), https}) {
				server.createContext("/webservices/v2/ws.php", standIn::webService);
				server.createContext("/webservices/myip.php", exchange ->
						answer(exchange, 200, "text/plain", exchange.getRemoteAddress().getAddress().getHostAddress()));
				server.start();
			}
			running = standIn;
		}
		return running;
	}

	private static SSLContext sslContext() throws Exception {
		char[] password = System.getProperty("stub.keystore.password", "changeit").toCharArray();
		KeyStore keyStore = KeyStore.getInstance("PKCS12");
		try (InputStream in = new FileInputStream(System.getProperty("stub.keystore", "target/tls/server.p12"))) {
			keyStore.load(in, password);
		}
		KeyManagerFactory keys = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
		keys.init(keyStore, password);
		SSLContext context = SSLContext.getInstance("TLS");
		context.init(keys.getKeyManagers(), null, null);
		return context;
	}

	private void webService(HttpExchange exchange) throws IOException {
		Map<String, String> query = query(exchange.getRequestURI().getRawQuery());
		StringBuilder xml = new StringBuilder();
		try {
			switch (query.getOrDefault("request", "")) {
				case "getserverlist":
					xml.append("<serverlist>");
					for (String line : Files.readAllLines(Paths.get(System.getProperty("stub.servers", "stubs/servers.csv")))) {
						String[] server = line.split(",");
						if (!line.startsWith("#") && server.length == 3) {
							xml.append("<server>").append(element("group_name", server[0])).append(element("group_host", server[1]))
									.append(element("premium", server[2])).append("</server>");
						}
					}
					xml.append("</serverlist>");
					break;
				case "checkversion":
					xml.append(element("version", System.getProperty("stub.version", "2.0.0")));
					break;
				case "registeruser":
					xml.append(register(query.get("username"), query.get("password"), query.get("email")));
					break;
				case "getconfig":
					xml.append(config(query.get("username"), query.get("password")));
					break;
				default:
					answer(exchange, 400, "text/plain", "unknown request");
					return;
			}
		} catch (IOException e) {
			answer(exchange, 500, "text/plain", e.toString());
			return;
		}
		answer(exchange, 200, "text/xml", "<?xml version=\"1.0\" encoding=\"UTF-8\"?><ssrwsrequest>" + xml + "</ssrwsrequest>");
	}

	private String register(String name, String password, String email) {
		if (isEmpty(name) || isEmpty(password) || isEmpty(email)) {
			return result(1, "Username, password and email are required");
		}
		if (users.putIfAbsent(name, new String[] {password, email}) != null) {
			return result(1, "The username " + name + " is already taken");
		}
		return result(0, "Account created");
	}

	private String config(String name, String password) {
		String[] user = name == null ? null : users.get(name);
		if (user == null || !user[0].equals(password)) {
			return result(1, "Wrong username or password");
		}
		// Each PEM block here wraps the Base64 of a short plain-text phrase rather than the DER
		// data a PEM certificate or private key holds, so a certificate or key parser rejects
		// them; only their presence and framing can be checked.
		return result(0, "")
				+ element("ca", pem("CERTIFICATE", "stand-in certificate authority"))
				+ element("cert", pem("CERTIFICATE", "client certificate of " + name))
				+ element("key", pem("PRIVATE KEY", "private key of " + name + " " + digest(name + ":" + password)));
	}

	private static String result(int error, String comment) {
		return element("error", String.valueOf(error)) + element("comment", comment);
	}

	private static String pem(String type, String content) {
		return "-----BEGIN " + type + "-----\n"
				+ Base64.getMimeEncoder().encodeToString(content.getBytes(StandardCharsets.UTF_8))
				+ "\n-----END " + type + "-----\n";
	}

	private static String digest(String text) {
		try {
			return Base64.getEncoder().encodeToString(MessageDigest.getInstance("SHA-256").digest(text.getBytes(StandardCharsets.UTF_8)));
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}

	private static String element(String tag, String text) {
		return "<" + tag + ">" + text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;") + "</" + tag + ">";
	}

	private static boolean isEmpty(String value) {
		return value == null || value.isEmpty();
	}

	private static Map<String, String> query(String rawQuery) throws IOException {
		Map<String, String> values = new HashMap<>();
		for (String pair : rawQuery == null ? new String[0] : rawQuery.split("&")) {
			int at = pair.indexOf('=');
			if (at > 0) {
				values.put(pair.substring(0, at), URLDecoder.decode(pair.substring(at + 1), "UTF-8"));
			}
		}
		return values;
	}

	private static void answer(HttpExchange exchange, int status, String type, String body) throws IOException {
		byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
		exchange.getResponseHeaders().set("Content-Type", type + "; charset=utf-8");
		exchange.sendResponseHeaders(status, bytes.length);
		try (OutputStream out = exchange.getResponseBody()) {
			out.write(bytes);
		}
	}
}
