/*
 * Base for the data-kind tables. A subclass passes its own name and column vector, and the
 * constructor prefixes the name with "Data." and passes that vector to DefinitionsHelper.append
 * together with DataKindColumns, DataColumns and BaseColumns. For example, DataPhone becomes table
 * Data.Phone. The kinds shown all keep _id as their index. Each supplies its own base URI, and the
 * ones that use the general Data URI also add a mimetype filter.
 */
package com.obtazo.android.neroconnect.services.contentproviderservice.definitions.contactscontract.datakinds;

import com.obtazo.android.neroconnect.services.contentproviderservice.definitions.contactscontract.DataColumns;
import com.obtazo.android.neroconnect.services.contentproviderservice.definitions.definitions.BaseColumns;
import com.obtazo.android.neroconnect.services.contentproviderservice.definitions.definitions.Columns;
import com.obtazo.android.neroconnect.services.contentproviderservice.definitions.definitions.DatabaseDefinitionTable;
import com.obtazo.android.neroconnect.services.contentproviderservice.definitions.definitions.DefinitionsHelper;
import com.obtazo.android.neroconnect.services.exception.ServiceException;

import java.util.Vector;

public abstract class DataKind extends DatabaseDefinitionTable {

	public DataKind(String dataKindName, 
			Vector<Columns> columns) throws ServiceException {
		super("Data." + dataKindName, DefinitionsHelper
				.append(columns, new Columns[] {
							new DataKindColumns(),
							new DataColumns(),
							new BaseColumns()
								}));
	}
	
	@Override
	public String[] getIndexColumns() {
		return new String[] { "_id" };
	}
}
