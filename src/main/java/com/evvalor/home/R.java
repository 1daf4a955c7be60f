package com.evvalor.home;

public final class R {
    public static final class anim {
        public static final int rotate=0x7f040000;
    }
    public static final class attr {
    }
    public static final class color {
        public static final int black=0x7f050000;
        public static final int transparent=0x7f050001;
    }
    public static final class dimen {
        public static final int activity_horizontal_margin=0x7f060000;
        public static final int activity_vertical_margin=0x7f060001;
    }
    public static final class drawable {
        public static final int border=0x7f020000;
        public static final int bt_add=0x7f020001;
        public static final int bt_check=0x7f020002;
        public static final int bt_del=0x7f020003;
        public static final int bt_edit=0x7f020004;
        public static final int bt_ok=0x7f020005;
        public static final int bt_photo_off=0x7f020006;
        public static final int bt_photo_on=0x7f020007;
        public static final int bt_play=0x7f020008;
        public static final int bt_progress=0x7f020009;
        public static final int bt_settings=0x7f02000a;
        public static final int btn_empty=0x7f02000b;
        public static final int dialog_panel=0x7f02000c;
        public static final int handle=0x7f02000d;
        public static final int ic_launcher=0x7f02000e;
        public static final int lamp=0x7f02000f;
        public static final int lamp_on=0x7f020010;
        public static final int omi_gear=0x7f020011;
        public static final int plata=0x7f020012;
        public static final int room_off=0x7f020013;
        public static final int room_on=0x7f020014;
        public static final int round_border=0x7f020015;
        public static final int slider=0x7f020016;
        public static final int splash_background=0x7f020017;
        public static final int switch_off=0x7f020018;
        public static final int switch_on=0x7f020019;
        public static final int transparent=0x7f02001a;
    }
    public static final class id {
        public static final int action_settings=0x7f0a003f;
        public static final int add=0x7f0a0002;
        public static final int alert_button_no=0x7f0a001a;
        public static final int alert_button_yes=0x7f0a0019;
        public static final int alert_message=0x7f0a001b;
        public static final int alert_title=0x7f0a0016;
        public static final int bt_refresh=0x7f0a0035;
        public static final int bt_spacer=0x7f0a0007;
        public static final int buttons_base=0x7f0a0018;
        public static final int choose_item_picture=0x7f0a001f;
        public static final int choose_item_text=0x7f0a0020;
        public static final int choose_list=0x7f0a001d;
        public static final int choose_title=0x7f0a001c;
        public static final int control_command=0x7f0a000d;
        public static final int del=0x7f0a0003;
        public static final int dummy=0x7f0a0011;
        public static final int edit=0x7f0a0001;
        public static final int edit_nat_port=0x7f0a0014;
        public static final int edit_server=0x7f0a0012;
        public static final int edit_text=0x7f0a001e;
        public static final int handle=0x7f0a0006;
        public static final int lamp=0x7f0a003c;
        public static final int level_debug=0x7f0a0023;
        public static final int level_switch=0x7f0a0022;
        public static final int message=0x7f0a0021;
        public static final int net=0x7f0a0004;
        public static final int pager=0x7f0a0005;
        public static final int params_base=0x7f0a000c;
        public static final int patch_listview=0x7f0a0027;
        public static final int player_control=0x7f0a0000;
        public static final int player_decvol=0x7f0a002f;
        public static final int player_incvol=0x7f0a002e;
        public static final int player_listview=0x7f0a0030;
        public static final int player_next=0x7f0a002d;
        public static final int player_pause=0x7f0a002c;
        public static final int player_play=0x7f0a002a;
        public static final int player_prev=0x7f0a002b;
        public static final int player_status=0x7f0a0028;
        public static final int player_stop=0x7f0a0029;
        public static final int playlist_add=0x7f0a0031;
        public static final int playlist_refresh=0x7f0a0032;
        public static final int progress_button_progress=0x7f0a003e;
        public static final int progress_button_refresh=0x7f0a003d;
        public static final int room_name=0x7f0a0025;
        public static final int room_pic=0x7f0a0024;
        public static final int room_switch=0x7f0a0034;
        public static final int sens_check=0x7f0a000f;
        public static final int sens_enum=0x7f0a000e;
        public static final int sens_store=0x7f0a0010;
        public static final int sensor_edit=0x7f0a0037;
        public static final int sensor_title=0x7f0a0036;
        public static final int sensor_value=0x7f0a0038;
        public static final int server_name=0x7f0a0017;
        public static final int server_select=0x7f0a0013;
        public static final int song_check=0x7f0a0039;
        public static final int song_name=0x7f0a003a;
        public static final int song_play=0x7f0a003b;
        public static final int status=0x7f0a0033;
        public static final int status_base=0x7f0a000b;
        public static final int status_message=0x7f0a0009;
        public static final int status_panel=0x7f0a0008;
        public static final int status_wifi=0x7f0a000a;
        public static final int shot=0x7f0a0015;
        public static final int sliders_base=0x7f0a0026;
    }
    public static final class layout {
        public static final int activity_home=0x7f030000;
        public static final int activity_settings_levels=0x7f030001;
        public static final int activity_settings_patches=0x7f030002;
        public static final int activity_settings_player=0x7f030003;
        public static final int activity_settings_playlist=0x7f030004;
        public static final int activity_settings_room=0x7f030005;
        public static final int activity_settings_rules=0x7f030006;
        public static final int activity_settings_sensors=0x7f030007;
        public static final int block_settings_base=0x7f030008;
        public static final int dialog_add_server=0x7f030009;
        public static final int dialog_alert=0x7f03000a;
        public static final int dialog_choose=0x7f03000b;
        public static final int dialog_text=0x7f03000c;
        public static final int item_choose=0x7f03000d;
        public static final int item_error=0x7f03000e;
        public static final int item_level=0x7f03000f;
        public static final int item_levels=0x7f030010;
        public static final int item_patches=0x7f030011;
        public static final int item_player=0x7f030012;
        public static final int item_playlist=0x7f030013;
        public static final int item_room=0x7f030014;
        public static final int item_rules=0x7f030015;
        public static final int item_sensor=0x7f030016;
        public static final int item_sensors=0x7f030017;
        public static final int item_song=0x7f030018;
        public static final int item_switch=0x7f030019;
        public static final int view_progress_button=0x7f03001a;
    }
    public static final class menu {
        public static final int main=0x7f090000;
    }
    public static final class string {
        public static final int action_settings=0x7f070000;
        public static final int app_name=0x7f070001;
        public static final int error_apinotinitialized=0x7f070002;
        public static final int error_sensorcmd=0x7f070003;
        public static final int error_sensorname=0x7f070004;
        public static final int gradus=0x7f070005;
        public static final int label_connect=0x7f070006;
        public static final int label_control_command=0x7f070007;
        public static final int label_control_natport=0x7f070008;
        public static final int label_control_server=0x7f070009;
        public static final int label_list_empty=0x7f07000a;
        public static final int label_music_server=0x7f07000b;
        public static final int label_save=0x7f07000c;
        public static final int label_sensor_server=0x7f07000d;
        public static final int label_sensors_check = 0x7f07000e;
        public static final int label_sensors_enum = 0x7f07000f;
        public static final int label_sensors_save = 0x7f070010;
        public static final int label_set_photo=0x7f070011;
        public static final int levels_default = 0x7f070012;
        public static final int network_error=0x7f070013;
        public static final int patches_default = 0x7f070014;
        public static final int player_default = 0x7f070015;
        public static final int player_dn=0x7f070016;
        public static final int player_next=0x7f070017;
        public static final int player_pause=0x7f070018;
        public static final int player_play=0x7f070019;
        public static final int player_prev=0x7f07001a;
        public static final int player_stop=0x7f07001b;
        public static final int player_up = 0x7f07001c;
        public static final int playlist_default = 0x7f07001d;
        public static final int room_default1 = 0x7f07001e;
        public static final int room_default2 = 0x7f07001f;
        public static final int room_default3 = 0x7f070020;
        public static final int room_default4 = 0x7f070021;
        public static final int rules_hint=0x7f070023;
        public static final int room_hint=0x7f070022;
        public static final int sensors_default = 0x7f070024;
        public static final int title_add_new_server = 0x7f070025;
        public static final int title_delete_page=0x7f070026;
        public static final int title_input_sensorname=0x7f070027;
        public static final int title_page_type=0x7f070028;
        public static final int title_select_server=0x7f070029;
        public static final int warning_last_room=0x7f07002a;
    }
    public static final class style {
        public static final int choose_dialog=0x7f080001;
        public static final int SplashTheme=0x7f080000;
    }
}
