package dino.system.opa;

import dino.system.protocol.DPacket;
import dino.system.protocol.DTranslateInstance;

/**
 * This class handle all packet instances which depends on a abstraction layer
 * that have to be protocol depended
 */
 class DPacketInstance{

  private DPacket sendPacket_;
  private DPacket receivePacket_;
  private int id_;

  // Translation Container for an intermediate approach
  DTranslateInstance translate_container_;

  /**
   * Private, so every instance must come with its packets.
   */
  private DPacketInstance(){}

  DPacketInstance(DPacket sendPacket, DPacket receivePacket,
                        DTranslateInstance translate_container ){

    sendPacket_        = sendPacket;
    receivePacket_     = receivePacket;
    translate_container_ = translate_container;
  }
  DPacketInstance(DPacket sendPacket, DPacket receivePacket, int id){
    
    sendPacket_    = sendPacket;
    receivePacket_ = receivePacket;
    id_            = id;
  }
  
  void sendPacket(DPacket packet){
    sendPacket_ = packet;
  }
  DPacket sendPacket(){
    return sendPacket_;
  }
  void  receivePacket(DPacket packet){
   receivePacket_ = packet;
  }
  DPacket receivePacket(){
   return receivePacket_;
  }
  void id(int id){
    id_ = id;
  } 
  int id(){
    return id_;
  }
  
}
