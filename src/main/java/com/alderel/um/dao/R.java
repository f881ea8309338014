package com.alderel.um.dao;

/**
 * 
 *         资源id类
 */
public final class R {
	public static final class anim {
		public static final int progress_animation_list = 0x7f040000;
	}
	/**
	 * 
	 *         数组ids
	 */
	public static final class array {
		public static final int auto_bestphoto_count_name = 0x7f080000;
		public static final int auto_bestphoto_count_value = 0x7f080001;
		public static final int surface_size_name = 0x7f080002;
		public static final int surface_size_value = 0x7f080003;
	}
	/**
	 * 
	 *         attr
	 */
	public static final class attr {
	}
	/**
	 * 
	 *         尺寸id类
	 */
	public static final class dimen {
		/**
		 * 
		 *         左右边距
		 */
		public static final int activity_horizontal_margin = 0x7f060000;
		/**
		 * 
		 *         上下边距
		 */
		public static final int activity_vertical_margin = 0x7f060001;
		public static final int corner_height = 0x7f060008;
		public static final int padding_2 = 0x7f060004;
		public static final int padding_5 = 0x7f060003;
		/**
		 * 
		 *         界面布局距离上边的间距
		 */
		public static final int padding_top = 0x7f060002;
		public static final int text_size_big1 = 0x7f060005;
		public static final int text_size_big2 = 0x7f060006;
		public static final int text_size_big3 = 0x7f060007;
	}
	public static final class drawable {
		public static final int camera_face = 0x7f020000;
		public static final int check = 0x7f020001;
		public static final int check2_disable = 0x7f020002;
		public static final int check2_enable = 0x7f020003;
		public static final int face_photo = 0x7f020004;
		public static final int face_reg = 0x7f020005;
		public static final int ic_customer_loading1 = 0x7f020006;
		public static final int ic_customer_loading10 = 0x7f020007;
		public static final int ic_customer_loading11 = 0x7f020008;
		public static final int ic_customer_loading12 = 0x7f020009;
		public static final int ic_customer_loading2 = 0x7f02000a;
		public static final int ic_customer_loading3 = 0x7f02000b;
		public static final int ic_customer_loading4 = 0x7f02000c;
		public static final int ic_customer_loading5 = 0x7f02000d;
		public static final int ic_customer_loading6 = 0x7f02000e;
		public static final int ic_customer_loading7 = 0x7f02000f;
		public static final int ic_customer_loading8 = 0x7f020010;
		public static final int ic_customer_loading9 = 0x7f020011;
		public static final int nextnormal = 0x7f020012;
		public static final int nextover = 0x7f020013;
		public static final int photonormal = 0x7f020014;
		public static final int photoover = 0x7f020015;
		public static final int rephotonormal = 0x7f020016;
		public static final int rephotoover = 0x7f020017;
		public static final int shape_corner_line = 0x7f020018;
		public static final int success = 0x7f020019;
		public static final int uncheck = 0x7f02001a;
	}
	/**
	 * 
	 *         id类
	 */
	public static final class id {
		public static final int CameraActivity_TakeInfo = 0x7f0a000e;
		public static final int CountTime_Warning = 0x7f0a000f;
		public static final int GreenSurface = 0x7f0a001b;
		public static final int RelativeLayout02 = 0x7f0a0010;
		public static final int SurfaceView1 = 0x7f0a001a;
		public static final int TextView01 = 0x7f0a0012;
		public static final int TextView02 = 0x7f0a0014;
		public static final int auth_result = 0x7f0a0018;
		public static final int camera_btn = 0x7f0a0019;
		public static final int hint_msg = 0x7f0a0000;
		public static final int id_tv_loadingmsg = 0x7f0a001d;
		public static final int left_grid = 0x7f0a0002;
		public static final int loadingImageView = 0x7f0a001c;
		public static final int login_btn_next = 0x7f0a0016;
		public static final int middle_Linear = 0x7f0a0001;
		public static final int middle_grid = 0x7f0a0005;
		public static final int operation_action = 0x7f0a0003;
		public static final int operation_action_range = 0x7f0a0004;
		public static final int operation_count = 0x7f0a0006;
		public static final int operation_count_range = 0x7f0a0007;
		public static final int operation_count_time = 0x7f0a000d;
		public static final int operation_fail = 0x7f0a000b;
		public static final int operation_fail_count = 0x7f0a000c;
		public static final int operation_success = 0x7f0a0009;
		public static final int operation_success_count = 0x7f0a000a;
		public static final int person_id = 0x7f0a0013;
		public static final int person_name = 0x7f0a0011;
		public static final int reg_btn = 0x7f0a001e;
		public static final int relativelayout01 = 0x7f0a0017;
		public static final int relativelayout3 = 0x7f0a0015;
		public static final int right_grid = 0x7f0a0008;
	}
	/**
	 * 
	 *         布局文件
	 */
	public static final class layout {
		public static final int activity_auth = 0x7f030000;
		public static final int activity_auth_main = 0x7f030001;
		public static final int activity_auth_result = 0x7f030002;
		public static final int activity_picture = 0x7f030003;
		public static final int childactivity_camera_view = 0x7f030004;
		public static final int custom_dialog_progress = 0x7f030005;
		public static final int face_reg_auth = 0x7f030006;
		public static final int face_reg_picture = 0x7f030007;
	}
	/**
	 * 
	 *         原生文件
	 */
	public static final class raw {
		public static final int anear = 0x7f050000;
		public static final int beep = 0x7f050001;
		public static final int check = 0x7f050002;
		public static final int eye = 0x7f050003;
		public static final int failed = 0x7f050004;
		public static final int front = 0x7f050005;
		public static final int mouth = 0x7f050006;
		public static final int succeed = 0x7f050007;
		public static final int tick = 0x7f050008;
		public static final int up = 0x7f050009;
	}
	/**
	 * 
	 *         字符串id
	 */
	public static final class string {
		/**
		 * 
		 *         退出
		 */
		public static final int action_exit = 0x7f070002;
		public static final int action_finish = 0x7f070010;
		public static final int action_next = 0x7f07000f;
		public static final int action_restart = 0x7f070011;
		/**
		 * 
		 *         设置
		 */
		public static final int action_settings = 0x7f070001;
		public static final int app_name = 0x7f070000;
		public static final int auto_bestphoto_count_defvalue = 0x7f07005c;
		public static final int auto_bestphoto_count_summary = 0x7f07004c;
		public static final int auto_bestphoto_count_title = 0x7f070046;
		public static final int auto_frame_show_setting_summary = 0x7f07004e;
		public static final int auto_frame_show_switch_summary_off = 0x7f070050;
		public static final int auto_frame_show_switch_summary_on = 0x7f07004f;
		public static final int auto_frame_show_switch_title = 0x7f070045;
		public static final int bestphoto_count_key = 0x7f070055;
		public static final int blank_space = 0x7f070061;
		public static final int camera_capture_btn = 0x7f070060;
		public static final int camera_preview_btn = 0x7f07005f;
		/**
		 * 
		 *         cancel
		 */
		public static final int cancel = 0x7f070040;
		/**
		 * 
		 *         调试
		 */
		public static final int debug = 0x7f070042;
		public static final int frame_show_defvalue = 0x7f07005d;
		public static final int frame_show_key = 0x7f070054;
		/**
		 * 
		 *         拍照界面提示画面
		 */
		public static final int hint_msg_close_camera = 0x7f070027;
		public static final int hint_msg_moreface = 0x7f070029;
		public static final int hint_msg_nobody = 0x7f070028;
		public static final int hint_msg_nodo_fail = 0x7f070025;
		public static final int hint_msg_nodo_warn = 0x7f070024;
		public static final int hint_msg_straight_camera = 0x7f070026;
		public static final int hint_msg_timeout = 0x7f07002a;
		public static final int isneilflag_key = 0x7f070056;
		public static final int isneilflag_title = 0x7f070048;
		public static final int label_auth_body_fail = 0x7f070036;
		public static final int label_auth_compare_error = 0x7f070034;
		/**
		 * 
		 *         认证失败
		 */
		public static final int label_auth_fail = 0x7f070030;
		public static final int label_auth_id_service_result = 0x7f070039;
		public static final int label_auth_idphoto_fail = 0x7f070037;
		public static final int label_auth_name_notsame = 0x7f070038;
		/**
		 * 
		 *         async task返回之无最佳帧的签发
		 */
		public static final int label_auth_nobestphoto = 0x7f07003b;
		public static final int label_auth_noidphoto = 0x7f07003a;
		/**
		 * 
		 *         async task返回之authPost未获得签发列表
		 */
		public static final int label_auth_notaskguid = 0x7f07003c;
		public static final int label_auth_police_error = 0x7f070035;
		/**
		 * 
		 *         验证成功
		 */
		public static final int label_auth_success = 0x7f07002f;
		public static final int label_auth_timeout = 0x7f070033;
		public static final int label_auth_unknown = 0x7f070031;
		public static final int label_auth_unqualified = 0x7f070032;
		public static final int label_hint_result = 0x7f07000e;
		public static final int label_id = 0x7f07000d;
		public static final int label_loading_txt1 = 0x7f07003e;
		public static final int label_name = 0x7f07000c;
		public static final int label_result_fail = 0x7f07002d;
		public static final int label_result_notsure = 0x7f07002e;
		public static final int label_result_success = 0x7f07002c;
		public static final int one = 0x7f070021;
		/**
		 * 
		 *         基本操作——闭眼
		 */
		public static final int operation_action_closeeye = 0x7f070018;
		/**
		 * 
		 *         基本操作——点头
		 */
		public static final int operation_action_downhead = 0x7f07001a;
		/**
		 * 
		 *         基本操作——摇头向左
		 */
		public static final int operation_action_lefthead = 0x7f070015;
		/**
		 * 
		 *         基本操作——张嘴
		 */
		public static final int operation_action_openmouth = 0x7f070017;
		/**
		 * 
		 *         基本操作——摇头向右
		 */
		public static final int operation_action_righthead = 0x7f070016;
		/**
		 * 
		 *         基本操作——扬头
		 */
		public static final int operation_action_uphead = 0x7f070019;
		/**
		 * 
		 *         操作次数——1次
		 */
		public static final int operation_count1 = 0x7f070012;
		/**
		 * 
		 *         操作次数——2次
		 */
		public static final int operation_count2 = 0x7f070013;
		/**
		 * 
		 *         操作次数——3次（默认值）
		 */
		public static final int operation_count3 = 0x7f070014;
		/**
		 * 
		 *         活体操作默认值
		 */
		public static final int operation_default = 0x7f07003d;
		/**
		 * 
		 *         基本操作——完成次数
		 */
		public static final int operation_done_count0 = 0x7f07001d;
		public static final int operation_done_count1 = 0x7f07001e;
		public static final int operation_done_count2 = 0x7f07001f;
		public static final int operation_done_count3 = 0x7f070020;
		public static final int operation_fail = 0x7f07001c;
		/**
		 * 
		 *         基本操作——转头成功
		 */
		public static final int operation_success = 0x7f07001b;
		public static final int password_key = 0x7f070058;
		public static final int password_summary = 0x7f070052;
		public static final int password_title = 0x7f07004a;
		/**
		 * 
		 *         #APP permission
		 */
		public static final int permission = 0x7f070041;
		public static final int picture_error = 0x7f070068;
		public static final int picture_face_more = 0x7f070067;
		public static final int picture_face_none = 0x7f070066;
		/**
		 * 
		 *         人脸姿态不正
		 */
		public static final int picture_face_pose = 0x7f070064;
		/**
		 * 
		 *         人脸位置不正（中心位置一般认为为图片中心）
		 */
		public static final int picture_face_position = 0x7f070065;
		/**
		 * 
		 *         人脸在图片中占比是否比较合适
		 */
		public static final int picture_face_size = 0x7f070063;
		public static final int picture_next = 0x7f070069;
		public static final int picture_none = 0x7f070062;
		public static final int prompt_id = 0x7f07000b;
		public static final int prompt_name = 0x7f07000a;
		public static final int server_address_defvalue = 0x7f07005b;
		public static final int server_address_key = 0x7f070059;
		public static final int server_address_summary = 0x7f07004d;
		public static final int server_address_title = 0x7f070047;
		/**
		 * 
		 *         设置
		 */
		public static final int setting = 0x7f070043;
		public static final int settings_camera_frame_show = 0x7f07003f;
		public static final int settings_system = 0x7f070044;
		public static final int surface_size_defvalue = 0x7f07005e;
		public static final int surface_size_key = 0x7f07005a;
		public static final int surface_size_summary = 0x7f070053;
		public static final int surface_size_title = 0x7f07004b;
		public static final int three = 0x7f070023;
		public static final int title_activity_auth = 0x7f070004;
		public static final int title_activity_input = 0x7f070005;
		public static final int title_activity_picture = 0x7f070006;
		/**
		 * 
		 *         认证结果
		 */
		public static final int title_activity_result = 0x7f07002b;
		public static final int title_activity_settings = 0x7f070003;
		/**
		 * 
		 *         #Edit Info
		 */
		public static final int title_section1 = 0x7f070007;
		public static final int title_section2 = 0x7f070008;
		/**
		 * 
		 *         #History
		 */
		public static final int title_section3 = 0x7f070009;
		public static final int two = 0x7f070022;
		public static final int username_key = 0x7f070057;
		public static final int username_summary = 0x7f070051;
		public static final int username_title = 0x7f070049;
	}
	/**
	 * 
	 *         样式id类
	 */
	public static final class style {
		/**
		 * 
		 *         基类
		 */
		public static final int AppBaseTheme = 0x7f090000;
		/**
		 * 
		 *         主题
		 */
		public static final int AppTheme = 0x7f090001;
		public static final int CustomDialog = 0x7f090003;
		public static final int CustomProgressDialog = 0x7f090004;
		public static final int customer_progerss_bar = 0x7f090002;
	}
}
