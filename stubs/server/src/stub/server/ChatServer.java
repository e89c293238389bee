/*
 * Unlike an XMPP server under RFC 6120 and 6121, this stub keeps the roster empty and does not
 * route directed presence or iq stanzas that are addressed to other users.
 */
package stub.server;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.StringReader;
import java.io.StringWriter;
import java.io.Writer;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocket;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Element;
import org.xml.sax.InputSource;

/**
 * Stand-in for the chat SDK's XMPP server: STARTTLS (required, with the backend's certificate),
 * then SASL PLAIN against the backend stand-in's accounts (user = uid or phone, password = token
 * or password), resource bind, session, presence, an empty roster, ping, and message routing between connected users. Messages
 * to a user who has not sent presence wait until they do. The backend's chat HTTP calls push
 * their messages here ({@link #push}).
 */
final class ChatServer {

	private static final List<Conn> conns = new CopyOnWriteArrayList<>();
	private static final Map<String, List<String>> offline = new HashMap<>();

	private ChatServer() {
	}

	private static SSLContext tls;

	static void start(int port, SSLContext context) throws IOException {
		tls = context;
		final ServerSocket server = new ServerSocket(port, 50, BackendStub.address());
		Thread t = new Thread(() -> {
			while (true) {
				try {
					Conn c = new Conn(server.accept());
					c.setDaemon(true);
					c.start();
				} catch (IOException e) {
					return;
				}
			}
		}, "chat-stub-accept");
		t.setDaemon(true);
		t.start();
	}

	/** Sends a chat message whose body is the given text (a message's JSON) from one uid to each uid. */
	static void push(Collection<String> to, String fromUid, String body) {
		for (String uid : to) {
			deliver(uid, "<message type='chat' id='" + UUID.randomUUID() + "' from='" + fromUid + "@\0' to='" + uid
					+ "@\0'><body>" + escape(body) + "</body></message>");
		}
	}

	/** Stanza with a NUL where the domain goes (no XML holds one); sent to the user's available connections, or waits for them. */
	private static void deliver(String uid, String stanza) {
		boolean sent = false;
		for (Conn c : conns) {
			if (uid.equals(c.uid) && c.available) {
				c.write(stanza.replace("\0", c.domain));
				sent = true;
			}
		}
		if (!sent) {
			synchronized (offline) {
				offline.computeIfAbsent(uid, k -> new ArrayList<>()).add(stanza);
			}
		}
	}

	static String escape(String s) {
		return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("'", "&apos;").replace("\"", "&quot;");
	}

	private static String attr(String tag, String name) {
		Matcher m = Pattern.compile("\\s" + name + "\\s*=\\s*['\"]([^'\"]*)['\"]").matcher(tag);
		return m.find() ? m.group(1) : null;
	}

	/** One client connection. */
	private static final class Conn extends Thread {
		private Socket socket;
		private BufferedReader in;
		private Writer out;
		volatile String uid;
		volatile String domain = "localhost";
		volatile boolean available;
		private String resource;
		private boolean authed;
		private boolean secure;

		Conn(Socket socket) throws IOException {
			this.socket = socket;
			in = new BufferedReader(new InputStreamReader(socket.getInputStream(), StandardCharsets.UTF_8));
			out = new OutputStreamWriter(socket.getOutputStream(), StandardCharsets.UTF_8);
		}

		synchronized void write(String s) {
			try {
				out.write(s);
				out.flush();
			} catch (IOException e) {
				close();
			}
		}

		void close() {
			conns.remove(this);
			try {
				socket.close();
			} catch (IOException ignored) {
			}
		}

		@Override
		public void run() {
			try {
				for (String t; (t = next()) != null && !t.startsWith("</stream:stream");) {
					if (t.startsWith("<stream:stream")) {
						open(t);
					} else {
						stanza(t);
					}
				}
				write("</stream:stream>");
			} catch (Exception e) {
				// the client went away
			}
			close();
		}

		private void open(String header) {
			if (attr(header, "to") != null) domain = attr(header, "to");
			write("<?xml version='1.0' encoding='UTF-8'?><stream:stream xmlns='jabber:client' xmlns:stream='http://etherx.jabber.org/streams'"
					+ " from='" + domain + "' id='" + UUID.randomUUID() + "' version='1.0' xml:lang='en'><stream:features>"
					+ (!secure ? "<starttls xmlns='urn:ietf:params:xml:ns:xmpp-tls'><required/></starttls>"
							: authed ? "<bind xmlns='urn:ietf:params:xml:ns:xmpp-bind'/><session xmlns='urn:ietf:params:xml:ns:xmpp-session'><optional/></session>"
							: "<mechanisms xmlns='urn:ietf:params:xml:ns:xmpp-sasl'><mechanism>PLAIN</mechanism></mechanisms>")
					+ "</stream:features>");
		}

