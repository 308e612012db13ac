/*
 * Gates every log call on one shared static flag, IS_NEED_PRINT_LOG, which is false until
 * setIsNeedPrintLog or a direct write sets it. The outer static methods only forward to the single
 * Companion instance. Each Companion method reads the flag at call time and then writes either
 * through android.util.Log, using DEFAULT_TAG when no tag is given, or through the Logger library
 * with Logger.t(tag). The collection, xml, json and *Logger variants take the Logger path. Until
 * the flag is true, nothing is printed by any of these methods.
 */
package com.belvalin.android.module.utils;

import android.support.annotation.NonNull;
import android.util.Log;

import com.orhanobut.logger.Logger;

import java.util.Collection;

/**
 * 日志log相关.
 */

public final class LogUtil {
    /**
     * A boolean field defaults to false, so logging is off from class load until it is turned on.
     * Every call reads it afresh, so a change affects the calls that follow.
     */
    public static boolean IS_NEED_PRINT_LOG;
    /**
     * Used as the tag by the one-argument v, d, i, w and e methods of Companion.
     */
    private static final String DEFAULT_TAG = "HEALTH_CITY";
    /**
     * Companion's constructor is private, so this is the only instance, and every static method
     * below forwards to it.
     */
    public static final LogUtil.Companion Companion = new LogUtil.Companion();

    // The app's callers use these long names: info = i, warn = w, error = e, debug = d, log = v,
    // print = i, logDebug = dLogger.
    public static void info(String msg) { Companion.i(msg); }
    public static void info(String tag, String msg) { Companion.i(tag, msg); }
    public static void warn(String tag, String msg) { Companion.w(tag, msg); }
    public static void error(String msg) { Companion.e(msg); }
    public static void error(String tag, String msg) { Companion.e(tag, msg); }
    public static void debug(String msg) { Companion.d(msg); }
    public static void debug(String tag, String msg) { Companion.d(tag, msg); }
    public static void log(String msg) { Companion.v(msg); }
    public static void log(String tag, String msg) { Companion.v(tag, msg); }
    public static void print(String tag, String msg) { Companion.i(tag, msg); }
    /**
     * Unlike debug, logDebug goes through Logger.t(tag).d instead of Log.d.
     */
    public static void logDebug(String tag, String msg) { Companion.dLogger(tag, msg); }

    public static final void v(@NonNull String msg) {
        Companion.v(msg);
    }

    public static final void i(@NonNull String tag, @NonNull String msg) {
        Companion.i(tag, msg);
    }

    /**
     * Hands the Collection object itself to Logger's d method. How its elements are rendered is
     * left to Logger.
     */
    public static final void collection(@NonNull String tag, @NonNull Collection<?> collection) {
        Companion.collection(tag, collection);
    }

    /**
     * Besides writing the public field directly, this is the only way the flag is changed.
     */
    public static final void setIsNeedPrintLog(boolean isNeedPrintLog) {
        Companion.setIsNeedPrintLog(isNeedPrintLog);
    }

    public static final void d(@NonNull String msg) {
        Companion.d(msg);
    }

    public static final void w(@NonNull String tag, @NonNull String msg) {
        Companion.w(tag, msg);
    }

    public static final void i(@NonNull String msg) {
        Companion.i(msg);
    }

    public static final void e(@NonNull String tag, @NonNull String msg) {
        Companion.e(tag, msg);
    }

    public static final void w(@NonNull String msg) {
        Companion.w(msg);
    }

    public static final void v(@NonNull String tag, @NonNull String msg) {
        Companion.v(tag, msg);
    }

    public static final void e(@NonNull String msg) {
        Companion.e(msg);
    }

    public static final void d(@NonNull String tag, @NonNull String msg) {
        Companion.d(tag, msg);
    }

    /**
     * xml and json pass msg to Logger's xml and json methods instead of Log. Both obey the same
     * flag as the plain methods.
     */
    public static final void xml(@NonNull String tag, @NonNull String msg) {
        Companion.xml(tag, msg);
    }

    public static final void vLogger(@NonNull String tag, @NonNull String msg) {
        Companion.vLogger(tag, msg);
    }

    public static final void dLogger(@NonNull String tag, @NonNull String msg) {
        Companion.dLogger(tag, msg);
    }

    public static final void iLogger(@NonNull String tag, @NonNull String msg) {
        Companion.iLogger(tag, msg);
    }

    public static final void wLogger(@NonNull String tag, @NonNull String msg) {
        Companion.wLogger(tag, msg);
    }

