/*
 * Alarm tied to a DAlm that passes 3000 and false to DAlarm and keeps one message.
 */
package dino.system.alm;

import dino.system.oma.DMessage;
import dino.util.timer.DAlarm;

class DAlmStopAlarm extends DAlarm{
  DMessage msg_;

  DAlmStopAlarm(DMessage msg, DAlm alm){
    super(3000,alm,false);
    msg_=msg;
  }
}
