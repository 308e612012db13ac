package com.belvalin.android.module.utils;

import android.util.Log;

import java.util.Collection;

/**
 * 日志log相关.
 */

@kotlin.x(a = 1, b = {1, 1, 15}, c = {1, 0, 3}, d = "\0\f\n\u0002\u0018\u0002\n\u0002\u0010\0\n\u0002\b\u0003\u0018\0 \u00032\u00020\u0001:\u0001\u0003B\u0005\u00a2\u0006\u0002\u0010\u0002\u00a8\u0006\u0004", e = {"Lcom/belvalin/android/module/utils/LogUtil;", "", "()V", "Companion", "library_release"})
public final class LogUtil {
    @kotlin.jvm.c
    public static boolean IS_NEED_PRINT_LOG;
    private static final String DEFAULT_TAG = "HEALTH_CITY";
    public static final LogUtil.Companion Companion = new LogUtil.Companion(null);

    @kotlin.jvm.h
    public static final void v(@org.b.a.d String msg) {
        Companion.v(msg);
    }

    @kotlin.jvm.h
    public static final void i(@org.b.a.d String tag, @org.b.a.d String msg) {
        Companion.i(tag, msg);
    }

    @kotlin.jvm.h
    public static final void collection(@org.b.a.d String tag, @org.b.a.d Collection<?> collection) {
        Companion.collection(tag, collection);
    }

    @kotlin.jvm.h
    public static final void setIsNeedPrintLog(boolean isNeedPrintLog) {
        Companion.setIsNeedPrintLog(isNeedPrintLog);
    }

    @kotlin.jvm.h
    public static final void d(@org.b.a.d String msg) {
        Companion.d(msg);
    }

    @kotlin.jvm.h
    public static final void w(@org.b.a.d String tag, @org.b.a.d String msg) {
        Companion.w(tag, msg);
    }

    @kotlin.jvm.h
    public static final void i(@org.b.a.d String msg) {
        Companion.i(msg);
    }

    @kotlin.jvm.h
    public static final void e(@org.b.a.d String tag, @org.b.a.d String msg) {
        Companion.e(tag, msg);
    }

    @kotlin.jvm.h
    public static final void w(@org.b.a.d String msg) {
        Companion.w(msg);
    }

    @kotlin.jvm.h
    public static final void v(@org.b.a.d String tag, @org.b.a.d String msg) {
        Companion.v(tag, msg);
    }

    @kotlin.jvm.h
    public static final void e(@org.b.a.d String msg) {
        Companion.e(msg);
    }

    @kotlin.jvm.h
    public static final void d(@org.b.a.d String tag, @org.b.a.d String msg) {
        Companion.d(tag, msg);
    }

    @kotlin.jvm.h
    public static final void xml(@org.b.a.d String tag, @org.b.a.d String msg) {
        Companion.xml(tag, msg);
    }

    @kotlin.jvm.h
    public static final void vLogger(@org.b.a.d String tag, @org.b.a.d String msg) {
        Companion.vLogger(tag, msg);
    }

    @kotlin.jvm.h
    public static final void dLogger(@org.b.a.d String tag, @org.b.a.d String msg) {
        Companion.dLogger(tag, msg);
    }

    @kotlin.jvm.h
    public static final void iLogger(@org.b.a.d String tag, @org.b.a.d String msg) {
        Companion.iLogger(tag, msg);
    }

    @kotlin.jvm.h
    public static final void wLogger(@org.b.a.d String tag, @org.b.a.d String msg) {
        Companion.wLogger(tag, msg);
    }

    @kotlin.jvm.h
    public static final void json(@org.b.a.d String tag, @org.b.a.d String msg) {
        Companion.json(tag, msg);
    }

    @kotlin.jvm.h
    public static final void eLogger(@org.b.a.d String tag, @org.b.a.d String msg) {
        Companion.eLogger(tag, msg);
    }

