// Stand-in for the MIDP record store, with unchecked signatures: each store is a folder under
// java.io.tmpdir and each record a file named by its id, so records survive a restart.
// Robolectric loads javax.* outside its sandbox, so this class uses java.* only.
package javax.microedition.rms;

import java.io.File;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.util.Arrays;

public class RecordStore {
    private final File folder;

    private RecordStore(File folder) {
        this.folder = folder;
    }

    /** Returns null when the store is missing and create is false. */
    public static RecordStore openRecordStore(String name, boolean create) {
        File folder = new File(System.getProperty("java.io.tmpdir"), "recordstores/" + name);
        // MIDP throws RecordStoreNotFoundException here instead of returning null.
        if (!folder.isDirectory() && !(create && folder.mkdirs())) {
            return null;
        }
        return new RecordStore(folder);
    }

    /** Ids start at 1. */
    public int addRecord(byte[] data, int offset, int length) {
        int id = folder.list().length + 1;
        write(id, data, offset, length);
        return id;
    }

    public void setRecord(int id, byte[] data, int offset, int length) {
        if (!record(id).isFile()) {
            throw new IllegalArgumentException("no record " + id);
        }
        write(id, data, offset, length);
    }

    /**
     * A missing id throws UncheckedIOException here, where MIDP throws InvalidRecordIDException.
     */
    public byte[] getRecord(int id) {
        try {
            return Files.readAllBytes(record(id).toPath());
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    /**
     * Keeps no open count, unlike MIDP, where each open must be matched by a close.
     */
    public void closeRecordStore() {
    }

    private File record(int id) {
        return new File(folder, String.valueOf(id));
    }

    private void write(int id, byte[] data, int offset, int length) {
        try {
            Files.write(record(id).toPath(), Arrays.copyOfRange(data, offset, offset + length));
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }
}
