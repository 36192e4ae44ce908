/*
 * Compile-time int ids for layout resources, passed where a layout id is expected, such as
 * setContentView or LayoutInflater.inflate. All 27 values rise by one in declaration order, from
 * the first field to the last.
 */
package com.example.adtesttool;

/**  Layout resources.
 */
public final class R$layout {
  public static final int ttt_activity_ad_rit=0x7f0d022b;

  public static final int ttt_activity_ad_slot=0x7f0d022c;

  public static final int ttt_activity_adn_detail=0x7f0d022d;

  public static final int ttt_activity_adn_main=0x7f0d022e;

  public static final int ttt_activity_base=0x7f0d022f;

  public static final int ttt_activity_base_header=0x7f0d0230;

  public static final int ttt_activity_test=0x7f0d0231;

  public static final int ttt_activity_test_main=0x7f0d0232;

  public static final int ttt_ad_list_child_item=0x7f0d0233;

  public static final int ttt_ad_list_group_item=0x7f0d0234;

  public static final int ttt_adn_list_item=0x7f0d0235;

  public static final int ttt_callback_list_item=0x7f0d0236;

  public static final int ttt_dialog_orientation_select=0x7f0d0237;

  public static final int ttt_dialog_render_select=0x7f0d0238;

  /**
   * The ttt_listitem_ entries are separate layouts, one for each item look. A caller choosing
   * among them must pass one of these constants directly rather than derive it from another.
   */
  public static final int ttt_listitem_ad_download_btn_layout=0x7f0d0239;

  public static final int ttt_listitem_ad_group_pic=0x7f0d023a;

  public static final int ttt_listitem_ad_icon_source_layout=0x7f0d023b;

  public static final int ttt_listitem_ad_large_pic=0x7f0d023c;

  public static final int ttt_listitem_ad_large_video=0x7f0d023d;

  public static final int ttt_listitem_ad_native_express=0x7f0d023e;

  public static final int ttt_listitem_ad_small_pic=0x7f0d023f;

  public static final int ttt_listitem_ad_title_creative_btn_layout=0x7f0d0240;

  public static final int ttt_listitem_ad_vertical_pic=0x7f0d0241;

  public static final int ttt_msdk_info_layout=0x7f0d0242;

  public static final int ttt_rit_info_layout=0x7f0d0243;

  public static final int ttt_slot_info_layout=0x7f0d0244;

  public static final int ttt_slot_list_item=0x7f0d0245;

  /**
   * Private, so the class only serves as a namespace for the layout ids.
   */
  private R$layout() {
  }
}
