package com.brabetro.dono25;

public final class R {

    private R() {
    }

    public static final class color {
        private color() {
        }

        public static int black = 0x7f060026;
        public static int launcher_blue = 0x7f060043;
        public static int purple_200 = 0x7f06005b;
        public static int purple_500 = 0x7f06005c;
        public static int purple_700 = 0x7f06005d;
        public static int tablet_accent = 0x7f06006a;
        public static int tablet_background = 0x7f06006b;
        public static int tablet_on_surface = 0x7f06006c;
        public static int tablet_surface = 0x7f06006d;
        public static int teal_200 = 0x7f06006e;
        public static int teal_700 = 0x7f06006f;
        public static int white = 0x7f060074;
    }

    public static final class dimen {
        private dimen() {
        }

        public static int tablet_column_gap = 0x7f07009e;
        public static int tablet_outer_padding = 0x7f07009f;
        public static int tablet_quick_item_width = 0x7f0700a0;
        public static int tablet_section_gap = 0x7f0700a1;
    }

    public static final class drawable {
        private drawable() {
        }

        public static int cyril = 0x7f080062;
        public static int dark_theme = 0x7f080063;
        public static int ic_avatar_placeholder = 0x7f0800b3;
        public static int ic_launcher_background = 0x7f0800ba;
        public static int ic_launcher_foreground = 0x7f0800bb;
        public static int ic_launcher_foreground_inset = 0x7f0800bc;
        public static int ic_poster_placeholder = 0x7f0800bd;
        public static int ic_social_placeholder = 0x7f0800be;
        public static int ic_telegram = 0x7f0800bf;
        public static int light_theme = 0x7f0800c0;
        public static int live_icon = 0x7f0800c1;
        public static int live_icon_dark = 0x7f0800c2;
        public static int lotin = 0x7f0800c3;
    }

    public static final class id {
        private id() {
        }

        public static int player_loading = 0x7f0a00d3;
        public static int player_webview = 0x7f0a00d4;
        public static int btnClose = 0x7f0a004a;
        public static int video_player_view = 0x7f0a0129;
        public static int youtubePlayerView = 0x7f0a0136;
    }

    public static final class layout {
        private layout() {
        }

        public static int view_player_texture = 0x7f0d0041;
        public static int view_youtube_player = 0x7f0d0042;
        public static int dialog_youtube_player = 0x7f0d0021;
    }

    public static final class mipmap {
        private mipmap() {
        }

        public static int ic_launcher = 0x7f0e0000;
        public static int ic_launcher_foreground = 0x7f0e0001;
        public static int ic_launcher_round = 0x7f0e0002;
    }

    public static final class string {
        private string() {
        }

        public static int android_auto_live_stream = 0x7f11001b;
        public static int app_name = 0x7f11001f;
    }

    public static final class style {
        private style() {
        }

        public static int Theme_MyApplication = 0x7f120133;
    }

    public static final class xml {
        private xml() {
        }

        public static int automotive_app_desc = 0x7f140000;
        public static int backup_rules = 0x7f140001;
        public static int data_extraction_rules = 0x7f140002;
    }
}
