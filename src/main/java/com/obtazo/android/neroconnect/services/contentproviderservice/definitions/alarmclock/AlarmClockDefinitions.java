/*
 * Groups the alarm clock table definitions under the prefix "AlarmClock"; the only table class it
 * supplies to its DatabaseDefinition base is Alarms.
 */
package com.obtazo.android.neroconnect.services.contentproviderservice.definitions.alarmclock;

import com.obtazo.android.neroconnect.services.contentproviderservice.definitions.definitions.DatabaseDefinition;
import com.obtazo.android.neroconnect.services.exception.ServiceException;

public class AlarmClockDefinitions extends DatabaseDefinition {

	public AlarmClockDefinitions() throws ServiceException {
		super();
	}

	@Override
	protected Class<?>[] getTableDefinitionClasses() {
		return new Class[] { Alarms.class, };
	}

	@Override
	public String getPrefix() {

		return "AlarmClock";
	}

}
