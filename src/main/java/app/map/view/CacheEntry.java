/*
 * A serializable index record of one cached file: its name, its byte size, its expiry and its last
 * access time. The setters do no checks, so each field stays null or zero until it is set.
 */
package app.map.view;

import java.io.Serializable;
import java.util.Date;

/**
 * One file of the disk cache as kept in its index.
 */
public class CacheEntry implements Serializable {

    /**
     * A fixed version keeps stored index entries readable as long as the fields stay the same.
     */
    private static final long serialVersionUID = 1L;

    private String fileName;
    private int size;
    private Date expiry;
    private Date lastAccess;

    public String getFileName() {
        return fileName;
    }

    public void setFileName(String fileName) {
        this.fileName = fileName;
    }

    public int getSize() {
        return size;
    }

    public void setSize(int size) {
        this.size = size;
    }

    public Date getExpiry() {
        return expiry;
    }

    public void setExpiry(Date expiry) {
        this.expiry = expiry;
    }

    public Date getLastAccess() {
        return lastAccess;
    }

    public void setLastAccess(Date lastAccess) {
        this.lastAccess = lastAccess;
    }
}
