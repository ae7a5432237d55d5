/*
 * Runs a message system in which each participant, a spom, owns a queue and a thread, sits in a
 * ring of spoms and is indexed by id in the static spoms_ dictionary. A message is wrapped in a
 * DMessageContainer and routed by its receiver code to one spom, to every spom around the ring, or
 * to all but the sender. System messages with no matching spom fall to the first spom (id 16),
 * whose thread handles registration, killing, shutdown, grab requests and system info. Grabbers
 * are extra spoms that carry their owner's id and form a chain in front of a grabbed spom's
 * sending or receiving path, and each decides by its grab type whether a message goes on. Queues
 * are changed only through the synchronized put and get, and get folds queued updates that share a
 * message id into one.
 */
package dino.system.oma;

import dino.datastruct.dict.DDictDuplicateKeyException;
import dino.datastruct.dict.DSingleValIntDict;
import dino.datastruct.dict.DSingleValIntDictEntry;
import dino.lang.DThread;
import dino.system.messages.DMsgAppRegistered;
import dino.system.messages.DMsgKill;
import dino.system.messages.DMsgKilled;
import dino.system.messages.DMsgQuit;
import dino.system.messages.DMsgRcvGrab;
import dino.system.messages.DMsgSendGrab;
import dino.system.messages.DMsgShutdown;
import dino.system.messages.DMsgSystemInfo;
import dino.system.messages.DMsgUnlinkRcvGrab;
import dino.system.messages.DMsgUnlinkSendGrab;
import dino.util.DDebug;
import dino.util.DProperties;

public class DSpom implements Runnable{

  /**
   * Grab types, kept in the bits masked by GRABFILTER (0xF0): ALWAYSGRAB keeps each message,
   * NEVERGRAB passes each on at delivery time and only observes it, and ASKFORGRAB lets the
   * grabber's reallyGrab result decide.
   */
  private final static int ALWAYSGRAB =16; 
  private final static int ASKFORGRAB =  64; 
  private final static int NEVERGRAB = 32; 
  private final static int GRABFILTER =240; 

  /**
   * Role bits OR-ed with the grab type in a grabber's flags_; run() checks them to pick the
   * grabber loop, and killSpom checks them to tell which chain a grabber sits in.
   */
  private final static int RECEIVEGRABBER = 4; 
  private final static int SENDGRABBER = 8; 
	
  /**
   * Id of firstSpom_; a stored registration id from 1 to 31 is moved up by this amount.
   */
  final static int SYSTEMSTARTID = 16;
  /**
   * First value of counter_, which hands out both application ids and grabber ids; killSpom treats
   * a ring whose last spom has an id below this as having no applications left.
   */
  private final static int APPSTARTID = 32;
  private final static int GRABBERSTARTID =0;
	

  /**
   * Receiver codes: send treats any value up to ALL as every spom including the sender and OTHERS
   * as every spom but the sender, and gotObject ignores system messages sent with either.
   */
  public final static int OTHERS = -2;
  public final static int ALL = -3;
  public final static int MYSELF = -1;
  public final static int SYSTEM = 0;
  public final static int DEFAULT = 0;                  

  /**
   * Maps spom id to spom; grabbers are not stored here and are reached only through the chains of
   * the spoms they grab and own.
   */
  private static DSingleValIntDict spoms_;
  private static int counter_ = APPSTARTID;
  /**
   * The system spom; runStarterSpom runs on its thread and hands each message to gotObject, where
   * spoms and grabbers are inserted, killed and unlinked.
   */
  private static DSpom firstSpom_ ;  
 
  /**
   * Maps a registration message's class name to a fixed id; register reads and writes it, and
   * gotObject reads default receiver class names from it.
   */
  private static DProperties props_ = new DProperties();

  /**
   * Message queue: oldest_ is taken next and youngest_ was put last; each element's prev_ points
   * to its younger neighbour and next_ to its older one. updates_ is the youngest element flagged
   * as an update, and nextPending_ links from it toward older updates.
   */
  private DSpomQueueElement oldest_;
  private DSpomQueueElement youngest_;
  private DSpomQueueElement updates_;
  /**
   * Ring links for standard spoms. In a grabber, prev_ instead points back along its grab chain,
   * to the grabbed spom or to a newer grabber.
   */
  private DSpom next_;
  private DSpom prev_;
  /**
   * Head of the chain of grabbers that see this spom's incoming or outgoing messages first; each
   * grabber continues the chain through its own field of the same name. putAndKill sets
   * sendGrabber_ to the spom itself.
   */
  private DSpom receiveGrabber_;
  private DSpom sendGrabber_;
  /**
   * For a grabber, the spom whose messages it grabs; messages leaving the end of the chain go on
   * to it.
   */
  private DSpom accordingSpom_;
  /**
   * Circular list, passing through the owning spom, of the grabbers this spom owns on other spoms;
   * a spom with none points to itself in both fields.
   */
  private DSpom myNextGrabbers_;
  private DSpom myPrevGrabbers_;
  
  private DMessageReceiver receiver_;
  private DMessageGrabbing grabber_;
  private DRegisterMessage registerMsg_;

  /**
   * A grabber copies its owner's id, which is how unlink requests find the grabbers that a sender
   * owns.
   */
  private int id_;
  private int grabberId_;
  /**
   * Spom id in the high 32 bits and grabber id in the low 32 bits, which are zero for a standard
   * spom; for id 0x21 and grabber id 0x28 it is 0x0000002100000028. It keys this spom's entry in a
   * container's route_.
   */
  private long fullId_;
  private int flags_;
  /**
   * Cleared when a spom is killed or unlinked; put then drops messages, and get stops the thread
   * once the queue is empty.
   */
  private boolean alive_;   
 
  private DThread thread_;

