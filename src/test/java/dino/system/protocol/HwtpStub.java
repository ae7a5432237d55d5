package dino.system.protocol;

import java.io.File;
import java.io.FileWriter;
import java.net.ServerSocket;
import java.net.Socket;

/** Starts stubs/HwtpServer.java the way the README does, on a free port, serving a folder. */
public class HwtpStub {
  public final Process process_;
  public final int port_;
  public final File folder_;

  public HwtpStub(File folder) throws Exception {
    this(folder, freePort());
  }

  static int freePort() throws Exception {
    // The port is free only when checked; another process could take it before the stub binds.
    ServerSocket free = new ServerSocket(0);
    int port = free.getLocalPort();
    free.close();
    return port;
  }

  /** On a given port: a stand-in started again serves where the clients still connect. */
  public HwtpStub(File folder, int port) throws Exception {
    folder_ = folder;
    port_ = port;
    // Runs the source file with the launcher of the running JDK.
    process_ = new ProcessBuilder(System.getProperty("java.home") + "/bin/java", "stubs/HwtpServer.java",
        String.valueOf(port_), folder.getPath()).inheritIO().start();
    // Waits up to 200 × 100 ms = 20 s for the stub to accept a connection. The constructor returns
    // even if it never does.
    for (int i = 0; i < 200; i++) {
      try {
        new Socket("127.0.0.1", port_).close();
        return;
      } catch (Exception e) {
        Thread.sleep(100);
      }
    }
  }

  public String url(String path) {
    return "hwtp://127.0.0.1:" + port_ + "/" + path;
  }

  public void stop() {
    process_.destroy();
  }

  public static void write(File file, String text) throws Exception {
    // The file must have a parent; any missing folders are created.
    file.getParentFile().mkdirs();
    FileWriter out = new FileWriter(file);
    out.write(text);
    out.close();
  }

  /** A collection "root" with two pages that link to each other and a sub collection. */
  public static File sampleFolder() throws Exception {
    return sampleFolder("root");
  }

  /**
   * Returns the temporary folder that holds root/a.htm, root/b.htm and root/sub/c.htm, not the
   * root folder itself.
   */
  public static File sampleFolder(String root) throws Exception {
    File dir = java.nio.file.Files.createTempDirectory("coll").toFile();
    write(new File(dir, root + "/a.htm"), "<html><head><title>Page A</title></head><body>Alpha words <a href=\"b.htm\">to B</a> <a href=\"sub/c.htm\">to C</a></body></html>");
    write(new File(dir, root + "/b.htm"), "<html><head><title>Page B</title></head><body>Beta words <a href=\"a.htm\">back</a></body></html>");
    write(new File(dir, root + "/sub/c.htm"), "<html><head><title>Page C</title></head><body>Gamma</body></html>");
    return dir;
  }
}
