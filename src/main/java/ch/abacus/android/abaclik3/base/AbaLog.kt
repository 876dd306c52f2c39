/*
 * Routes app logging through Android's Log and standard output, but writes only while
 * PrivacySettingsManager reports the COMPLETE option. Each public level method passes a short
 * level string to one of three writeLog overloads: message only, throwable only, or both. The
 * overload's when block then picks the matching Log call. Each writer checks the privacy option
 * again at every call.
 */
package ch.abacus.android.abaclik3.base

import android.util.Log
import org.koin.core.KoinComponent
import org.koin.java.KoinJavaComponent

class AbaLog: KoinComponent {
    companion object {
        /**
         * This is injected lazily from Koin when first used, so Koin must be started before the
         * first log call. Later calls see whatever currentOption the shared manager holds at that
         * moment.
         */
        private val privacySettingsManager: PrivacySettingsManager by KoinJavaComponent.inject(PrivacySettingsManager::class.java)

        /**
         * This writes to standard output rather than Logcat, under the same privacy check.
         */
        fun println(msg: String){
            if(privacySettingsManager.isCurrentOptionComplete()) {
                kotlin.io.println(msg)
            }
        }

        fun println(priority: Int, tag: String, msg: String){
            if(privacySettingsManager.isCurrentOptionComplete()){
                Log.println(priority, tag, msg)
            }
        }

        fun d(tag: String?, msg:String) {
            writeLog("d", tag, msg)
        }

        fun d(tag: String?, msg:String?, error: Throwable?) {
            writeLog("d", tag, msg, error)
        }

        fun e(tag: String?, msg: String) {
            writeLog("e", tag, msg)
        }

        fun e(tag: String?, msg: String?, error: Throwable?) {
            writeLog("e", tag, msg, error)
        }

        fun i(tag: String?, msg: String) {
            writeLog("i", tag, msg)
        }

        fun i(tag: String?, msg: String?, error: Throwable?) {
            writeLog("i", tag, msg, error)
        }

        fun v(tag: String?, msg: String) {
            writeLog("v", tag, msg)
        }

        fun v(tag: String?, msg: String?, error: Throwable?) {
            writeLog("v", tag, msg, error)
        }

        fun w(tag: String?, msg: String) {
            writeLog("w", tag, msg)
        }

        /**
         * No message is given, so the throwable-only overload passes a null error through to
         * Log.w.
         */
        fun w(tag: String?, error: Throwable?) {
            writeLog("w", tag, error)
        }

        fun w(tag: String?, msg: String?, error: Throwable?) {
            writeLog("w", tag, msg, error)
        }

        fun wtf(tag: String?, msg: String?) {
            writeLog("wtf", tag, msg)
        }

        fun wtf(tag: String?, error: Throwable) {
            writeLog("wtf", tag, error)
        }

        fun wtf(tag: String?, msg: String?, error: Throwable?) {
            writeLog("wtf", tag, msg, error)
        }

        /**
         * For "d" through "w", a null message is silently skipped. "wtf" passes a null message on
         * to Log.wtf. Any other level string writes nothing.
         */
        private  fun writeLog(level: String?, tag: String?, msg: String?) {
            if(!privacySettingsManager.isCurrentOptionComplete())
                return

            // The level strings must match exactly the literals passed by the public methods.
            when(level) {
                "d" -> {
                    msg?.let {
                        Log.d(tag, msg)
                    }
                }
                "e" -> {
                    msg?.let {
                        Log.e(tag, msg)
                    }
                }
                "i" -> {
                    msg?.let {
                        Log.i(tag, msg)
                    }
                }
                "v" -> {
                    msg?.let {
                        Log.v(tag, msg)
                    }
                }
                "w" -> {
                    msg?.let {
                        Log.w(tag, msg)
                    }
                }
                "wtf" -> {
                    Log.wtf(tag, msg)
                }
            }
        }

        /**
         * Only "w" and "wtf" are handled here. "w" logs even with a null error, while "wtf" skips
         * a null error.
         */
        private  fun writeLog(level: String?, tag: String?, error: Throwable?) {
            if(!privacySettingsManager.isCurrentOptionComplete())
                return

            when(level) {
                "w" -> {
                    Log.w(tag, error)
                }
                "wtf" -> {
                    error?.let {
                        Log.wtf(tag, error)
                    }
                }
            }
        }

        /**
         * Unlike the message-only overload, every level here forwards msg and error as they are,
         * including nulls.
         */
        private  fun writeLog(level: String?, tag: String?, msg: String?, error: Throwable?) {
            if(!privacySettingsManager.isCurrentOptionComplete())
                return

            when(level) {
                "d" -> {
                    Log.d(tag, msg,error)
                }
                "e" -> {
                    Log.e(tag, msg, error)
                }
                "i" -> {
                    Log.i(tag, msg, error)
                }
                "v" -> {
                    Log.v(tag, msg, error)
                }
                "w" -> {
                    Log.w(tag, msg, error)
                }
                "wtf" -> {
                    Log.wtf(tag, msg, error)
                }
            }
        }
    }
}