  static{
    // Builds firstSpom_ as a ring of one and starts its thread before any registration can reach
    // it.
    spoms_ = new DSingleValIntDict();
    firstSpom_ = new DSpom(SYSTEMSTARTID);    
    firstSpom_.initStandard();
    firstSpom_.next_=firstSpom_;
    firstSpom_.prev_=firstSpom_;
    try{
      spoms_.put(SYSTEMSTARTID,firstSpom_);
    }catch(DDictDuplicateKeyException d){
      System.out.println("Exception in static Constructor of DSpom: "+d);
    }
  }

  private DSpom(int id){
    id_ = id;
  }

  private void initStandard(){
    // The long cast comes before the shift so the id lands in the high half instead of being
    // shifted as an int.
    fullId_ = (long)id_; 
    fullId_ <<= 32; 
    // An empty owned-grabber list points back to the spom itself, which is the stop condition of
    // the loops in killSpom and the unlink methods.
    myPrevGrabbers_=this;
    myNextGrabbers_=this;
    // alive_ must be set before the thread starts, otherwise its first get would find an empty
    // queue on a dead spom and stop the thread.
    alive_=true;
    thread_ = new DThread(this,"DSpom "+id_);
    thread_.start();    
  }

  private void initGrabber(int flags){
    flags_=flags;
    fullId_ = (long) id_;
    // Grabber ids come from the same counter as application ids, so the two do not repeat while
    // the counter does not wrap.
    grabberId_ = getNextId();
    fullId_ = (fullId_ << 32) + (long) grabberId_;
    alive_=true;
    thread_ = new DThread(this,"DSpom "+id_);
    thread_.start();    
  } 

  public int getId(){return id_;}

  public long getFullId(){return fullId_;}
  
  /**
   * Registration goes through firstSpom_ with receiver 0; when that id names no spom, send hands
   * the system message to firstSpom_, whose gotObject passes it to register.
   */
  public static DMessageInfo register(DRegisterMessage msg){
    if(DDebug.DEBUG_ON) DDebug.msg("register entered",4194304L,137438953472L);
    return firstSpom_.send(msg,0,0,null);
  }
  
  public static DMessageInfo register(DRegisterMessage msg, DMessageReceiver mr){
    if(DDebug.DEBUG_ON) DDebug.msg("register entered",4194304L,137438953472L);
    return firstSpom_.send(msg,0,0,mr);
  }

  /**
   * A send grabber chain, when present, sees the message first and its end routes it on; otherwise
   * the message is routed at once. The container's info_ is returned to the caller.
   */
  public DMessageInfo send(DMessage msg,int receiver,int flags,Object special){
    DMessageContainer dmc = new DMessageContainer(id_,msg,flags,special,receiver);
    DSpom s=sendGrabber_;
    if(s!=null) s.deliverSendGrabber(dmc);
    else send(dmc);
    return dmc.info_;
  }
  
  private void send(DMessageContainer dmc){
    // Codes at or below ALL include the sender, OTHERS skips it, the sender's own id stays local,
    // and any other value is looked up in spoms_.
    int rcv = dmc.receiver_;
    if(rcv<=ALL){//ALL
      deliver(dmc);
      next_.deliverNext(dmc,id_,id_);
    }else if(rcv==OTHERS){          
      next_.deliverNext(dmc,id_,id_);      
    }else if(rcv==id_ ){
      deliver(dmc);
    }else{
      try{
        // When the lookup gives null, the call throws NullPointerException; a system message then
        // goes to firstSpom_, whose gotObject can start a default receiver for that id, and any
        // other message is not delivered.
        DSpom s = (DSpom)spoms_.get(rcv);
        s.deliver(dmc);
      }catch(NullPointerException d){
        if(dmc.systemMessage_!=null) firstSpom_.deliver(dmc);  
      }catch(Exception d){
        System.out.println("Exception in send of DSpom("+id_+"): "+d);
      }
    }
  }

  // passes the message around the ring of spoms until it has reached every one once
  private void deliverNext(DMessageContainer dmc,int sender, int prev){
    if(DDebug.DEBUG_ON)DDebug.msg("deliver next entered in "+Long.toHexString(fullId_)+" "+Integer.toHexString(sender)+" "+Integer.toHexString(prev),4194304L,68719476736L);
    // sender is the originating id and prev the id of the spom that passed the message on. A
    // non-first spom stops when the step from prev to itself crossed sender, which also ends the
    // walk for a sender no longer in the ring. Example, ring 16, 32, 50 after killing 40: 50
    // delivers, 16 (prev 50) delivers, 32 (prev 16) delivers, and 50 sees 32 < 40 <= 50 and stops.
    if(sender==id_) return;
    if(id_!=SYSTEMSTARTID){
      if(prev<sender && sender<=id_) return;      
    }else{
      // At firstSpom_ the walk has wrapped around: prev below sender means the sender was already
      // passed, and prev equal to 16 means the ring holds only firstSpom_, which has just
      // delivered to itself.
      if( prev < sender || prev==SYSTEMSTARTID ) return;
    }
    deliver(dmc);
    next_.deliverNext(dmc,sender,id_);
  }

  private void deliver(DMessageContainer dmc){
    if(DDebug.DEBUG_ON)DDebug.msg("deliver entered in "+Long.toHexString(fullId_),4194304L,137438953472L);
    // A receive grabber chain takes the message in place of this queue; the chain's end puts it
    // into this queue.
    DSpom s=receiveGrabber_;
    if(s!=null) s.deliverReceiveGrabber(dmc);
    else put(dmc);
  }