    @kotlin.x(a = 1, b = {1, 1, 15}, c = {1, 0, 3}, d = "\0&\n\u0002\u0018\u0002\n\u0002\u0010\0\n\u0002\b\u0002\n\u0002\u0010\u000e\n\0\n\u0002\u0010\u000b\n\0\n\u0002\u0010\u0002\n\0\n\u0002\u0010\u001e\n\u0002\b\u0010\b\u0086\u0003\u0018\u00002\u00020\u0001B\u0007\b\u0002\u00a2\u0006\u0002\u0010\u0002J\u001c\u0010\u0007\u001a\u00020\b2\u0006\u0010\t\u001a\u00020\u00042\n\u0010\u0007\u001a\u0006\u0012\u0002\b\u00030\nH\u0007J\u0010\u0010\u000b\u001a\u00020\b2\u0006\u0010\f\u001a\u00020\u0004H\u0007J\u0018\u0010\u000b\u001a\u00020\b2\u0006\u0010\t\u001a\u00020\u00042\u0006\u0010\f\u001a\u00020\u0004H\u0007J\u0018\u0010\r\u001a\u00020\b2\u0006\u0010\t\u001a\u00020\u00042\u0006\u0010\f\u001a\u00020\u0004H\u0007J\u0010\u0010\u000e\u001a\u00020\b2\u0006\u0010\f\u001a\u00020\u0004H\u0007J\u0018\u0010\u000e\u001a\u00020\b2\u0006\u0010\t\u001a\u00020\u00042\u0006\u0010\f\u001a\u00020\u0004H\u0007J\u0018\u0010\u000f\u001a\u00020\b2\u0006\u0010\t\u001a\u00020\u00042\u0006\u0010\f\u001a\u00020\u0004H\u0007J\u0010\u0010\u0010\u001a\u00020\b2\u0006\u0010\f\u001a\u00020\u0004H\u0007J\u0018\u0010\u0010\u001a\u00020\b2\u0006\u0010\t\u001a\u00020\u00042\u0006\u0010\f\u001a\u00020\u0004H\u0007J\u0018\u0010\u0011\u001a\u00020\b2\u0006\u0010\t\u001a\u00020\u00042\u0006\u0010\f\u001a\u00020\u0004H\u0007J\u0018\u0010\u0012\u001a\u00020\b2\u0006\u0010\t\u001a\u00020\u00042\u0006\u0010\f\u001a\u00020\u0004H\u0007J\u0010\u0010\u0013\u001a\u00020\b2\u0006\u0010\u0014\u001a\u00020\u0006H\u0007J\u0010\u0010\u0015\u001a\u00020\b2\u0006\u0010\f\u001a\u00020\u0004H\u0007J\u0018\u0010\u0015\u001a\u00020\b2\u0006\u0010\t\u001a\u00020\u00042\u0006\u0010\f\u001a\u00020\u0004H\u0007J\u0018\u0010\u0016\u001a\u00020\b2\u0006\u0010\t\u001a\u00020\u00042\u0006\u0010\f\u001a\u00020\u0004H\u0007J\u0010\u0010\u0017\u001a\u00020\b2\u0006\u0010\f\u001a\u00020\u0004H\u0007J\u0018\u0010\u0017\u001a\u00020\b2\u0006\u0010\t\u001a\u00020\u00042\u0006\u0010\f\u001a\u00020\u0004H\u0007J\u0018\u0010\u0018\u001a\u00020\b2\u0006\u0010\t\u001a\u00020\u00042\u0006\u0010\f\u001a\u00020\u0004H\u0007J\u0018\u0010\u0019\u001a\u00020\b2\u0006\u0010\t\u001a\u00020\u00042\u0006\u0010\f\u001a\u00020\u0004H\u0007R\u000e\u0010\u0003\u001a\u00020\u0004X\u0082T\u00a2\u0006\u0002\n\0R\u0012\u0010\u0005\u001a\u00020\u00068\u0006@\u0006X\u0087\u000e\u00a2\u0006\u0002\n\0\u00a8\u0006\u001a", e = {"Lcom/belvalin/android/module/utils/LogUtil$Companion;", "", "()V", "DEFAULT_TAG", "", "IS_NEED_PRINT_LOG", "", "collection", "", "tag", "", "d", "msg", "dLogger", "e", "eLogger", "i", "iLogger", "json", "setIsNeedPrintLog", "isNeedPrintLog", "v", "vLogger", "w", "wLogger", "xml", "library_release"})
    public static final class Companion {
        private Companion() {
        }

        public Companion(kotlin.jvm.b.v marker) {
            this();
        }

        @kotlin.jvm.h
        public final void i(@org.b.a.d String tag, @org.b.a.d String msg) {
            if (LogUtil.IS_NEED_PRINT_LOG) {
                Log.i(tag, msg);
            }
        }

