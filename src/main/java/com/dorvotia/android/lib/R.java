package com.dorvotia.android.lib;

public final class R {
	public static final class drawable {
		public static final int ic_launcher=0x7f02001b;
	}
	public static final class id {
		public static final int text=0x7f09002d;
  	    public static final int root=0x7f090029;
  	    public static final int top_view=0x7f09002a;
  	    public static final int button=0x7f09002b;
		public static final int scroll_text=0x7f09002c; 	 
		public static final int error_layout=0x7f090017;
	 	public static final int scroll_error_display=0x7f090019;
	 	public static final int text_error_display=0x7f09001a;
		public static final int shutdown_button_error_display=0x7f090018;
		public static final int std_text_layout=0x7f090021;
	 	public static final int std_text_sv=0x7f090022;
		public static final int std_text_tv=0x7f090023;
  	}
	public static final class layout {
		public static final int text_with_button_layout=0x7f030004;
		public static final int error_display_layout=0x7f030000;
		public static final int std_text_display_layout=0x7f030002;
	 	public static final int text_with_button_layout1=0x7f030005;
	}
	public static final class string {
		public static final int anomaly_alert_prefix=0x7f070002;
		public static final int anomaly_detected_with_email_address=0x7f070003;
		public static final int app_name=0x7f070005;
		public static final int contact_support=0x7f070022;
		public static final int menu_pause=0x7f070027;
		public static final int menu_resume=0x7f070028;
		public static final int menu_start=0x7f070029;
		public static final int menu_stop=0x7f07002a;
		public static final int our_apps_please_note=0x7f07002c;
		public static final int our_apps_short=0x7f07002d;
		public static final int product_copyright_short=0x7f07002e;
		public static final int support_email_address=0x7f070031;
	 	public static final int textColorWasSaved=0x7f070033;
	}
	public static final class style {
		public static final int AppBaseTheme=0x7f080000;
		public static final int AppTheme=0x7f080001;
	}
}
