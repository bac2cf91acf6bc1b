package com.syvodex.appstore;

public final class R {

    private R() {}

    public static final class string {
        public static int app_name = 2131230721;
        private string() {}
    }

    public static final class color {
        public static int ink        = 2130837515;
        public static int navy_deep  = 2130837517;
        public static int navy       = 2130837516;
        public static int navy_panel = 2130837519;
        public static int navy_line  = 2130837518;
        public static int cyan       = 2130837512;
        public static int cyan_dim   = 2130837513;
        public static int slate      = 2130837522;
        public static int danger     = 2130837514;
        private color() {}
    }

    public static final class style {
        public static int Theme_Paps = 2131296264;
        private style() {}
    }

    public static final class xml {
        public static int file_paths = 2131427328;
        private xml() {}
    }

    public static final class drawable {
        public static int ic_launcher = 2130968583;
        private drawable() {}
    }
}
