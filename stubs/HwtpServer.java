// Stand-in for the hwtp collection server, which can't be had: a small working replacement,
// written from the client code (dino/system/protocol/hwtp), that serves a folder. A directory is
// a collection, a file a document. It also answers plain HTTP GETs with the documents.
// Run: java stubs/HwtpServer.java <port> <folder>   (binds 127.0.0.1)

import java.io.*;
import java.net.*;
import java.nio.file.*;
import java.util.*;
import java.util.regex.*;

public class HwtpServer {
  static Path root;
  static final Map<String, String> goidByPath = new HashMap<>();
  static final Map<String, String> pathByGoid = new HashMap<>();
  /** Moves in their order: a name an object was described with before a move still finds it. */
  static final List<String[]> moves = new ArrayList<>();
  static final String IMAGE_PAGE = ";internal&action=image.action";
  static int port;

  public static void main(String[] args) throws Exception {
    root = Paths.get(args[1]).toAbsolutePath().normalize();
    ServerSocket server = new ServerSocket(Integer.parseInt(args[0]), 50, InetAddress.getByName("127.0.0.1"));
    port = server.getLocalPort();
    System.out.println("hwtp stand-in serving " + root + " on 127.0.0.1:" + server.getLocalPort());
    while (true) {
      Socket socket = server.accept();
      new Thread(() -> serve(socket)).start();
    }
  }

  /** Requests on one kept-alive connection, until the client closes it. */
  static void serve(Socket socket) {
    try (socket) {
      InputStream in = new BufferedInputStream(socket.getInputStream());
      OutputStream out = socket.getOutputStream();
      String requestLine;
      while ((requestLine = line(in)) != null) {
        if (requestLine.isEmpty())
          continue;
        int length = 0;
        for (String header; !(header = line(in)).isEmpty(); )
          if (header.toLowerCase().startsWith("content-length:"))
            length = Integer.parseInt(header.substring(15).trim());
        byte[] body = in.readNBytes(length);
        String[] parts = requestLine.split(" ");
        synchronized (HwtpServer.class) {
          if (parts[0].equals("POST"))
            hwtp(new String(body, "ISO-8859-1"), out);
          else
            document(URLDecoder.decode(parts[1], "ISO-8859-1"), out);
        }
        out.flush();
      }
    } catch (IOException e) {
    }
  }

  /** A line without its line break; null at the end of the stream. */
  static String line(InputStream in) throws IOException {
    StringBuilder b = new StringBuilder();
    int c;
    while ((c = in.read()) != '\n') {
      if (c < 0)
        return b.length() == 0 ? null : b.toString();
      if (c != '\r')
        b.append((char) c);
    }
    return b.toString();
  }

  static void reply(OutputStream out, String type, byte[] body) throws IOException {
    out.write(("HTTP/1.0 200 OK\r\nConnection: Keep-Alive\r\nContent-Type: " + type
        + "\r\nContent-Length: " + body.length + "\r\n\r\n").getBytes("ISO-8859-1"));
    out.write(body);
  }

  static void document(String name, OutputStream out) throws IOException {
    // An image is opened as a page that shows it.
    Path image = name.endsWith(IMAGE_PAGE) ? find(name.substring(0, name.length() - IMAGE_PAGE.length())) : null;
    if (image != null) {
      reply(out, "text/html", ("<html><body><img src=\"http://127.0.0.1:" + port + "/" + name(image) + "\"></body></html>")
          .getBytes("ISO-8859-1"));
      return;
    }
    Path file = find(name);
    if (file == null || Files.isDirectory(file)) {
      out.write("HTTP/1.0 404 Not Found\r\nConnection: Keep-Alive\r\nContent-Length: 0\r\n\r\n".getBytes());
      return;
    }
    reply(out, mime(file), Files.readAllBytes(file));
  }

  /** The hwtp body: the action line, a blank line, then Key=value fields. */
  static void hwtp(String body, OutputStream out) throws IOException {
    if (body.startsWith("GET ")) {
      document(body.substring(4).trim(), out);
      return;
    }
    String action = body.substring(body.indexOf(':') + 1, body.indexOf('\n')).trim();
    String request = body.substring(body.indexOf("\r\n") + 2);
    List<Path> objects = new ArrayList<>();
    for (String field : request.split("\n")) {
      int equal = field.indexOf('=');
      if (equal < 0)
        continue;
      Path object = find((field.startsWith("GOid=") ? "" : "/") + field.substring(equal + 1));
      if (object == null) {
        error(out, "object not found");
        return;
      }
      objects.add(object);
    }
    if (objects.isEmpty()) {
      error(out, "object not found");
      return;
    }
    Path object = objects.get(0);
    // Move, ReferenceCopy (object, destination, parent) and ReferenceDelete (object, parent) act on
    // the object in the collection named as its parent: a reference copy has the same Name.
    int parentAt = action.equals("ReferenceDelete") ? 1 : 2;
    if (objects.size() > parentAt) {
      object = objects.get(parentAt).resolve(object.getFileName());
      if (!Files.exists(object)) {
        error(out, "object not found in the collection");
        return;
      }
    }
    List<Path> answer = new ArrayList<>();
    switch (action) {
      case "GetDescription":
        answer.add(object);
        break;
      case "GetChildren":
        if (Files.isDirectory(object))
          try (DirectoryStream<Path> children = Files.newDirectoryStream(object)) {
            for (Path child : children)
              answer.add(child);
          }
        answer.sort(null);
        break;
      case "GetParents":
        if (!object.equals(root))
          answer.add(object.getParent());
        break;
      case "GetOutAnchors":
        if (mime(object).equals("text/html")) {
          Matcher m = Pattern.compile("(?i)href\\s*=\\s*\"?([^\"#> ]+)").matcher(read(object));
          while (m.find()) {
            Path target = object.getParent().resolve(m.group(1)).normalize();
            if (target.startsWith(root) && Files.exists(target))
              answer.add(target);
          }
        }
        break;
      case "Move":
      case "ReferenceCopy":
        if (objects.size() < 2 || !Files.isDirectory(objects.get(1))) {
          error(out, "destination is no collection");
          return;
        }
        if (objects.get(1).startsWith(object)) {
          error(out, "destination is inside the object");
          return;
        }
        Path target = objects.get(1).resolve(object.getFileName());
        if (Files.exists(target)) {
          error(out, "the destination holds that name already");
          return;
        }
        if (action.equals("Move")) {
          Files.move(object, target);
          moved(object, target);
        } else
          copy(object, target);
        answer.add(target);
        break;
      case "ReferenceDelete":
      case "Delete":
        delete(object);
        break;
      default:
        error(out, "unknown action " + action);
        return;
    }
    StringBuilder blocks = new StringBuilder();
    for (Path p : answer)
      blocks.append(describe(p)).append('\n');
    String hwtp = "DescriptionCount:" + answer.size() + "\r\nContentLength:" + blocks.length() + "\r\n\r\n"
        + blocks + (answer.isEmpty() ? "\r\n" : "");
    reply(out, "text/plain", hwtp.getBytes("ISO-8859-1"));
  }

