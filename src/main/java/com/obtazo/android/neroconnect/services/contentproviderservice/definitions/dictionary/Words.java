/*
 * Defines the Words table over the platform user dictionary provider. The constructor gives the
 * name "Words" and the WordsColumns and BaseColumns sets, combined by DefinitionsHelper.append.
 * The overrides supply the content URI and the single index column.
 */
package com.obtazo.android.neroconnect.services.contentproviderservice.definitions.dictionary;

import android.net.Uri;
import android.provider.UserDictionary;

import com.obtazo.android.neroconnect.services.contentproviderservice.definitions.definitions.BaseColumns;
import com.obtazo.android.neroconnect.services.contentproviderservice.definitions.definitions.Columns;
import com.obtazo.android.neroconnect.services.contentproviderservice.definitions.definitions.DatabaseDefinitionTable;
import com.obtazo.android.neroconnect.services.contentproviderservice.definitions.definitions.DefinitionsHelper;
import com.obtazo.android.neroconnect.services.exception.ServiceException;

public class Words extends DatabaseDefinitionTable {

    public Words() throws ServiceException {
        // The column sets go to append in this order, WordsColumns before BaseColumns, with null
        // as its first argument. A ServiceException from append or the base constructor reaches
        // the caller.
        super(
                "Words",
                DefinitionsHelper.append(null,
                        new Columns[]{
                                new WordsColumns(),
                                new BaseColumns()
                        })
        );
    }

    @Override
    public Uri getBaseUri() {
        return UserDictionary.Words.CONTENT_URI;
    }

    @Override
    public String[] getIndexColumns() {
        // UserDictionary.Words._ID is the platform "_id" column, so the provider's row id is the
        // only index column.
        final String[] arr = { UserDictionary.Words._ID };
        return arr;
    }
}
