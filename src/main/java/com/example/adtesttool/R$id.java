/*
 * Compile-time int ids for views declared in the layouts, passed to findViewById to reach a view
 * inside an inflated layout. They are constant expressions, so the compiler inlines them and they
 * can serve as switch case labels. One id may be used by views in several layouts; which view
 * comes back depends on the hierarchy being searched.
 */
package com.example.adtesttool;

/**  Resource identifiers.
 */
public final class R$id {
  public static final int ad_contentPanel=0x7f0a0076;

  public static final int ad_id=0x7f0a0077;

  public static final int ad_id_tv=0x7f0a0078;

  public static final int ad_list=0x7f0a0079;

  public static final int ad_load_btn=0x7f0a007a;

  public static final int ad_load_desc=0x7f0a007b;

  public static final int ad_load_status=0x7f0a007c;

  public static final int ad_load_title=0x7f0a007d;

  public static final int ad_title_creative_btn_layout=0x7f0a007e;

  public static final int ad_type=0x7f0a007f;

  public static final int adapter_no_fit=0x7f0a0080;

  public static final int adapter_status=0x7f0a0081;

  public static final int adapter_version=0x7f0a0082;

  /**
   * The values need not be consecutive: adapter_version and adn_icon are two apart. No code should
   * compute one id from another.
   */
  public static final int adn_icon=0x7f0a0084;

  public static final int adn_info=0x7f0a0085;

  public static final int adn_layout=0x7f0a0086;

  public static final int adn_list=0x7f0a0087;

  public static final int adn_name=0x7f0a0088;

  public static final int adn_no_fit=0x7f0a0089;

  public static final int adn_num=0x7f0a008a;

  public static final int adn_type=0x7f0a008b;

  public static final int adn_version=0x7f0a008c;

  public static final int adns_info=0x7f0a008d;

  public static final int app_id=0x7f0a0096;

  public static final int app_key=0x7f0a0097;

  public static final int back_view=0x7f0a00af;

  public static final int banner_container=0x7f0a00b1;

  public static final int bidding_ad=0x7f0a00c0;

  public static final int btn_listitem_creative=0x7f0a00cb;

  public static final int btn_listitem_remove=0x7f0a00cc;

  public static final int btn_listitem_stop=0x7f0a00cd;

  public static final int callback_content=0x7f0a00d4;

  public static final int callback_info_layout=0x7f0a00d5;

  public static final int callback_layout=0x7f0a00d6;

  public static final int callback_list=0x7f0a00d7;

  public static final int callback_name=0x7f0a00d8;

  public static final int cancel_btn=0x7f0a00da;

  public static final int config_is_load=0x7f0a0106;

  public static final int confirm_btn=0x7f0a0107;

  public static final int detail=0x7f0a0124;

  public static final int device_id=0x7f0a0125;

  public static final int feed_container=0x7f0a0155;

  public static final int icon_source_layout=0x7f0a01c8;

  public static final int iv_listitem_dislike=0x7f0a0257;

  public static final int iv_listitem_dislike_layout=0x7f0a0258;

  public static final int iv_listitem_express=0x7f0a0259;

  public static final int iv_listitem_icon=0x7f0a025a;

  public static final int iv_listitem_image=0x7f0a025b;

  /**
   * The numbered image ids are separate constants, not an array. Code that walks the three images
   * must name each one.
   */
  public static final int iv_listitem_image1=0x7f0a025c;

  public static final int iv_listitem_image2=0x7f0a025d;

  public static final int iv_listitem_image3=0x7f0a025e;

  public static final int iv_listitem_video=0x7f0a025f;

  public static final int layout_image_group=0x7f0a02b1;

  public static final int manifest_status=0x7f0a0328;

  public static final int msdk_version=0x7f0a033e;

  public static final int orientation_layout=0x7f0a0372;

  public static final int orientation_type=0x7f0a0373;

  public static final int orientation_type_edit=0x7f0a0374;

  /**
   * Declaration order does not follow value order here: orientation_info is lower than the
   * orientation_type ids above it. Compare ids by name, never by position.
   */
  public static final int orientation_info=0x7f0a0371;

  public static final int os=0x7f0a0375;

  public static final int progress_bar=0x7f0a0393;

  public static final int progress_text=0x7f0a0396;

  /**
   * Being constants, these radio ids can be case labels when branching on the id of the checked
   * button in radio_group.
   */
  public static final int radio_express1=0x7f0a03ac;

  public static final int radio_express2=0x7f0a03ad;

  public static final int radio_group=0x7f0a03ae;

  public static final int radio_horizontal=0x7f0a03af;

  public static final int radio_native=0x7f0a03b0;

  public static final int radio_vertical=0x7f0a03b1;

  public static final int render_type=0x7f0a03b6;

  public static final int render_type_edit=0x7f0a03b7;

  /**
   * Like orientation_info, render_info sorts below the render_type ids declared just above it.
   */
  public static final int render_info=0x7f0a03b5;

  public static final int right_arrow=0x7f0a03ba;

  public static final int rit_id=0x7f0a03bd;

  public static final int sdk_status=0x7f0a0438;

  public static final int slot_id=0x7f0a0452;

  public static final int slot_id_info=0x7f0a0453;

  public static final int slot_id_tv=0x7f0a0454;

  public static final int slot_layout=0x7f0a0455;

  public static final int slot_list=0x7f0a0456;

  public static final int slot_load_status=0x7f0a0457;

  public static final int space_bottom=0x7f0a0465;

  public static final int space_top=0x7f0a0467;

  public static final int splash_container=0x7f0a0469;

  public static final int test_app_name=0x7f0a04a3;

  public static final int title=0x7f0a04b5;

  public static final int title_layout=0x7f0a04bc;

  /**
   * title_desc is also lower in value than title_layout above it, another place where order and
   * value differ.
   */
  public static final int title_desc=0x7f0a04bb;

  public static final int tt_ad_logo=0x7f0a04cb;

  public static final int tv_content=0x7f0a051d;

  public static final int tv_listitem_ad_desc=0x7f0a0594;

  public static final int tv_listitem_ad_source=0x7f0a0595;

  public static final int tv_listitem_ad_title=0x7f0a0596;

  public static final int tv_source_desc_layout=0x7f0a0612;

  public static final int type_info=0x7f0a065d;

  /**
   * Private, so the class is never instantiated and its fields are only read statically.
   */
  private R$id() {
  }
}
