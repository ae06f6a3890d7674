package com.android.databinding.library;

public final class R {
    private R() {}

    public static final class attr {
        public static final int font = 0x7f0400f2;
        public static final int fontProviderAuthority = 0x7f0400f4;
        public static final int fontProviderCerts = 0x7f0400f5;
        public static final int fontProviderFetchStrategy = 0x7f0400f6;
        public static final int fontProviderFetchTimeout = 0x7f0400f7;
        public static final int fontProviderPackage = 0x7f0400f8;
        public static final int fontProviderQuery = 0x7f0400f9;
        public static final int fontStyle = 0x7f0400fa;
        public static final int fontWeight = 0x7f0400fc;

        private attr() {}
    }

    public static final class bool {
        public static final int abc_action_bar_embed_tabs = 0x7f050000;

        private bool() {}
    }

    public static final class color {
        public static final int notification_action_color_filter = 0x7f06008b;
        public static final int notification_icon_bg_color = 0x7f06008c;
        public static final int ripple_material_light = 0x7f0600a6;
        public static final int secondary_text_default_material_light = 0x7f0600a9;

        private color() {}
    }

    public static final class dimen {
        public static final int compat_button_inset_horizontal_material = 0x7f07004f;
        public static final int compat_button_inset_vertical_material = 0x7f070050;
        public static final int compat_button_padding_horizontal_material = 0x7f070051;
        public static final int compat_button_padding_vertical_material = 0x7f070052;
        public static final int compat_control_corner_material = 0x7f070053;
        public static final int notification_action_icon_size = 0x7f070247;
        public static final int notification_action_text_size = 0x7f070248;
        public static final int notification_big_circle_margin = 0x7f070249;
        public static final int notification_content_margin_start = 0x7f07024a;
        public static final int notification_large_icon_height = 0x7f07024b;
        public static final int notification_large_icon_width = 0x7f07024c;
        public static final int notification_main_column_padding_top = 0x7f07024d;
        public static final int notification_media_narrow_margin = 0x7f07024e;
        public static final int notification_right_icon_size = 0x7f07024f;
        public static final int notification_right_side_padding_top = 0x7f070250;
        public static final int notification_small_icon_background_padding = 0x7f070251;
        public static final int notification_small_icon_size_as_large = 0x7f070252;
        public static final int notification_subtext_size = 0x7f070253;
        public static final int notification_top_pad = 0x7f070254;
        public static final int notification_top_pad_large_text = 0x7f070255;

        private dimen() {}
    }

    public static final class drawable {
        public static final int notification_action_background = 0x7f0800dd;
        public static final int notification_bg = 0x7f0800de;
        public static final int notification_bg_low = 0x7f0800df;
        public static final int notification_bg_low_normal = 0x7f0800e0;
        public static final int notification_bg_low_pressed = 0x7f0800e1;
        public static final int notification_bg_normal = 0x7f0800e2;
        public static final int notification_bg_normal_pressed = 0x7f0800e3;
        public static final int notification_icon_background = 0x7f0800e4;
        public static final int notification_template_icon_bg = 0x7f0800e5;
        public static final int notification_template_icon_low_bg = 0x7f0800e6;
        public static final int notification_tile_bg = 0x7f0800e7;
        public static final int notify_panel_notification_icon_bg = 0x7f0800e8;

        private drawable() {}
    }

    public static final class id {
        public static final int action_container = 0x7f090023;
        public static final int action_divider = 0x7f090025;
        public static final int action_image = 0x7f090026;
        public static final int action_text = 0x7f09002c;
        public static final int actions = 0x7f09002d;
        public static final int async = 0x7f090038;
        public static final int blocking = 0x7f09003f;
        public static final int chronometer = 0x7f090062;
        public static final int dataBinding;
        public static final int forever = 0x7f09009f;
        public static final int icon = 0x7f0900ab;
        public static final int icon_group = 0x7f0900ac;
        public static final int info = 0x7f0900af;
        public static final int italic = 0x7f0900b1;
        public static final int line1 = 0x7f0900e1;
        public static final int line3 = 0x7f0900e2;
        public static final int normal = 0x7f090105;
        public static final int notification_background = 0x7f090106;
        public static final int notification_main_column = 0x7f090107;
        public static final int notification_main_column_container = 0x7f090108;
        public static final int right_icon = 0x7f090122;
        public static final int right_side = 0x7f090123;
        public static final int text = 0x7f090188;
        public static final int text2 = 0x7f090189;
        public static final int time = 0x7f090193;
        public static final int title = 0x7f090195;

        // Assigned at class init so the value is not inlined as a compile-time constant
        static {
            dataBinding = 0x7f090070;
        }

        private id() {}
    }

    public static final class integer {
        public static final int status_bar_notification_info_maxnum = 0x7f0a000f;

        private integer() {}
    }

    public static final class layout {
        public static final int notification_action = 0x7f0c006a;
        public static final int notification_action_tombstone = 0x7f0c006b;
        public static final int notification_template_custom_big = 0x7f0c0072;
        public static final int notification_template_icon_group = 0x7f0c0073;
        public static final int notification_template_part_chronometer = 0x7f0c0077;
        public static final int notification_template_part_time = 0x7f0c0078;

        private layout() {}
    }

    public static final class string {
        public static final int status_bar_notification_info_overflow = 0x7f10010b;

        private string() {}
    }

    public static final class style {
        public static final int TextAppearance_Compat_Notification = 0x7f11014d;
        public static final int TextAppearance_Compat_Notification_Info = 0x7f11014e;
        public static final int TextAppearance_Compat_Notification_Line2 = 0x7f110150;
        public static final int TextAppearance_Compat_Notification_Time = 0x7f110153;
        public static final int TextAppearance_Compat_Notification_Title = 0x7f110155;
        public static final int Widget_Compat_NotificationActionContainer = 0x7f1101fd;
        public static final int Widget_Compat_NotificationActionText = 0x7f1101fe;

        private style() {}
    }

    public static final class styleable {
        public static final int[] FontFamily = {
            0x7f0400f4, 0x7f0400f5, 0x7f0400f6, 0x7f0400f7,
            0x7f0400f8, 0x7f0400f9
        };
        public static final int FontFamily_fontProviderAuthority = 0x00000000;
        public static final int FontFamily_fontProviderCerts = 0x00000001;
        public static final int FontFamily_fontProviderFetchStrategy = 0x00000002;
        public static final int FontFamily_fontProviderFetchTimeout = 0x00000003;
        public static final int FontFamily_fontProviderPackage = 0x00000004;
        public static final int FontFamily_fontProviderQuery = 0x00000005;
        public static final int[] FontFamilyFont = {
            0x01010532, 0x01010533, 0x0101053f, 0x0101056f,
            0x01010570, 0x7f0400f2, 0x7f0400fa, 0x7f0400fb,
            0x7f0400fc, 0x7f040284
        };
        public static final int FontFamilyFont_android_font = 0x00000000;
        public static final int FontFamilyFont_android_fontStyle = 0x00000002;
        public static final int FontFamilyFont_android_fontVariationSettings = 0x00000004;
        public static final int FontFamilyFont_android_fontWeight = 0x00000001;
        public static final int FontFamilyFont_android_ttcIndex = 0x00000003;
        public static final int FontFamilyFont_font = 0x00000005;
        public static final int FontFamilyFont_fontStyle = 0x00000006;
        public static final int FontFamilyFont_fontVariationSettings = 0x00000007;
        public static final int FontFamilyFont_fontWeight = 0x00000008;
        public static final int FontFamilyFont_ttcIndex = 0x00000009;

        private styleable() {}
    }
}
