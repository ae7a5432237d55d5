/*
 * Turns a document request into a low-level HTTP GET and later fills the command's reply from the
 * received packet. createLowLevelCommand queues a two-object packet: this handler, followed by the
 * file part of the description. The low-level handler reads them in that order, keeping the first
 * as the object it notifies and using the second as the request path. fillUpHighLevelCommand then
 * waits on this same object until the reply header arrives or the packet fails.
 */
package dino.system.protocol.http.http10;

import dino.datastruct.dict.DMultiValDict;
import dino.datastruct.dict.DMultiValDictEntry;
import dino.net.DDescription;
import dino.net.DDocument;
import dino.system.protocol.DHighLevelPH;
import dino.system.protocol.DPacket;
import dino.system.protocol.DTranslateInstance;
import dino.util.DDebug;
import dino.util.DErrorObject;
import dino.util.DStringSortable;

public class DHttpCommandGet implements DHighLevelPH {

    public int createLowLevelCommand(DTranslateInstance translateContainer) {
        if (DDebug.DEBUG_ON)
            DDebug.msg("DHttpCommandGet in createLowLevelCommand",
                       1073741824L, 1099511627776L);
        DPacket add = new DPacket();
        add.newObjects(2);
        // This must be the first object: it becomes the monitor the receiving side notifies, which
        // is why the same instance has to run fillUpHighLevelCommand.
        add.addObject(this);
        String request = translateContainer.highLevelCommand().description().file();
        add.addObject(request);
        translateContainer.addLowLevelCommand(add);
        return 1;
    }
  
    public synchronized  int fillUpHighLevelCommand(DTranslateInstance translateContainer) {
        if (DDebug.DEBUG_ON)
            DDebug.msg("DHttpCommandGet in fillUpHighLevelCommand",
                       1073741824L, 1099511627776L);
        DDescription retDescription = translateContainer.highLevelCommand().description();
        // The reply description is the request's own description object, so header attributes
        // added below land on it.
        translateContainer.highLevelCommand().retDescription(retDescription);
        DPacket returnObject = translateContainer.returnObject();
        // Woken up by the low level handler once the header is parsed; a packet that failed
        // carries an error or status 1 and no header.
        try {
            while (returnObject.getObject(0) == null && returnObject.error() == null && returnObject.status() == 0)
                wait();
        } catch (InterruptedException e) {}
        if (returnObject.getObject(0) == null) {
            translateContainer.highLevelCommand().error(returnObject.error() != null ? returnObject.error() : new DErrorObject(2052));
            return 8;
        }
        
        translateContainer.highLevelCommand().retDocument(new DDocument(returnObject.fifo()));
        DMultiValDict httpHeader = (DMultiValDict) returnObject.getObject(0);
        
        // Only the first value of each header name is copied into the description; later values
        // under the same name are not.
        for (DMultiValDictEntry act = httpHeader.first(); act != null; act = httpHeader.next((DStringSortable) act.key_)) {
            DStringSortable sort = (DStringSortable) act.key_;
            if (DDebug.DEBUG_ON)
                DDebug.msg(new StringBuffer("DHttpCommandGet added: ").append(sort.toString()).append(":::").append(act.values_.first()).toString(),
                           1073741824L, 1099511627776L);
            retDescription.attr(sort.toString(), act.values_.first());
        }
        return 2;
    }
};
