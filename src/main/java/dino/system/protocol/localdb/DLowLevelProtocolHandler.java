package dino.system.protocol.localdb;

import dino.datastruct.fifo.DByteFifo;
import dino.system.protocol.DPacket;
import dino.system.protocol.DProtocolHandshakeState;
import dino.system.protocol.DSynchronousLowLevelHandler;

import java.io.DataInputStream;
import java.io.DataOutputStream;

/**
 * The low level protocol handler for local databases. The localdb10 handlers answer from the
 * database's indexes themselves and send no low level command, so this handler does nothing.
 */
public class DLowLevelProtocolHandler extends DSynchronousLowLevelHandler {

  public DProtocolHandshakeState handshake() {
    return new DProtocolHandshakeState();
  }

  public DByteFifo createReceiveFifo() {
    return new DByteFifo();
  }

  public DByteFifo createSendFifo() {
    return new DByteFifo();
  }

  public DPacket receivePacket(DPacket packet) {
    // An empty packet, whatever packet is passed in.
    return new DPacket();
  }

  public void fillUpOutData(DPacket sendPacket, DataOutputStream protocolData) {
  }

  public void fillUpInData(DataInputStream protocolData, DPacket packet) {
  }

  public int defaultPort() {
    // No port and no connection: this handler opens none.
    return 0;
  }

  public boolean isConnectionOriented() {
    return false;
  }

  public int maxParalellConnections() {
    // One connection at a time.
    return 1;
  }
}
