package com.zalvidor.fusionlogger;

/** Automatically generated file. DO NOT MODIFY */
public final class R {
    public static final class array {
        public static final int fusion_country_codes=0x7f040005;
        public static final int fusion_country_names=0x7f040004;
        public static final int logger_wifi_status_codes=0x7f040003;
        public static final int wifi_signal=0x7f040000;
        public static final int wifi_status=0x7f040001;
        public static final int wifi_status_with_ssid=0x7f040002;
    }
    public static final class attr {
    }
    public static final class drawable {
        public static final int fusion=0x7f020000;
        public static final int ic_launcher=0x7f020001;
    }
    public static final class dimen {
        public static final int activity_horizontal_margin=0x7f050000;
        public static final int activity_vertical_margin=0x7f050001;
    }
    public static final class id {
        public static final int action_settings=0x7f090007;
        public static final int autoscroll=0x7f090005;
        public static final int clearbutton=0x7f090004;
        public static final int logstextview=0x7f090001;
        public static final int savebutton=0x7f090003;
        public static final int scroll=0x7f090000;
        public static final int statusbutton=0x7f090002;
        public static final int table=0x7f090006;
    }
    public static final class layout {
        public static final int fusion_logger=0x7f030000;
        public static final int loggerwifistatus=0x7f030001;
    }
    public static final class menu {
        public static final int main=0x7f080000;
    }
    public static final class string {
        public static final int action_settings=0x7f060002;
        public static final int app_name=0x7f060000;
        public static final int autoscroll=0x7f06001a;
        public static final int clear=0x7f060004;
        public static final int fusion_status=0x7f060001;
        public static final int logger_associated=0x7f060006;
        public static final int logger_associating=0x7f060007;
        public static final int logger_authenticating=0x7f060010;
        public static final int logger_bad=0x7f060016;
        public static final int logger_channel_number=0x7f060021;
        public static final int logger_completed=0x7f060008;
        public static final int logger_country_code=0x7f06001f;
        public static final int logger_disabled=0x7f060012;
        public static final int logger_disabling=0x7f060011;
        public static final int logger_disconnected=0x7f060009;
        public static final int logger_dormat=0x7f06000a;
        public static final int logger_eap_method=0x7f06001c;
        public static final int logger_eap_started=0x7f06001b;
        public static final int logger_eap_success=0x7f06001d;
        public static final int logger_enabled=0x7f060014;
        public static final int logger_enabling=0x7f060013;
        public static final int logger_error_authenticating=0x7f060018;
        public static final int logger_fips_failed=0x7f060022;
        public static final int logger_fips_msg=0x7f060024;
        public static final int logger_fips_success=0x7f060023;
        public static final int logger_fourwayhandShake=0x7f060005;
        public static final int logger_frequency_band=0x7f06001e;
        public static final int logger_grouphandshake=0x7f06000b;
        public static final int logger_inactive=0x7f06000c;
        public static final int logger_invalid=0x7f06000d;
        public static final int logger_ipaddress=0x7f060017;
        public static final int logger_link_speed_label=0x7f06002a;
        public static final int logger_obtaining_ipaddress=0x7f060026;
        public static final int logger_radio_info_signal_strength_label=0x7f060027;
        public static final int logger_reduced_powermode=0x7f060020;
        public static final int logger_scanning=0x7f06000e;
        public static final int logger_sdcard_unmounnted=0x7f060019;
        public static final int logger_status=0x7f060025;
        public static final int logger_uninitialized=0x7f06000f;
        public static final int logger_unknown=0x7f060015;
        public static final int logger_wifi_advanced_ap_mac_address_title=0x7f060029;
        public static final int logger_wifi_advanced_ip_address_title=0x7f06002b;
        public static final int logger_wifi_advanced_mac_address_title=0x7f060028;
        public static final int logger_wifi_dns1_label=0x7f06002e;
        public static final int logger_wifi_dns2_label=0x7f06002f;
        public static final int logger_wifi_gateway=0x7f06002c;
        public static final int logger_wifi_netmask=0x7f06002d;
        public static final int logger_wifi_rssi_label=0x7f060030;
        public static final int logger_wifi_ssid_label=0x7f060031;
        public static final int save=0x7f060003;
    }
    public static final class style {
        public static final int AppBaseTheme=0x7f070000;
        public static final int AppTheme=0x7f070001;
    }
}
