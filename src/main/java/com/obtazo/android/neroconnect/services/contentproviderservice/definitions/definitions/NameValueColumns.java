/*
 * Two-column table exposed as NAME and VALUE, backed by native columns name and value, with the
 * value column forced into Base64 blob mode.
 */
package com.obtazo.android.neroconnect.services.contentproviderservice.definitions.definitions;

import java.util.HashMap;
import java.util.Map;

public class NameValueColumns implements Columns
{

    @Override
    public String[] getColumnNames()
    {
        return new String[] { "NAME", "VALUE" };
    }

    @Override
    public String[] getNativeColumns()
    {
        return new String[] { "name", "value" };
    }

    @Override
    public Map<String, Integer> getForcedDataModes()
    {
        // Keyed by native column name; "name" is left out and follows the default mode.
        Map<String, Integer> map = new HashMap<String, Integer>();
        map.put("value", Definitions.DATA_MODE_BASE64BLOB);
        return map;
    }

    
}
