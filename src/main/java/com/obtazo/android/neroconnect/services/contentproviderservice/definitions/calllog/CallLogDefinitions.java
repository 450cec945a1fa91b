/*
 * Registers the call log as a group for the definitions framework, holding the single table
 * definition Calls and built through the base class's no-argument constructor.
 */
package com.obtazo.android.neroconnect.services.contentproviderservice.definitions.calllog;

import com.obtazo.android.neroconnect.services.contentproviderservice.definitions.definitions.DatabaseDefinition;
import com.obtazo.android.neroconnect.services.exception.ServiceException;

public class CallLogDefinitions extends DatabaseDefinition {

	public CallLogDefinitions() throws ServiceException {
		super();
	}

	@SuppressWarnings("rawtypes")
	@Override
	protected Class<?>[] getTableDefinitionClasses() {
		// Only Calls is listed, so this group covers one table.
		Class<?>[] tables = { Calls.class };
		return tables;
	}

	@Override
	public String getPrefix() {
		return "Alarms";
	}

}
