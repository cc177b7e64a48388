// Stand-in for the NoNonsense file picker: Utils.getFileForUri(Uri), the File of a file Uri.
package com.nononsenseapps.filepicker;

import android.net.Uri;

import java.io.File;

public class Utils {
    /** The file at the Uri's path (a file:// Uri, or a plain path). */
    public static File getFileForUri(Uri uri) {
        return new File(uri.getPath());
    }
}
