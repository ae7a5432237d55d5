package dino.net;

import dino.datastruct.buffer.DObjectBuffer;
import dino.datastruct.dict.DMultiValDict;
import dino.datastruct.dict.DMultiValDictEntry;
import dino.util.DErrorObject;
import dino.util.DSortable;
import dino.util.DStringSortable;

import java.net.MalformedURLException;
import java.net.URL;

/**
 * this class decodes the URL or file name and is in general
 * a parsed version of what was originally sent to us by the client
 */
public class DDescription
{
	/**
	* this attribute contains the requested URL.
	*/
	private DUrl generalURL_;

	/**
	* this attribute contains all attributes of the description of this package
	*/
	private DMultiValDict attributes_ = new DMultiValDict();

	/**
	* this attribute contains the error object of the description
	*/
	private DErrorObject errorObject_;

	/**
	* this attribute is the status of the <generalURL_>
	*/
	private int status_;
	
	/**
	* this attribute is the application status of the <generalURL_>
	*/
	private int appStatus_;

	public DDescription()
	{
	}

	/**
	 * Creates an absolute URL from a file text. ( eg. file:///tmp/index.html )
	 * 
	 * @param protocol
	 * @param host
	 * @param port
	 * @param file
	 * @throws MalformedURLException
	 */
	public DDescription(String protocol, String host, int port, String file) throws MalformedURLException
	{
		generalURL_ = new DUrl(protocol, host, port, file);
	}

	/**
	 * Creates an absolute URL from a file text. ( eg. file:///tmp/index.html )
	 * 
	 * @param protocol
	 * @param host
	 * @param file
	 */
	public DDescription(String protocol, String host, String file) throws MalformedURLException
	{
		this(protocol, host, -1, file);
	}

	/**
	 *Creates an absolute URL from a string <spec>.
	 * 
	 * @param spec
	 * @throws MalformedURLException 
	 */
	public DDescription(String spec) throws MalformedURLException
	{
		generalURL_ = new DUrl(spec);
	}

	/**
	 * Creates an absolute URL from the <spec> with the given <context>. If the
	 * <spec> is relative is concatenates the <spec> with the <context>.
	 * 
	 * @param context
	 * @param spec
	 * @throws MalformedURLException 
	 */
	public DDescription(DDescription context, String spec) throws MalformedURLException
	{
		// Throws NullPointerException, not MalformedURLException, when context is null.
		generalURL_ = new DUrl(context.generalURL_, spec);
	}

	/**
	 * Creates a DDescription from a standard java URL Object.
	 * 
	 * @param url
	 */
	public DDescription(URL url)
	{
		// A malformed URL is swallowed, which leaves generalURL_ null. Every accessor that
		// delegates to it will then throw NullPointerException.
		try
		{
			generalURL_=new DUrl(url);
		}
		catch(MalformedURLException e)
		{
			
		}
	}
	
	/**
	 * Creates a DDescription from a DUrl Object.
	 * 
	 * @param generalUrl
	 */
	public DDescription(DUrl generalUrl)
	{
		generalURL_=generalUrl;
	}


	/**
	 * pass the URL back
	 */
	public URL url() throws MalformedURLException
	{
		return generalURL_.url();
	}

	/**
	 * pass <generalURL_> back
	 */
	public DUrl dUrl()
	{
		return generalURL_;
	}

	/**
	 * set Url of description
	 */
	public void generalURL(String dURL) throws MalformedURLException
	{
		generalURL_ = new DUrl(dURL);
	}

	/**
	 * pass <port_> back
	 */
	public int port()
	{
		return generalURL_.port();
	}

	/**
	 * set port
	 */
	public void port(int port)
	{
		generalURL_.port(port);
	}

	/**
	 * pass <protocol_> back
	 */
	public String protocol()
	{
		return generalURL_.protocol();
	}

	/**
	 * set protocol
	 */
	public void protocol(String protocol)
	{
		generalURL_.protocol(protocol);
	}

	/**
	 * pass <host_> back
	 */
	public String host()
	{
		return generalURL_.host();
	}
	
	/**
	 * set host
	 */
	public void host(String host)
	{
		generalURL_.host(host);
	}

	/**
	 * pass <file_> back
	 */
	public String file()
	{
		return generalURL_.file();
	}
	
	/**
	 * pass <ref_> back
	 */
	public String ref()
	{
		return generalURL_.ref();
	}
	
	/**
	 * set ref
	 */
	public void ref(String ref)
	{
		generalURL_.ref(ref);
	}
	
	/**
	 * pass filename back
	 */
	public String fileName()
	{
		return generalURL_.fileName();
	}

	/**
	 * set filename
	 */
	public void file(String file)
	{
		generalURL_.file(file);
	}


	/**
	 * pass <true> back, if the Descriptor of the package and this Object are
	 * equal. Only <host_>, <port_>, <protocol_> and <file_> are
	 * important for the equal-test.
	 * 
	 * @param other
	 */
	public boolean equals(DDescription other)
	{
		try
		{
			// A null other, or a null URL on either side, yields false rather than an exception.
			return generalURL_.equals(other.generalURL_);
		}
		catch (NullPointerException e)
		{
			return false;
		}
	}

