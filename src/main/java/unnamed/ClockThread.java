/*
 * Keeps the screen's subtitle set to the local time as HH:MM. It checks every two seconds and
 * repaints only when the minute changes.
 */
package unnamed;

import java.util.Calendar;
import java.util.TimeZone;

final class ClockThread extends Thread {
	private Screen parent;
	ClockThread(Screen window) {
		parent=window;
	}
	public final void run() {
		TimeZone timeZone=TimeZone.getDefault();
		int tzoffset=timeZone.getRawOffset();
		long d, m;
		int h;
		long prevDate=0;
		Calendar now=Calendar.getInstance(timeZone);
		// Summer time adds its hour only on the dates it is in force.
		if (timeZone.useDaylightTime()) tzoffset=timeZone.getOffset(1, now.get(Calendar.YEAR), now.get(Calendar.MONTH), now.get(Calendar.DAY_OF_MONTH), now.get(Calendar.DAY_OF_WEEK), now.get(Calendar.HOUR_OF_DAY)*3600000);
		while (true) {
			if ((d=(System.currentTimeMillis()+tzoffset))/60000!=prevDate) {
				prevDate=d/60000;
				// For a time since midnight of 52,500,000 ms, h is 14 and m is 35, shown as
				// "14:35".
				d=d%86400000;
				h=(int)(d/3600000);
				m=(d%3600000)/60000;
				Screen.setSubtitle(parent, new StringBuffer(String.valueOf(h<10?"0":"")).append(h).append(":").append(m<10?"0":"").append(m).toString());
				parent.requestRepaint();
			}
			try {
				sleep(1000*2);
			} catch (Exception e) {
			}
		}
	}
}
