/*
 * Persists single objects with Java serialization in files under the app's internal files
 * directory, optionally inside a subfolder. read, write and delete build the same path,
 * filesDir[/subFolder]/filename, so a value written with a subfolder must be read and deleted with
 * that same subfolder. Failures are swallowed: read returns null, write returns false, and delete
 * reports nothing.
 */
package com.evvirix.journey.http.util;

import android.content.Context;
import android.support.annotation.Nullable;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

public class FileObjectCache {

    public static Object read(String filename, Context context) {
        // Passes the application context on, so no shorter-lived context is retained through this
        // call.
        return read(null, filename, context.getApplicationContext());
    }

    public static Object read(@Nullable String subFolder, String filename, Context context) {
        File file = null;
        Object object = null;
        ObjectInputStream ois = null;
        // With subFolder null the path is filesDir/filename; with "trips" it is
        // filesDir/trips/filename.
        String filePath = context.getApplicationContext().getFilesDir() + (subFolder != null ? File.separator + subFolder : "");
        filePath += File.separator + filename;
        file = new File(filePath);

        FileInputStream fis = null;
        try {
            fis = new FileInputStream(file);
            ois = new ObjectInputStream(fis);
            object = ois.readObject();
        } catch (Exception e) {
            // Every failure returns null: a missing file, a corrupt stream or an unknown class.
            // Callers cannot tell these apart from a stored null object.
            object = null;
        } finally {
            try {
                if (fis != null) fis.close();
                if (ois != null) ois.close();
            } catch (Exception ex) {}
        }
        return object;
    }

    public static boolean write(Object object, String filename, Context context) {
        return write(object, null, filename, context.getApplicationContext());
    }

    /**
     * Overwrites any existing file. Returns true only once writeObject and the flush complete
     * without throwing.
     */
    public static boolean write(Object object, @Nullable String subFolder, String filename, Context context) {
        File file = null;
        ObjectOutputStream oos = null;
        FileOutputStream fos = null;
        boolean result = false;
        String filePath = context.getApplicationContext().getFilesDir() + (subFolder != null ? File.separator + subFolder : "");
        // Creates the folder chain if absent and ignores the result. If creation fails, the
        // FileOutputStream below throws and write returns false.
        new File(filePath).mkdirs();
        filePath += File.separator + filename;
        file = new File(filePath);

        try {
            fos = new FileOutputStream(file, false);
            oos = new ObjectOutputStream(fos);
            oos.writeObject(object);
            // The last buffered bytes are written here, so a failure to write them is a failed write.
            oos.flush();
            result = true;
        } catch (Exception e) {
            result = false;
            // drop the partially written file
            try {
                if (oos != null) oos.close();
                if (fos != null) fos.close();
                // Streams are closed first so the file is released before it is deleted.
                file.delete();
            } catch (Exception ex) {}
        } finally {
            // Also runs after the catch, closing the streams a second time. Any exception from
            // that repeat close is swallowed.
            try {
                if (oos != null) oos.close();
                if (fos != null) fos.close();
            } catch (Exception ex) {}
        }
        return result;
    }

    public static void delete(String filename, Context context) {
        delete(null, filename, context.getApplicationContext());
    }

    public static void delete(@Nullable String subFolder, String filename, Context context) {
        File file = null;
        String filePath = context.getApplicationContext().getFilesDir() + (subFolder != null ? File.separator + subFolder : "");
        filePath += File.separator + filename;
        file = new File(filePath);
        // A missing file is not an error, and the result of delete is ignored, so callers cannot
        // learn whether removal succeeded.
        if (file.exists()) {
            file.delete();
        }
    }

}