  private void deliverSendGrabber(DMessageContainer dmc){
    if(DDebug.DEBUG_ON) DDebug.msg("deliverSendGrabber entered in "+Long.toHexString(fullId_),4194304L,137438953472L);
    // Each grabber queues the message for its own thread. Only NEVERGRAB passes it on here; for
    // the other types runSendGrabber decides later, after calling reallyGrab.
    put(dmc);
    if((flags_&NEVERGRAB)!=0){				
      DSpom s=sendGrabber_;
      if(s!=null){
        // A chain link that points to itself ends forwarding.
        if(s!=this){
          s.deliverSendGrabber(dmc);
          if(DDebug.DEBUG_ON) DDebug.msg("calling deliverSendGrabber in "+Long.toHexString(fullId_),4194304L,137438953472L);
        }
      }else{
        // At the end of the chain the grabbed spom's routing runs, not its public send, so the
        // chain is not entered again.
        accordingSpom_.send(dmc);
      }
    }
  }
  
  private void deliverReceiveGrabber(DMessageContainer dmc){
    if(DDebug.DEBUG_ON)DDebug.msg("deliverReceiveGrabber entered in "+Long.toHexString(fullId_),4194304L,137438953472L);
    put(dmc);
    if((flags_&NEVERGRAB)!=0){						
      DSpom s=receiveGrabber_;
      if(s!=null) s.deliverReceiveGrabber(dmc);
      else accordingSpom_.put(dmc);
    }
  }

  private void insertSpom(DSpom spom){
    if(DDebug.DEBUG_ON)DDebug.msg("insert spom entered in "+Long.toHexString(fullId_)+
                                  " for new Spom with id "+spom.fullId_,4194304L,137438953472L);        
    spom.next_=firstSpom_;
    try{    
      spoms_.put(spom.id_,spom);
    }catch(DDictDuplicateKeyException d){
      System.out.println("Exception in insertSpom of DSpom("+id_+"): "+d);
    }
    try{
      if(DDebug.DEBUG_ON)DDebug.msg("inserting spom "+spom.fullId_,4194304L,137438953472L);        
      // The spom that spoms_.previous reports for the new id becomes the predecessor, and its old
      // successor becomes the new spom's successor; four links change and the ring stays closed.
      DSpom s = ((DSpom)spoms_.previous(spom.id_).value_); 
      if( DDebug.DEBUG_ON) DDebug.msg("inserting spom "+spom.fullId_+" prev is "+s.fullId_,4194304L,137438953472L);        
      DSpom n = s.next_;
      spom.next_=n;
      n.prev_=spom;
      spom.prev_=s;
      s.next_=spom;
    }catch(Exception e){
      System.out.println("Exception in insertSpom1 of DSpom("+id_+"): "+e);
      // On failure the new spom points only at this spom; no spom in the ring points at it, so
      // ring walks do not reach it.
      spom.next_=this;     
      spom.prev_=this;
    }
  }

  private void killSpom(DSpom spom,DMessageContainer dmc){
    if(DDebug.DEBUG_ON)DDebug.msg("Spom to kill spom "+Long.toHexString(spom.fullId_),4194304L,137438953472L);
    try{
      // The spom leaves the ring first so the kill notice goes around the remaining spoms; passing
      // the killed id as both sender and prev ends the walk once each remaining spom has it.
      spom.prev_.next_ = spom.next_;
      spom.next_.prev_ = spom.prev_;      
      spom.prev_=null;
      DSpom s = spom.next_;
      // next_ pointing to itself and prev_ being null mark the spom as out of the ring; killing it
      // a second time fails on prev_ and ends in the catch.
      spom.next_=spom;
      spoms_.remove(spom.id_);
      DMessageContainer dmc2 = new DMessageContainer(dmc.sender_,new DMsgKilled(spom.id_),0,null,ALL);
      s.deliverNext(dmc2,spom.id_,spom.id_);
      // Grabbers on the killed spom's own chains get the notice and are then marked dead.
      if(spom.sendGrabber_!=null) spom.sendGrabber_.putAndKillSendGrabber(dmc2);
      if(spom.receiveGrabber_!=null){      
        spom.receiveGrabber_.putAndKillReceiveGrabber(dmc2);
        spom.receiveGrabber_=null;
      }
      // putAndKill also sets sendGrabber_ to the spom itself, so a later send from it reaches its
      // own deliverSendGrabber, where put drops the message.
      spom.putAndKill(dmc2);
      // Each grabber this spom owns on other spoms is taken out of its chain; the next link is
      // read before the fields are cleared.
      s=spom.myNextGrabbers_;      
      while(s!=spom){
        if((s.flags_&SENDGRABBER)!=0) s.putAndUnlinkSendGrabber(dmc2);
        else s.putAndUnlinkReceiveGrabber(dmc2);
        DSpom done=s;
        s=s.myNextGrabbers_;
        done.myPrevGrabbers_=null;
        done.myNextGrabbers_=null;
      }
      spom.myNextGrabbers_=null;
      spom.myPrevGrabbers_=null;
    }catch(NullPointerException e){
      System.out.println("Exception in killSpom of DSpom("+id_+"): "+e);
    }
    // The ring's last spom is firstSpom_.prev_; when its id is below APPSTARTID, no application
    // spom is left and the system shuts down.
    if(firstSpom_.prev_.id_< APPSTARTID) shutDown();
  }

  private void shutDown(){
    DMessageContainer dmc = new DMessageContainer(id_,new DMsgShutdown(),0,null,ALL);    
    // Kills whatever spoms_.last() returns, repeating until only firstSpom_ or nothing is left.
    DSingleValIntDictEntry e=spoms_.last();
    while (e!=null && e.value_!=firstSpom_ ){
      DSpom s = (DSpom)e.value_;
      killSpom(s,dmc);
      e=spoms_.last();
    }
    System.out.println("System ShutDown complete");
  }
  
