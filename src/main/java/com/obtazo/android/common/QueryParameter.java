package com.obtazo.android.common;

import android.net.Uri;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.List;

/**
 * Encapsulates the parameters for a data store query that can be transferred
 * using intents and parcelables.
 */
public class QueryParameter implements Parcelable {

		/** URI of the content that is the basis of the query. */
		private Uri mUri = null;
		
		/** Parameters for the projection. */
		private String[] mProjection = null;
		
		/** Parameters for the selection. */
		private StringBuilder mBuilderSelection = null;
		/**
		 * Holds one argument per '?' in the selection, in the same order.
		 */
		private List<String> mListSelectionArgs = null;
		
		/** Parameters for the sort order. */
		private String mSortOrder = null;
		
		/** Default constructor. */
		public QueryParameter() {
			// The list must exist before clear(), which empties it rather than replacing it.
			mListSelectionArgs = new ArrayList<String>();
			clear();
		}
		
		/** Constructor. */
		public QueryParameter(
			final Uri uri,
			final String[] projection,
			final String selection,
			final String[] selectionArgs,
			final String sortOrder
		) {
			mUri = uri;
			mProjection = projection;
			
			// selection and selectionArgs must be non-null: both the StringBuilder and the length
			// access throw on null.
			mBuilderSelection = new StringBuilder(selection);
			mListSelectionArgs = new ArrayList<String>(selectionArgs.length);
			mListSelectionArgs.addAll(Arrays.asList(selectionArgs));
			mSortOrder = sortOrder;
		}
		
		/** Constructor restoring the parameters from a parcel. */
		public QueryParameter(
			final Parcel parcel
		) {
			mListSelectionArgs = new ArrayList<String>();
			clear();
			readFromParcel(parcel);
		}
		
		/** Constructor. */
		public QueryParameter(
			final Uri uri,
			final String selection,
			final String[] selectionArgs,
			final String sortOrder
		) {
			this(uri, null, selection, selectionArgs, sortOrder);
		}
		
		/*
		 * (non-Javadoc)
		 * @see android.os.Parcelable#describeContents()
		 */
		public int describeContents() {
			return 0;
		}
		
		/*
		 * (non-Javadoc)
		 * @see android.os.Parcelable#writeToParcel(android.os.Parcel, int)
		 */
		public void writeToParcel(final Parcel dest, final int flags) {
			// Field order must match readFromParcel exactly. A Parcel has no field names.
			dest.writeParcelable(mUri, flags);
			dest.writeStringArray(mProjection);
			dest.writeString(mBuilderSelection.toString());
			dest.writeStringList(mListSelectionArgs);
			dest.writeString(mSortOrder);
		}
		
		/**
		 * Reads the query parameter from the given parcel.
		 * 
		 * @param in The parcel to read the query parameters from.
		 */
		public void readFromParcel(final Parcel in) {
			mUri = in.readParcelable(null);
			mProjection = in.createStringArray();
			// Appends rather than replaces, so reading into a non-empty instance concatenates
			// selections. The Parcel constructor clears first.
			mBuilderSelection.append(in.readString());
			in.readStringList(mListSelectionArgs);
			mSortOrder = in.readString();
		}
		
		/*
		 * (non-Javadoc)
		 * @see android.os.Parcelable.Creator#createFromParcel(android.os.Parcel)
		 */
		public static final Parcelable.Creator<QueryParameter> CREATOR = new Parcelable.Creator<QueryParameter>() {
			
			public QueryParameter createFromParcel(final Parcel in) {
				return new QueryParameter(in);
			}
			
			public QueryParameter[] newArray(final int size) {
				return new QueryParameter[size];
			}
			
		};
		
		/** Clears the query parameters. */
		public void clear() {
			mUri = null;
			mProjection = null;
			mBuilderSelection = new StringBuilder();
			mListSelectionArgs.clear();
			mSortOrder = null;
		}
		
		public Uri getUri() {
			return mUri;
		}
		
		public void setUri(
			final Uri uri
		) {
			mUri = uri;
		}
		
		public String[] getProjection() {
			return mProjection;
		}
		
		public void setProjection(
			final String[] projection
		) {
			mProjection = projection;
		}
		
		/**
		 * An empty selection is returned as null, so a query gets no WHERE clause.
		 */
		public String getSelection() {
			String result = null;
			
			if (mBuilderSelection.length() > 0) {
				result = mBuilderSelection.toString();
			}
			
			return result;
		}
		
		public void setSelection(
			final String selection
		) {
			// A null or empty selection leaves the current one unchanged. It does not clear it.
			if (!TextUtils.isEmpty(selection)) {
				mBuilderSelection = new StringBuilder(selection.length());
				mBuilderSelection.append(selection);
			}
		}
		
		public String[] getSelectionArgs() {
			String[] result = null;
			
			// Returns null rather than an empty array when there are no arguments.
			if (mListSelectionArgs.size() > 0) {
				result = new String[mListSelectionArgs.size()];
				result = mListSelectionArgs.toArray(result);
			}
			
			return result;
		}
		
		public void setSelectionArgs(
			final String[] selectionArgs
		) {
			// selectionArgs must be non-null.
			mListSelectionArgs.clear();
			mListSelectionArgs.addAll(Arrays.asList(selectionArgs));
		}
		
		/**
		 * Adds a single selection to the query parameters.
		 * 
		 * @param link The link for this part of the selection.
		 * @param key The key of the selection.
		 * @param relation The relation of the selection.
		 * @param value The value of the selection.
		 */
		public void addSelection(
			final String link,
			final String key, final String relation, final String value
		) {
			// link joins consecutive parts, and relation is inserted without spaces.
			// ("AND","name","=","x") then ("AND","age",">","3") give "(name=?) AND (age>?)" with
			// args ["x","3"].
			if (mBuilderSelection.length() > 0) {
				mBuilderSelection.append(" ").append(link).append(" ");
			}
			
			mBuilderSelection.append("(")
							.append(key).append(relation).append("?")
							.append(")");
			mListSelectionArgs.add(value);
		}
		
		/**
		 * Add a whole selection query to the parameters.
		 * 
		 * @param link The link for this part of the selection.
		 * @param selection The selection part of the query.
		 * @param selectionArgs The selection arguments for the query.
		 */
		public void addSelection(
			final String link,
			final String selection,
			final Collection<String> selectionArgs
		) {
			if (mBuilderSelection.length() > 0) {
				mBuilderSelection.append(" ").append(link).append(" ");
			}
			
			// Parentheses keep an OR inside selection from binding across link.
			mBuilderSelection.append("(").append(selection).append(")");
			mListSelectionArgs.addAll(selectionArgs);
		}
		
		public String getSortOrder() {
			return mSortOrder;
		}
		
		public void setSortOrder(
			final String sortOrder
		) {
			mSortOrder = sortOrder;
		}
		
	}
