/*
 * Read-only view of the merged definition registry, marked as the serializer's root element
 * "DatabaseDefinitions". Definitions implements it, and every getter exposes one of its aggregated
 * collections.
 */
package com.obtazo.android.neroconnect.services.contentproviderservice.definitions.definitions;

import android.net.Uri;

import com.obtazo.android.serializer.annotation.XmlRootElement;

import java.util.Map;
import java.util.Vector;

@XmlRootElement(name="DatabaseDefinitions",  namespace="urn:android.obtazo.com:xsd")
public interface DefinitionsSerializable
{
    Vector<DatabaseDefinition> getDefinitions();

    Vector<String> getNames();

    Vector<Uri> getMediaTables();

    Map<String, Uri> getDatabaseTables();

    Map<Uri, DatabaseDefinitionColumns> getColumnDefinitionsMap();

    Map<Uri, String> getWhereClauses();

    Map<Uri, Map<String, DatabaseDefinitionTwig>> getTwigs();

    Map<Uri, Map<String, Uri>> getViews();

    Map<Uri, String> getDefaultUriParams();

    /**
     * An array form of the media table URIs that getMediaTables returns as a vector.
     */
    Uri[] getMediaUris();
}