  private void insertSendGrabber(DMessageContainer dmc,DMsgSendGrab msg){
    DMessageGrabbing mg;
    // The request's special_ must carry the DMessageGrabbing; without it no grabber is made.
    if((mg=(DMessageGrabbing)dmc.special_)==null) return;
    DSpom s=(DSpom)spoms_.get(dmc.sender_);
    if(s==null) return;
    if(!s.alive_) return;
    try {
      DSpom sp = (DSpom)spoms_.get(msg.grabId());
      if(sp==null) return;
      if(!sp.alive_) return;
      // The grabber takes the requester's id rather than a new one, so that requester's unlink
      // requests can match it by id_.
      DSpom sga = new DSpom(s.id_);
      sga.initGrabber(msg.getType()|SENDGRABBER);
      sga.accordingSpom_=sp;
      // The grab request is queued before the grabber joins the chain, so it is the first message
      // runSendGrabber takes and reads its DMessageGrabbing from.
      sga.put(dmc);
      // Joins the requester's owned-grabber circle just before the requester, at the end of the
      // list.
      sga.myNextGrabbers_=s;
      sga.myPrevGrabbers_=s.myPrevGrabbers_;
      s.myPrevGrabbers_.myNextGrabbers_=sga;
      s.myPrevGrabbers_=sga;
      // The new grabber becomes the chain head, so the newest grabber sees messages first and
      // passes them on to older ones.
      sga.prev_=sp;
      if(sp.sendGrabber_!=null){
        sga.sendGrabber_=sp.sendGrabber_;
        sp.sendGrabber_.prev_=sga;
      }
      sp.sendGrabber_=sga;
    }catch(Exception e){
      System.out.println("Exception in insertSendGrabber of DSpom("+id_+"): "+e);
    }
  }
  
  /**
   * Same steps as insertSendGrabber, applied to the grabbed spom's receive chain and with the
   * RECEIVEGRABBER bit.
   */
  private void insertRcvGrabber(DMessageContainer dmc,DMsgRcvGrab msg){
    DMessageGrabbing mg;
    if((mg=(DMessageGrabbing)dmc.special_)==null) return;
    DSpom s=(DSpom)spoms_.get(dmc.sender_);
    if(s==null) return;
    if(!s.alive_) return;
    try {
      DSpom sp = (DSpom)spoms_.get(msg.grabId());
      if(sp==null) return;
      if(!sp.alive_) return;
      DSpom sga = new DSpom(s.id_);
      sga.initGrabber(msg.getType()|RECEIVEGRABBER);
      sga.accordingSpom_=sp;
      sga.put(dmc);
      sga.myNextGrabbers_=s;
      sga.myPrevGrabbers_=s.myPrevGrabbers_;
      s.myPrevGrabbers_.myNextGrabbers_=sga;
      s.myPrevGrabbers_=sga;
      sga.prev_=sp;
      if(sp.receiveGrabber_!=null){
        sga.receiveGrabber_=sp.receiveGrabber_;
        sp.receiveGrabber_.prev_=sga;
      }
      sp.receiveGrabber_=sga;
    }catch(Exception e){
      System.out.println("Exception in insertRcvGrabber of DSpom("+id_+"): "+e);
    }
  }

  private void unlinkRcvGrabber(DMessageContainer dmc,DMsgUnlinkRcvGrab msg){
    DSpom msgsender=(DSpom)spoms_.get(dmc.sender_);
    if(msgsender==null) return;
    if(!msgsender.alive_) return;
    try {
      // A nonzero grabId removes each grabber on that spom's receive chain whose id_ equals the
      // sender's; zero removes every receive grabber the sender owns.
      if(msg.grabId()!=0){
        DSpom grabbed = (DSpom)spoms_.get(msg.grabId());
        if(grabbed==null) return;
        if(!grabbed.alive_) return;
        DSpom s=grabbed.receiveGrabber_;
        while(s!=null){
          DSpom next=s;
          // The next link is read before putAndUnlinkReceiveGrabber clears it.
          s=s.receiveGrabber_;
          if(next.id_==msgsender.id_){             
            next.putAndUnlinkReceiveGrabber(dmc);
            // Also removes the grabber from its owner's circular list.
            next.myPrevGrabbers_.myNextGrabbers_=next.myNextGrabbers_;
            next.myNextGrabbers_.myPrevGrabbers_=next.myPrevGrabbers_;
            next.myPrevGrabbers_=null;
            next.myNextGrabbers_=null;
          }
        }
      }else{
        DSpom s=msgsender.myNextGrabbers_;
        while(s!=msgsender){
          DSpom next=s;
          s=s.myNextGrabbers_;
          if((next.flags_&RECEIVEGRABBER)!=0){
            next.putAndUnlinkReceiveGrabber(dmc);
            next.myPrevGrabbers_.myNextGrabbers_=next.myNextGrabbers_;
            next.myNextGrabbers_.myPrevGrabbers_=next.myPrevGrabbers_;
            next.myPrevGrabbers_=null;
            next.myNextGrabbers_=null;
          }
        }
      }
    }catch(Exception e){
      System.out.println("Exception in unlinkRcvGrabber of DSpom("+id_+"): "+e);
    }
  }

