package cn.solbetix.dupermission;

/**
 * @description 资源
 */
public final class R {
    private R() {

    }

    public static final class drawable {
        public static final int shape_time_select_bg = 0x7f0701ad;

        private drawable() {

        }

    }

    public static final class layout {
        public static final int dialog_open_permission_setting = 0x7f0b0090;

        private layout() {

        }

    }

    public static final class string {
        public static final int app_name = 0x7f0e0041;
        public static final int cancel = 0x7f0e0053;
        public static final int permission_msg = 0x7f0e0206;
        public static final int request_permission = 0x7f0e0274;
        public static final int text_open_setting = 0x7f0e032a;

        private string() {

        }
    }

    public static final class style {
        public static final int AlertDialogTheme = 0x7f0f0003;
        public static final int Translucent = 0x7f0f0193;

        private style() {

        }
    }

    public static final class id {

        public static final int tv_cancel = 0x7f080404;

        public static final int tv_confirm = 0x7f080411;

        public static final int tv_time_select_msg = 0x7f0804eb;

        public static final int tv_time_select_title = 0x7f0804ec;

        private id() {

        }

    }
}
