package dino.net;

import dino.serialize.DSerializable;
import dino.serialize.DSerializeFifo;

import java.io.File;
import java.net.InetAddress;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.UnknownHostException;

/**
 * this class implements a URL. the position of this class in the
 * library hierachy partly overlapps with java.net.URL, but we do not
 * derive it from this class. We consciously added an interface to
 * java.net.URL in the same way that it looks like the class is
 * being derived from URL.
 *
 */


public class DUrl implements DSerializable
{
   public String protocol_;
   public String host_;
   public int port_ = -1;
   public String file_;
   public String ref_;


   /**
    * creates an empty DUrl, as DSerializeFifo.readObject needs before readFromFifo.
    */
   public DUrl()
   {
   }

   /**
    * creates an absolute description from a file text. ( eg. file:///tmp/index.html )
    */
   public DUrl(String protocol, String host, int port, String file) throws MalformedURLException
   {
      protocol_ = protocol;
      host_ = host;
      port_ = port;
      try
      {
         // A null file is caught below and leaves both file_ and ref_ null. Otherwise the path
         // always starts with '/'.
         if (!file.startsWith("/"))
         {
            file = new StringBuffer("/").append(file).toString();
         }
         // split the ref from the file
         int ind = file.indexOf('#');
         file_ = ind < 0 ? file : file.substring(0, ind);
         ref_ = ind < 0 ? null : file.substring(ind + 1);
      }
      catch (NullPointerException e)
      {
         file_ = null;
         ref_ = null;
      }
   }

   /**
    * creates an absolute description from a file text.
    * ( eg. file:///tmp/index.html )
    */
   public DUrl(String protocol, String host, String file) throws MalformedURLException
   {
      this(protocol, host, -1, file);
   }

   /**
    * creates an absolute URL from a string <spec>.
    */
   public DUrl(String spec) throws MalformedURLException
   {
      this(null, spec);
   }

   /**
    * creates an absolute URL from the <spec> with the given <context>.
    * If the <spec> is relative is concates the <spec> with the <context>.
    */
   public DUrl(DUrl context, String spec) throws MalformedURLException
   {
      String original = spec;
      int i;
      int c;
      int limit;
      int start = 0;
      String newProtocol = null;
      boolean aRef = false;
      try
      {
         limit = spec.length();
         while ((limit > 0) && (spec.charAt(limit - 1) <= ' '))
         {
            limit--; //eliminates trailing whitespace
         }
         while ((start < limit) && (spec.charAt(start) <= ' '))
         {
            start++; // eliminates leading whitespace
         }

         if (spec.regionMatches(true, start, "url:", 0, 4))
         {
            start += 4;
         }

         // This looks at character 0, not at start, so a ref-only spec is only seen as one when it
         // has no leading whitespace.
         if (limit > 0 && spec.charAt(0) == '#')
         {
            aRef = true;
         }
         // check for a protocol
         for (i = start; !aRef && (i < limit) && ((c = spec.charAt(i)) != '/'); i++)
         {
            if (c == ':')
            {
               newProtocol = spec.substring(start, i).toLowerCase();
               start = i + 1;
               break;
            }
         }

         // determine protocol
         if (context != null && (newProtocol == null || newProtocol.equals(context.protocol_)))
         {
            protocol_ = context.protocol_;
            host_ = context.host_;
            port_ = context.port_;
            file_ = context.file_;
         }
         else
         {
            protocol_ = newProtocol;
         }
         if (protocol_ == null)
         {
            throw new MalformedURLException(
               new StringBuffer("no protocol: ").append(original).toString());
         }

         // separate out the reference, if any
         i = spec.indexOf('#', start);
         if (i >= 0)
         {
            ref_ = spec.substring(i + 1, limit);
            limit = i;
         }

         parseURL(this, spec, start, limit);

      }
      catch (Exception e)
      {
         throw new MalformedURLException(
            new StringBuffer(String.valueOf(original)).append(": ").append(e).toString());
      }
   }