  /**
   * Mirrors unlinkRcvGrabber on the send chains.
   */
  private void unlinkSendGrabber(DMessageContainer dmc,DMsgUnlinkSendGrab msg){
    if(DDebug.DEBUG_ON) DDebug.msg("uSG entered in "+Long.toHexString(fullId_),4194304L,137438953472L);
    DSpom msgsender=(DSpom)spoms_.get(dmc.sender_);
    if(DDebug.DEBUG_ON && msgsender!=null) DDebug.msg("uSG sender is "+Long.toHexString(msgsender.fullId_),4194304L,137438953472L);
    if(msgsender==null) return;
    if(!msgsender.alive_) return;
    try {
      if(DDebug.DEBUG_ON)DDebug.msg("uSG grabId is "+Integer.toHexString(msg.grabId()),4194304L,137438953472L);
      if(msg.grabId()!=0){
        DSpom grabbed = (DSpom)spoms_.get(msg.grabId());
        if(grabbed==null) return;
        if(!grabbed.alive_) return;
        if(DDebug.DEBUG_ON)DDebug.msg("uSG grabbed spom is "+Long.toHexString(grabbed.fullId_),4194304L,137438953472L);
        DSpom s=grabbed.sendGrabber_;
        while(s!=null){
          DSpom next=s;
          if(DDebug.DEBUG_ON)DDebug.msg("uSG tmp spom is "+Long.toHexString(next.fullId_),4194304L,137438953472L);
          s=s.sendGrabber_;
          if(next.id_==msgsender.id_){             
            next.putAndUnlinkSendGrabber(dmc);
            next.myPrevGrabbers_.myNextGrabbers_=next.myNextGrabbers_;
            next.myNextGrabbers_.myPrevGrabbers_=next.myPrevGrabbers_;
            next.myPrevGrabbers_=null;
            next.myNextGrabbers_=null;
          }
        }
      }else{
        DSpom s=msgsender.myNextGrabbers_;
        while(s!=msgsender){
          DSpom next=s;
          s=s.myNextGrabbers_;
          if((next.flags_&SENDGRABBER)!=0){
            next.putAndUnlinkSendGrabber(dmc);
            next.myPrevGrabbers_.myNextGrabbers_=next.myNextGrabbers_;
            next.myNextGrabbers_.myPrevGrabbers_=next.myPrevGrabbers_;
            next.myPrevGrabbers_=null;
            next.myNextGrabbers_=null;
          }
        }
      }
    }catch(Exception e){
      System.out.println("Exception in unlinkSendGrabber of DSpom("+id_+"): "+e);
    }
  }

  private void register(DMessageContainer dmc,DRegisterMessage msg){	
    // The class name is the key, so an id stored in props_, either configured or stored by an
    // earlier onlyOneInstance registration, sends every later registration of that class to the
    // same spom.
    String s = msg.getClass().getName();
    int id = props_.getInt(s);
    // -1 means no stored id, so a fresh one is taken and stored only for single-instance classes.
    // A stored id from 1 to 31 is moved up by 16, so 5 becomes 21.
    if(id==-1){
      id=getNextId();
      if(msg.onlyOneInstance()) props_.setProperty(s,String.valueOf(id));
    }else if(id<APPSTARTID && id >0){
      id+=SYSTEMSTARTID;
    }
    try {
      DSpom spom=(DSpom)spoms_.get(id);
      // An existing spom gets the registration in its queue and every spom learns of it through
      // DMsgAppRegistered; a missing spom makes this call throw NullPointerException, and the
      // catch below creates one.
      spom.deliver(dmc);
      DMsgAppRegistered newappmsg = new DMsgAppRegistered(spom.id_,msg,dmc.info_);
      DMessageContainer cont = new DMessageContainer(id_,newappmsg,0,null,ALL);
      send(cont);
      // The registrant's receiver, if special_ holds one, is told of the registration; a missing
      // or failing receiver is ignored.
      try{
        ((DMessageReceiver)dmc.special_).gotObject(msg,null);
      }catch(Exception e){}
    }catch(NullPointerException e){
      // The registration message is the new spom's first message, which runStandardSpom reads as
      // its start-up request.
      DSpom newSpom = new DSpom(id);
      newSpom.initStandard();
      newSpom.registerMsg_=msg;
      insertSpom(newSpom);
      newSpom.deliver(dmc);
      try{
        ((DMessageReceiver)dmc.special_).gotObject(msg,null);
      }catch(Exception ee){}
    }catch (Exception exc){
      System.out.println("Exception in register of DSpom("+id_+"): "+exc);
    }
  }

  private void systemInfo(DMessageContainer dmc){
    // Pairs each spom's id with its registerMsg_ by walking the keys with first and next, and
    // sends the result only to the requester.
    DSingleValIntDict dict = new DSingleValIntDict();
    DSingleValIntDictEntry e=spoms_.first();
    while(e!=null){
      try{
        dict.put(e.key_,((DSpom)e.value_).registerMsg_);
      }catch(DDictDuplicateKeyException d){
        System.out.println("Exception in systemInfo of DSpom: "+d);
      }catch(ClassCastException exp){
        System.out.println("Exception in systemInfo of DSpom: "+exp);
      }
      e=spoms_.next(e.key_);
    }
    DMsgSystemInfo info = new DMsgSystemInfo(dict);
    DMessageContainer cont = new DMessageContainer(id_,info,0,null,dmc.sender_);
    send(cont);
  }

