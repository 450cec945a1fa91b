/*
 * Static helpers that definitions use to build column maps. A column map pairs each exposed column
 * name with a native column, and a native column is claimed by its first name only. Groups of
 * names and columns are matched position by position, and a mismatch returns null. The append
 * overloads grow a Columns vector, creating it when null.
 */
package com.obtazo.android.neroconnect.services.contentproviderservice.definitions.definitions;

import java.util.HashMap;
import java.util.Map;
import java.util.Vector;

public class DefinitionsHelper
{
    
	/**
	 * Puts the caller's names and columns ahead of BaseColumns' own, so a native column given by
	 * the caller keeps the caller's name and the base name for it is skipped.
	 */
	public static Map<String, String> createBaseColumnsMap(String[] names, String[] columns)
	{
	    Map<String, String> map = null;
	    BaseColumns columnsClass = new BaseColumns();
	    String[] basenames = columnsClass.getColumnNames();
	    String[] basecolumns = columnsClass.getNativeColumns();
	    map = createColumnsMap(new String[][] { names, basenames }, new String[][] { columns,
	                                                                     basecolumns });
	    if (map == null)
	    {
	        Definitions.log
	                   .info("Failed setup colum map for simple table with base columns.");
	    }
	    return map;
	}

	/**
	 * The outer arrays hold parallel groups. A different group count returns null without logging,
	 * and a group whose two arrays differ in length returns null with a log entry. For example,
	 * names {{"ID"},{"_ID"}} with columns {{"_id"},{"_id"}} give {"ID"="_id"}, and "_ID" is
	 * skipped.
	 */
	public static Map<String, String> createColumnsMap(String[][] names, String[][] columns)
	{
	    if (names.length == columns.length)
	    {
	        Vector<String> redefinedColumns = new Vector<String>();
	        Map<String, String> map = new HashMap<String, String>();
	        for (int i = 0; i < names.length; i++)
	        {
	            for (int j = 0; j < Math.max(names[i].length, columns[i].length); j++)
	            {
	                if (names[i].length != columns[i].length)
	                {
	                    Definitions.log
	                               .info("Column map setup failed due to unmatched count of column names and native columns. ["
	                                             + j + "][" + i + "]");
	                    return null;
	                }
	                else
	                {
	                    // Only a native column is checked for repeats; a repeated name with a new
	                    // column overwrites the earlier mapping.
	                    if (!redefinedColumns.contains(columns[i][j]))
	                    {
	                        map.put(names[i][j], columns[i][j]);
	                        redefinedColumns.add(columns[i][j]);
	                    }
	                    else
	                    {
	                        Definitions.log.info("Skipping redifinition of native column \""
	                                                     + columns[i][j] + "\"");
	                    }
	                }
	            }
	        }
	        return map;
	    }
	    return null;
	}
	
	/**
	 * Callers must keep the returned vector, because a null input yields a new one.
	 */
	public static Vector<Columns> append(Vector<Columns> v, Columns d)
    {
        if (v == null)
        {
            v = new Vector<Columns>();
        }
        v.add(d);
        return v;
    }

    /**
     * An empty array returns v unchanged, which can still be null.
     */
    public static Vector<Columns> append(Vector<Columns> v, Columns[] dd)
    {
        for (Columns d : dd)
        {
            v = append(v, d);
        }
        return v;
    }

}
