package com.Zalvovel.WOOOH;

public final class R {

    public static final class attr {
    }

    public static final class color {
        public static final int bg = 2130968580;
        public static final int bgc2 = 2130968578;
        public static final int bgcolor = 2130968577;
        public static final int framebox = 2130968579;
        public static final int newtopic_tip_textcolor = 2130968582;
        public static final int redpacketUp = 2130968581;
        public static final int textredcolor = 2130968576;
        public static final int tips_group_color = 2130968583;
    }

    public static final class dimen {
        public static final int activity_horizontal_margin = 2131034112;
        public static final int activity_vertical_margin = 2131034113;
    }

    public static final class drawable {
        public static final int app_banner = 2130837504;
        public static final int app_icon = 2130837505;
        public static final int btndel = 2130837506;
        public static final int comic_bar_bg = 2130837507;
        public static final int ic_launcher = 2130837508;
        public static final int icon_app_144 = 2130837509;
        public static final int icon_back_android = 2130837510;
        public static final int icon_error = 2130837511;
        public static final int keyboard_icon_camera_android = 2130837512;
        public static final int keyboard_icon_photo_android = 2130837513;
        public static final int keyboard_icon_pictips_android = 2130837514;
        public static final int keyboard_icon_redpacket1_android = 2130837515;
        public static final int keyboard_icon_redpacket2_android = 2130837516;
        public static final int keyboard_pic_redpacket = 2130837517;
        public static final int posts_bar_150x60 = 2130837518;
        public static final int posts_bar_40pink = 2130837519;
        public static final int posts_bg_redpacket100 = 2130837520;
        public static final int posts_button_cancel_gray = 2130837521;
        public static final int posts_button_cancel_red = 2130837522;
        public static final int posts_button_go_gray = 2130837523;
        public static final int posts_button_go_red = 2130837524;
        public static final int posts_button_release_android = 2130837525;
        public static final int posts_frame = 2130837526;
        public static final int ssdk_auth_title_back = 2130837527;
        public static final int ssdk_back_arr = 2130837528;
        public static final int ssdk_logo = 2130837529;
        public static final int ssdk_oks_classic_platform_cell_back = 2130837530;
        public static final int ssdk_oks_classic_progressbar = 2130837531;
        public static final int ssdk_oks_ptr_ptr = 2130837532;
        public static final int ssdk_title_div = 2130837533;
        public static final int ssdk_oks_classic_platfrom_cell_back_nor = 2130837534;
        public static final int ssdk_oks_classic_platfrom_cell_back_sel = 2130837535;
    }

    public static final class id {
        public static final int BtnNTBack = 2131296286;
        public static final int BtnNTPost = 2131296288;
        public static final int EditorNTMessage = 2131296264;
        public static final int EditorNTTitle = 2131296258;
        public static final int ImageLayout = 2131296265;
        public static final int Layout_Title_bar = 2131296257;
        public static final int MianLayout = 2131296256;
        public static final int MoneyNumText = 2131296289;
        public static final int ReplyBtnImgLoad = 2131296266;
        public static final int ReplyBtnImgTake = 2131296267;
        public static final int ShowImageLinear = 2131296285;
        public static final int TextView01 = 2131296282;
        public static final int TextView11 = 2131296281;
        public static final int TextView5 = 2131296275;
        public static final int TextView7 = 2131296277;
        public static final int TextView9 = 2131296279;
        public static final int container = 2131296268;
        public static final int editMoneyInput = 2131296290;
        public static final int horizontalScrollView1 = 2131296284;
        public static final int imgBtnImgTips = 2131296259;
        public static final int imgBtnLoadCameras = 2131296261;
        public static final int imgBtnLoadImages = 2131296260;
        public static final int imgBtnRedPacketCancel = 2131296291;
        public static final int imgBtnRedPacketEnter = 2131296292;
        public static final int imgBtnredpacket = 2131296262;
        public static final int layout_LoadImage = 2131296283;
        public static final int redpacketWarnImg = 2131296293;
        public static final int redpacketWarnText = 2131296294;
        public static final int textNTTitle = 2131296287;
        public static final int textView1 = 2131296272;
        public static final int textView10 = 2131296280;
        public static final int textView2 = 2131296271;
        public static final int textView3 = 2131296273;
        public static final int textView4 = 2131296274;
        public static final int textView6 = 2131296276;
        public static final int textView8 = 2131296278;
        public static final int tipTextView = 2131296263;
        public static final int video_view = 2131296269;
        public static final int video_webview = 2131296270;
    }

    public static final class layout {
        public static final int activity_new_topic = 2130903040;
        public static final int activity_reply = 2130903041;
        public static final int activity_webviewshow = 2130903042;
        public static final int dialog_newtopic_tips = 2130903043;
        public static final int layout_nt_loadimage = 2130903044;
        public static final int layout_nt_title = 2130903045;
        public static final int layout_red_packet = 2130903046;
        public static final int video_loading_progress = 2130903047;
    }

    public static final class menu {
        public static final int new_topic = 2131230720;
    }