  private void gotObject(DMessageContainer dmc,DSystemMessage msg){
    if(DDebug.DEBUG_ON) DDebug.msg("got Object entered in "+Long.toHexString(fullId_),4194304L,137438953472L);
    if(msg==null) return;
    // System messages sent to ALL or OTHERS also reach firstSpom_, but only addressed ones are
    // acted on.
    if(dmc.receiver_<= OTHERS) return;
    if(msg instanceof DRegisterMessage){
      register(dmc,(DRegisterMessage)msg);
    }else if(msg instanceof DMsgQuit){
      // A quit counts only when it is addressed to the system spom, and it kills the sender.
      if(dmc.receiver_==SYSTEMSTARTID){
        DSpom s=(DSpom)spoms_.get(dmc.sender_);
        if(s!=null) killSpom(s,dmc);
      }
    }else if(msg instanceof DMsgKill){
      DMsgKill m=(DMsgKill)msg;
      int i=m.getKillId();
      // A kill id of 0 stands for the sender.
      if(i==0) i=dmc.sender_;
      DSpom s=(DSpom)spoms_.get(i);
      if( s!=null ) killSpom(s,dmc);
    }else if(msg instanceof DMsgShutdown){
      shutDown();
    }else if(msg instanceof DGrabbingMessage){
      if(msg instanceof DMsgSendGrab) insertSendGrabber(dmc,(DMsgSendGrab)msg);
      else if(msg instanceof DMsgRcvGrab) insertRcvGrabber(dmc,(DMsgRcvGrab)msg);
      else if(msg instanceof DMsgUnlinkSendGrab) unlinkSendGrabber(dmc,(DMsgUnlinkSendGrab)msg);
      else if(msg instanceof DMsgUnlinkRcvGrab) unlinkRcvGrabber(dmc,(DMsgUnlinkRcvGrab)msg);
    }else if(msg instanceof DMsgSystemInfo){
      systemInfo(dmc);
    }else{
      if(DDebug.DEBUG_ON) DDebug.msg("in got Object of normal SystemMessage in "+Long.toHexString(fullId_),4194304L,137438953472L);
      // Other system messages land here when send found no spom for their receiver or when they
      // were addressed here; one addressed to this spom is not acted on.
      int id = dmc.receiver_;
      if(id!=id_){
        try{
          DSpom s = (DSpom)spoms_.get(id);
          if(s==null){
            // The message's defaultReceiver number selects a property naming a DRegisterMessage
            // class; an instance of that class starts a new spom under the wanted id.
            int defid = msg.defaultReceiver();
            String classname = props_.getProperty("dino.system.oma.defaultreceiver."+defid);
            Class newclass=Class.forName(classname);
            Object object = newclass.newInstance();
            DRegisterMessage registerMessage = (DRegisterMessage)object;
            DSpom newSpom = new DSpom(id);
            newSpom.initStandard();
            insertSpom(newSpom);
            DMessageContainer cont = new DMessageContainer(id_,registerMessage,0,null,id);
            // The registration goes in before the original message because runStandardSpom reads
            // its first message as the registration.
            newSpom.deliver(cont);
            newSpom.deliver(dmc);
          }else{
            s.deliver(dmc);
          }
        }catch (Exception exc){
          System.out.println("Exception in gotObject of DSpom("+id_+"): "+exc);
        }
      }
    }
  }
                                                                                             
  private synchronized void put(DMessageContainer msg){
    if(DDebug.DEBUG_ON)DDebug.msg("put entered in "+id_+" alive is "+alive_,4194304L,137438953472L);
    // A dead spom drops the message, so sends to killed spoms and grabbers end here.
    if(!alive_) return;
    DSpomQueueElement pqe = new DSpomQueueElement(msg);
    // New elements enter at the young end; an update is also pushed onto the pending chain headed
    // by updates_, and notify wakes a get waiting on this spom.
    if(youngest_==null) oldest_=pqe;
    else{
      youngest_.prev_=pqe;
      pqe.next_=youngest_;
    }
    youngest_=pqe;
    if(msg.update_){
      if(updates_!=null){
        updates_.prevPending_=pqe;
        pqe.nextPending_=updates_;
      }
      updates_=pqe;
    }
    notify();
  }
  
  private synchronized void putAndKill(DMessageContainer msg){
    if(DDebug.DEBUG_ON) DDebug.msg("put and kill entered in "+id_+", alive is "+alive_,4194304L,137438953472L);
    put(msg);
    alive_=false;
    sendGrabber_=this;
    if(DDebug.DEBUG_ON) DDebug.msg("put and kill left in "+id_+", alive is "+alive_,4194304L,137438953472L);
  }
  
  private synchronized void putAndKillGrabber(DMessageContainer msg){
    put(msg);
    alive_=false;
  } 
  
  private synchronized void putAndUnlinkSendGrabber(DMessageContainer msg){
    put(msg);
    alive_=false;
    prev_.sendGrabber_=sendGrabber_;
    if(sendGrabber_!=null) sendGrabber_.prev_=prev_;
    sendGrabber_=null;
    prev_=null;
  }
  
  private synchronized void putAndUnlinkReceiveGrabber(DMessageContainer msg){
    put(msg);
    alive_=false;
    prev_.receiveGrabber_=receiveGrabber_;
    if(receiveGrabber_!=null) receiveGrabber_.prev_=prev_;
    receiveGrabber_=null;
    prev_=null;
  } 

  private void putAndKillSendGrabber(DMessageContainer msg){
    putAndKillGrabber(msg);
    if(sendGrabber_!=null){
      sendGrabber_.putAndKillSendGrabber(msg);
      sendGrabber_=null;
    }
  }
  
  private void putAndKillReceiveGrabber(DMessageContainer msg){
    putAndKillGrabber(msg);
    if(receiveGrabber_!=null){
      receiveGrabber_.putAndKillReceiveGrabber(msg);
      receiveGrabber_=null;
    }
  } 

