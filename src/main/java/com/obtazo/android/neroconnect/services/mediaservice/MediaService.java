/*
 * Exposes the device's external audio playlists and audio files as web methods: listing, creating,
 * renaming and deleting playlists, adding and removing members, streaming and uploading files, and
 * having the media scanner index files. Every store access goes through the context's
 * ContentResolver on MediaStore URIs. The methods that change playlist members report the
 * playlist's DATE_MODIFIED afterwards through queryLMTOfPlaylist. createAudios joins member rows
 * to media rows through an in-memory map keyed by audio id. scanMediaFiles blocks on a
 * ScanCompletedListener until the scanner has connected and reported results, or until it stops
 * hearing from the scanner.
 */
package com.obtazo.android.neroconnect.services.mediaservice;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.media.MediaScannerConnection;
import android.media.MediaScannerConnection.MediaScannerConnectionClient;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;

import com.obtazo.android.neroconnect.annotation.WebMethod;
import com.obtazo.android.neroconnect.annotation.WebMethod.Method;
import com.obtazo.android.neroconnect.annotation.WebParam;
import com.obtazo.android.neroconnect.annotation.WebParam.Mode;
import com.obtazo.android.neroconnect.annotation.WebParam.Type;
import com.obtazo.android.neroconnect.annotation.WebService;
import com.obtazo.android.neroconnect.backgroundservice.AbstractBackgroundService;
import com.obtazo.android.neroconnect.filehelper.FileAccess;
import com.obtazo.android.neroconnect.services.RPCService;
import com.obtazo.android.neroconnect.services.exception.ServiceException;
import com.obtazo.android.serializer.annotation.XmlElement;
import com.obtazo.android.serializer.annotation.XmlElements;
import com.obtazo.android.serializer.annotation.XmlRootElement;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Collection;
import java.util.HashMap;
import java.util.Vector;
import java.util.logging.Logger;

@WebService
public class MediaService extends RPCService {

	public static Logger log=Logger.getLogger(MediaService.class.getSimpleName());
	
	/**
	 * Source of the ContentResolver used by every web method.
	 */
	private Context mContext;
	/**
	 * Built from the same background service; getAudioFile uses it to open the stream.
	 */
	private FileAccess mFileAccess;
	
	public MediaService(AbstractBackgroundService context) {
		mContext=context;
		
		mFileAccess=new FileAccess(context);
	}

	/**
	 * Registration needs no setup here.
	 */
	@Override
	public void onRegister() {
		
	}

	/**
	 * Nothing to release on unregistration.
	 */
	@Override
	public void onUnregister() {
		
	}
	
	/**
	 * Returns every playlist in external storage; an empty collection when the query yields no
	 * cursor; any failure is wrapped in ServiceException.
	 */
	@WebMethod
	@XmlElements(@XmlElement(name="item",type=Playlist.class))
	@XmlRootElement(name="Playlists",namespace="urn:android.obtazo.com:xsd")
	public Collection<Playlist> getPlaylists()  throws ServiceException {
		Vector<Playlist> pls=new Vector<Playlist>();
		
		ContentResolver resolver=mContext.getContentResolver();
		try {
			Uri contentUri=MediaStore.Audio.Playlists.EXTERNAL_CONTENT_URI;
			createPlaylists(resolver,contentUri,pls);
		} catch (Exception exp) {
			throw new ServiceException(exp);
		}
		return pls;
	}

	/**
	 * Column order must match the index reads in createPlaylists: id, name, added time, modified
	 * time.
	 */
	private static final String[] playlistProjection=new String[] {
		MediaStore.Audio.Playlists._ID,
		MediaStore.Audio.Playlists.NAME,
		MediaStore.Audio.Playlists.DATE_ADDED,
		MediaStore.Audio.Playlists.DATE_MODIFIED
	};
	/**
	 * Appends one Playlist per cursor row, so it works on the whole table as well as on a
	 * single-row URI such as the one addPlaylists gets back from insert. A null cursor leaves the
	 * collection unchanged.
	 */
	private static void createPlaylists(ContentResolver resolver, Uri contentUri, Collection<Playlist> pls) throws Exception {
		Cursor cursor=resolver.query(contentUri, playlistProjection, null, null, null);
		if(cursor!=null) {
			int index=0;
			while(cursor.moveToNext()) {
				Playlist pl=new Playlist();
				// Reset per row so each read follows playlistProjection from position 0.
				index=0;
				pl.id=cursor.getLong(index++);
				pl.name=cursor.getString(index++);
				pl.creationTime=cursor.getLong(index++);
				pl.lastModifiedTime=cursor.getLong(index++);
				pls.add(pl);
			}
			cursor.close();
		}
	}
	
