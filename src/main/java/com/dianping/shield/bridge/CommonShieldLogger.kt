/*
 * Sends ShieldLogger info and error messages to NovaCodeLog.
 */
package com.dianping.shield.bridge

import com.dianping.codelog.NovaCodeLog

class CommonShieldLogger : ShieldLogger() {
    override fun codeLogInfo(clazz: Class<*>?, message: String?, subTag: String?) {
        // NovaCodeLog takes the sub-tag before the message, so the arguments are swapped here.
        NovaCodeLog.i(clazz, subTag, message)
    }

    override fun codeLogError(clazz: Class<*>?, message: String?, subTag: String?) {
        NovaCodeLog.e(clazz, subTag, message)
    }
}
