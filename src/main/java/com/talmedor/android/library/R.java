package com.talmedor.android.library;

public final class R {

    public static final class drawable {
        public static final int ic_launcher = 2130837712;
    }

    public static final class style {
        public static final int AppBaseTheme = 2131296256;
        public static final int AppTheme = 2131296257;
    }
}