   /**
    * creates a copy of the given <context>.
    */
   public DUrl(DUrl context) throws MalformedURLException
   {
      protocol_ = context.protocol_;
      host_ = context.host_;
      port_ = context.port_;
      file_ = context.file_;
      ref_ = context.ref_;
   }

   /**
    * creates a DUrl from a standard java URL Object.
    */
   public DUrl(URL url) throws MalformedURLException
   {
      protocol_ = url.getProtocol();
      host_ = url.getHost();
      port_ = url.getPort();
      file_ = url.getFile();
      ref_ = url.getRef();
   }


   public String host()
   {
      return host_;
   }

   public void host(String host)
   {
      host_ = host;
   }

   /**
    * pass <port_> back
    */
   public int port()
   {
      return port_;
   }

   /**
    * set port
    */
   public void port(int port)
   {
      port_ = port;
   }

   /**
    * pass <protocol_> back
    */
   public String protocol()
   {
      return protocol_;
   }

   /**
    * set protocol
    */
   public void protocol(String protocol)
   {
      protocol_ = protocol;
   }

   public String file()
   {
      return file_;
   }

   public void file(String file)
   {
      file_ = file;
   }

   public String ref()
   {
      return ref_;
   }

   public void ref(String ref)
   {
      ref_ = ref;
   }


   protected void parseURL(DUrl u, String spec, int start, int limit)
   {
      String protocol = u.protocol_;
      String host = u.host_;
      int port = u.port_;
      String file = u.file_;
      String ref = u.ref_;


      // parse authority part
      if ((start <= limit - 2) && (spec.charAt(start) == '/') && (spec.charAt(start + 1) == '/'))
      {
         start += 2;
         int i = spec.indexOf('/', start);
         if (i < 0 || i > limit)
         {
            i = limit;
         }
         // A ':' only marks a port when it comes before the first '/' after the host. "//h:80/x"
         // gives port 80, and a port that does not parse leaves port at -1.
         int prn = spec.indexOf(':', start);
         port = -1;
         if (prn < i && prn >= 0)
         {
            try
            {
               port = Integer.parseInt(spec.substring(prn + 1, i));
            }
            catch (Exception e)
            {
            }
            // With "//:80" there is nothing before the colon, so the host from the context is
            // kept.
            if (prn > start)
            {
               host = spec.substring(start, prn);
            }
         }
         else
         {
            // no port specified, just hostname
            host = spec.substring(start, i);
         }
         start = i;
         // A new authority drops the inherited file, so a context path never leaks onto a
         // different host.
         file = null; // put filename to null
      }
      else if (host == null)
      {
         // With no authority and no inherited host, the host becomes empty, and url() then treats
         // the result as a file URL.
         host = "";
      }

      // parse part of the url after ':' or host name, i.e. the file part
      if (start < limit)
      {
         if (spec.charAt(start) == '/')
         {
            // absolute path
            file = spec.substring(start, limit);
         }
         else if ((file != null) && (file.length() > 0))
         {
            // A relative spec replaces the last segment of the context file, so "/dir/a.html" with
            // "b.html" gives "/dir/b.html". Both '/' and the platform separator count as the cut
            // point.
            int ind = file.lastIndexOf('/');
            ind = Math.max(ind, file.lastIndexOf(File.separatorChar));
            file = new StringBuffer(file.substring(0, ind))
               .append("/")
               .append(spec.substring(start, limit)).toString();
         }
         else
         {
            file = new StringBuffer("/").append(spec.substring(start, limit)).toString();
         }
      }
      if (file == null || file.length() == 0)
      {
         file = "/";
      }

      // eliminate '.' dirs
      int i;
      // Each "/./" shrinks to "/", e.g. "/a/./b" becomes "/a/b". This runs before the ".." pass so
      // that pass only ever sees real segments.
      while ((i = file.indexOf("/./")) >= 0)
      {
         file = new StringBuffer(file.substring(0, i)).append(file.substring(i + 2)).toString();
      }
      // eliminate '..' dirs
      while ((i = file.indexOf("/../")) >= 0)
      {
         // Collapse "/../" by cutting back to the slash before it, e.g. "/a/b/../c" becomes
         // "/a/c". When no earlier slash exists the rest is kept, so "/../x" becomes "/x".
         if ((limit = file.lastIndexOf('/', i - 1)) >= 0)
         {
            file = new StringBuffer(file.substring(0, limit)).append(file.substring(i + 3)).toString();
         }
         else
         {
            file = file.substring(i + 3);
         }
      }

      protocol_ = protocol;
      host_ = host;
      port_ = port;
      file_ = file;
   }