    public static final class string {
        public static final int action_settings = 2131099650;
        public static final int app_name = 2131099648;
        public static final int hello_world = 2131099649;
        public static final int ssdk_alipay = 2131099726;
        public static final int ssdk_alipay_client_inavailable = 2131099678;
        public static final int ssdk_alipaymoments = 2131099727;
        public static final int ssdk_bluetooth = 2131099714;
        public static final int ssdk_douban = 2131099695;
        public static final int ssdk_dropbox = 2131099705;
        public static final int ssdk_email = 2131099690;
        public static final int ssdk_evernote = 2131099697;
        public static final int ssdk_facebook = 2131099686;
        public static final int ssdk_facebookmessenger = 2131099723;
        public static final int ssdk_facebookmessenger_client_inavailable = 2131099679;
        public static final int ssdk_flickr = 2131099703;
        public static final int ssdk_foursquare = 2131099700;
        public static final int ssdk_googleplus = 2131099699;
        public static final int ssdk_google_plus_client_inavailable = 2131099668;
        public static final int ssdk_instagram = 2131099707;
        public static final int ssdk_instagram_client_inavailable = 2131099671;
        public static final int ssdk_instapager_email_or_password_incorrect = 2131099722;
        public static final int ssdk_instapager_login_html = 2131099651;
        public static final int ssdk_instapaper = 2131099717;
        public static final int ssdk_instapaper_email = 2131099718;
        public static final int ssdk_instapaper_login = 2131099720;
        public static final int ssdk_instapaper_logining = 2131099721;
        public static final int ssdk_instapaper_pwd = 2131099719;
        public static final int ssdk_kaixin = 2131099689;
        public static final int ssdk_kakaostory = 2131099712;
        public static final int ssdk_kakaostory_client_inavailable = 2131099675;
        public static final int ssdk_kakaotalk = 2131099711;
        public static final int ssdk_kakaotalk_client_inavailable = 2131099674;
        public static final int ssdk_laiwang = 2131099724;
        public static final int ssdk_laiwangmoments = 2131099725;
        public static final int ssdk_laiwang_client_inavailable = 2131099677;
        public static final int ssdk_line = 2131099713;
        public static final int ssdk_line_client_inavailable = 2131099673;
        public static final int ssdk_linkedin = 2131099698;
        public static final int ssdk_mingdao = 2131099710;
        public static final int ssdk_mingdao_share_content = 2131099732;
        public static final int ssdk_neteasemicroblog = 2131099694;
        public static final int ssdk_oks_cancel = 2131099657;
        public static final int ssdk_oks_confirm = 2131099659;
        public static final int ssdk_oks_contacts = 2131099660;
        public static final int ssdk_oks_multi_share = 2131099658;
        public static final int ssdk_oks_pull_to_refresh = 2131099661;
        public static final int ssdk_oks_refreshing = 2131099663;
        public static final int ssdk_oks_release_to_refresh = 2131099662;
        public static final int ssdk_oks_share = 2131099652;
        public static final int ssdk_oks_share_canceled = 2131099656;
        public static final int ssdk_oks_share_completed = 2131099655;
        public static final int ssdk_oks_share_failed = 2131099654;
        public static final int ssdk_oks_sharing = 2131099653;
        public static final int ssdk_pinterest = 2131099702;
        public static final int ssdk_pinterest_client_inavailable = 2131099670;
        public static final int ssdk_plurk = 2131099728;
        public static final int ssdk_pocket = 2131099716;
        public static final int ssdk_qq = 2131099701;
        public static final int ssdk_qq_client_inavailable = 2131099669;
        public static final int ssdk_qzone = 2131099682;
        public static final int ssdk_renren = 2131099688;
        public static final int ssdk_shortmessage = 2131099691;
        public static final int ssdk_share_to_facebook = 2131099731;
        public static final int ssdk_share_to_googleplus = 2131099734;
        public static final int ssdk_share_to_mingdao = 2131099733;
        public static final int ssdk_share_to_qq = 2131099730;
        public static final int ssdk_share_to_qzone = 2131099729;
        public static final int ssdk_share_to_qzone_default = 2131099735;
        public static final int ssdk_sinaweibo = 2131099680;
        public static final int ssdk_sohumicroblog = 2131099692;
        public static final int ssdk_sohusuishenkan = 2131099693;
        public static final int ssdk_tencentweibo = 2131099681;
        public static final int ssdk_tumblr = 2131099704;
        public static final int ssdk_twitter = 2131099687;
        public static final int ssdk_use_login_button = 2131099736;
        public static final int ssdk_vkontakte = 2131099706;
        public static final int ssdk_website = 2131099665;
        public static final int ssdk_wechat = 2131099683;
        public static final int ssdk_wechatfavorite = 2131099685;
        public static final int ssdk_wechatmoments = 2131099684;
        public static final int ssdk_wechat_client_inavailable = 2131099667;
        public static final int ssdk_weibo_oauth_regiseter = 2131099664;
        public static final int ssdk_weibo_upload_content = 2131099666;
        public static final int ssdk_whatsapp = 2131099715;
        public static final int ssdk_whatsapp_client_inavailable = 2131099676;
        public static final int ssdk_yixin = 2131099708;
        public static final int ssdk_yixinmoments = 2131099709;
        public static final int ssdk_yixin_client_inavailable = 2131099672;
        public static final int ssdk_youdao = 2131099696;
    }

    public static final class style {
        public static final int AppBaseTheme = 2131165184;
        public static final int AppTheme = 2131165185;
        public static final int MyDialog = 2131165186;
        public static final int UnityThemeSelector = 2131165187;
    }
}
