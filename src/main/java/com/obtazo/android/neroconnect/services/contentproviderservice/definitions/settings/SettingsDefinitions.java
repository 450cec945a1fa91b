/*
 * Declares the table set exposed under the "Settings" prefix; its one table class is System, which
 * resolves to the settings System table in this package, not java.lang.System, because
 * same-package types take precedence over java.lang.
 */
package com.obtazo.android.neroconnect.services.contentproviderservice.definitions.settings;

import com.obtazo.android.neroconnect.services.contentproviderservice.definitions.definitions.DatabaseDefinition;
import com.obtazo.android.neroconnect.services.exception.ServiceException;

public class SettingsDefinitions extends DatabaseDefinition {

	public SettingsDefinitions() throws ServiceException {
		super();
	}

	@Override
	public String getPrefix() {
		return "Settings";
	}

	@Override
	protected Class<?>[] getTableDefinitionClasses() {
		return new Class<?>[] {
			System.class
			};
	}

}
