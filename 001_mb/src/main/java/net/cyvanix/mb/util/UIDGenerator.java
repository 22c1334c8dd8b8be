package net.cyvanix.mb.util;

import java.io.Serializable;

public class UIDGenerator implements Serializable {
    
    private static final long serialVersionUID = -1238812578461765860L;
    protected long _id = 0;
    
    public synchronized long getId() {
        long ret = _id;
        ++_id;
        return ret;
    }
    
    /**
     * Advances this counter by the other's next id, and that other counter also moves on by one.
     */
    public synchronized void join(UIDGenerator uid) {
        _id += uid.getId();
    }
}
