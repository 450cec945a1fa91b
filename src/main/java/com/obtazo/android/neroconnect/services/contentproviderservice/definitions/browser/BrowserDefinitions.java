/*
 * Groups the browser table definitions under the prefix "Browser"; the table classes it supplies
 * to its DatabaseDefinition base are History and Searches.
 */
package com.obtazo.android.neroconnect.services.contentproviderservice.definitions.browser;

import com.obtazo.android.neroconnect.services.contentproviderservice.definitions.definitions.DatabaseDefinition;
import com.obtazo.android.neroconnect.services.exception.ServiceException;

public class BrowserDefinitions extends DatabaseDefinition {

	public BrowserDefinitions() throws ServiceException {
		super();
	}

	@Override
	protected Class<?>[] getTableDefinitionClasses() {
		return new Class[] { History.class,

		Searches.class,
		};
	}

	@Override
	public String getPrefix() {

		return "Browser";
	}
}