  private synchronized DMessageContainer get(){                           
    if( DDebug.DEBUG_ON ) DDebug.msg("get entered in "+Long.toHexString(fullId_),4194304L,137438953472L);
    // Waits while the queue is empty; a dead spom with an empty queue clears its references and
    // stops its own thread.
    while(oldest_==null)
      if(!alive_){
        receiver_=null;grabber_=null;registerMsg_=null;
        DThread t=thread_;thread_=null;t.stop();
      }else{
        try{
          wait();
        }catch( InterruptedException i ){
	  System.out.println("Exception in get of DSpom("+id_+"): "+i);
	}
      }     
    DSpomQueueElement t = oldest_;
    DMessageContainer msg=t.container_;      
    // For an update, newer queued updates with the same fullmessageid_ are folded in: the one with
    // the latest timestamp is returned and the newer copies leave the queue. Example: A at time 5,
    // then B, then A at time 9; get returns the time-9 container and B stays queued.
    if(msg.update_){
      long l=msg.timestamp_;
      long longid=msg.fullmessageid_;
      for(DSpomQueueElement t2 = t.prevPending_; t2!=null; t2=t2.prevPending_){
        if(longid==t2.container_.fullmessageid_){
	  if(l<t2.container_.timestamp_){
	    msg=t2.container_;
	    l=msg.timestamp_;
          }
	  // Reaching updates_, the youngest pending update, ends the scan; that element leaves both
	  // the queue and the pending chain.
	  if(t2==updates_) {
            if( t2 == youngest_){
              youngest_=youngest_.next_;
              youngest_.prev_=null;
            }else{
              t2.next_.prev_=t2.prev_;
              t2.prev_.next_=t2.next_;
            }
            updates_=t2.nextPending_;
            updates_.prevPending_ = null;
            break;
          }else{
            t2.next_.prev_ = t2.prev_;
            t2.prev_.next_ = t2.next_;
            t2.nextPending_.prevPending_ = t2.prevPending_;
            t2.prevPending_.nextPending_ = t2.nextPending_;
          }
        }
      }
    }      
    // Taking out the last element empties all three pointers.
    if(oldest_==youngest_)
    {oldest_=null;youngest_=null;updates_=null;}
    else{
      oldest_=t.prev_;
      // t was the oldest pending update, so its younger neighbour in the pending chain loses its
      // link to it; if t was updates_, no update is left.
      if(t==updates_) updates_=null;
      else if(t.prevPending_!=null) t.prevPending_.nextPending_=null;
    }
    return msg;
  }

  public void run(){
    if(DDebug.DEBUG_ON) DDebug.msg("run entered in "+Long.toHexString(fullId_),4194304L,137438953472L);
    // The system spom is chosen by id, grabbers by the role bit in flags_, and anything else runs
    // as an application spom.
    if(id_ == SYSTEMSTARTID ){
      runStarterSpom();
    }else if((flags_&SENDGRABBER)!=0 ){
      runSendGrabber();
    }else if((flags_&RECEIVEGRABBER)!=0 ){
      runReceiveGrabber();
    }else{
      runStandardSpom();
    }    
  }

  private void runReceiveGrabber(){
    if(DDebug.DEBUG_ON)DDebug.msg("runReceiveGrabber entered in "+Long.toHexString(fullId_),4194304L,137438953472L);
    // Only the grab type bits are kept, so the switch sees 16, 32 or 64 for the three types.
    int flags=(flags_&GRABFILTER);
    DMessageContainer dmc;
    DMessage msg;
    // The first message is the grab request queued by insertRcvGrabber; its special_ becomes the
    // grabber for all later messages.
    dmc = get();
    msg=dmc.info_.message();
    try{
      grabber_=(DMessageGrabbing)dmc.special_;
      grabber_.reallyGrab(msg,dmc.info_);
      while(true){
        dmc = get();
        try{
          // route_ records, keyed by fullId_, what each spom and grabber did with the message:
          // received, then grabbed or done.
          dmc.route_.put(fullId_,DMessageInfo.received);
        }catch(DDictDuplicateKeyException d){}
        msg = dmc.message_;
        switch(flags){
          case ALWAYSGRAB:
            grabber_.reallyGrab(msg,dmc.info_);
            try{
              dmc.route_.remove(fullId_);
              dmc.route_.put(fullId_,DMessageInfo.grabbed);
            }catch(DDictDuplicateKeyException d){}      
            break;
          case NEVERGRAB:
            // NEVERGRAB messages were already passed on in deliverReceiveGrabber, so here the
            // grabber only sees them.
            grabber_.reallyGrab(msg,dmc.info_);
            try{
              dmc.route_.remove(fullId_);
              dmc.route_.put(fullId_,DMessageInfo.done);
            }catch(DDictDuplicateKeyException d){}        
            break;
          case ASKFORGRAB:
            // A false result hands the message on to the next grabber or to the grabbed spom's
            // queue.
            if(grabber_.reallyGrab(msg,dmc.info_)){
              try{
                dmc.route_.remove(fullId_);
                dmc.route_.put(fullId_,DMessageInfo.grabbed);
              }catch(DDictDuplicateKeyException d){}
            }else{
              try{
                dmc.route_.remove(fullId_);
                dmc.route_.put(fullId_,DMessageInfo.done);
              }catch(DDictDuplicateKeyException d){}
              DSpom s=receiveGrabber_;
              if( s != null) s.deliverReceiveGrabber(dmc);
              else accordingSpom_.put(dmc);
            }        
            break;        
        }
      }
    }catch(Exception g){
      System.out.println("Exception "+g+" in send grabber "+Long.toHexString(fullId_)+" killing spom ...");
      // Asks the first spom to remove this spom's receive grabbers. The grabId names the grabbed
      // spom.
      firstSpom_.put(new DMessageContainer(id_ , new DMsgUnlinkRcvGrab(accordingSpom_.id_) , 0,null,0));    
      grabber_=null;thread_=null;
    }
  }  

