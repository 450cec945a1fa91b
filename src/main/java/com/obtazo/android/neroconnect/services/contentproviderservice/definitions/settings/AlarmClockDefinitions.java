/*
 * Declares the table set exposed under the "AlarmClock" prefix; its one table class is System,
 * which resolves to the settings System table in this package, not java.lang.System, because
 * same-package types take precedence over java.lang.
 */
package com.obtazo.android.neroconnect.services.contentproviderservice.definitions.settings;

import com.obtazo.android.neroconnect.services.contentproviderservice.definitions.definitions.DatabaseDefinition;
import com.obtazo.android.neroconnect.services.exception.ServiceException;

public class AlarmClockDefinitions extends DatabaseDefinition {

	public AlarmClockDefinitions() throws ServiceException {
		super();
	}

	@Override
	public String getPrefix() {
		return "AlarmClock";
	}

	@Override
	protected Class<?>[] getTableDefinitionClasses() {
		return new Class<?>[] {
			System.class
			};
	}

}
