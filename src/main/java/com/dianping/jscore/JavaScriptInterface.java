package com.dianping.jscore;

/**
 * A Java function a script can call: the engine passes the script's arguments and returns the result to it.
 */
public abstract class JavaScriptInterface {

    public abstract Value exec(Value[] values);
}
