package com.cmcm.download;

public final class R {

    public static final class styleable {
        public static final int DownloadProgressButton_progress_btn_background_color = 0;
        public static final int DownloadProgressButton_progress_btn_background_second_color = 1;
        public static final int DownloadProgressButton_progress_btn_ball_style = 2;
        public static final int DownloadProgressButton_progress_btn_border_width = 3;
        public static final int DownloadProgressButton_progress_btn_radius = 4;
        public static final int DownloadProgressButton_progress_btn_text_color = 5;
        public static final int DownloadProgressButton_progress_btn_text_cover_color = 6;
        public static final int[] DownloadProgressButton = {R.attr.progress_btn_background_color, R.attr.progress_btn_background_second_color, R.attr.progress_btn_ball_style, R.attr.progress_btn_border_width, R.attr.progress_btn_radius, R.attr.progress_btn_text_color, R.attr.progress_btn_text_cover_color};

        private styleable() {
        }
    }

    public static final class string {
        public static final int app_downloading_group_title_no_translate = 2131624028;
        public static final int app_name = 2131624029;
        public static final int btn_cancel = 2131624080;
        public static final int btn_ok = 2131624082;
        public static final int delete_dlg_notice_tip = 2131624226;
        public static final int downlaod_dialog_tip = 2131624264;
        public static final int downlaod_dialog_tip_no_network = 2131624266;
        public static final int downlaod_dialog_tip_xiaomi = 2131624267;
        public static final int download_continue = 2131624269;
        public static final int download_delete_dialog_tip = 2131624270;
        public static final int download_download = 2131624271;
        public static final int download_downloading = 2131624272;
        public static final int download_install = 2131624274;
        public static final int download_installing = 2131624275;
        public static final int download_no_net_tips_nodownload_unknown_filename_no_translate_translate = 2131624276;
        public static final int download_open = 2131624277;
        public static final int download_retry = 2131624278;
        public static final int download_unknown_filename_no_translate = 2131624279;
        public static final int game_detail_download_btn_text_continue = 2131624294;
        public static final int game_detail_download_btn_text_download = 2131624295;
        public static final int game_detail_download_btn_text_install = 2131624296;
        public static final int game_detail_download_btn_text_retry = 2131624297;
        public static final int game_detail_download_btn_text_run = 2131624298;
        public static final int game_dldmgr_no_net_tips = 2131624299;
        public static final int game_dldmgr_nowifi_left_btn = 2131624300;
        public static final int game_dldmgr_nowifi_right_btn = 2131624301;
        public static final int game_dldmgr_nowifi_text = 2131624302;
        public static final int game_download_nowifi_left_btn = 2131624303;
        public static final int game_download_nowifi_right_btn = 2131624304;
        public static final int game_download_nowifi_text = 2131624305;
        public static final int game_download_nowifi_title = 2131624306;
        public static final int market_download = 2131624524;
        public static final int notification_download_cancelled_no_translate = 2131624649;
        public static final int notification_download_complete_no_translate = 2131624650;
        public static final int notification_download_detail_no_translate = 2131624651;
        public static final int notification_download_downloading_no_translate = 2131624652;
        public static final int notification_download_failed_no_translate = 2131624653;
        public static final int notification_download_install_no_translate = 2131624654;
        public static final int notification_download_multi_complete_no_translate = 2131624655;
        public static final int notification_download_multi_downloading_no_translate = 2131624656;
        public static final int notification_download_multi_failed_no_translate = 2131624657;
        public static final int notification_download_retry_no_translate = 2131624658;
        public static final int notification_download_start_no_translate = 2131624659;
        public static final int toast_download_to_match_game = 2131624942;

        private string() {
        }
    }

    public static final class id {
        public static final int STYLE_BALL_JUMP = 2131230725;
        public static final int STYLE_BALL_PULSE = 2131230726;

        private id() {
        }
    }

    public static final class color {
        public static final int black = 2131034199;
        public static final int white = 2131034656;

        private color() {
        }
    }

    public static final class attr {
        public static final int progress_btn_background_color = 2130903717;
        public static final int progress_btn_background_second_color = 2130903718;
        public static final int progress_btn_ball_style = 2130903719;
        public static final int progress_btn_border_width = 2130903720;
        public static final int progress_btn_radius = 2130903721;
        public static final int progress_btn_text_color = 2130903722;
        public static final int progress_btn_text_cover_color = 2130903723;

        private attr() {
        }
    }
}
