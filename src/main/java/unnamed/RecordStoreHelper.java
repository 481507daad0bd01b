/*
 * Reads and writes byte and string records in a MIDP RecordStore chosen at construction, opening
 * and closing the store on every call. Callers use zero-based indexes that map to record ids one
 * higher. A write past the end pads the store with empty records so the index still lands on its
 * matching id. Strings go through the configured encoding, and ints are stored as decimal text in
 * a fixed record. Exceptions are printed and turned into a null, 0 or false result instead of
 * being thrown.
 */
package unnamed;

import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;
import javax.microedition.rms.RecordStoreNotFoundException;

public final class RecordStoreHelper {
    private String name;
    /**
     * privateMode, writable, vendor and suite only matter for the way the store is opened; when
     * useSuite is set, the name-based flags are not used.
     */
    private boolean privateMode;
    private boolean writable;
    private boolean useSuite;
    private String vendor;
    private String suite;
    // The character set to use for encoding
    // this is just the name of the character set
    private String encoding;

    /**
     * The byte argument is never read and serves only to pick this overload, which opens the store
     * with AUTHMODE_PRIVATE and the writable flag false.
     */
    public RecordStoreHelper(final String aName, final byte prv) {
        name = aName;
        privateMode = true;
        writable = false;
        useSuite = false;
        encoding =
                "UTF-8";
    }

    /**
     * Opens the store with AUTHMODE_ANY and the writable flag true.
     */
    public RecordStoreHelper(final String aName) {
        name = aName;
        privateMode = false;
        writable = true;
        useSuite = false;
        encoding =
                "UTF-8";
    }

    /**
     * Opens another suite's store by name, vendor and suite. This form of openRecordStore does not
     * create a store, so reads and writes on a store that does not exist are printed and return
     * nothing.
     */
    public RecordStoreHelper(String aName, String aVendor, String aSuite) {
        name = aName;
        vendor = aVendor;
        suite = aSuite;
        useSuite = true;
        encoding =
                "UTF-8";
    }

    /**
     * Set the name of the character set to use when encoding,
     * if null, uses the default encoding for this platform.
     * @param encoding_name the name of the character set to use.
     */
    public void setEncoding(String encoding_name) {
        encoding = encoding_name;
    }

    /**
     * Close failures are printed instead of thrown, so every finally block can call this without a
     * guard, and a store that never opened is skipped.
     */
    private static void closeStore(final RecordStore store) {
        if (store != null) {
            try {
                store.closeRecordStore();
            } catch (final RecordStoreException rse) {
                rse.printStackTrace();
            }
        }
    }

