/*
 * Stand-in for the device's media store (authority "media"), which Robolectric lacks.
 * The external volume lists the image files under Environment.getExternalStorageDirectory(),
 * the internal one those under the provider's files dir; rows are deleted with their files.
 * Register it with Robolectric.setupContentProvider(MediaStoreProvider.class, "media").
 */
package stubs.media;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;

/**
 * Lists the image files found by walking the volume's directory tree in sorted path order, returns
 * them as a two-column cursor, and deletes a row's file on request.
 */
public class MediaStoreProvider extends ContentProvider {
    private static final String[] COLUMNS = { MediaStore.Images.Media.DATA, MediaStore.Images.Media.BUCKET_DISPLAY_NAME };
    private static final String[] EXTENSIONS = { ".png", ".jpg", ".jpeg", ".gif", ".bmp", ".webp" };

    @Override
    public boolean onCreate() {
        return true;
    }

    /**
     * Unlike the platform's media store, which applies projection, selection and selectionArgs,
     * this stub ignores them and always returns both columns for every image.
     */
    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        List<String[]> rows = new ArrayList<String[]>();
        for (File file : images(uri)) {
            rows.add(new String[] { file.getAbsolutePath(), file.getParentFile().getName() });
        }
        if (sortOrder != null && sortOrder.trim().length() > 0) {
            String[] order = sortOrder.trim().split("\\s+");
            final int column = Arrays.asList(COLUMNS).indexOf(order[0]);
            if (column >= 0) {
                Comparator<String[]> comparator = new Comparator<String[]>() {
                    @Override
                    public int compare(String[] a, String[] b) {
                        return a[column].compareTo(b[column]);
                    }
                };
                boolean descending = order.length > 1 && order[1].equalsIgnoreCase("DESC");
                Collections.sort(rows, descending ? Collections.reverseOrder(comparator) : comparator);
            }
        }
        MatrixCursor cursor = new MatrixCursor(COLUMNS);
        for (String[] row : rows) {
            cursor.addRow(row);
        }
        return cursor;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        int count = 0;
        if ((MediaStore.Images.Media.DATA + "=?").equals(selection) && selectionArgs != null) {
            for (File file : images(uri)) {
                if (file.getAbsolutePath().equals(selectionArgs[0]) && file.delete()) {
                    count++;
                }
            }
        }
        return count;
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }

    /**
     * Unlike the platform's media store, which accepts new and changed rows, insert and update
     * throw here.
     */
    @Override
    public Uri insert(Uri uri, ContentValues values) {
        throw new UnsupportedOperationException("insert");
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        throw new UnsupportedOperationException("update");
    }

    /** The image files of the volume that uri names, in path order. */
    private List<File> images(Uri uri) {
        List<File> files = new ArrayList<File>();
        if (MediaStore.Images.Media.EXTERNAL_CONTENT_URI.equals(uri)) {
            collect(Environment.getExternalStorageDirectory(), files);
        } else if (MediaStore.Images.Media.INTERNAL_CONTENT_URI.equals(uri)) {
            collect(getContext().getFilesDir(), files);
        }
        return files;
    }

    private static void collect(File dir, List<File> files) {
        File[] children = dir == null ? null : dir.listFiles();
        if (children == null) {
            return;
        }
        Arrays.sort(children);
        for (File child : children) {
            if (child.isDirectory()) {
                collect(child, files);
            } else {
                String name = child.getName().toLowerCase(Locale.ROOT);
                for (String extension : EXTENSIONS) {
                    if (name.endsWith(extension)) {
                        files.add(child);
                        break;
                    }
                }
            }
        }
    }
}
