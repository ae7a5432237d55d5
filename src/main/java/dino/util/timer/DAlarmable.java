/*
 * Callback that DAlarm invokes, passing itself, whenever an active alarm fires.
 */
package dino.util.timer;

public interface DAlarmable {
 public void alarm(DAlarm alarm_thread);
}