  static void error(OutputStream out, String text) throws IOException {
    reply(out, "text/plain", ("Error:1\r\nErrorDescription:" + text + "\r\n\r\n").getBytes("ISO-8859-1"));
  }

  /** A path below the root, or a GOid ('_' may stand for the space); null if there is none. */
  static Path find(String name) {
    if (name.startsWith("/"))
      name = name.substring(1);
    if (name.startsWith("0x")) {
      String goid = name.replace('_', ' ');
      // a GOid given out before the server restarted: the folder's GOids are made again
      if (!pathByGoid.containsKey(goid))
        try (var all = Files.walk(root)) {
          all.forEach(HwtpServer::goid);
        } catch (IOException e) {
        }
      String path = pathByGoid.get(goid);
      return path == null ? null : root.resolve(path);
    }
    if (!Files.exists(root.resolve(name)))
      for (String[] move : moves)
        if (name.equals(move[0]) || name.startsWith(move[0] + "/"))
          name = move[1] + name.substring(move[0].length());
    Path p = root.resolve(name).normalize();
    return p.startsWith(root) && Files.exists(p) ? p : null;
  }

  static String name(Path p) {
    return root.relativize(p).toString().replace(File.separatorChar, '/');
  }

  /**
   * The GOid of an object, made from its name the first time it is asked for, so that it is the
   * same after a restart of the server; a moved object keeps it while the server runs.
   */
  static String goid(Path p) {
    return goidByPath.computeIfAbsent(name(p), n -> {
      String goid;
      int i = 1;
      do
        goid = String.format("0x%08x 0x%08x", i++, n.hashCode());
      while (pathByGoid.containsKey(goid));
      pathByGoid.put(goid, n);
      return goid;
    });
  }

  /** A moved object, and all below it, keep their GOids and the names they had. */
  static void moved(Path from, Path to) {
    String old = name(from), now = name(to);
    moves.add(new String[] { old, now });
    for (String path : new ArrayList<>(goidByPath.keySet()))
      if (path.equals(old) || path.startsWith(old + "/")) {
        String goid = goidByPath.remove(path);
        String renamed = now + path.substring(old.length());
        goidByPath.put(renamed, goid);
        pathByGoid.put(goid, renamed);
      }
  }

  static void copy(Path from, Path to) throws IOException {
    if (Files.isDirectory(from)) {
      Files.createDirectory(to);
      try (DirectoryStream<Path> children = Files.newDirectoryStream(from)) {
        for (Path child : children)
          copy(child, to.resolve(child.getFileName()));
      }
    } else
      Files.copy(from, to);
  }

  static void delete(Path p) throws IOException {
    if (Files.isDirectory(p))
      try (DirectoryStream<Path> children = Files.newDirectoryStream(p)) {
        for (Path child : children)
          delete(child);
      }
    pathByGoid.remove(goidByPath.remove(name(p)));
    Files.delete(p);
  }

  static String read(Path p) throws IOException {
    return new String(Files.readAllBytes(p), "ISO-8859-1");
  }

  static String mime(Path p) {
    String n = p.getFileName() == null ? "" : p.getFileName().toString().toLowerCase();
    if (n.endsWith(".htm") || n.endsWith(".html"))
      return "text/html";
    if (n.endsWith(".txt"))
      return "text/plain";
    if (n.endsWith(".gif"))
      return "image/gif";
    if (n.endsWith(".jpg") || n.endsWith(".jpeg"))
      return "image/jpeg";
    return "application/octet-stream";
  }

  /** The attributes of an object, as the clients read them. */
  static String describe(Path p) throws IOException {
    String name = name(p);
    String title = p.equals(root) ? "/" : p.getFileName().toString();
    StringBuilder b = new StringBuilder("Name=" + name + "\nGOid=" + goid(p) + "\n");
    if (Files.isDirectory(p))
      b.append("DocumentType=collection\n");
    else {
      String mime = mime(p);
      Matcher m = Pattern.compile("(?is)<title>(.*?)</title>").matcher(mime.equals("text/html") ? read(p) : "");
      if (m.find())
        title = m.group(1).trim();
      b.append("DocumentType=").append(mime.startsWith("text/") ? "text" : mime.startsWith("image/") ? "Image" : "Generic")
          .append("\nMimeType=").append(mime).append('\n');
    }
    return b.append("Title=").append(title).append('\n').toString();
  }
}
