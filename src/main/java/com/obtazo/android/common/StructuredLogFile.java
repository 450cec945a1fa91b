/*
 * Writes an XML-like trace of content-resolver operations, cursor rows and caller-chosen tags to a
 * log file under the external storage directory, in a folder named after the app package and the
 * given subdirectory. prepareDebugFile opens the output stream, and closeDebugFile flushes and
 * releases it. Every write method first checks that the stream is open and silently does nothing
 * otherwise, so tracing is off until a successful prepare. All bytes reach the file through
 * writeToDebugFile, and attribute text from URIs, where clauses and values goes through
 * writeEscapedXmlString first.
 */
package com.obtazo.android.common;

import android.content.ContentValues;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.database.Cursor;
import android.net.Uri;
import android.os.Environment;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Iterator;
import java.util.Map.Entry;

public class StructuredLogFile {
    private static final String LOG_TAG = StructuredLogFile.class.getSimpleName();

    /**
     * Used both as the fixed file name's ending and as the suffix passed to File.createTempFile.
     */
    private static final String EXTENSION = ".log.xml";

    private final String mName;
    private final File mDir;
    /**
     * Null means no open file; prepare, close and writeToDebugFile change or use it under this
     * object's lock, while the public writers read it unlocked only as a quick check.
     */
    private FileOutputStream mDbgOs;
    private final Context mContext;

    public StructuredLogFile(Context context, String dir, String name) {
        mContext = context;
        File sdcard = Environment.getExternalStorageDirectory();
        String path = context.getPackageName();
        // The directory is only computed here, not created: with dir "sync" the path is <external
        // storage>/<package name>/sync.
        mDir = new File(sdcard.getPath() + File.separator + path + File.separator + dir);
        mName = name;
    }

