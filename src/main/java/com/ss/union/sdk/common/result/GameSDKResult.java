package com.ss.union.sdk.common.result;

import java.util.HashMap;
import java.util.Map;

/**
 * An error number and its message. Subclasses fill {@link #map} with the message of each of their
 * codes; setting a code takes its message, which setErrMsg may then replace.
 */
public class GameSDKResult {
    protected Map<Integer, String> map = new HashMap<Integer, String>();

    private int errno;
    private String errmsg;

    public int getErrNo() {
        return errno;
    }

    public String getErrMsg() {
        return errmsg;
    }

    public void setErrno(int errno) {
        this.errno = errno;
        // A code with no entry in map leaves the message null. Call setErrMsg after this, or the
        // custom message is replaced.
        this.errmsg = map.get(errno);
    }

    public void setErrMsg(String errmsg) {
        this.errmsg = errmsg;
    }
}
