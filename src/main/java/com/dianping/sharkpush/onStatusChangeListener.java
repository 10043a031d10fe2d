/*
 * Declares a callback that receives a status code as an int.
 */
package com.dianping.sharkpush;

interface onStatusChangeListener {
    void onStatusChange(int status);
}