   /**
    * pass a java.net.URL back
    */
   public URL url() throws MalformedURLException
   {
      String protocol = protocol_;
      int port = port_;

      // without a host the resource is treated as a local file
      if (host_ == null || host_.length() <= 0)
      {
         protocol = "file";
      }

      // "hwtp" and "hyperg" are mapped to http because java.net.URL would reject them. For hyperg,
      // port 418 is also moved to 80.
      if (protocol.equals("hwtp"))
      {
         protocol = "http";
      }
      else if (protocol.equals("hyperg"))
      {
         protocol = "http";
         if (port == 418)
         {
            port = 80;
         }
      }
      return new URL(protocol, host_, port, file_);
   }

   /**
    * pass filename back
    */
   public String fileName()
   {
      // This throws when file_ is null. Without a '/' the whole file_ is returned.
      int lastSlash = file_.lastIndexOf('/');

      if (lastSlash < 0)
      {
         return file_;
      }
      else
      {
         return file_.substring(lastSlash + 1);
      }
   }

   /**
    * pass <true> back, if the Descriptor of the package and this Object are equal.
    * Only <host_>, <port_>, <protocol_> and <file_> are important for
    * the equal-test.
    */
   public boolean equals(DUrl other)
   {
      // This throws if protocol_ or file_ is null. DDescription.equals catches that and returns
      // false.
      return protocol_.equals(other.protocol_) &&
         hostsEqual(host_, other.host_) &&
         port_ == other.port_ &&
         file_.equals(other.file_);
   }

   public boolean hostsEqual(String h1, String h2)
   {
      try
      {
         // Equal strings give a match without any lookup. Otherwise both names are resolved, which
         // can block on DNS, and a lookup failure means not equal.
         if (h1.equals(h2))
         {
            return true;
         }
         // Have to resolve addresses before comparing, otherwise
         // a short and a fully qualified name would compare different
         InetAddress a1 = InetAddress.getByName(h1);
         InetAddress a2 = InetAddress.getByName(h2);
         return a1.equals(a2);
      }
      catch (UnknownHostException e)
      {
      }
      catch (SecurityException se)
      {
      }
      return false;
   }


   public String toString()
   {
      String port = "";
      if (port_ != -1)
      {
         port = new StringBuffer(":").append(port_).toString();
      }

      String ref = "";
      if (ref_ != null)
      {
         ref = new StringBuffer("#").append(ref_).toString();
      }

      // Without a host the output is "protocol:file" with no port, mirroring url() falling back to
      // a file URL.
      if (host_ != null && host_.length() > 0)
      {
         return new StringBuffer(String.valueOf(protocol_)).append("://").append(host_).append(port).append(file_).append(ref).toString();
      }
      else
      {
         return new StringBuffer(String.valueOf(protocol_)).append(":").append(file_).append(ref).toString();
      }
   }

   /**
    * write this DUrl to a fifo.
    */
   public void writeToFifo(DSerializeFifo out) throws Exception
   {
      // Field order here must match readFromFifo exactly: protocol, host, port, file, ref.
      out.writeBytes(protocol_);
      out.writeBytes(host_);
      out.writeInt(port_);
      out.writeBytes(file_);
      out.writeBytes(ref_);
   }

   /**
    * read this DUrl from a fifo.
    */
   public void readFromFifo(DSerializeFifo in) throws Exception
   {
      protocol_ = in.readLine();
      host_ = in.readLine();
      port_ = in.readInt();
      file_ = in.readLine();
      ref_ = in.readLine();
   }
}
