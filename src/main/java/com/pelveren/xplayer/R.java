package com.pelveren.xplayer;

public final class R {
    private R() {
    }

    public static final class drawable {
        public static final int ic_back = 2131230881;
        public static final int ic_brightness = 2131230886;
        public static final int ic_enlarge = 2131230893;
        public static final int ic_narrow = 2131230909;
        public static final int ic_pause = 2131230911;
        public static final int ic_play = 2131230914;
        public static final int ic_thumb = 2131230919;
        public static final int ic_volume_off = 2131230920;
        public static final int ic_volume_up = 2131230921;
        public static final int x_video_player_center_bg = 2131231071;
        public static final int x_video_player_progressbar = 2131231072;

        private drawable() {
        }
    }

    public static final class id {
        public static final int app_video_fastForward = 2131296371;
        public static final int video_ctrl_back = 2131296957;
        public static final int video_ctrl_brightness_tv = 2131296958;
        public static final int video_ctrl_current = 2131296959;
        public static final int video_ctrl_display_box = 2131296960;
        public static final int video_ctrl_display_brightness = 2131296961;
        public static final int video_ctrl_display_seek = 2131296962;
        public static final int video_ctrl_display_tips = 2131296963;
        public static final int video_ctrl_display_tips_tv = 2131296964;
        public static final int video_ctrl_display_volume = 2131296965;
        public static final int video_ctrl_fastForward_all = 2131296966;
        public static final int video_ctrl_fastForward_target = 2131296967;
        public static final int video_ctrl_loading = 2131296968;
        public static final int video_ctrl_play = 2131296969;
        public static final int video_ctrl_progress = 2131296970;
        public static final int video_ctrl_size = 2131296971;
        public static final int video_ctrl_title = 2131296972;
        public static final int video_ctrl_total = 2131296973;
        public static final int video_ctrl_volume_icon = 2131296974;
        public static final int video_ctrl_volume_tv = 2131296975;
        public static final int video_surface = 2131296982;
        public static final int view_player_ctrl = 2131296988;
        public static final int view_x_video_player = 2131296993;

        private id() {
        }
    }

    public static final class layout {

        public static final int view_x_player = 2131493037;
        public static final int view_x_player_bottom = 2131493038;
        public static final int view_x_player_center = 2131493039;
        public static final int view_x_player_control = 2131493040;
        public static final int view_x_player_top = 2131493041;

        private layout() {

        }
    }

    public static final class string {
        public static final int app_name = 2131820631;
        public static final int tips_retry_play = 2131820881;
        public static final int tips_unsupport_video = 2131820882;

        private string() {

        }
    }

    public static final class style {

        public static final int XVideoPlayerSeekBarTheme = 2131886769;

        private style() {

        }
    }


}
