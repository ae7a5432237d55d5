package dino.system.protocol;

import dino.datastruct.fifo.DByteFifo;
import dino.util.DErrorObject;

/**
* class DPacket describes a packet of data
*/
public class DPacket extends DReceiveFifo
{
  //======Common member variables======
  // action of the packet
  private int action_;
	private Object objects_[];
  private int status_;
	private int readPos_;
	private int writePos_;
  private DErrorObject errorObject_;
  //======end implementation variables=================
  
  public final static int CREATED          	= 0x00000002;
 	/**
 	 * These values differ from the handler values in DHandlerReturnValueIfc, so the two sets of
 	 * constants must not be mixed.
 	 */
 	public final static int READY          		= 0x00000001;
  public final static int PENDING        		= 0x00000000;
  
	static int hashcode_=0;
  private boolean unrequested_ = false;

  private boolean added_;
  
  /**
  * empty constructor
  */
  public DPacket()
  {
    super();
  }

  /**
   * Assigned once per packet from a shared counter, so each packet gets its own sequence number in
   * creation order.
   */
  public int sort_ = getHash();

  /**
   * Synchronized so that packets created on different threads never receive the same number.
   */
  private static synchronized int getHash(){
    return hashcode_++;
  }

  /**
  * Store a action into Packet
  * @param action the action stored in the packet
  */
  public void action(int action)
  {
    action_=action;
  }

  /**
  * Get the action stored in the Packet
  * @return the action stored in the packet
  */
  public int action()
  {
    return action_;
  }
	
	/**
  * get the error from a packet
  */
  public DErrorObject error()
  {
    return errorObject_;
  }
	
	/**
  * set a error in a packet
  */
  public void error(DErrorObject errorObject)
  {
    errorObject_=errorObject;
  }
	
  /**
  * set the transmission state of the packet
  * @param status the transmission state of the packet
  */
  public void status(int status)
  {
  	status_=status;
  }  
	
  /**
  * get the transmission stae of the packet
  * @return the transmission-state of the packet 
  */
  public int status()
  {
  	return status_;
  }  
	
  /**
  * generates a new data field
  * @param size the size of the new data field
  */
  public void newData(int size)
  {	                   
		// Replaces the fifo from the constructor; any bytes already in the old fifo are dropped.
		fifo_=new DByteFifo(size);
		fifo_.blockingRead(true);
    fifo_.blockingWrite(true);
  }
  
  /**
  * generates a new objects field
  * @param size dimension of a DPacket which will generate in a system of arrays
  */
  public void newObjects(int size)
  {
  	objects_=new Object[size];
  }
  
  /**
  * gets to an insert positon a data-object
  *
  */
  public Object getObject(int pos)
  {
    try
    {
			// Returns null both when no objects array exists and when pos is out of range, so
			// callers cannot tell an empty slot from the end.
			if (objects_==null) return null;
      return objects_[pos];
    }
    catch(ArrayIndexOutOfBoundsException aioobe)
    {
			return null;
    }
  }
  
	public Object nextObject()
	{
		// The read position advances even when null is returned, so a null object stops iteration
		// early.
		return getObject(readPos_++);
	}
  /**
  * adds data to a insert-position
	* @param pos the postion where add the object
	* @param object the object which adds
  */
  public void addObject(int pos, Object object)
  {
    try
    {
      objects_[pos]=object;
    }
    catch(ArrayIndexOutOfBoundsException aioobe)
    {
      // Grows to exactly pos+1 slots, for example pos 5 in a 3-slot array gives 6 slots. If
      // newObjects was never called, objects_ is null and this path is not reached; the store
      // throws NullPointerException instead.
      Object newObj[] = new Object[pos+1];
      System.arraycopy(objects_, 0, newObj, 0, objects_.length);
      objects_= newObj;
      objects_[pos]=object;
    }			
  }
	
	  /**
  * adds data to the next insert-position
	* @param object the object which adds
  */
  public void addObject(Object object)
  {
  	// The write position is separate from the read position, so reading never disturbs where the
  	// next object goes.
  	addObject(writePos_++, object);
  }
	
  /**
  * Gets the size of objects
  * @return the size of objects in the DataPacket
  */
 
  public int objectSize()
  {
    return objects_.length;
  }
  
	public void resetReadCounter() {
		readPos_=0;
	}
	
	public String toString()
  {
    Object object;

		String string = new String();
	
    string = string.concat(new StringBuffer("Action:").append(action_).toString());
    
		if (errorObject_ != null)
      string = string.concat(new StringBuffer("ERROR: ").append(errorObject_).toString());

		// Resets the read position before and after the listing, so any read progress a caller had
		// made is lost.
		readPos_=0;

		while ((object = nextObject())!=null) {
			string = string.concat(new StringBuffer("Object:").
                             append(object.toString()).toString());
		}
		
		readPos_=0;

		string = string.concat(new StringBuffer("FIFO:").
													 append(fifo_.toString()).toString());

		return string;
  }

  public void unrequested(boolean state) {
  	unrequested_ = state;
  }

  public boolean unrequested() {
    return unrequested_;
  }

  public DByteFifo fifo() {
    return fifo_;
  }

  public void added(boolean flag) {
    added_=flag;
  }

  public boolean added() {
    return added_;
  }

  /**
   * Shares the fifo and objects array with src instead of copying them, so changes through either
   * packet show in both.
   */
  public void copy(DPacket src) {
    action_          = src.action_;
    fifo_            = src.fifo_;
    objects_         = src.objects_;
    status_          = src.status_;
    errorObject_     = src.errorObject_;
    readPos_         = 0;
    // Takes the next object write position from src, so appended objects follow the shared ones.
    writePos_        = src.writePos_;
  }
}
