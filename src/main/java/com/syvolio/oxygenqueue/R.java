package com.syvolio.oxygenqueue;

public final class R {
    private R() {}

    public static final class color {
        private color() {}

        public static int colorAccent = 2131034154;
        public static int colorPrimary = 2131034155;
        public static int colorPrimaryDark = 2131034156;
        public static int colorWhite = 2131034157;
        public static int darkBackground = 2131034158;
    }

    public static final class drawable {
        private drawable() {}

        public static int ic_settings = 2131165285;
        public static int logo = 2131165286;
        public static int oxygenq_logo_green_72dpi = 2131165302;
        public static int oxygenq_support_v3 = 2131165303;
    }

    public static final class id {
        private id() {}

        public static int layout = 2131230852;
        public static int linearLayout3 = 2131230857;
        public static int linearLayout5 = 2131230858;
        public static int password = 2131230883;
        public static int preference = 2131230890;
        public static int progressBar = 2131230891;
        public static int settingsButton = 2131230923;
        public static int statusTextView = 2131230949;
        public static int status_logo = 2131230950;
        public static int status_support_logo = 2131230951;
        public static int versionTextView = 2131230989;
    }

    public static final class layout {
        private layout() {}

        public static int activity_browser = 2131427356;
        public static int activity_status = 2131427357;
        public static int dialog_password = 2131427372;
    }

    public static final class mipmap {
        private mipmap() {}

        public static int ic_launcher = 2131492864;
        public static int ic_launcher_round = 2131492865;
    }

    public static final class string {
        private string() {}

        public static int app_name = 2131558439;
        public static int settings_category_title_accesscontrol = 2131558454;
        public static int settings_category_title_actions = 2131558455;
        public static int settings_category_title_settings = 2131558456;
        public static int settings_message_password_removed = 2131558457;
        public static int settings_message_password_set = 2131558458;
        public static int settings_message_reset = 2131558459;
        public static int settings_summary_autostart = 2131558460;
        public static int settings_summary_empty_address = 2131558461;
        public static int settings_summary_empty_password = 2131558462;
        public static int settings_summary_exitapp = 2131558463;
        public static int settings_summary_reset = 2131558464;
        public static int settings_title_autostart = 2131558465;
        public static int settings_title_exitapp = 2131558466;
        public static int settings_title_password = 2131558467;
        public static int settings_title_reset = 2131558468;
        public static int settings_title_server_address = 2131558469;
        public static int settings_warningdialog_cancel = 2131558470;
        public static int settings_warningdialog_confirm = 2131558471;
        public static int settings_warningdialog_message = 2131558472;
        public static int settings_warningdialog_title = 2131558473;
        public static int status_button_settings = 2131558475;
        public static int status_logo_description = 2131558476;
        public static int status_message_connecting = 2131558477;
        public static int status_message_firstrun = 2131558478;
        public static int status_message_startup = 2131558479;
        public static int status_passworddialog_cancel = 2131558480;
        public static int status_passworddialog_confirm = 2131558481;
        public static int status_passworddialog_title = 2131558482;
        public static int status_passworddialog_wrong_pw = 2131558483;
    }

    public static final class style {
        private style() {}

        public static int AppTheme = 2131623942;
    }

    public static final class xml {
        private xml() {}

        public static int device_filter = 2131755008;
        public static int preferences = 2131755009;
    }
}
