/*
 * Streams the bundled zip entry by entry into a folder named game, reporting through the listener.
 * targetDir falls back to internal storage when no external files folder is available. start calls
 * onStart first, then either calls onError once and returns, or calls onComplete after every entry
 * is written.
 */
package util;

import android.content.Context;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

/**
 * Unpacks the game data shipped in assets. Modes 1 and 4 unpack to external storage, the others
 * to internal storage.
 */
public class UnzipHelper {
    public static final String GAME_DATA = "game_data.zip";

    public interface UnzipListener {
        void onStart();

        void onComplete();

        void onError(String error);
    }

    public static File targetDir(Context context, int mode) {
        // Example: mode 4 with external storage available gives the external files folder plus
        // /game. Mode 2, or mode 1 when getExternalFilesDir returns null, gives the internal files
        // folder plus /game.
        File external = mode == 1 || mode == 4 ? context.getExternalFilesDir(null) : null;
        return new File(external != null ? external : context.getFilesDir(), "game");
    }

    public static void start(Context context, int mode, UnzipListener listener) {
        listener.onStart();
        File dir = targetDir(context, mode);
        byte[] buffer = new byte[8192];
        try (ZipInputStream zip = new ZipInputStream(context.getAssets().open(GAME_DATA))) {
            for (ZipEntry entry; (entry = zip.getNextEntry()) != null; ) {
                // An existing file at this path is overwritten by the FileOutputStream below.
                File file = new File(dir, entry.getName());
                if (entry.isDirectory()) {
                    file.mkdirs();
                    continue;
                }
                // Parent folders are created first, because a file entry may come before, or
                // without, its directory entry.
                file.getParentFile().mkdirs();
                try (OutputStream out = new FileOutputStream(file)) {
                    // zip.read stops at the end of the current entry, so each file gets only its
                    // own bytes.
                    for (int n; (n = zip.read(buffer)) > 0; ) {
                        out.write(buffer, 0, n);
                    }
                }
            }
        } catch (IOException e) {
            listener.onError(e.toString());
            return;
        }
        listener.onComplete();
    }
}
