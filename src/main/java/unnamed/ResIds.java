/*
 * Holds the integer ids that other classes pass to Context.getString for dialog labels, copy
 * toasts, relative-time text and more. Fields with an initializer are compile-time constants that
 * javac copies into every caller. The blank finals are filled once in the static block when
 * Strings is first used.
 */
package unnamed;

/**
 * Serves only as a namespace for the nested Strings class and has no members of its own.
 */
public final class ResIds {
	/** string resource */
	public static final class Strings {
		public static final int abc_action_bar_home_description = 2131623937;
		public static final int abc_action_bar_up_description = 2131623938;
		public static final int abc_action_menu_overflow_description = 2131623939;
		public static final int abc_action_mode_done = 2131623940;
		public static final int abc_activity_chooser_view_see_all = 2131623941;
		public static final int abc_activitychooserview_choose_application = 2131623942;
		public static final int abc_capital_off = 2131623943;
		public static final int abc_capital_on = 2131623944;
		public static final int abc_font_family_body_1_material = 2131623945;
		public static final int abc_font_family_body_2_material = 2131623946;
		public static final int abc_font_family_button_material = 2131623947;
		public static final int abc_font_family_caption_material = 2131623948;
		public static final int abc_font_family_display_1_material = 2131623949;
		public static final int abc_font_family_display_2_material = 2131623950;
		public static final int abc_font_family_display_3_material = 2131623951;
		public static final int abc_font_family_display_4_material = 2131623952;
		public static final int abc_font_family_headline_material = 2131623953;
		public static final int abc_font_family_menu_material = 2131623954;
		public static final int abc_font_family_subhead_material = 2131623955;
		public static final int abc_font_family_title_material = 2131623956;
		public static final int abc_search_hint = 2131623957;
		public static final int abc_searchview_description_clear = 2131623958;
		public static final int abc_searchview_description_query = 2131623959;
		public static final int abc_searchview_description_search = 2131623960;
		public static final int abc_searchview_description_submit = 2131623961;
		public static final int abc_searchview_description_voice = 2131623962;
		public static final int abc_shareactionprovider_share_with = 2131623963;
		public static final int abc_shareactionprovider_share_with_application = 2131623964;
		public static final int abc_toolbar_collapse_description = 2131623965;
		public static final int app_name = 2131624014;

		/**
		 * Each of these blank finals must be assigned exactly once in the static block below, or
		 * the class does not compile.
		 */
		public static final int cancel;
		public static final int confirm;

		public static final int err_data;
		public static final int err_network;
		public static final int err_request;
		public static final int err_server;
		public static final int err_timeout;

		public static final int pull_to_refresh_from_bottom_pull_label = 2131624135;
		public static final int pull_to_refresh_from_bottom_refreshing_label = 2131624136;
		public static final int pull_to_refresh_from_bottom_release_label = 2131624137;
		public static final int pull_to_refresh_pull_label = 2131624138;
		public static final int pull_to_refresh_refreshing_label = 2131624139;
		public static final int pull_to_refresh_release_label = 2131624140;
		public static final int search_menu_title = 2131624147;
		public static final int status_bar_notification_info_overflow = 2131624543;

		/**
		 * TimeUtils.timeAgo uses these as format strings that receive a single long count, except
		 * time_now, which it reads with no argument.
		 */
		public static final int time_second;
		public static final int time_minute;
		public static final int time_hour;
		public static final int time_day;
		public static final int time_month;
		public static final int time_year;
		public static final int time_now;

		/**
		 * Title of every dialog built by DialogUtils.showDialog.
		 */
		public static final int tip_title;

		/**
		 * Toast texts for StringUtils.copyToClipboard on success and on failure.
		 */
		public static final int copy_success;
		public static final int copy_failed;

		static {
			// These literals must match the ids the app's resources really assign. A wrong id
			// makes getString return another string or throw Resources.NotFoundException, and
			// because the constants above are inlined, callers keep the old number until they are
			// recompiled.
			cancel = 2131624046;
			confirm = 2131624069;
			copy_failed = 2131624070;
			copy_success = 2131624072;
			err_data = 2131624076;
			err_network = 2131624077;
			err_request = 2131624078;
			err_server = 2131624079;
			err_timeout = 2131624080;
			time_day = 2131624555;
			time_hour = 2131624556;
			time_minute = 2131624557;
			time_month = 2131624558;
			time_now = 2131624559;
			time_second = 2131624560;
			time_year = 2131624561;
			tip_title = 2131624563;
		}
	}
}
