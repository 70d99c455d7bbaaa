package com.yalantis.pulltorefresh.library;

public final class R {
    public static final class attr {
        public static final int type=0x7f01016f;
    }
    public static final class drawable {
        public static final int buildings=0x7f0200e9;
        public static final int ic_launcher=0x7f02021b;
        public static final int ref_background=0x7f0203a4;
        public static final int ref_penguin=0x7f0203a5;
        public static final int ref_penguin_standing=0x7f0203a6;
        public static final int ref_trees=0x7f0203a7;
        public static final int sky=0x7f020403;
        public static final int sun=0x7f020425;
    }
    public static final class id {
        public static final int jet=0x7f0f005e;
        public static final int sun=0x7f0f005f;
    }
    public static final class layout {
        public static final int test=0x7f030198;
    }
    public static final class string {
        public static final int app_name=0x7f0902b4;
    }
    public static final class style {
        public static final int AppBaseTheme=0x7f0b000b;
        public static final int AppTheme=0x7f0b00a6;
    }
    public static final class styleable {
        /** Attributes that can be used with a <code>RefreshView</code>.
                            @see #RefreshView_type
         */
        public static final int[] RefreshView={
            0x7f01016f
        };
        /**
          <p>This symbol is the offset where the {@link com.yalantis.pulltorefresh.library.R.attr#type}
          attribute's value can be found in the {@link #RefreshView} array.
        */
        public static final int RefreshView_type=0;
    };
}
