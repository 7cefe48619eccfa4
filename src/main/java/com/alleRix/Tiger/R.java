package com.alleRix.Tiger;

public final class R {
    public static final class attr {
        public static final int adSize = 2130771968;
        public static final int adUnitId = 2130771969;
    }
    public static final class styleable {
        public static final int com_google_ads_AdView_adSize = 0;
        public static final int com_google_ads_AdView_adUnitId = 1;
        public static final int[] com_google_ads_AdView = {2130771968, 2130771969};
    }
    public static final class style {
        public static final int AppBaseTheme = 2131296256;
        public static final int AppTheme = 2131296257;
        public static final int custom_dialog_style = 2131296263;
        public static final int fragment_image_item = 2131296258;
        public static final int setas_button_base_style = 2131296260;
        public static final int setas_button_cancle_style = 2131296262;
        public static final int setas_button_setas_style = 2131296261;
        public static final int toolbar_item_style = 2131296259;
    }
    public static final class string {
        public static final int activity_crop_name=2131230774;
		public static final int no_sdcard=2131230729;
		public static final int txt_progress_loading=2131230731;
		public static final int home_root_url=2131230732;
		public static final int domain_url=2131230733;
		public static final int txt_savecollection=2131230734;
		public static final int txt_setwallpaper=2131230735;
		public static final int txt_wifi_none_title=2131230736;
		public static final int txt_no_wifi_connection=2131230737;
		public static final int txt_no_wifi_data=2131230738;
		public static final int txt_viewimgtips=2131230739;
		public static final int txt_album_save=2131230740;
		public static final int txt_album_save_exist=2131230741;
		public static final int txt_setWallpaper_title=2131230742;
		public static final int txt_setWallpaper_body=2131230743;
		public static final int txt_lastimg_title=2131230744;
		public static final int txt_fistimg_body=2131230745;

		public static final int hello=2131230720;
		public static final int ad_id=2131230760;
		public static final int btn_yes=2131230758;
		public static final int app_name=2131230721;
		public static final int tab_mycollection=2131230722;
		public static final int tab_downloadedalbum=2131230723;
		public static final int tab_moreimg=2131230724;
		public static final int alert_title_failure=2131230725;
		public static final int alert_ok_button=2131230726;
		public static final int btn_cancel=2131230727;
		public static final int sdcard_readonly=2131230728;
		public static final int txt_lastimg_body=2131230746;
		public static final int sdcard_shared=2131230730;
		
		public static final int txt_bookmark_title=2131230747;
		public static final int txt_delbookmark_body=2131230748;
		public static final int page_info_head=2131230749;
		public static final int txt_deletealbum=2131230750;
		public static final int txt_deletealbum_msg=2131230751;
		public static final int txt_quit_title=2131230752;
		public static final int txt_quit_body=2131230753;
		public static final int webimgrooturlHtml=2131230754;
		public static final int txt_download_msg=2131230755;
		public static final int txt_download_msg_error=2131230756;
		public static final int txt_download_msg_cancel=2131230757;
		public static final int txt_refresh=2131230759;
		
		public static final int txt_rate=2131230761;		
		public static final int btn_rate_quit=2131230762;
		public static final int btn_rate=2131230763;
		public static final int b_rate_on=2131230764;
		public static final int isDelete=2131230765;
		public static final int downWallTitle=2131230766;
		public static final int deleteWallTitle=2131230767;
		public static final int setWallTitle=2131230768;
		public static final int text_single_mode=2131230769;
		public static final int text_scroll_mode=2131230770;
		public static final int crop_save_text=2131230771;
		public static final int crop_discard_text=2131230772;
		public static final int crop_image=2131230773;
		public static final int imageemptytext=2131230778;
	    public static final int running_face_detection = 2131230775;

	    public static final int saving_image = 2131230776;
	    public static final int single_Info=2131230777;
    }

    public static final class id {
        public static final int ad = 2131099670;
        public static final int adlayout = 2131099677;

        public static final int IAB_BANNER = 2131099650;
        public static final int IAB_LEADERBOARD = 2131099651;
        public static final int IAB_MRECT = 2131099649;
        public static final int BANNER = 2131099648;
		public static final int discard=2131099658;
		public static final int mylib_layer=2131099673;
		public static final int album = 2131099652;
		public static final int emptyimage=2131099679;
		public static final int emptytextview=2131099680;
		public static final int imageLoading=2131099682;
		
		public static final int tv_txt_cat1=2131099653;
		public static final int image=2131099654;
		public static final int mask_single_mode=2131099656;
		public static final int mask_scroll_mode=2131099657;
		
