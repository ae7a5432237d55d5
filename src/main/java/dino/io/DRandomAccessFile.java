package dino.io;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;

/**
 * A <code>DRandomAccessFile</code> object uses a RandomAccessFile
 * object and implements a caching algorithm to limit the number
 * of open file handles used. If the cached (open) files exceed a
 * maximum count, the least-recently-used cached file is closed.
 * <p>
 * If this <code>DRandomAccessFile</code> object was open, but was
 * the least-recently-used file to be cached, it will be
 * automatically reopened by any of the methods which need the
 * RandomAccessFile.
 */
public class DRandomAccessFile
{
/**
 * These form a doubly linked LRU list of open files across all instances: oldest_ is first to be
 * closed and youngest_ was used most recently.
 */
private DRandomAccessFile older_, younger_;
private static DRandomAccessFile oldest_, youngest_;
private static int max_open_files_=128; //default
private static int cache_count_;

RandomAccessFile file_;
/**
 * Tracks the position so that a file closed by the cache can be reopened at the same offset. Every
 * read, write and seek must update it.
 */
long filepos_;
String filename_;
String filemode_;

public DRandomAccessFile(String name, String mode) throws IOException{
	filename_=new String(name);
	filemode_=new String(mode);

	boolean writable=mode.equals("rw");
	if(!writable && !mode.equals("r")){
		throw new IllegalArgumentException("mode must be r or rw");
	}

	//open in youngestInCache();
}

public DRandomAccessFile(File file, String mode)
  throws IOException{
	this(file.getPath(), mode);
}

/**
 * Values below 1 are raised to 1. Files beyond the new limit are closed at once, oldest first.
 */
public synchronized static void maxOpenFilesSystemwide(int max_files_systemwide){

	if(max_files_systemwide<1){
		max_open_files_=1;
	}else{
		max_open_files_=max_files_systemwide;
	}

	while(cache_count_>max_open_files_){
		try{removeFromCache(oldest_);}
		catch(IOException e){}
	}
}

/**
 * Each I/O method first reopens the file if needed and marks it most recently used, and only then
 * touches file_.
 */
public synchronized int read() throws IOException{
	synchronized(DRandomAccessFile.class){
	youngestInCache();
	
	//modify seek pos.
	int ret=file_.read();
	if(ret>=0){filepos_+=1;}
	return ret;
	}
}

public synchronized int read(byte[] b, int off, int len)
 throws IOException{
	synchronized(DRandomAccessFile.class){
	youngestInCache();

	//modify seek pos.
	int ret=file_.read(b, off, len);
	if(ret>0){filepos_+=ret;}
	return ret;
	}
}

public synchronized int read(byte[] b) throws IOException{
	synchronized(DRandomAccessFile.class){
	youngestInCache();

	//modify seek pos.
	int ret=file_.read(b);
	if(ret>0){filepos_+=ret;}
	return ret;
	}
}

public synchronized int skipBytes(int n) throws IOException{
	synchronized(DRandomAccessFile.class){
	youngestInCache();

	//modify seek pos.
	int ret=file_.skipBytes(n);
	if(ret>0){filepos_+=ret;}
	return ret;
	}
}

public synchronized void write(int b) throws IOException{
	synchronized(DRandomAccessFile.class){
	youngestInCache();

	//modify seek pos.
	file_.write(b);
	filepos_+=1;
	}
}

public synchronized void write(byte[] b) throws IOException{
	synchronized(DRandomAccessFile.class){
	youngestInCache();

	//modify seek pos.
	file_.write(b);
	filepos_+=b.length;
	}
}

public synchronized void write(byte[] b, int off, int len)
 throws IOException{
	synchronized(DRandomAccessFile.class){
	youngestInCache();

	//modify seek pos.
	file_.write(b, off, len);
	filepos_+=len;
	}
}

public synchronized void seek(long pos) throws IOException{
	synchronized(DRandomAccessFile.class){
	youngestInCache();

	//modify seek pos.
	file_.seek(pos);
	filepos_=pos;
	}
}

public synchronized long length() throws IOException{
	synchronized(DRandomAccessFile.class){
	youngestInCache();
	return file_.length();
	}
}

/**
 * Only releases the handle. Any later I/O call reopens the file at filepos_.
 */
public synchronized void close() throws IOException{
	synchronized(DRandomAccessFile.class){
	removeFromCache(this);
	}
}


private void youngestInCache() throws IOException{
	// If this is already youngest it must be open, since a closed file is never in the list.
	if(this==youngest_){return;}
	if(file_==null){
		file_=new RandomAccessFile(filename_, filemode_);
		file_.seek(filepos_);

		//append
		try{youngest_.younger_=this;}
		catch(NullPointerException e){oldest_=this;}
		older_=youngest_;
		youngest_=this;

		cache_count_++;
		// Counted before eviction, so a limit of 1 closes the previous file. This file itself is
		// never evicted because it was just made youngest.
		if(cache_count_>max_open_files_){removeFromCache(oldest_);}
			
	}else{
		//move to end
		try{older_.younger_=younger_;}catch(NullPointerException e){}
		try{younger_.older_=older_;}catch(NullPointerException e){}
		if(this==oldest_){oldest_=younger_;}
		younger_=null;
		older_=youngest_;
		// youngest_ cannot be null here, because this is open and is not youngest.
		youngest_.younger_=this;
		youngest_=this;
	}
}

/**
 * Does nothing for a file that is already closed, so a double close is harmless. A close error is
 * swallowed after the list is unlinked.
 */
private static void removeFromCache(DRandomAccessFile remove) throws IOException{
	if(remove.file_==null){return;}

	cache_count_--;

	try{remove.older_.younger_=remove.younger_;}catch(NullPointerException e){}
	try{remove.younger_.older_=remove.older_;}catch(NullPointerException e){}

	if(remove==oldest_){oldest_=remove.younger_;}
	if(remove==youngest_){youngest_=remove.older_;}

	try{remove.file_.close();}catch(IOException e){}
	remove.file_=null;
	remove.older_=null;
	remove.younger_=null;
	
}

}