	boolean hostsEqual(String h1, String h2)
	{
		return generalURL_.hostsEqual(h1,h2);
	}

	/**
	 * Returns DObjectBuffer with all Values in <attributes_> for <key>.
	 * 
	 * @param key
	 */
	public DObjectBuffer allAttr(String key)
	{
		try
		{
			// Returns null when the key is null. A missing key may also return null.
			return attributes_.get(new DStringSortable(key));
		}
		catch (NullPointerException e)
		{
			return null;
		}
	}

	/**
	 * Returns the actual Value of Buffer, which contains all Values in
	 * <attributes_> for <key>.
	 * 
	 * @param key
	 */
	public Object attr(String key)
	{
		try
		{
			// Reads index 0 of the value buffer and returns null when nothing is stored for the
			// key.
			return attributes_.get(new DStringSortable(key)).current(0);
		}
		catch (NullPointerException e)
		{
			return null;
		}
	}

	/**
	 * pass a Attributepair into the list of Attributes.
	 * 
	 * @param key,
	 *            value
	 */
	public void attr(String key, Object value)
	{
		if (key == null)
		{
			return;
		}
		// A null value is stored as an empty string, so attr(key) never yields null for a key that
		// was put. A null key is ignored.
		if (value == null)
		{
			value = new String();
		}
		attributes_.put(new DStringSortable(key), value);
	}

	public DMultiValDictEntry first()
	{
		return attributes_.first();
	}

	public DMultiValDictEntry last()
	{
		return attributes_.last();
	}

	public DMultiValDictEntry next(DSortable key)
	{
		return attributes_.next(key);
	}

	/**
	 * removes <key> with <attribute> from <attributes_>
	 * 
	 * @param key
	 */
	public void remove(String key)
	{
		attributes_.remove(new DStringSortable(key));
	}

	/**
	 * pass status of description back
	 */
	public int status()
	{
		return status_;
	}

	/**
	 * set status
	 */
	public void status(int status)
	{
		status_ = status;
	}

	/**
	 * returns a new DDescription with the same URL. WARNING:
	 * Attributes and errors are not cloned!
	 */
	public DDescription cloneDescription()
	{
		// The clone shares the same DUrl instance, so a setter such as port(int) on either object
		// changes both.
		DDescription clone = new DDescription(generalURL_);
		return clone;
	}

	/**
	 * pass back the Error Object (or null) to the description
	 */
	public DErrorObject error()
	{
		return errorObject_;
	}
	
	/**
	 * store an Error Object to the description
	 */
	public void error(DErrorObject error)
	{
		errorObject_ = error;
	}
	
	/**
	 * pass back an errorInt, or 0 if there is no DErrorObject
	 */
	public int errorInt()
	{
		// With no error object the NullPointerException is caught and 0 is returned.
		try
		{
			return errorObject_.errorInt();
		}
		catch(Exception e)
		{
			return 0;
		}
	}

	/**
	 * Returns error Message of DErrorObject. Returns <null>, if there is no
	 * DErrorObject.
	 */
	public String errorMessage()
	{
		try
		{
			return errorObject_.errorMessage();
		}
		catch (Exception e)
		{
			return null;
		}
	}

	/**
	 * lists the error, the URL parts and all attributes; passwords are masked.
	 */
	public String toString()
	{
		DStringSortable ident;
		String key;
		StringBuffer string = new StringBuffer();

		// The error text, when present, comes first in the output.
		if (error() != null)
		{
			string.append(errorObject_.toString());
		}

		try
		{
			string.append(new StringBuffer("URL=").append(generalURL_).append('\n').toString());
		}
		catch (NullPointerException e)
		{
		}
		try
		{
			string.append(new StringBuffer("Protocol=").append(generalURL_.protocol()).append('\n').toString());
		}
		catch (NullPointerException e)
		{
		}
		try
		{
			string.append(new StringBuffer("Host=").append(generalURL_.host()).append('\n').toString());
		}
		catch (NullPointerException e)
		{
		}
		try
		{
			string.append(new StringBuffer("Port=").append(generalURL_.port()).append('\n').toString());
		}
		catch (NullPointerException e)
		{
		}
		try
		{
			string.append(new StringBuffer("File=").append(generalURL_.file()).append('\n').toString());
		}
		catch (NullPointerException e)
		{
		}
		try
		{
			string.append(new StringBuffer("Ref=").append(generalURL_.ref()).append('\n').toString());
		}
		catch (NullPointerException e)
		{
		}

		// The loop walks the attributes in dictionary order, stepping from each key to the one
		// after it. Each line shows only the first value for its key.
		for (DMultiValDictEntry actuel = attributes_.first(); actuel != null; actuel = attributes_.next(ident))
		{
			ident = (DStringSortable)actuel.key_;
			key=ident.toString();
			// "Passwd" is masked, matched exactly and case-sensitively. Note that the mask is
			// appended with no "=" after the key.
			if(key.equals("Passwd"))
			{
				string.append(new StringBuffer(key).append("********").append('\n').toString());
			}
			else
			{
				string.append(new StringBuffer(key).append("=").append(attr(key).toString()).append('\n').toString());
			}	
		}

		return new String(string);
	}
}