    /**
     * A null encoding falls back to the platform default. An unsupported encoding name throws
     * inside the try, so the write is skipped after the error is printed.
     */
    public void writeString(final String str, final int aRecordId) {
        try {
            byte b[] = null;
            if (encoding != null) {
                b = str.getBytes(encoding);
            } else {
                b = str.getBytes();
            }
            writeRecord(b, aRecordId);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Writes a record at the given index, appending it (after empty records) when the index is past the end.
     * @param data record data to write
     * @param recordId index of the record (record id - 1)
     */
    public void writeRecord(byte[] data, final int recordId) {
        RecordStore rs = null;
        try {

            if (useSuite) {
                rs = RecordStore.openRecordStore(name, vendor, suite);
            } else {
                // createIfNecessary is true here, so the first write creates the store.
                rs = RecordStore.openRecordStore(name, true,
                        privateMode ? RecordStore.AUTHMODE_PRIVATE :
                                RecordStore.AUTHMODE_ANY, writable);
            }

            int numRecord = rs.getNumRecords();

            // The index is checked after opening, so the finally block still closes the store.
            if (recordId < 0) {
                throw new IndexOutOfBoundsException("bad index");
            }
            // Example: with ids 1 and 2 present and index 5, this loop adds empty ids 3, 4 and 5
            // and leaves numRecord at 5.
            for (; numRecord < recordId; numRecord++) {
                rs.addRecord(null, 0, 0);
            }

            // Continuing the example, 6 > 5, so the data is appended as id 6. With the same two
            // records, index 1 takes the else branch and overwrites id 2.
            if (recordId + 1 > numRecord) {
                rs.addRecord(data, 0, data.length);
            } else {
                rs.setRecord(recordId + 1, data, 0, data.length);
            }

        } catch (RecordStoreException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            closeStore(rs);
        }
    }

    public void writeInt(final int theInt) {
        // On a fresh store, index 7 first pads ids 1 to 7 with empty records and then appends the
        // number as id 8.
        writeString(String.valueOf(theInt), 7);
    }

    public byte[] readRecord(final int recordId) {
        byte[] b = null;

        RecordStore rs = null;

        try {
            if (useSuite) {
                rs = RecordStore.openRecordStore(name, vendor, suite);

            } else {
                rs = RecordStore.openRecordStore(name, true,
                        privateMode ? RecordStore.AUTHMODE_PRIVATE :
                                RecordStore.AUTHMODE_ANY, writable);
            }

            final int numOfRecord = rs.getNumRecords();

            // An empty store yields null, which isEmpty relies on; the finally block still closes
            // the store.
            if (numOfRecord == 0) {
                return null;
            }
            // Index 0 always passes here because the empty store has already returned; any other
            // index must be below the record count, or null is returned after the error is
            // printed.
            if (recordId < 0 || recordId > 0 && recordId >= numOfRecord) {

                throw new IndexOutOfBoundsException("bad index");
            }

            // getRecord returns null for a zero-length record, such as the padding that
            // writeRecord adds.
            b = rs.getRecord(recordId + 1);

        } catch (RecordStoreException rse) {
            rse.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            closeStore(rs);
        }
        return b;
    }

    public String readString(final int recordId) {
        String str = null;
        final byte[] b = readRecord(recordId);

        if (b != null) {
            try {

                // If decoding fails, for example with an unsupported encoding name, the catch
                // retries with the platform default before giving up with null.
                if (encoding != null) {
                    str = new String(b, encoding);
                } else {
                    str = new String(b);
                }
            } catch (Exception e) {
                // trying no encoding
                e.printStackTrace();
                try {
                    str = new String(b);
                } catch (Exception ue) {
                    ue.printStackTrace();
                }
            }
        }
        return str;
    }

    /**
     * The argument is not read. A missing record, an empty record or non-numeric text all yield 0,
     * so they cannot be told apart from a stored 0.
     */
    public int readInt(final int recordId) {
        // ints are always stored in record 7
        final String str = readString(7);
        if (str == null) {
            return 0;
        } else {
            try {
                return Integer.parseInt(str);
            } catch (final NumberFormatException nfe) {
                nfe.printStackTrace();
                return 0;
            }
        }
    }

    /**
     * Deletes by name alone, so vendor and suite play no part. A missing store, or any other
     * failure, is printed and ignored.
     */
    public void deleteStore() {
        try {
            RecordStore.deleteRecordStore(name);

        } catch (final RecordStoreNotFoundException rsnfe) {
            rsnfe.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns true when the store has no records or when record index 0 holds no data. In name
     * mode the read opens with createIfNecessary true, so this check creates a missing store.
     */
    public boolean isEmpty() {
        boolean ret = false;
        final byte b[] = readRecord(0);
        if (b == null) {
            ret = true;
        }
        return ret;
    }

    public boolean exists() {

        boolean ret = false;
        RecordStore rs = null;

        try {
            if (useSuite) {
                rs = RecordStore.openRecordStore(name, vendor, suite);

            } else {
                // createIfNecessary is false here, so unlike readRecord and writeRecord this check
                // never creates the store.
                rs = RecordStore.openRecordStore(name, false,
                        privateMode ? RecordStore.AUTHMODE_PRIVATE :
                                RecordStore.AUTHMODE_ANY, writable);
            }
            ret = true;
        } catch (final RecordStoreNotFoundException rse) {
            ret = false;
        } catch (Exception e) {
            ret = false;
            e.printStackTrace();
        } finally {
            if (rs != null) {
                closeStore(rs);
            }
        }

        return ret;

    }
}