  private void runSendGrabber(){
    if(DDebug.DEBUG_ON)DDebug.msg("runSendGrabber entered in "+Long.toHexString(fullId_),4194304L,137438953472L);
    int flags=(flags_&GRABFILTER);
    DMessageContainer dmc;
    DMessage msg;
    // Same loop as runReceiveGrabber on the sending side; a declined ASKFORGRAB message goes to
    // the next send grabber or is routed as the grabbed spom's send.
    dmc = get();
    msg=dmc.message_;
    try{
      grabber_=(DMessageGrabbing)dmc.special_;
      grabber_.reallyGrab(msg,dmc.info_);
      while(true){
        dmc = get();
        try{
          dmc.route_.put(fullId_,DMessageInfo.received);
        }catch(DDictDuplicateKeyException d){}
        msg = dmc.message_;
        switch(flags){
          case ALWAYSGRAB:
            grabber_.reallyGrab(msg,dmc.info_);
            try{
              dmc.route_.remove(fullId_);
              dmc.route_.put(fullId_,DMessageInfo.grabbed);
            }catch(DDictDuplicateKeyException d){}      
            break;
          case NEVERGRAB:
            grabber_.reallyGrab(msg,dmc.info_);
            try{
              dmc.route_.remove(fullId_);
              dmc.route_.put(fullId_,DMessageInfo.done);
            }catch(DDictDuplicateKeyException d){}        
            break;
          case ASKFORGRAB:
            if(grabber_.reallyGrab(msg,dmc.info_)){
              try{
                dmc.route_.remove(fullId_);
                dmc.route_.put(fullId_,DMessageInfo.grabbed);
              }catch(DDictDuplicateKeyException d){}
            }else{
              try{
                dmc.route_.remove(fullId_);
                dmc.route_.put(fullId_,DMessageInfo.done);
              }catch(DDictDuplicateKeyException d){}
              DSpom s=sendGrabber_;
              if(s!=null) s.deliverSendGrabber(dmc);
              else accordingSpom_.send(dmc);
            }        
            break;        
        }
      }
    }catch(Exception g){
      System.out.println("Exception "+g+" in send grabber "+Long.toHexString(fullId_)+" killing spom ...");
      // On failure firstSpom_ is asked to unlink the owner's send grabbers on the grabbed spom,
      // matched by this grabber's id_, which is the owner's id.
      firstSpom_.put(new DMessageContainer(id_ , new DMsgUnlinkSendGrab(accordingSpom_.id_) , 0,null,0));    
      grabber_=null;thread_=null;
    }
  }  

  private void runStandardSpom(){
    if( DDebug.DEBUG_ON ) DDebug.msg("runStandardSpom entered in "+Long.toHexString(fullId_),4194304L,137438953472L);
    DMessageContainer dmc;
    dmc = get();
    try{
      // The first message must be a DRegisterMessage; action returns the DMessageReceiver for
      // every later message. Other spoms learn of the start through DMsgAppRegistered before init
      // runs.
      registerMsg_=(DRegisterMessage)dmc.message_;
      receiver_=registerMsg_.action(this);  
      DMsgAppRegistered newappmsg = new DMsgAppRegistered(id_,registerMsg_,dmc.info_);
      DMessageContainer cont = new DMessageContainer(id_,newappmsg,0,null,OTHERS);
      send(cont);
      registerMsg_.init();      
      try{
        dmc.route_.remove(fullId_);
        dmc.route_.put(fullId_,DMessageInfo.registered);
      }catch(DDictDuplicateKeyException d){}
    }catch(Exception e0){
      try{
        dmc.route_.remove(fullId_);
        dmc.route_.put(fullId_,DMessageInfo.error);
      }catch(DDictDuplicateKeyException d){}
      System.out.println("Couldn't start up application in spom "+fullId_+"  "+e0);
      // The kill request goes straight into firstSpom_'s queue with receiver 0, and gotObject
      // kills the spom named by its kill id, or the sender when that id is 0.
      firstSpom_.put(new DMessageContainer(id_ , new DMsgKill() , 0,null,0));
      thread_=null;
      return;
    }
    if(receiver_==null){
      System.out.println("Couldn't start up application in  spom "+fullId_);
      firstSpom_.put(new DMessageContainer(id_ , new DMsgKill() , 0,null,0));
      thread_=null;
      return;
     }
    try{
      while(true){
        dmc = get();
        try{
          dmc.route_.put(fullId_,DMessageInfo.received);
        }catch(DDictDuplicateKeyException d){}
        // An exception from the receiver leaves the loop and has firstSpom_ kill this spom.
        receiver_.gotObject(dmc.message_,dmc.info_);
        try{
          dmc.route_.remove(fullId_);
          dmc.route_.put(fullId_,DMessageInfo.done);
        }catch(DDictDuplicateKeyException d){}
      }
    }catch(Exception g){
      System.out.println("Exception "+g+" in spom "+Long.toHexString(fullId_)+" killing spom"); g.printStackTrace();
      firstSpom_.put(new DMessageContainer(id_ , new DMsgKill() , 0,null,0));    
      receiver_=null;thread_=null;
    }
  }

  private void runStarterSpom(){
    if(DDebug.DEBUG_ON)DDebug.msg("runStarterSpom entered in "+Long.toHexString(fullId_),4194304L,137438953472L);
    while(true){
      // Messages are handled one at a time on this thread, so changes made in gotObject follow
      // queue order.
      DMessageContainer dmc = get();      
      try{
        dmc.route_.put(fullId_,DMessageInfo.received);
      }catch(DDictDuplicateKeyException d){}      
      gotObject(dmc,dmc.systemMessage_);
      try{
        dmc.route_.remove(fullId_);
        dmc.route_.put(fullId_,DMessageInfo.done);
      }catch(DDictDuplicateKeyException d){}      
      if(DDebug.DEBUG_ON)DDebug.msg("after got object in "+Long.toHexString(fullId_)+""+dmc.info_,4194304L,1099511627776L);
    }
  }

  /**
   * Returns the counter and then increments it, so the first call gives 32.
   */
  private synchronized static int getNextId(){return counter_++;}
 
}
