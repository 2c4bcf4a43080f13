package com.raltarex.speedsense;

/** Automatically generated file. DO NOT MODIFY */
public final class R {
    public static final class attr {
        public static final int backgroundColor=0x7f010000;
        public static final int primaryTextColor=0x7f010001;
        public static final int secondaryTextColor=0x7f010002;
        public static final int keywords=0x7f010003;
        public static final int refreshInterval=0x7f010004;
    }
    public static final class drawable {
        public static final int bg=0x7f020000;
        public static final int compass=0x7f020001;
        public static final int dex1=0x7f020002;
        public static final int dex2=0x7f020003;
        public static final int facia=0x7f020004;
        public static final int faciagray=0x7f020005;
        public static final int faciawithout=0x7f020006;
        public static final int flash=0x7f020007;
        public static final int glare=0x7f020008;
        public static final int glowneedle=0x7f020009;
        public static final int head1=0x7f02000a;
        public static final int ic_menu_help=0x7f02000b;
        public static final int ic_menu_info_details=0x7f02000c;
        public static final int icon=0x7f02000d;
        public static final int iconwithout=0x7f02000e;
        public static final int kmph=0x7f02000f;
        public static final int light=0x7f020010;
        public static final int mph=0x7f020011;
        public static final int needle=0x7f020012;
        public static final int needlestat=0x7f020013;
        public static final int options=0x7f020014;
        public static final int speedsense=0x7f020015;
        public static final int speedsenseset=0x7f020016;
        public static final int speedtrail=0x7f020017;
        public static final int tail1=0x7f020018;
    }
    public static final class id {
        public static final int adnew=0x7f060016;
        public static final int checkbox=0x7f06000a;
        public static final int game=0x7f060000;
        public static final int imgSettings=0x7f060002;
        public static final int imgSettinspd=0x7f060003;
        public static final int linspeedlim=0x7f06000c;
        public static final int radGroup=0x7f060005;
        public static final int radio_Kmph=0x7f060006;
        public static final int radio_Mph=0x7f060007;
        public static final int settingScree=0x7f060001;
        public static final int speedLim=0x7f06000d;
        public static final int togSound=0x7f060011;
        public static final int togVibrate=0x7f060014;
        public static final int txtSound=0x7f060010;
        public static final int txtSpeed=0x7f060009;
        public static final int txtSpeedLim=0x7f06000e;
        public static final int txtUnit=0x7f060004;
        public static final int txtVibrate=0x7f060013;
        public static final int txtsoundheader=0x7f060012;
        public static final int txtspdHeader=0x7f06000b;
        public static final int txtspdlimheader=0x7f06000f;
        public static final int txtunitHeader=0x7f060008;
        public static final int txtvibheader=0x7f060015;
    }
    public static final class layout {
        public static final int main=0x7f030000;
        public static final int settings=0x7f030001;
    }
    public static final class raw {
        public static final int sound_file_1=0x7f040000;
    }
    public static final class string {
        public static final int app_name=0x7f050001;
        public static final int hello=0x7f050000;
    }
    public static final class styleable {
        /** Attributes that can be used with a com_admob_android_ads_AdView. */
        public static final int[] com_admob_android_ads_AdView = {
            0x7f010000, 0x7f010001, 0x7f010002, 0x7f010003,
            0x7f010004
        };
        public static final int com_admob_android_ads_AdView_backgroundColor = 0;
        public static final int com_admob_android_ads_AdView_keywords = 3;
        public static final int com_admob_android_ads_AdView_primaryTextColor = 1;
        public static final int com_admob_android_ads_AdView_refreshInterval = 4;
        public static final int com_admob_android_ads_AdView_secondaryTextColor = 2;
    };
}