    public static final void json(@NonNull String tag, @NonNull String msg) {
        Companion.json(tag, msg);
    }

    public static final void eLogger(@NonNull String tag, @NonNull String msg) {
        Companion.eLogger(tag, msg);
    }

    /**
     * Holds no state of its own. Every method checks LogUtil.IS_NEED_PRINT_LOG before doing
     * anything.
     */
    public static final class Companion {
        private Companion() {
        }

        /**
         * When the flag is false the method returns without logging. The caller has still built
         * msg, so string building at call sites costs time even with logging off.
         */
        public final void i(@NonNull String tag, @NonNull String msg) {
            if (LogUtil.IS_NEED_PRINT_LOG) {
                Log.i(tag, msg);
            }
        }

        public final void v(@NonNull String tag, @NonNull String msg) {
            if (LogUtil.IS_NEED_PRINT_LOG) {
                Log.v(tag, msg);
            }
        }

        /**
         * One-argument variants always log under DEFAULT_TAG.
         */
        public final void v(@NonNull String msg) {
            if (LogUtil.IS_NEED_PRINT_LOG) {
                Log.v(DEFAULT_TAG, msg);
            }
        }

        public final void d(@NonNull String tag, @NonNull String msg) {
            if (LogUtil.IS_NEED_PRINT_LOG) {
                Log.d(tag, msg);
            }
        }

        public final void d(@NonNull String msg) {
            if (LogUtil.IS_NEED_PRINT_LOG) {
                Log.d(DEFAULT_TAG, msg);
            }
        }

        public final void i(@NonNull String msg) {
            if (LogUtil.IS_NEED_PRINT_LOG) {
                Log.i(DEFAULT_TAG, msg);
            }
        }

        public final void collection(@NonNull String tag, @NonNull Collection<?> collection) {
            if (LogUtil.IS_NEED_PRINT_LOG) {
                // Logger.t(tag) picks the tag used for this Logger call. Every Logger-based method
                // here follows this same pattern.
                Logger.t(tag).d(collection);
            }
        }

        public final void xml(@NonNull String tag, @NonNull String msg) {
            if (LogUtil.IS_NEED_PRINT_LOG) {
                Logger.t(tag).xml(msg);
            }
        }

        public final void w(@NonNull String tag, @NonNull String msg) {
            if (LogUtil.IS_NEED_PRINT_LOG) {
                Log.w(tag, msg);
            }
        }

        public final void w(@NonNull String msg) {
            if (LogUtil.IS_NEED_PRINT_LOG) {
                Log.w(DEFAULT_TAG, msg);
            }
        }

        public final void e(@NonNull String tag, @NonNull String msg) {
            if (LogUtil.IS_NEED_PRINT_LOG) {
                Log.e(tag, msg);
            }
        }

        public final void e(@NonNull String msg) {
            if (LogUtil.IS_NEED_PRINT_LOG) {
                Log.e(DEFAULT_TAG, msg);
            }
        }

        public final void vLogger(@NonNull String tag, @NonNull String msg) {
            if (LogUtil.IS_NEED_PRINT_LOG) {
                Logger.t(tag).v(msg);
            }
        }

        public final void dLogger(@NonNull String tag, @NonNull String msg) {
            if (LogUtil.IS_NEED_PRINT_LOG) {
                Logger.t(tag).d(msg);
            }
        }

        public final void iLogger(@NonNull String tag, @NonNull String msg) {
            if (LogUtil.IS_NEED_PRINT_LOG) {
                Logger.t(tag).i(msg);
            }
        }

        public final void wLogger(@NonNull String tag, @NonNull String msg) {
            if (LogUtil.IS_NEED_PRINT_LOG) {
                Logger.t(tag).w(msg);
            }
        }

        public final void json(@NonNull String tag, @NonNull String msg) {
            if (LogUtil.IS_NEED_PRINT_LOG) {
                Logger.t(tag).json(msg);
            }
        }

        public final void eLogger(@NonNull String tag, @NonNull String msg) {
            if (LogUtil.IS_NEED_PRINT_LOG) {
                Logger.t(tag).e(msg);
            }
        }

        /**
         * Writes the outer static field, which every method of both classes reads, so one call
         * switches all logging on or off.
         */
        public final void setIsNeedPrintLog(boolean isNeedPrintLog) {
            LogUtil.IS_NEED_PRINT_LOG = isNeedPrintLog;
        }
    }
}