		public static final int save=2131099659;
		public static final int linearLayout=2131099660;
		public static final int grid=2131099661;
		public static final int grid_img=2131099662;
		public static final int largeLayout=2131099663;
		public static final int arrowcontrol=2131099664;
		public static final int prev1=2131099665;
		public static final int next1=2131099666;
		public static final int download1=2131099667;
		public static final int setwall=2131099668;
		public static final int cutwall=2131099669;
		public static final int img_progressbar=2131099671;
		public static final int txt_progress=2131099672;
		
		
		public static final int webparent=2131099674;
		public static final int web=2131099675;
		public static final int largeimagelayout=2131099676;
		
		
		public static final int emptyimagelayout=2131099678;
		public static final int emptyimagearrow=2131099681;
		public static final int testViewPager=2131099683;
		public static final int layout=2131099684;
		public static final int imagepgb=2131099685;
		public static final int pgb=2131099686;
		
		public static final int crop_mode_select_container = 2131099655;
    }

    public static final class drawable {
        public static final int arrow=2130837504;
		public static final int bg=2130837505;
		public static final int camera_crop_height=2130837506;
		public static final int camera_crop_width=2130837507;
		public static final int crop_button=2130837508;
		public static final int cut=2130837509;
		public static final int cut_press=2130837510;
		public static final int del=2130837511;
		public static final int del_press=2130837512;
		public static final int download=2130837513;
		public static final int fav=2130837514;
		public static final int fav_press=2130837515;
		public static final int frame0=2130837516;
		public static final int frame10=2130837517;
		public static final int frame2=2130837518;
		public static final int frame4=2130837519;
		public static final int frame6=2130837520;
		public static final int frame8=2130837521;
		public static final int home=2130837522;
		public static final int icon = 2130837523;
		public static final int indicator_autocrop = 2130837524;
		public static final int loading_progress_1=2130837525;
		public static final int loading_progress_10=2130837526;
		public static final int loading_progress_11=2130837527;
		public static final int loading_progress_12=2130837528;
		public static final int loading_progress_2=2130837529;
		public static final int loading_progress_3=2130837530;
		public static final int loading_progress_4=2130837531;
		public static final int loading_progress_5=2130837532;
		public static final int loading_progress_6=2130837533;
		public static final int loading_progress_7=2130837534;
		public static final int loading_progress_8=2130837535;
		public static final int loading_progress_9=2130837536;
		public static final int next1=2130837537;
		public static final int next_press1=2130837538;
		public static final int no=2130837539;
		public static final int not_download_file=2130837540;
		public static final int prev1=2130837541;
		public static final int prev_press1=2130837542;
		public static final int scroll_mode=2130837543;
		public static final int scroll_mode_unselected=2130837544;
		public static final int selector_setas_button=2130837545;
		public static final int selector_setas_cancle_button=2130837546;
		public static final int set=2130837547;
		public static final int set_press=2130837548;
		public static final int shape_dialog_bg=2130837549;
		public static final int shape_empty=2130837550;
		public static final int shape_home_image_border=2130837551;
		public static final int shape_setas_button_pressed=2130837552;
		public static final int shape_setas_button_unpressed=2130837553;
		public static final int shape_setas_cancle_button_pressed=2130837554;
		public static final int shape_setas_cancle_button_unpressed=2130837555;
		public static final int single_mode=2130837556;
		public static final int single_mode_unselected=2130837557;
		public static final int sp=2130837558;
		public static final int web=2130837559;
		public static final int xml_btn_cut=2130837560;
		public static final int xml_btn_del=2130837561;
		public static final int xml_btn_down=2130837562;
		public static final int xml_btn_next1=2130837563;
		public static final int xml_btn_prev1=2130837564;
		public static final int xml_btn_setwall=2130837565;
    }

    public static final class layout {
        public static final int grid=2130903043;
		public static final int main=2130903049;
		public static final int cropimage_change_mode=2130903041;
		public static final int imgviewpaper=2130903047;
		public static final int my_collection=2130903051;
		
		public static final int more_wps=2130903050;
		public static final int album_list=2130903040;
		public static final int image_library=2130903046;
		public static final int exit=2130903042;
		
		public static final int grid_img=2130903044;
		
		public static final int newimage=2130903053;
		public static final int image=2130903045;
		public static final int start=2130903055;
		public static final int my_collection_item=2130903052;
		
		public static final int largeimageitem=2130903048;
		public static final int newstart=2130903054;
    }

    public static final class anim {
        public static final int anim=2130968576;
		public static final int imageviewanim=2130968577;
		
		public static final int loading_progress_anim=2130968578;
    }

    public static final class dimen{
        public static final int toolbar_default_height = 2131165184;
    }
    public static final class array{
        public static final int select_share_methods = 2131034112;
    }
}
