package com.special.res_common;

public final class R {

    public static final class color {
        private color() {}

        public static final int splash_main_bg_color  = 2131034630;
        public static final int main_head_default_color  = 2131034474;
        public static final int main_head_red_color  = 2131034475;
    }

    public static final class drawable {
        private drawable() {}

        public static final int splash_ad_banner  = 2131166100;
        public static final int splash_act_bg  = 2131166099;
        public static final int header_snow= 2131165797;
        public static final int main_icon  = 2131165923;
        public static final int main_icon_36  = 2131165924;
        public static final int main_icon_36_white  = 2131165925;
        public static final int privacy_logo= 2131166029;
        public static final int cm_skin_new_main_header_broom_normal  = 2131165587;
        public static final int cm_skin_new_main_header_broom_warn  = 2131165588;
        public static final int main_icon_48_danger  = 2131165926;
        public static final int cm_splashpage_logo_cn  = 2131165589;
        public static final int wallpaper_preview  = 2131166145;
    }
}
