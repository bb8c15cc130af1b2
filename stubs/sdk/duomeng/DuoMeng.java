// Stand-in for the DuoMeng ad SDK (not rebuilt here): it keeps and prints each event code it is handed.
package duomeng;

import java.util.ArrayList;
import java.util.List;

public class DuoMeng {

	public static final List<Integer> events = new ArrayList<Integer>();

	public static void onEvent(int eventCode) {
		System.out.println("DuoMeng stand-in: event " + eventCode);
		events.add(eventCode);
	}
}
