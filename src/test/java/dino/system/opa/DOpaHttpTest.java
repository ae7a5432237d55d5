/*
 * Checks that documents are fetched over HTTP by a probe application. Each fetch is a
 * DMsgGetDocument sent through DSpomTest.Probe.ask, which waits for the final reply on the same
 * message object. That reply then holds either an error or a description with a document, which
 * read takes in chunks. One server, the JDK HttpServer, serves bodies of growing length, and a raw
 * socket server sends no Content-Length and then closes. The remaining test expects errors for a
 * port with nothing listening and for the ftp scheme, then a normal fetch once a server listens on
 * that same port.
 */
package dino.system.opa;

import static org.junit.Assert.*;

import com.sun.net.httpserver.HttpServer;
import dino.net.DDescription;
import dino.system.messages.DMsgGetDocument;
import dino.system.oma.DSpomTest;
import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import org.junit.Test;

public class DOpaHttpTest {

  /**
   * The body has 1000 * i + 7 letters cycling a to z: body(0) is "abcdefg", and body(2) has 2007
   * letters ending in 'e' because 2006 % 26 is 4.
   */
  static String body(int i) {
    StringBuffer b = new StringBuffer();
    for (int n = 0; n < 1000 * i + 7; n++)
      b.append((char) ('a' + n % 26));
    return b.toString();
  }

  /** The document's bytes, read in chunks as they arrive. */
  public static String read(dino.net.DDocument doc, int length) throws Exception {
    // Each round asks only for the bytes still missing. ISO-8859-1 maps one byte to one char, so
    // the text length counts the bytes read.
    StringBuffer text = new StringBuffer();
    while (text.length() < length)
      text.append(new String(doc.getData(length - text.length()), "ISO-8859-1"));
    return text.toString();
  }

  static DMsgGetDocument get(DSpomTest.Probe app, String url) throws Exception {
    // ask asserts the reply is this same message, so its results are read from the object that was
    // sent.
    return app.ask(new DMsgGetDocument(new DDescription(url)));
  }

  @Test
  public void documentsComeBackAgainAndAgain() throws Exception {
    // Port 0 lets the system pick a free port, which is read back for the base URL.
    HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
    server.createContext("/", exchange -> {
      // A path such as "/3" becomes body(3), 3007 letters.
      byte[] data = body(Integer.parseInt(exchange.getRequestURI().getPath().substring(1))).getBytes();
      exchange.getResponseHeaders().add("Content-Type", "text/plain");
      // Giving the length here makes the server send a Content-Length header, which the client
      // passes on as the content-length attribute.
      exchange.sendResponseHeaders(200, data.length);
      exchange.getResponseBody().write(data);
      exchange.close();
    });
    server.start();
    try {
      DSpomTest.Probe app = DSpomTest.start(new DSpomTest.Probe());
      String base = "http://127.0.0.1:" + server.getAddress().getPort() + "/";
      // Ten fetches in turn on one probe check that repeated requests keep working.
      for (int i = 0; i < 10; i++) {
        DMsgGetDocument msg = get(app, base + i);
        assertNull(msg.error());
        assertEquals("text/plain", msg.retDescription().attr("content-type"));
        int length = Integer.parseInt((String) msg.retDescription().attr("content-length"));
        assertEquals(body(i), read(msg.retDocument(), length));
      }
    } finally {
      server.stop(0);
    }
  }

  @Test(timeout = 30000)
  public void aReplyWithoutContentLengthIsReadUntilTheServerCloses() throws Exception {
    // Backlog 1 on the loopback address; one connection is all the test makes.
    ServerSocket server = new ServerSocket(0, 1, java.net.InetAddress.getByName("127.0.0.1"));
    new Thread(() -> {
      try (Socket s = server.accept()) {
        BufferedReader in = new BufferedReader(new InputStreamReader(s.getInputStream(), "ISO-8859-1"));
        // Reads the request's header lines up to the blank line that ends them.
        while (!in.readLine().isEmpty())
          ;
        // HTTP/1.0 with no Content-Length: the socket closing at the end of the try block is what
        // marks the end of "hello".
        s.getOutputStream().write("HTTP/1.0 200 OK\r\nContent-Type: text/plain\r\n\r\nhello".getBytes());
      } catch (Exception e) {
      }
    }).start();
    try {
      DSpomTest.Probe app = DSpomTest.start(new DSpomTest.Probe());
      assertEquals("hello", read(get(app, "http://127.0.0.1:" + server.getLocalPort() + "/x").retDocument(), 5));
    } finally {
      server.close();
    }
  }

  @Test
  public void aDeadServerAndAnUnknownProtocolAnswerWithErrors() throws Exception {
    // The port is taken and at once released, so nothing listens on it for the first request.
    ServerSocket free = new ServerSocket(0, 1, java.net.InetAddress.getByName("127.0.0.1"));
    int port = free.getLocalPort();
    free.close();
    DSpomTest.Probe app = DSpomTest.start(new DSpomTest.Probe());
    // The two expected codes differ, one for the refused connection and one for the ftp scheme.
    assertEquals(2051, get(app, "http://127.0.0.1:" + port + "/x").error().errorInt());
    assertEquals(2049, get(app, "ftp://127.0.0.1/x").error().errorInt());
    // A server on the port that failed before shows that the earlier failure does not stop later
    // requests to that address.
    HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
    server.createContext("/", exchange -> {
      exchange.sendResponseHeaders(200, 2);
      exchange.getResponseBody().write("ok".getBytes());
      exchange.close();
    });
    server.start();
    try {
      assertEquals("ok", read(get(app, "http://127.0.0.1:" + port + "/x").retDocument(), 2));
    } finally {
      server.stop(0);
    }
  }
}
