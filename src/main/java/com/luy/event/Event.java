package com.luy.event;

import java.util.HashMap;
import java.util.Map;

/**
 * A message on the EventBus: what happened (id) and the values that go with it (params).
 */
public class Event {

	public EventEnum id;

	public Map<String, Object> params = new HashMap<String, Object>();

	public static Event CreateEvent(EventEnum id) {
		Event event = new Event();
		event.id = id;
		return event;
	}
}
