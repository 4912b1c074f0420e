/*
 * Holds compile-time int constants used as Android resource ids. In the shown code, only
 * topic_null and topic_not_match are read: TopicSubscriber passes them to context.getString to
 * build its failure messages.
 */
package app.firebase;

/**
 * These are static final int constants, so javac copies their values into every class that uses
 * them. Changing a value therefore takes effect only after those classes are recompiled.
 */
public final class StringIds {
  public static final int abc_action_bar_home_description=2131820545;
  public static final int abc_action_bar_up_description=2131820546;
  public static final int abc_action_menu_overflow_description=2131820547;
  public static final int abc_action_mode_done=2131820548;
  public static final int abc_activity_chooser_view_see_all=2131820549;
  public static final int abc_activitychooserview_choose_application=2131820550;
  public static final int abc_capital_off=2131820551;
  public static final int abc_capital_on=2131820552;
  public static final int abc_search_hint=2131820563;
  public static final int abc_searchview_description_clear=2131820564;
  public static final int abc_searchview_description_query=2131820565;
  public static final int abc_searchview_description_search=2131820566;
  public static final int abc_searchview_description_submit=2131820567;
  public static final int abc_searchview_description_voice=2131820568;
  public static final int abc_shareactionprovider_share_with=2131820569;
  public static final int abc_shareactionprovider_share_with_application=2131820570;
  public static final int abc_toolbar_collapse_description=2131820571;
  public static final int app_name=2131820616;
  public static final int common_google_play_services_enable_button=2131820686;
  public static final int common_google_play_services_enable_text=2131820687;
  public static final int common_google_play_services_enable_title=2131820688;
  public static final int common_google_play_services_install_button=2131820689;
  public static final int common_google_play_services_install_text=2131820690;
  public static final int common_google_play_services_install_title=2131820691;
  public static final int common_google_play_services_notification_channel_name=2131820692;
  public static final int common_google_play_services_notification_ticker=2131820693;
  public static final int common_google_play_services_unknown_issue=2131820694;
  public static final int common_google_play_services_unsupported_text=2131820695;
  public static final int common_google_play_services_update_button=2131820696;
  public static final int common_google_play_services_update_text=2131820697;
  public static final int common_google_play_services_update_title=2131820698;
  public static final int common_google_play_services_updating_text=2131820699;
  public static final int common_google_play_services_wear_update_text=2131820700;
  public static final int common_open_on_phone=2131820701;
  public static final int common_signin_button_text=2131820702;
  public static final int common_signin_button_text_long=2131820703;
  public static final int fcm_fallback_notification_channel_label=2131820823;
  public static final int status_bar_notification_info_overflow=2131821454;

  /**
   * Message used when the server topic list lacks the requested topic. getString throws
   * Resources.NotFoundException if this id names no string resource in the running app.
   */
  public static final int topic_not_match = 2131821690;

  /**
   * Message used when the server returns an empty topic list.
   */
  public static final int topic_null = 2131821691;
}
