/*
 * Integer codes for a loading view's state, running from unknown 0 to success 4.
 */
package com.prilaren.library.http;

public class State {
    public static final int STATE_UNKNOWN = 0;
    public static final int STATE_LOADING = 1;
    public static final int STATE_ERROR = 2;
    public static final int STATE_EMPTY = 3;
    public static final int STATE_SUCCESS = 4;

}