    public void prepareDebugFile() {
        try {
            synchronized (this) {
                try {
                    // The folder must already exist; if it does not, no stream is opened and every
                    // later write is a no-op.
                    if (mDir != null && mDir.exists() && mDir.isDirectory()) {
                        // A second prepare while a file is open keeps the current stream rather
                        // than replacing it.
                        if (mDbgOs != null) {
                            Log.w(LOG_TAG,"Warning: Sturctured logfile still opend.");
                            return;
                        }
                        ApplicationInfo ai = mContext.getApplicationInfo();
                        File logFile = new File(mDir + File.separator + mName + EXTENSION);
                        // The fixed-name file from an earlier run is removed even when a
                        // debuggable build then writes to a temp file instead.
                        if (logFile.exists()) {
                            logFile.delete();
                        }

                        // debuggable builds get a uniquely named file instead
                        if ((ai.flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0) {
                            logFile = File.createTempFile(mName, EXTENSION, mDir);
                        }


                        // Opening the stream creates the file, so from here on the guarded writers
                        // produce output.
                        mDbgOs = new FileOutputStream(logFile);
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        } catch (Exception e2) {
        }
    }

    public void closeDebugFile() {
        try {
            synchronized (this) {
                if (mDbgOs != null) {
                    try {
                        // Flushing before close pushes any pending bytes to the file.
                        mDbgOs.flush();
                        mDbgOs.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }

                    // Cleared even when flush or close failed, so a later prepareDebugFile can
                    // open a new file.
                    mDbgOs = null;
                }
            }
        } catch (Exception e2) {
        }
    }

    public synchronized void writeToDebugFile(String str) {
        try {
            if (mDbgOs != null) {
                try {
                    // Encoded with the platform default charset; escaped text is pure ASCII, so
                    // only unescaped tags and keys depend on it.
                    mDbgOs.write(str.getBytes());
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        } catch (Exception e2) {
        }
    }

    public void writeResolverDeleteToDebugFile(Uri uri, String where) {
        if (mDbgOs != null) {
            writeToDebugFile("<resolver.delete ");
            writeUriParamToDebugFile(uri);
            StringBuffer xmlstr = new StringBuffer(" where=\"");
            try {
                // String.valueOf turns a null where clause into the text "null" rather than an
                // empty attribute.
                writeEscapedXmlString(xmlstr, String.valueOf(where));
            } catch (Exception exception) {
            }
            xmlstr.append("\"/>\n");
            writeToDebugFile(xmlstr.toString());
        }
    }

    public void writeResolverInsertToDebugFile(ContentValues values, Uri out) {
        if (mDbgOs != null) {
            writeToDebugFile("<resolver.insert ");
            writeUriParamToDebugFile(out);
            writeToDebugFile(">\n");
            writeValuesToDebugFile(values);
            writeToDebugFile("</resolver.insert>\n");
        }
    }

    public void writeUriParamToDebugFile(Uri uri) {
        if (mDbgOs != null) {
            // If uri is null, toString throws after the opening quote is appended, and the
            // exception is caught, so the output becomes uri="".
            StringBuffer xmlstr = new StringBuffer("uri=\"");
            try {
                writeEscapedXmlString(xmlstr, uri.toString());
            } catch (Exception exception) {
            }
            xmlstr.append("\" ");
            writeToDebugFile(xmlstr.toString());
        }
    }

    public void writeValuesToDebugFile(ContentValues values) {
        if (mDbgOs != null) {
            writeToDebugFile("<values>\n");
            Iterator<Entry<String, Object>> it = values.valueSet().iterator();
            while (it.hasNext()) {
                StringBuffer xmlstr = new StringBuffer("<entry ");
                Entry<String, Object> entry = it.next();
                xmlstr.append("key=\"").append(entry.getKey()).append("\" ");
                try {
                    // A null value throws here before "value=" is appended, so that entry is
                    // written with only its key.
                    String v = entry.getValue().toString();
                    xmlstr.append("value=\"");
                    writeEscapedXmlString(xmlstr, v);
                    xmlstr.append("\" ");
                } catch (Exception e) {
                }
                xmlstr.append("/>\n");
                writeToDebugFile(xmlstr.toString());
            }

            writeToDebugFile("</values>\n");
        }
    }

    public void writeCursorToDebugFile(Cursor cursor, String[] columnNames) {
        if (mDbgOs != null) {
            writeToDebugFile("<values>\n");
            for (int i=0; i<columnNames.length; i++) {
                StringBuffer xmlstr = new StringBuffer("<entry ");
                // Column names are written unescaped, so they must not contain quotes or angle
                // brackets.
                xmlstr.append("key=\"").append(columnNames[i]).append("\" ");
                try {
                    // Reads the current row by position: columnNames[i] must match cursor column
                    // i, and the caller must have moved the cursor to a row first. A null column
                    // value gives value="".
                    String v = cursor.getString(i);
                    xmlstr.append("value=\"");
                    writeEscapedXmlString(xmlstr, v);
                    xmlstr.append("\" ");
                } catch (Exception e) {
                }
                xmlstr.append("/>\n");
                writeToDebugFile(xmlstr.toString());
            }

            writeToDebugFile("</values>\n");
        }
    }

    public void writeIdMapToDebugFile(String id, long oldId, Long newId) {
        if (mDbgOs != null) {
            // A null newId is rendered as new="null".
            writeToDebugFile("<" + id + " old=\"" + oldId + "\" new=\"" + newId + "\"/>\n");
        }
    }

    public void writeEntryToDebugFile(String tag) {
        if (mDbgOs != null)
            writeToDebugFile("<" + tag + "/>\n");
    }

    public void writeEntryStartToDebugFile(String tag) {
        if (mDbgOs != null)
            writeToDebugFile("<" + tag + ">\n");
    }

    public void writeEntryEndToDebugFile(String tag) {
        if (mDbgOs != null)
            writeToDebugFile("</" + tag + ">\n");
    }

    public void writeValueEntryToDebugFile(String tag, String value) {
        // Tag, name and value strings in these simple writers are written as given, so callers
        // must pass XML-safe text.
        if (mDbgOs != null)
            writeToDebugFile("<" + tag + " value=\"" + value + "\"/>\n");
    }

    public void writeNameValueEntryToDebugFile(String tag, String name, String value) {
        if (mDbgOs != null)
            writeToDebugFile("<" + tag + " name=\"" + name + "\" value=\"" + value + "\"/>\n");
    }

    public void writeCountEntryStartToDebugFile(String tag, long count) {
        if (mDbgOs != null)
            writeToDebugFile("<" + tag + " long=\"" + count + "\">\n");
    }

    /**
     * Appends text to out with the four markup characters turned into entities, for example a<"b"
     * becomes a&lt;&quot;b&quot;. Returns false and appends nothing for null text, and true
     * otherwise.
     */
    private static boolean writeEscapedXmlString(StringBuffer out, CharSequence text)
            throws IOException {
        if (text == null) {
            return false;
        }

        int len = text.length();
        for (int i = 0; i < len; i++) {
            final char ch = text.charAt(i);
            switch (ch) {
                case '<':
                    out.append("&lt;");
                    break;
                case '>':
                    out.append("&gt;");
                    break;
                case '&':
                    out.append("&amp;");
                    break;
                case '"':
                    out.append("&quot;");
                    break;
                default:
                    // Tab, newline, carriage return and non-ASCII characters become decimal
                    // character references, so escaped text is pure ASCII: tab gives "&#9;",
                    // 'é' gives "&#233;", a surrogate pair one reference to its code point.
                    // Other control characters are not allowed in XML 1.0 and are dropped.
                    if (ch < 32) {
                        if (ch == 9 || ch == 10 || ch == 13) {
                            out.append("&#").append(Integer.toString(ch)).append(";");
                        }
                        break;
                    } else if (ch > 127) {
                        int codePoint = Character.codePointAt(text, i);
                        // Skips the low surrogate of a pair: a code point above U+FFFF has
                        // charCount 2, so i moves one extra place before the loop's own increment.
                        i += Character.charCount(codePoint) - 1;
                        out.append("&#").append(Integer.toString(codePoint)).append(";");
                        break;
                    }
                    out.append(ch);
                    break;
            }
        }

        return true;
    }
}
