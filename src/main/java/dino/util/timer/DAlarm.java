package dino.util.timer;

import dino.lang.DThread;

import java.util.Date;

/**
 * Alarm thread,
 * alarms (in periodic way) a DAlarmable object.
 *
 */
public class DAlarm implements Runnable {
 /**
  * alarm is to quit
  */
 static int QUIT              = 1;
 /**
  * alarms periodically
  */
 static int PERIODIC          = 2;
 /**
  * alarm is actually not active
  */
 static int DEACTIVATED       = 4;
 /**
  * alarm was just reactivated
  */
 static int JUST_REACTIVATED  = 8;
 /**
  * the period was just changed
  */
 static int PERIOD_CHANGED    = 16;
 /**
  * waiting and alarm_call thread
  */
 DThread          alarm_thread_;
 static int       alarm_id_         = 0;
 /**
  * the alarm period
  */
 long             alarm_period_;
 /**
  * time at which the alarm was started
  */
 long             start_time_;
 /**
  * the object which gets alarmed
  */
 DAlarmable       receiver_;
 /**
  * state flags of the DAlarm
  */
 int              flags_;
 /**
  * argument passed by the creator
  */
 public Object    arg_;
 /**
  * Constructor
  *
  * @param <CODE>alarm_period</CODE> period in milliseconds
  * @param <CODE>receiver</CODE> the alarmable object
  * @param <CODE> periodic </CODE> if alarm is periodic
  */
 public DAlarm (long alarm_period, DAlarmable receiver, boolean periodic){
   this (alarm_period, receiver, periodic, null);
 }
 /**
  * Constructor
  *
  * @param <CODE>alarm_period</CODE> period in milliseconds
  * @param <CODE>receiver</CODE> the alarmable object
  * @param <CODE> periodic </CODE> if alarm is periodic
  * @param <CODE>arg</CODE> argument passed by the creator
  */
 public DAlarm (long alarm_period, DAlarmable receiver, boolean periodic, Object arg){
   // Shared by all alarms and not synchronized; it only names the thread.
   alarm_id_++;
   start_time_ = (new Date()).getTime();
   alarm_period_ = alarm_period;
   receiver_ = receiver;
   flags_ = periodic ? PERIODIC : 0;
   arg_ = arg;

   alarm_thread_ = new DThread (this, "DAlarm-"+alarm_id_);
   alarm_thread_.start ();
 }
 /**
  * changes the period of the alamr
  *
  * @param <CODE>alarm_period</CODE> period in milliseconds
  */
 public void changePeriod(long alarm_period) {
   alarm_period_ = alarm_period;
   flags_ |= PERIOD_CHANGED;
   synchronized (this) {
     notifyAll ();
   }
 }
 /**
  * activates/deactivates DAlarm
  */
 public void active(boolean active) {
   if(active) {
       if((flags_&DEACTIVATED) == 0) return;
       flags_ |= JUST_REACTIVATED;
       flags_ &= ~DEACTIVATED;
   }
   else {
     if((flags_&DEACTIVATED) != 0) return;
     flags_ |= DEACTIVATED;
   }
   synchronized (this) {
     notifyAll ();
   }
 }
 /**
  * quits DAlarm
  */
 public void quit() {
   flags_ |= QUIT;
   synchronized (this) {
     notifyAll ();
   }
 }
 /**
  * run method of thread
  */
 public void run () {
   // Period is read here and when a periodic alarm rearms; changePeriod wakes the wait, which then
   // waits out what is left of the new period.
   long period = alarm_period_;
   DThread tmp_tread;
   try {
     while (true) {
       try {
         // wait period
         synchronized (this) {
           // A deactivated alarm waits until notified, so no time runs out while it is off.
           if((flags_&DEACTIVATED) != 0) wait ();
           else wait (period);
         }
         // when quitting, return from thread
         if((flags_&QUIT) != 0) {
             return;
         }
         // a changed period counts from start_time_ too
         if((flags_&PERIOD_CHANGED) != 0) {
             flags_ &= ~PERIOD_CHANGED;
             period = alarm_period_ - ((new Date()).getTime()-start_time_);
             if(period > 0) {
                 continue;
             }
         }
       } catch (InterruptedException e) {
           // Time left is counted from start_time_; when it is used up the code falls through and
           // fires.
           if((flags_&QUIT) != 0) {
             return;
           }
           // check how much is left
           period -= (new Date()).getTime()-start_time_;
           if(period > 0) {
               continue;
           }
       }
       if((flags_&DEACTIVATED) == 0) {
        // skip the alarm right after a reactivation
         if((flags_&JUST_REACTIVATED) != 0)
           flags_ &= ~JUST_REACTIVATED;
         // else alarm
         else receiver_.alarm(this);
       }
       // if periodic
       if((flags_&PERIODIC) != 0) {
           period = alarm_period_;
           start_time_ = (new Date()).getTime();
       }
       // a single alarm ends the thread
       else {
           return;
       }
     }
   }
   finally {
       // Runs on every exit, including an exception from receiver_.alarm, and stops the alarm's
       // own thread.
       tmp_tread = alarm_thread_;
       alarm_thread_ = null;
       tmp_tread.stop ();
   }
 }
}
