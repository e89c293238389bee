package com.cynora.thinkchatsdk;

public final class R {
    public static final class dimen {
        public static final int activity_horizontal_margin;
        public static final int activity_vertical_margin;

        static {
            activity_horizontal_margin = 2131099723;
            activity_vertical_margin = 2131099724;
        }
    }

    public static final class string {
        public static final int action_settings = 2131558437;
        public static final int app_name = 2131558462;
        public static final int been_remove_by_admin = 2131558478;
        public static final int error_host;
        public static final int file_download_failed = 2131558655;
        public static final int hello_world = 2131558721;
        public static final int load_error = 2131558756;
        public static final int network_error = 2131558802;
        public static final int please_input_file_path = 2131558882;
        public static final int please_input_host = 2131558883;
        public static final int please_input_listener = 2131558884;
        public static final int please_input_location_info = 2131558885;
        public static final int please_input_password = 2131558887;
        public static final int please_input_picture_path = 2131558888;
        public static final int please_input_port = 2131558889;
        public static final int please_input_resourcename = 2131558892;
        public static final int please_input_uid = 2131558893;
        public static final int please_input_voice_path = 2131558897;
        public static final int please_login = 2131558907;
        public static final int send_message_failed = 2131559030;
        public static final int tc_group_operate_failed = 2131559094;
        public static final int timeout;
        public static final int unknown_addr;

        static {
            error_host = 2131558606;
            timeout = 2131559097;
            unknown_addr = 2131559169;
        }
    }

    public static final class style {
        public static final int AppBaseTheme = 2131623942;
        public static final int AppTheme = 2131623943;
    }
}