        @kotlin.jvm.h
        public final void v(@org.b.a.d String tag, @org.b.a.d String msg) {
            if (LogUtil.IS_NEED_PRINT_LOG) {
                Log.v(tag, msg);
            }
        }

        @kotlin.jvm.h
        public final void v(@org.b.a.d String msg) {
            if (LogUtil.IS_NEED_PRINT_LOG) {
                Log.v("HEALTH_CITY", msg);
            }
        }

        @kotlin.jvm.h
        public final void d(@org.b.a.d String tag, @org.b.a.d String msg) {
            if (LogUtil.IS_NEED_PRINT_LOG) {
                Log.d(tag, msg);
            }
        }

        @kotlin.jvm.h
        public final void d(@org.b.a.d String msg) {
            if (LogUtil.IS_NEED_PRINT_LOG) {
                Log.d("HEALTH_CITY", msg);
            }
        }

        @kotlin.jvm.h
        public final void i(@org.b.a.d String msg) {
            if (LogUtil.IS_NEED_PRINT_LOG) {
                Log.i("HEALTH_CITY", msg);
            }
        }

        @kotlin.jvm.h
        public final void collection(@org.b.a.d String tag, @org.b.a.d Collection<?> collection) {
            if (LogUtil.IS_NEED_PRINT_LOG) {
                com.a.a.j.a(tag).a(collection);
            }
        }

        @kotlin.jvm.h
        public final void xml(@org.b.a.d String tag, @org.b.a.d String msg) {
            if (LogUtil.IS_NEED_PRINT_LOG) {
                com.a.a.j.a(tag).e(msg);
            }
        }

        @kotlin.jvm.h
        public final void w(@org.b.a.d String tag, @org.b.a.d String msg) {
            if (LogUtil.IS_NEED_PRINT_LOG) {
                Log.w(tag, msg);
            }
        }

        @kotlin.jvm.h
        public final void w(@org.b.a.d String msg) {
            if (LogUtil.IS_NEED_PRINT_LOG) {
                Log.w("HEALTH_CITY", msg);
            }
        }

        @kotlin.jvm.h
        public final void e(@org.b.a.d String tag, @org.b.a.d String msg) {
            if (LogUtil.IS_NEED_PRINT_LOG) {
                Log.e(tag, msg);
            }
        }

        @kotlin.jvm.h
        public final void e(@org.b.a.d String msg) {
            if (LogUtil.IS_NEED_PRINT_LOG) {
                Log.e("HEALTH_CITY", msg);
            }
        }

        @kotlin.jvm.h
        public final void vLogger(@org.b.a.d String tag, @org.b.a.d String msg) {
            if (LogUtil.IS_NEED_PRINT_LOG) {
                com.a.a.j.a(tag).a(msg, new Object[0]);
            }
        }

        @kotlin.jvm.h
        public final void dLogger(@org.b.a.d String tag, @org.b.a.d String msg) {
            if (LogUtil.IS_NEED_PRINT_LOG) {
                com.a.a.j.a(tag).d(msg);
            }
        }

        @kotlin.jvm.h
        public final void iLogger(@org.b.a.d String tag, @org.b.a.d String msg) {
            if (LogUtil.IS_NEED_PRINT_LOG) {
                com.a.a.j.a(tag).c(msg, new Object[0]);
            }
        }

        @kotlin.jvm.h
        public final void wLogger(@org.b.a.d String tag, @org.b.a.d String msg) {
            if (LogUtil.IS_NEED_PRINT_LOG) {
                com.a.a.j.a(tag).b(msg, new Object[0]);
            }
        }

        @kotlin.jvm.h
        public final void json(@org.b.a.d String tag, @org.b.a.d String msg) {
            if (LogUtil.IS_NEED_PRINT_LOG) {
                com.a.a.j.a(tag).b(msg);
            }
        }

        @kotlin.jvm.h
        public final void eLogger(@org.b.a.d String tag, @org.b.a.d String msg) {
            if (LogUtil.IS_NEED_PRINT_LOG) {
                com.a.a.j.a(tag).c(msg);
            }
        }

        @kotlin.jvm.h
        public final void setIsNeedPrintLog(boolean isNeedPrintLog) {
            LogUtil.IS_NEED_PRINT_LOG = isNeedPrintLog;
        }
    }
}
