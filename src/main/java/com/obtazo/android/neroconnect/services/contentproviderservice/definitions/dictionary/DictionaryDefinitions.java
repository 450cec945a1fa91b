/*
 * Declares the dictionary database definition. It supplies the prefix "Dictionary" and one table
 * definition class, Words, for the DatabaseDefinition base to work from.
 */
package com.obtazo.android.neroconnect.services.contentproviderservice.definitions.dictionary;

import com.obtazo.android.neroconnect.services.contentproviderservice.definitions.definitions.DatabaseDefinition;
import com.obtazo.android.neroconnect.services.exception.ServiceException;

public class DictionaryDefinitions extends DatabaseDefinition {

    /**
     * Any ServiceException from the base constructor goes straight to the caller.
     */
    public DictionaryDefinitions() throws ServiceException {
        super();
    }

    @Override
    public String getPrefix() {
        return "Dictionary";
    }

    @Override
    protected Class<?>[] getTableDefinitionClasses() {
        // Each call builds a new one-element array, and Words is its only entry.
        return new Class<?>[] {
                Words.class
        };
    }
}
