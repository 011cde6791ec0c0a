package com.google.accompanist.drawablepainter;

public final class R {

    private R() {
    }

    public static final class color {
        private color() {
        }

        public static int vector_tint_color = 0x7f060072;
        public static int vector_tint_theme_color = 0x7f060073;
    }

    public static final class id {
        private id() {
        }

        public static int accessibility_custom_action_0 = 0x7f0a0007;
        public static int accessibility_custom_action_1 = 0x7f0a0008;
        public static int accessibility_custom_action_10 = 0x7f0a0009;
        public static int accessibility_custom_action_11 = 0x7f0a000a;
        public static int accessibility_custom_action_12 = 0x7f0a000b;
        public static int accessibility_custom_action_13 = 0x7f0a000c;
        public static int accessibility_custom_action_14 = 0x7f0a000d;
        public static int accessibility_custom_action_15 = 0x7f0a000e;
        public static int accessibility_custom_action_16 = 0x7f0a000f;
        public static int accessibility_custom_action_17 = 0x7f0a0010;
        public static int accessibility_custom_action_18 = 0x7f0a0011;
        public static int accessibility_custom_action_19 = 0x7f0a0012;
        public static int accessibility_custom_action_2 = 0x7f0a0013;
        public static int accessibility_custom_action_20 = 0x7f0a0014;
        public static int accessibility_custom_action_21 = 0x7f0a0015;
        public static int accessibility_custom_action_22 = 0x7f0a0016;
        public static int accessibility_custom_action_23 = 0x7f0a0017;
        public static int accessibility_custom_action_24 = 0x7f0a0018;
        public static int accessibility_custom_action_25 = 0x7f0a0019;
        public static int accessibility_custom_action_26 = 0x7f0a001a;
        public static int accessibility_custom_action_27 = 0x7f0a001b;
        public static int accessibility_custom_action_28 = 0x7f0a001c;
        public static int accessibility_custom_action_29 = 0x7f0a001d;
        public static int accessibility_custom_action_3 = 0x7f0a001e;
        public static int accessibility_custom_action_30 = 0x7f0a001f;
        public static int accessibility_custom_action_31 = 0x7f0a0020;
        public static int accessibility_custom_action_4 = 0x7f0a0021;
        public static int accessibility_custom_action_5 = 0x7f0a0022;
        public static int accessibility_custom_action_6 = 0x7f0a0023;
        public static int accessibility_custom_action_7 = 0x7f0a0024;
        public static int accessibility_custom_action_8 = 0x7f0a0025;
        public static int accessibility_custom_action_9 = 0x7f0a0026;
        public static int androidx_compose_ui_view_composition_context = 0x7f0a0042;
        public static int compose_view_saveable_id_tag = 0x7f0a0055;
        public static int consume_window_insets_tag = 0x7f0a0056;
        public static int hide_in_inspector_tag = 0x7f0a00aa;
        public static int inspection_slot_table_set = 0x7f0a00b2;
        public static int wrapped_composition_tag = 0x7f0a0135;
    }

    public static final class string {
        private string() {
        }

        public static int close_drawer = 0x7f11002f;
        public static int close_sheet = 0x7f110030;
        public static int default_error_message = 0x7f110031;
        public static int default_popup_window_title = 0x7f110033;
        public static int dropdown_menu = 0x7f110034;
        public static int in_progress = 0x7f11006a;
        public static int indeterminate = 0x7f11006b;
        public static int navigation_menu = 0x7f1100b4;
        public static int not_selected = 0x7f1100b5;
        public static int range_end = 0x7f1100b6;
        public static int range_start = 0x7f1100b7;
        public static int selected = 0x7f1100b9;
        public static int switch_role = 0x7f1100bf;
        public static int tab = 0x7f1100c0;
        public static int template_percent = 0x7f1100c1;
    }

    public static final class style {
        private style() {
        }

        public static int DialogWindowTheme = 0x7f1200a1;
        public static int FloatingDialogWindowTheme = 0x7f1200c4;
    }
}
