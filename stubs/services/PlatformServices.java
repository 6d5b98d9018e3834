/*
 * Stand-in for the remote sign-in and social services that the platform plug-ins talk to (not
 * rebuilt): one HTTP server on 127.0.0.1. With route() the plug-ins' requests for https://HOST/PATH
 * come here as /HOST/PATH (the setting the framework stand-in's NetworkHelper reads); each service
 * answers the endpoints its plug-in calls, computing each answer from the request and what it was
 * sent before. login(url) plays the user at a service's sign-in page.
 */
package services;

import com.mob.tools.network.NetworkHelper;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;

public class PlatformServices {
	private final HttpServer server;
	private final Map<String, Service> services = new HashMap<String, Service>();

	public PlatformServices() throws IOException {
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		add(new PocketService());
		add(new KaixinService());
		add(new InstapaperService());
		add(new YouDaoService());
		add(new DoubanService());
		add(new RenrenService());
		add(new FourSquareService());
		add(new EvernoteService());
		server.createContext("/", ex -> {
			Exchange exchange = new Exchange(ex, base());
			Service service = services.get(exchange.host);
			try {
				if (service == null) {
					exchange.send(404, "text/plain", "no service at " + exchange.host);
				} else {
					synchronized (service) {
						service.handle(exchange);
					}
				}
			} catch (Exception e) {
				exchange.send(500, "text/plain", String.valueOf(e));
			}
		});
		server.start();
	}

	private void add(Service service) {
		for (String host : service.hosts()) {
			services.put(host, service);
		}
	}

	public String base() {
		return "http://127.0.0.1:" + server.getAddress().getPort();
	}

	/** Sends the plug-ins' requests here. */
	public void route() {
		System.setProperty("sharesdk.services", base());
	}

	public void stop() {
		System.clearProperty("sharesdk.services");
		server.stop(0);
	}

	/**
	 * Plays the user at a sign-in page: the user signs in (or, with deny, refuses) and the service
	 * answers with a redirect, whose address is returned, as a WebView would be sent there.
	 */
	public String login(String url, boolean deny) throws IOException {
		// spaces escaped as a browser does
		String routed = NetworkHelper.route(url).replace(" ", "%20") + (deny ? (url.contains("?") ? "&" : "?") + "deny=1" : "");
		HttpURLConnection conn = (HttpURLConnection) new URL(routed).openConnection();
		conn.setInstanceFollowRedirects(false);
		if (conn.getResponseCode() / 100 != 3) {
			throw new IOException("no redirect from " + url + ": " + conn.getResponseCode());
		}
		return conn.getHeaderField("Location");
	}
}
