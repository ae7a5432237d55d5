/*
 * Schedules a DAlarm whose argument is an applet; when it fires, alarm passes that applet to
 * DBcm.alarm and discards any exception.
 */
package dino.system.bcm;

import dino.applet.DApplet;
import dino.util.timer.DAlarm;
import dino.util.timer.DAlarmable;

class DBcmContextAlarm implements DAlarmable {

    private static DBcmContextAlarm alarmi = new DBcmContextAlarm();

    DBcmContextAlarm(DApplet applet) {
        // Every alarm targets the one shared static instance, so the applet is known only from the
        // alarm's argument.
        new DAlarm(5000L, alarmi, false, applet);
    }

    DBcmContextAlarm() {

    }

    public void alarm(DAlarm alarm) {
	try {
	    DApplet applet = (DApplet)alarm.arg_;
	    if (applet == null) return;
	    DBcm.alarm(applet);
	}
	catch (Exception ex) {}
    }

}
