package com.obtazo.android.neroconnect.services.contentproviderservice.definitions.media;

import com.obtazo.android.neroconnect.services.contentproviderservice.definitions.definitions.DatabaseDefinition;
import com.obtazo.android.neroconnect.services.exception.ServiceException;

/**
 * Database definition for the platform media store, exposed under the prefix "Media".
 */
public class MediaDefinitions extends DatabaseDefinition {

    public MediaDefinitions() throws ServiceException {
        super();
    }

    @Override
    public String getPrefix() {
        return "Media";
    }

    /**
     * AudioGenresMembersTwigs and AudioPlaylistsMembersTwig are not listed: they share the base
     * URI of AudioGenres and AudioPlaylists and would replace their column definitions.
     */
    @Override
    protected Class<?>[] getTableDefinitionClasses() {
        return new Class<?>[] {
                Audio.class,
                AudioAlbums.class,
                AudioArtists.class,
                AudioGenres.class,
                AudioPlaylists.class,
                Image.class,
                ImageThumbnails.class
        };
    }
}