		private void stanza(String text) throws Exception {
			Element e = DocumentBuilderFactory.newInstance().newDocumentBuilder()
					.parse(new InputSource(new StringReader(text))).getDocumentElement();
			String name = e.getTagName(), id = e.getAttribute("id");
			if (name.equals("starttls") && !secure) {
				write("<proceed xmlns='urn:ietf:params:xml:ns:xmpp-tls'/>");
				SSLSocket ssl = (SSLSocket) tls.getSocketFactory().createSocket(socket, null, socket.getPort(), true);
				ssl.setUseClientMode(false);
				ssl.startHandshake();
				socket = ssl;
				in = new BufferedReader(new InputStreamReader(ssl.getInputStream(), StandardCharsets.UTF_8));
				out = new OutputStreamWriter(ssl.getOutputStream(), StandardCharsets.UTF_8);
				secure = true;
			} else if (!secure) {
				write("<stream:error><policy-violation xmlns='urn:ietf:params:xml:ns:xmpp-streams'/></stream:error></stream:stream>");
				close();
			} else if (name.equals("auth")) {
				String[] plain = new String(Base64.getDecoder().decode(e.getTextContent().trim()), StandardCharsets.UTF_8).split("\0", -1);
				// The SASL PLAIN authorization identity in plain[0] is ignored here, whereas RFC
				// 4616 has the server check that the client may act as that identity.
				if (plain.length == 3 && BackendStub.checkLogin(plain[1], plain[2])) {
					authed = true;
					uid = BackendStub.uidOf(plain[1]);
					write("<success xmlns='urn:ietf:params:xml:ns:xmpp-sasl'/>");
				} else {
					write("<failure xmlns='urn:ietf:params:xml:ns:xmpp-sasl'><not-authorized/></failure>");
				}
			} else if (!authed) {
				write("<stream:error><not-authorized xmlns='urn:ietf:params:xml:ns:xmpp-streams'/></stream:error></stream:stream>");
				close();
			} else if (name.equals("iq")) {
				iq(e, text, id);
			} else if (name.equals("presence") && e.getAttribute("to").isEmpty()) {
				available = !e.getAttribute("type").equals("unavailable");
				List<String> waiting;
				synchronized (offline) {
					waiting = available ? offline.remove(uid) : null;
				}
				if (waiting != null) {
					for (String s : waiting) deliver(uid, s);
				}
			} else if (name.equals("message") && !e.getAttribute("to").isEmpty()) {
				// The domain and any resource are dropped, so a message to one resource, or to a
				// user on another domain, reaches every available connection of the local user
				// with that name; RFC 6121 delivers a full JID only to that resource.
				String to = e.getAttribute("to").replaceAll("[@/].*", "");
				e.setAttribute("from", uid + "@" + domain + "/" + resource);
				deliver(to, xml(e));
			}
		}

		private void iq(Element e, String text, String id) {
			String type = e.getAttribute("type");
			// Result and error iqs get no reply, and a get or set whose 'to' names another user is
			// answered by this stub instead of being routed to that user.
			if (!type.equals("get") && !type.equals("set")) return;
			String result = "<iq type='result' id='" + escape(id) + "'";
			if (text.contains("urn:ietf:params:xml:ns:xmpp-bind")) {
				Matcher m = Pattern.compile("<resource>([^<]*)</resource>").matcher(text);
				resource = m.find() ? m.group(1) : "stub" + UUID.randomUUID().toString().substring(0, 8);
				if (!conns.contains(this)) conns.add(this);
				write(result + "><bind xmlns='urn:ietf:params:xml:ns:xmpp-bind'><jid>" + uid + "@" + domain + "/" + escape(resource)
						+ "</jid></bind></iq>");
			} else if (text.contains("jabber:iq:roster")) {
				// A roster set gets the same empty result and changes nothing.
				write(result + "><query xmlns='jabber:iq:roster'/></iq>");
			} else if (text.contains("urn:ietf:params:xml:ns:xmpp-session") || text.contains("urn:xmpp:ping")) {
				write(result + "/>");
			} else {
				write("<iq type='error' id='" + escape(id) + "'><error type='cancel'>"
						+ "<service-unavailable xmlns='urn:ietf:params:xml:ns:xmpp-stanzas'/></error></iq>");
			}
		}

		/** The next stream header, stream end or whole top-level stanza; null at the end of input. */
		private String next() throws IOException {
			StringBuilder stanza = new StringBuilder();
			int depth = 0;
			for (int c; (c = in.read()) >= 0;) {
				if (c != '<') {
					if (depth > 0) stanza.append((char) c);
					continue;
				}
				StringBuilder tag = new StringBuilder("<");
				char quote = 0;
				for (int d; (d = in.read()) >= 0;) {
					tag.append((char) d);
					if (quote != 0) {
						if (d == quote) quote = 0;
					} else if (d == '\'' || d == '"') {
						quote = (char) d;
					} else if (d == '>') {
						break;
					}
				}
				String t = tag.toString();
				if (t.startsWith("<?") || t.startsWith("<!")) continue;
				if (depth == 0 && (t.startsWith("<stream:stream") || t.startsWith("</stream:stream"))) return t;
				stanza.append(t);
				if (t.startsWith("</")) depth--;
				else if (!t.endsWith("/>")) depth++;
				if (depth == 0) return stanza.toString();
			}
			return null;
		}

		private static String xml(Element e) throws Exception {
			Transformer t = TransformerFactory.newInstance().newTransformer();
			t.setOutputProperty(OutputKeys.OMIT_XML_DECLARATION, "yes");
			StringWriter w = new StringWriter();
			t.transform(new DOMSource(e), new StreamResult(w));
			return w.toString();
		}
	}
}