	/**
	 * Read by position in createAudios: audio id at 0, play order at 1.
	 */
	private static final String[] membersProjection=new String[] {
		MediaStore.Audio.Playlists.Members.AUDIO_ID,
		MediaStore.Audio.Playlists.Members.PLAY_ORDER
	};
	/**
	 * createAudios uses position 0 as the lookup key and reads the rest with ++index in this exact
	 * order, so inserting or moving a column shifts every later field.
	 */
	private static final String[] audiosProjection=new String[] {
		MediaStore.Audio.Media._ID,
		MediaStore.Audio.Media.ALBUM,
		MediaStore.Audio.Media.ALBUM_ID,
		MediaStore.Audio.Media.ARTIST,
		MediaStore.Audio.Media.ARTIST_ID,
		MediaStore.Audio.Media.BOOKMARK,
        MediaStore.Audio.Media.COMPOSER,
        MediaStore.Audio.Media.DURATION,
        MediaStore.Audio.Media.IS_ALARM,
        MediaStore.Audio.Media.IS_MUSIC,
        MediaStore.Audio.Media.IS_NOTIFICATION,
        MediaStore.Audio.Media.IS_PODCAST,
        MediaStore.Audio.Media.IS_RINGTONE,
        MediaStore.Audio.Media.TRACK,
        MediaStore.Audio.Media.YEAR,
        MediaStore.Audio.Media.DATA,
        MediaStore.Audio.Media.DATE_ADDED,
        MediaStore.Audio.Media.DATE_MODIFIED,
        MediaStore.Audio.Media.DISPLAY_NAME,
        MediaStore.Audio.Media.MIME_TYPE,
        MediaStore.Audio.Media.SIZE,
        MediaStore.Audio.Media.TITLE,
	};
	/**
	 * Callers append a bare numeric id, giving a selection of the form AUDIO_ID=42.
	 */
	private static final String RMAUDIOBYID_SELECTION=MediaStore.Audio.Playlists.Members.AUDIO_ID+"=";
	/**
	 * Works in two passes. The first reads the playlist's member rows, adds an Audio for each
	 * member row and builds an IN selection of the distinct ids. The second queries external media
	 * with that selection and fills in the fields of the indexed objects in place.
	 */
	private static void createAudios(ContentResolver resolver,Uri playlistMembersUri, Collection<Audio> audios) {
		HashMap<Long,Audio> audioIndexer=new HashMap<Long,Audio>();
		Audio audio=null;
		int index=0;
		long id=0L;
		boolean bNewAudio=false; 
		
		StringBuffer strbfSelection=null;
		
		Cursor c=resolver.query(playlistMembersUri, membersProjection, null, null, null);
		if(c!=null) {
			while(c.moveToNext()) {
				id=c.getLong(0);
				bNewAudio=false;
				// A repeated audio id reuses the first object, so the play order from its first
				// member row is kept.
				audio=audioIndexer.get(id);
				if(audio==null) {
					audio=new Audio();
					audio.id=id;
					audio.playOrder=c.getLong(1);
					audioIndexer.put(id, audio);
					bNewAudio=true;
				} 
				
				// The first row opens the clause, and later rows add only ids not seen before;
				// member ids 5, 7, 5 give "_id IN (5,7)".
				if(strbfSelection==null) {
					strbfSelection=new StringBuffer();
					strbfSelection.append(MediaStore.Audio.Media._ID).append(" IN (");//BaseColumns._id IN (xxx,xxx,xxx)
					strbfSelection.append(audio.id);
				} else if(bNewAudio) {
					strbfSelection.append(',');
					strbfSelection.append(audio.id);
				}
				
				// Added for every member row, so an audio listed twice appears twice as the same
				// object.
				audios.add(audio);
			}
			// Closed only when at least one member row opened the clause.
			if(strbfSelection!=null) {
				strbfSelection.append(')');
			}
			c.close();
		}
		
		// With no members the selection is null and every external audio row comes back, but none
		// is in the empty map, so audios stays empty.
		c=resolver.query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI,audiosProjection,(strbfSelection==null?null:strbfSelection.toString()), null, null);
		if(c!=null) {
			while(c.moveToNext()) {
				id=c.getLong(0);
				audio=audioIndexer.get(id);
				// Rows that are not playlist members are skipped.
				if(audio!=null) {
					index=0;
					//audiosProjection[0,_id] was read above as the lookup key.
					audio.album=c.getString(++index);
					audio.albumId=c.getLong(++index);
					audio.artist=c.getString(++index);
					audio.artistId=c.getLong(++index);
					audio.bookMark=c.getString(++index);
					audio.composer=c.getString(++index);
					audio.duration=c.getLong(++index);
					// The IS_* flags are read as ints, not booleans.
					audio.isAlarm=c.getInt(++index);
					audio.isMusic=c.getInt(++index);
					audio.isNotification=c.getInt(++index);
					audio.isPodcast=c.getInt(++index);
					audio.isRingtone=c.getInt(++index);
					audio.track=c.getString(++index);
					audio.year=c.getString(++index);
					audio.data=c.getString(++index);
					audio.createdDate=c.getLong(++index);
					audio.modifiedDate=c.getLong(++index);
					audio.displayName=c.getString(++index);
					audio.mimeType=c.getString(++index);
					audio.size=c.getLong(++index);
					audio.title=c.getString(++index);
				}
			}
			c.close();
		}
	}
	
	/**
	 * Deletes the single playlist row addressed by appending its id to the playlists URI; any
	 * exception becomes a ServiceException.
	 */
	@WebMethod(method=Method.POST)
	public void deletePlaylist(@WebParam(name="playlistId",type=Type.QUERY)long playlistId) throws ServiceException {
		try {
			ContentResolver resolver=mContext.getContentResolver();
			Uri contentUri=ContentUris.withAppendedId(MediaStore.Audio.Playlists.EXTERNAL_CONTENT_URI, playlistId);
			resolver.delete(contentUri, null, null);
		} catch (Exception exp) {
			throw new ServiceException(exp);
		}
	}
	
	/**
	 * Deletes all listed playlists with one IN selection; a null or empty list returns without
	 * touching the store. Exceptions here are not wrapped.
	 */
	@WebMethod(method=Method.POST)
	public void deletePlaylists(	@WebParam(name="playlistids",type=Type.BODY)
									@XmlRootElement(name="playlistids",namespace="urn:android.obtazo.com:xsd")
									Collection<Long> ids) {
		if(ids==null || ids.isEmpty()) {
			return;
		}
		StringBuffer strBfSelection=new StringBuffer();
		for(Long id:ids) {
			// The first id opens the clause and later ids are prefixed with a comma; ids 3 and 8
			// give "_ID IN (3,8)".
			if(strBfSelection.length()==0) {
				strBfSelection.append(MediaStore.Audio.Playlists._ID).append(" IN (");
			} else {
				strBfSelection.append(',');
			}
			strBfSelection.append(id);
		}
		strBfSelection.append(')');
		
		Uri uri=MediaStore.Audio.Playlists.EXTERNAL_CONTENT_URI;
		mContext.getContentResolver().delete(uri, strBfSelection.toString(), null);
	}
	
	/**
	 * Lists the members of one playlist with full media details; a failure is logged and wrapped.
	 */
	@WebMethod
	@XmlElements(@XmlElement(name="item",type=Audio.class))
	@XmlRootElement(name="Audios",namespace="urn:android.obtazo.com:xsd")
	public Collection<Audio> getAudios(	@WebParam(name="playlistId",type=Type.QUERY)long playlistId) throws ServiceException {
		Vector<Audio> audios=new Vector<Audio>();
		
		try {
			ContentResolver resolver=mContext.getContentResolver();
			Uri contentUri=MediaStore.Audio.Playlists.Members.getContentUri("external",playlistId);
			createAudios(resolver,contentUri,audios);
		} catch(Exception exp) {
			log.severe(exp.toString());
			throw new ServiceException(exp);
		}
		return audios;
	}
	
	/**
	 * Inserts one playlist per input and reads each new row back through createPlaylists. A failed
	 * insert adds an empty Playlist, which keeps results at their request's position as long as
	 * each inserted URI yields one row.
	 */
	@WebMethod(method=Method.POST)
	@XmlElements(@XmlElement(name="playlist",type=Playlist.class))
	@XmlRootElement(name="Playlists",namespace="urn:android.obtazo.com:xsd")
	public Collection<Playlist> addPlaylists(	@WebParam(name="Playlists",type=Type.BODY)
										        @XmlElements(@XmlElement(name="item",type=Playlist.class))
												@XmlRootElement(name="Playlists",namespace="urn:android.obtazo.com:xsd")
												Collection<Playlist> pls) throws ServiceException {
		Vector<Playlist> newpls=new Vector<Playlist>();
		
		ContentResolver resolver=mContext.getContentResolver();
		Uri contentUri=MediaStore.Audio.Playlists.EXTERNAL_CONTENT_URI;
		ContentValues values=new ContentValues();
		// Seconds, the unit of the MediaStore date columns; all playlists in one request share
		// this value.
		long lCurrentTime=System.currentTimeMillis()/1000L;
		
		for(Playlist pl:pls) {
			// One ContentValues is reused across the loop; clearing it keeps keys from carrying
			// over.
			values.clear();
			values.put(MediaStore.Audio.Playlists.NAME, pl.name);
			values.put(MediaStore.Audio.Playlists.DATE_ADDED, lCurrentTime);
			values.put(MediaStore.Audio.Playlists.DATE_MODIFIED, lCurrentTime);
			
			Uri uri=resolver.insert(contentUri, values);
			if(uri==null) {
				newpls.add(new Playlist());
			} else {
				try {
					createPlaylists(resolver,uri,newpls);
				} catch(Exception exp) {
					throw new ServiceException(exp);
				}
			}
		}
		return newpls;
	}
	
	private static final String[] LMTProjection=new String[] {
		MediaStore.Audio.Playlists.DATE_MODIFIED,};
	/**
	 * Returns DATE_MODIFIED of the first row, or null when the cursor is null or empty.
	 */
	private static Long queryLMTOfPlaylist(ContentResolver resolver, Uri contentUri) {
		Long ret=null;
		Cursor c=resolver.query(contentUri, LMTProjection, null, null, null);
		if(c!=null) {
			if(c.moveToFirst()) {
				ret=c.getLong(0);
			}
			c.close();
		}
		return ret;
	}
	
	private static final String[] DataProjection=new String[] {
		MediaStore.Audio.Media.DATA,};
	/**
	 * Looks up the file path stored in DATA for one audio id; null if no row matches.
	 */
	private static String getFilePathOfAudio(ContentResolver resolver, long audioId) {
		String sData=null;
		StringBuffer strbfSelection=new StringBuffer();
		strbfSelection.append(MediaStore.Audio.Media._ID).append('=').append(audioId);
		Cursor c=resolver.query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, DataProjection, strbfSelection.toString(), null, null);
		if(c!=null) {
			if(c.moveToFirst()) {
				sData=c.getString(0);
			}
			c.close();
		}
		return sData;
	}
	
	/**
	 * Renames a playlist and returns its modification time only when exactly one row was updated,
	 * otherwise null. Exceptions are not wrapped.
	 */
	@WebMethod
	public Long updatePlaylist(	@WebParam(name="playlistId",type=Type.QUERY)long playlistId,
								@WebParam(name="playlistName",type=Type.QUERY)String name) throws ServiceException {
		ContentResolver resolver=mContext.getContentResolver();
		Uri contentUri=ContentUris.withAppendedId(MediaStore.Audio.Playlists.EXTERNAL_CONTENT_URI, playlistId);
		ContentValues values=new ContentValues();
		values.put(MediaStore.Audio.Playlists.NAME, name);
		int iCount=resolver.update(contentUri, values, null, null);
		
		Long ret=null;
		if(iCount==1) {
			ret=queryLMTOfPlaylist(resolver, contentUri);
		}
		return ret;
	}
	
	/**
	 * Removes member rows for one audio id. Only when exactly one row was removed does it read the
	 * modification time and, if asked, delete the file. An audio listed twice removes two rows and
	 * so returns null and keeps the file.
	 */
	@WebMethod
	public Long removeAudioFromPlaylist(@WebParam(name="audioId",type=Type.QUERY)long audioId,
										@WebParam(name="playlistId",type=Type.QUERY)long playlistId,
										@WebParam(name="deleting",type=Type.QUERY)boolean bDeleting) throws ServiceException {
		try {
			Long ret=null;
			
			ContentResolver resolver=mContext.getContentResolver();
			Uri uri=MediaStore.Audio.Playlists.Members.getContentUri("external", playlistId);
			if(resolver.delete(uri, RMAUDIOBYID_SELECTION+audioId, null) == 1) {
				
				ret=queryLMTOfPlaylist(resolver, ContentUris.withAppendedId(MediaStore.Audio.Playlists.getContentUri("external"), playlistId));
				
				// The path is read from the media table, which the member delete does not change;
				// the outcome is only logged.
				if(bDeleting) {
					//delete the audio;
					String sPath=getFilePathOfAudio(resolver, audioId);
					if(sPath!=null) {
						File f=new File(sPath);
						if(f.delete()) {
							log.info("file "+sPath+" was deleted successfully");
						} else {
							log.info("failed to delete "+sPath);
						}
					}
				}
			}
			return ret; 
		} catch(Exception exp) {
			log.severe(exp.getMessage());
			throw new ServiceException(exp);
		}
	}
	
	/**
	 * Removes several audios from one playlist with one IN selection and returns the playlist's
	 * modification time whatever the number of rows removed; with bDeleting it also deletes each
	 * audio's file.
	 */
	@WebMethod(method=Method.POST)
	public Long removeAudiosFromPlaylist(@WebParam(name="audioIds",type=Type.BODY)
											@XmlElements(@XmlElement(name="item",type=Long.class))
											Collection<Long> audioIds,
										@WebParam(name="playlistId",type=Type.QUERY)long playlistId,
										@WebParam(name="deleting",type=Type.QUERY)boolean bDeleting) throws ServiceException {
		try {
			
			StringBuffer strbfSelection=new StringBuffer();
			for(Long l:audioIds) {
				if(strbfSelection.length()==0) {
					strbfSelection.append(MediaStore.Audio.Playlists.Members.AUDIO_ID).append(" IN (");
				} else {
					strbfSelection.append(',');
				}
				strbfSelection.append(l);
			}
			strbfSelection.append(')');
			
			ContentResolver resolver=mContext.getContentResolver();
			Uri uri=MediaStore.Audio.Playlists.Members.getContentUri("external", playlistId);
			// An empty list leaves the selection as just ")", so the delete is skipped.
			if(!audioIds.isEmpty()) {
				resolver.delete(uri, strbfSelection.toString(), null);
			}
				
			Long ret=queryLMTOfPlaylist(resolver, ContentUris.withAppendedId(MediaStore.Audio.Playlists.getContentUri("external"), playlistId));

			// Each file is looked up and deleted independently; missing paths are skipped and
			// failed deletes are ignored.
			if(bDeleting) {
				//delete the audio;
				for(Long l:audioIds) {
					String sPath=getFilePathOfAudio(resolver, l);
					if(sPath!=null) {
						File f=new File(sPath);
						f.delete();
					}
				}	
			}
			return ret; 
		} catch(Exception exp) {
			log.severe(exp.getMessage());
			throw new ServiceException(exp);
		}
	}
	
	/**
	 * Adds one member row and returns the playlist's modification time; the inserted URI is not
	 * checked.
	 */
	@WebMethod(method=Method.POST)
	@XmlRootElement(name="playlistLMT",namespace="urn:android.obtazo.com:xsd")
	public Long addAudioToPlaylist(@WebParam(name="audioId",type=Type.QUERY)long audioId,
							@WebParam(name="playOrder",type=Type.QUERY)long playOrder,
							@WebParam(name="playlistId",type=Type.QUERY)long playlistId) throws ServiceException {
		log.info("Add audio "+audioId+" to playlist "+playlistId);
		try {
			ContentResolver resolver=mContext.getContentResolver();
			
			Uri uri=MediaStore.Audio.Playlists.Members.getContentUri("external", playlistId);
			ContentValues values=new ContentValues();
			values.put(MediaStore.Audio.Playlists.Members.AUDIO_ID, audioId);
			// A negative play order is stored as 0.
			if(playOrder>=0L) {
				values.put(MediaStore.Audio.Playlists.Members.PLAY_ORDER, playOrder);
			} else {
				values.put(MediaStore.Audio.Playlists.Members.PLAY_ORDER, 0);
			}
			
			resolver.insert(uri, values);
			
			return queryLMTOfPlaylist(resolver, ContentUris.withAppendedId(MediaStore.Audio.Playlists.getContentUri("external"), playlistId));
		} catch(Exception exp) {
			log.severe(exp.getMessage());
			throw new ServiceException(exp);
		}
	}
	
	/**
	 * Read by position in getAudioFile: file path at 0, MIME type at 1.
	 */
	private static final String[] DataMTProjection=new String[] {
		MediaStore.Audio.Media.DATA,
		MediaStore.Audio.Media.MIME_TYPE
	};
	/**
	 * Opens the whole file of one audio, from offset 0 with no length limit, and writes its MIME
	 * type into the caller's header buffer. An unknown id gives a null stream but still sets the
	 * header.
	 */
	@WebMethod(readOnly=false)
	public InputStream getAudioFile( @WebParam(name="audioId",type=Type.QUERY)long audioId,
							 @WebParam(mode=Mode.OUT,name="content-Type",type=Type.HEADER)StringBuffer contentType) throws ServiceException {
		String sFilePath=null;
		String sMimetype=null;
		
		ContentResolver resolver=mContext.getContentResolver();
		Uri uri=ContentUris.withAppendedId(MediaStore.Audio.Media.getContentUri("external"), audioId);
		Cursor c=resolver.query(uri, DataMTProjection, null, null, null);
		if(c!=null) {
			if(c.moveToFirst()) {
				sFilePath=c.getString(0);
				sMimetype=c.getString(1);
			}
			c.close();
		}
		InputStream in=null;
		if(sFilePath!=null) {
			try {
				in=mFileAccess.read(sFilePath, 0L, Long.MAX_VALUE);
			} catch(Exception exp) {
				log.severe(exp.getMessage());
				throw new ServiceException(exp);
			}
		} 
		
		// The out buffer is emptied first so earlier content cannot end up in the header; a
		// missing or empty MIME type falls back to application/octet-stream.
		contentType.delete(0, contentType.length());
		if(sMimetype==null || sMimetype.length()==0) {
			contentType.append("application/octet-stream");
		} else {
			contentType.append(sMimetype);
		}
		
		return in;
	}
	
	/**
	 * Stores an uploaded stream under a directory relative to external storage, creating that
	 * directory if needed. Without overwriting, it picks a file name that is not taken. Returns
	 * the absolute path written.
	 */
	@WebMethod(method=Method.POST)
	public String uploadMediaFile(    @WebParam(name="dir")String sDir,
							@WebParam(name="filename")String expectedFilename,
			                @WebParam(name="overwriting")boolean bOverwriting,
			                @WebParam(mode=Mode.IN,name="audioIn",type=Type.BODY)InputStream in) throws ServiceException {
		log.info("Upload media file "+sDir+" , "+expectedFilename+"; overwriting: "+bOverwriting);
		
		File sdCard = Environment.getExternalStorageDirectory();
		
		File dir = new File(sdCard,sDir);
		// Canonical containment check, so a dir such as "../x" that resolves outside external
		// storage is refused.
		if(!isInside(sdCard, dir)) {
			throw new IllegalArgumentException("Directory "+sDir+" cannot be created");
		}
		if(dir.isFile()) {
			throw new IllegalArgumentException("Directory "+sDir+" cannot be created");
		}
		if(!dir.exists()) {
			try {
				// mkdir creates only the last path segment, so a missing parent fails here; the
				// IllegalArgumentException is caught just below and rethrown as ServiceException.
				if(!dir.mkdir()) {
					throw new IllegalArgumentException("Directory "+sDir+" cannot be created");
				}
			} catch (Exception exp) {
				log.severe(exp.toString());
				throw new ServiceException(exp);
			}
		}
		
		String sExtension;
		String sMainName;
		// Split at the last dot: "a.b.ogg" gives "a.b" and ".ogg"; "track" has no extension.
		int dotIndex=expectedFilename.lastIndexOf('.');
		if(dotIndex==-1) {
			sExtension="";
			sMainName=expectedFilename;
		} else {
			sExtension=expectedFilename.substring(dotIndex);
			sMainName=expectedFilename.substring(0,dotIndex);
		}
		
		// without overwriting, append a counter to the main name until the file name is free
		File path=new File(dir,expectedFilename);
		// The counter starts at 0: if "song.mp3" exists, "song0.mp3", then "song1.mp3" and so on
		// are tried.
		for(int i=0;!bOverwriting && path.exists();++i) {
			path=new File(dir,sMainName+i+sExtension);
		}
		// Checked again against the target dir so a file name with separators or ".." cannot leave
		// it.
		if(!isInside(dir, path)) {
			throw new IllegalArgumentException("File "+expectedFilename+" cannot be created");
		}
		
		byte[] buf=new byte[1024];
		
		log.info("Write to media file "+path);
        OutputStream out=null;
        try {
        	out=new FileOutputStream(path);
        	// Copies until read returns -1; zero-length reads write nothing. The input stream is
        	// not closed here.
        	for (int n = 0;(n=in.read(buf)) >= 0;) {
        		if (n > 0) {
        			out.write(buf, 0, n);
        		}
        	}
        } catch(Exception exp) {
			log.severe(exp.toString());
			throw new ServiceException(exp);
		} finally {
			// The output is closed on every path; a failure while closing is ignored.
			if (out != null) {
				try {
					out.close();
				} catch (IOException ioe) {
				}
			}
		}
		
		return path.getAbsolutePath();
	}
	
	/**
	 * Compares canonical paths; accepts the base itself or anything under base plus a separator.
	 * With base "/a/b" the prefix is "/a/b/", so "/a/bc" is outside. An IOException from
	 * canonicalization becomes a ServiceException.
	 */
	private static boolean isInside(File base, File f) throws ServiceException {
		try {
			String sBase=base.getCanonicalPath();
			String sPath=f.getCanonicalPath();
			String sPrefix=sBase.endsWith(File.separator)?sBase:sBase+File.separator;
			return sPath.equals(sBase) || sPath.startsWith(sPrefix);
		} catch (IOException exp) {
			log.severe(exp.toString());
			throw new ServiceException(exp);
		}
	}
	
	/**
	 * Collects the results of a media scan and lets the caller block until
	 * the scanner is connected and all expected files have been reported, or
	 * until no callback has come for SCAN_TIMEOUT.
	 */
	static class ScanCompletedListener implements MediaScannerConnectionClient {

		/** The waits give up when no callback has come for this long (ms). */
		private static final long SCAN_TIMEOUT=30000L;
		/**
		 * Number of scan callbacks to wait for; set by setSize before getIdMap is called.
		 */
		private int mTotalSize;
		/**
		 * Guarded, like mConnected and mF2IdMap, by this object's monitor.
		 */
		private int mCompleted=0;
		private boolean mConnected=false;
		/**
		 * Scanned path to content URI; a later callback for the same path overwrites the earlier
		 * one.
		 */
		private HashMap<String,Uri> mF2IdMap=new HashMap<String,Uri>();
		
		public ScanCompletedListener() {
		}
		
		public void setSize(int totalSize) {
			mTotalSize=totalSize;
		}
		
		@Override
		public void onMediaScannerConnected() {
			synchronized(this) {
				mConnected=true;
				notify();
			}
		}
		
		/**
		 * Waits once, at most SCAN_TIMEOUT; an early or timed-out wakeup returns even if still
		 * unconnected, and the caller carries on.
		 */
		public void waitForConnected() {
			synchronized(this) {
				if(!mConnected) {
					try {
						wait(SCAN_TIMEOUT);
					} catch (Exception ignore) {
					}
				}
			}
		}
		
		@Override
		public void onScanCompleted(String path,Uri uri) {
			synchronized(this) {
				mF2IdMap.put(path, uri);
				// counted per callback: a file name given twice is reported twice
				mCompleted++;
				notify();
			}
		}
		
		/**
		 * Keeps waiting while fewer callbacks than expected have come and the last wait brought
		 * progress. With 3 expected and 1 done: before=1, wait; a callback makes 2>1, so it waits
		 * again; a timeout leaves 2==2 and the partial map is returned. The map returned is the
		 * listener's own instance.
		 */
		public HashMap<String,Uri> getIdMap() {
			synchronized(this) {
				for(int before=-1;mCompleted<mTotalSize && mCompleted>before;) {
					before=mCompleted;
					try {
						wait(SCAN_TIMEOUT);
					} catch (InterruptedException e) {
					}
				}
				return mF2IdMap;
			}
		}
	}
	
	/**
	 * Id reported for files the scanner did not report.
	 */
	private static Long invalidId=-1L;
	private static final String[] MimeTypeProjection=new String[] {
		MediaStore.Audio.Media.MIME_TYPE,
	};
	
	/**
	 * One file path in the scan request body.
	 */
	@XmlRootElement(name="FilenameInfo",namespace="urn:android.obtazo.com:xsd")
	public static class FilenameInfo {
		@XmlElement(required=true)
		public String filename;
		
		public FilenameInfo() {
		}
		
		public FilenameInfo(String fn) {
			filename=fn;
		}
	}
	
	/**
	 * Scan result per requested file; id may be -1 and mimeType null.
	 */
	@XmlRootElement(name="MSMediaFileInfo",namespace="urn:android.obtazo.com:xsd")
	public static class MediaFileInfo {
		@XmlElement(required=false)
		public Long id;
		@XmlElement(required=false)
		public String mimeType;
		
		public MediaFileInfo(Long id,String mimetype) {
			this.id=id;
			this.mimeType=mimetype;
		}
	}
	
	/**
	 * Scans the given paths and returns, in input order and one per input, each file's media id
	 * and MIME type.
	 */
	@WebMethod(method=Method.POST)
	@XmlElements(@XmlElement(name="mediaFileInfo",type=MediaFileInfo.class))
	@XmlRootElement(name="mediaFileInfos",namespace="urn:android.obtazo.com:xsd")
	public Collection<MediaFileInfo> scanMediaFiles(		@WebParam(name="files",type=Type.BODY)
            				@XmlElements(@XmlElement(name="mediafilename",type=FilenameInfo.class))
            				@XmlRootElement(name="mediafilenames",namespace="urn:android.obtazo.com:xsd")
			Collection<FilenameInfo> files) throws ServiceException {
		Vector<MediaFileInfo> ids=new Vector<MediaFileInfo>();
		
		if(files==null || files.size()==0) {
			return ids;
		}
		
		// Sized by input count, so a path given twice is expected twice.
		ScanCompletedListener scListener=new ScanCompletedListener();
		scListener.setSize(files.size());
		
		MediaScannerConnection conn=new MediaScannerConnection(mContext,scListener);
		conn.connect();
		
		scListener.waitForConnected();
		
		HashMap<String,Uri> idMap;
		try {
			for(FilenameInfo file:files) {
				conn.scanFile(file.filename, null);
			}
			// Blocks until all results are in or the scanner goes quiet; disconnect runs even if
			// scanFile throws.
			idMap=scListener.getIdMap();
		} finally {
			conn.disconnect();
		}
		
		ContentResolver resolver=mContext.getContentResolver();
		Uri uri=null;
		String mimetype=null;
		Long id=null;
		for(FilenameInfo file:files) {
			uri=idMap.get(file.filename);
			// parseId takes the trailing numeric segment of the reported content URI.
			id=uri==null?invalidId:ContentUris.parseId(uri);
			mimetype=null;
			if(uri!=null) {
				Cursor c=resolver.query(uri, MimeTypeProjection, null, null, null);
				if(c!=null) {
					if(c.moveToFirst()) {
						mimetype=c.getString(0);
					}
					c.close();
				}
			}
			ids.add(new MediaFileInfo(id, mimetype));
		}
		return ids;
	}
}
