/*
 * Maps Android layout resource ids to data-binding classes for the 52 layouts listed here, and
 * maps binding tags and BR ids back to their names. A layout id is first translated through
 * INTERNAL_LAYOUT_ID_LOOKUP into a dense internal id from 1 to 52. getDataBinder then switches on
 * that id, checks the root view's tag against the expected "layout/<name>_0" string, and
 * constructs the matching BindingImpl from the given component and view. Internal ids 1 to 50 are
 * handled inline, and ids 51 and 52 are handled in createBindingForLayouts51To52. getLayoutId and
 * convertBrIdToString answer the reverse questions from two nested tables that are filled the
 * first time they are read, and collectDependencies adds the base adapters mapper from androidx
 * data binding.
 */
package com.video.master;

import android.util.SparseArray;
import android.util.SparseIntArray;
import android.view.View;

import androidx.databinding.DataBinderMapper;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import com.video.master.databinding.ActivityAlbumSelectBindingImpl;
import com.video.master.databinding.ActivityDebugToolsBindingImpl;
import com.video.master.databinding.ActivityFrontAnimalResultBindingImpl;
import com.video.master.databinding.ActivityFrontCartoonResultBindingImpl;
import com.video.master.databinding.ActivitySubscribeBannerLayoutBindingImpl;
import com.video.master.databinding.ActivitySubscribeLayoutBindingImpl;
import com.video.master.databinding.ActivityTemplateEditBindingImpl;
import com.video.master.databinding.ActivityTemplateVideoClipBindingImpl;
import com.video.master.databinding.DialogExtractAudioGuideBindingImpl;
import com.video.master.databinding.DialogSubscribeExitBindingImpl;
import com.video.master.databinding.FragmentAlbumAudioExtractSelectBindingImpl;
import com.video.master.databinding.FragmentAlbumContainerBindingImpl;
import com.video.master.databinding.FragmentCameraStickerBindingImpl;
import com.video.master.databinding.FragmentEditAdjustBindingImpl;
import com.video.master.databinding.FragmentEditCommonToolsBindingImpl;
import com.video.master.databinding.FragmentEditEffectBindingImpl;
import com.video.master.databinding.FragmentEditMagicBindingImpl;
import com.video.master.databinding.FragmentEditMusicOnlineBindingImpl;
import com.video.master.databinding.FragmentFrontCartoonBindingImpl;
import com.video.master.databinding.FragmentImportMusicBindingImpl;
import com.video.master.databinding.FragmentMusicVolumeBindingImpl;
import com.video.master.databinding.FragmentRewardGuideBindingImpl;
import com.video.master.databinding.FragmentRewardGuideUnlockNextBindingImpl;
import com.video.master.databinding.FragmentRewardGuideVideoBindingImpl;
import com.video.master.databinding.FragmentSubscribeOverlayBindingImpl;
import com.video.master.databinding.FragmentSubscribeStyle26BindingImpl;
import com.video.master.databinding.FragmentSubscribeStyle28BindingImpl;
import com.video.master.databinding.FragmentSubscribeVideoBindingImpl;
import com.video.master.databinding.FragmentTemplateDownloadBindingImpl;
import com.video.master.databinding.FragmentTemplateEditBottomAnimalBindingImpl;
import com.video.master.databinding.FragmentTemplateEditBottomCommonBindingImpl;
import com.video.master.databinding.FragmentTemplatePictureBindingImpl;
import com.video.master.databinding.FragmentTemplatePlayerBindingImpl;
import com.video.master.databinding.FragmentVideoEditClipBindingImpl;
import com.video.master.databinding.FragmentVideoMusicToolBindingImpl;
import com.video.master.databinding.FragmentVideoTrackEditorBindingImpl;
import com.video.master.databinding.FragmentVideoVolumeAdjustBindingImpl;
import com.video.master.databinding.HomeCreateEditStyleConfigLayoutBindingImpl;
import com.video.master.databinding.HomeCreateEditStyleLayoutBindingImpl;
import com.video.master.databinding.HomeCreateEffectStyleLayoutBindingImpl;
import com.video.master.databinding.HomeEasterFragmentBindingImpl;
import com.video.master.databinding.HomeFunction2FragmentBindingImpl;
import com.video.master.databinding.HomeVipFragmentBindingImpl;
import com.video.master.databinding.IncludeEditBottomBarBindingImpl;
import com.video.master.databinding.ItemEditColorSelectorBindingImpl;
import com.video.master.databinding.ItemEditColorSelectorWithSeekbarBindingImpl;
import com.video.master.databinding.ItemTextureEffectBindingImpl;
import com.video.master.databinding.ItemVideoTextAlignmentEditorBindingImpl;
import com.video.master.databinding.ItemVideoTextAlphaEditorBindingImpl;
import com.video.master.databinding.LayoutVideoImageSwapBindingImpl;
import com.video.master.databinding.LayoutVideoTabTextStickerBindingImpl;
import com.video.master.databinding.VideoEditTextInputNewBindingImpl;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Holds no instance fields; every answer depends only on the static tables below, so any instance
 * behaves the same way.
 */
public class DataBinderMapperImpl extends DataBinderMapper {

  /**
   * Internal ids start at 1 and run without gaps to 52. SparseIntArray.get returns 0 for an absent
   * key, and getDataBinder treats any value not above 0 as an unknown layout, so a layout given id
   * 0 here could never be bound.
   */
  private static final int LAYOUT_ACTIVITYALBUMSELECT = 1;

  private static final int LAYOUT_ACTIVITYDEBUGTOOLS = 2;

  private static final int LAYOUT_ACTIVITYFRONTANIMALRESULT = 3;

  private static final int LAYOUT_ACTIVITYFRONTCARTOONRESULT = 4;

  private static final int LAYOUT_ACTIVITYSUBSCRIBEBANNERLAYOUT = 5;

  private static final int LAYOUT_ACTIVITYSUBSCRIBELAYOUT = 6;

  private static final int LAYOUT_ACTIVITYTEMPLATEEDIT = 7;

  private static final int LAYOUT_ACTIVITYTEMPLATEVIDEOCLIP = 8;

  private static final int LAYOUT_DIALOGEXTRACTAUDIOGUIDE = 9;

  private static final int LAYOUT_DIALOGSUBSCRIBEEXIT = 10;

  private static final int LAYOUT_FRAGMENTALBUMAUDIOEXTRACTSELECT = 11;

  private static final int LAYOUT_FRAGMENTALBUMCONTAINER = 12;

  private static final int LAYOUT_FRAGMENTCAMERASTICKER = 13;

  private static final int LAYOUT_FRAGMENTEDITADJUST = 14;

  private static final int LAYOUT_FRAGMENTEDITCOMMONTOOLS = 15;

  private static final int LAYOUT_FRAGMENTEDITEFFECT = 16;

  private static final int LAYOUT_FRAGMENTEDITMAGIC = 17;

  private static final int LAYOUT_FRAGMENTEDITMUSICONLINE = 18;

  private static final int LAYOUT_FRAGMENTFRONTCARTOON = 19;

  private static final int LAYOUT_FRAGMENTIMPORTMUSIC = 20;

  private static final int LAYOUT_FRAGMENTMUSICVOLUME = 21;

  private static final int LAYOUT_FRAGMENTREWARDGUIDE = 22;

  private static final int LAYOUT_FRAGMENTREWARDGUIDEUNLOCKNEXT = 23;

  private static final int LAYOUT_FRAGMENTREWARDGUIDEVIDEO = 24;

  private static final int LAYOUT_FRAGMENTSUBSCRIBEOVERLAY = 25;

  /**
   * Internal id 26 matches the 26 in this layout's name only because of where the name falls in
   * the alphabetical list.
   */
  private static final int LAYOUT_FRAGMENTSUBSCRIBESTYLE26 = 26;

  /**
   * Gets 27, not 28: the digits in a layout name play no part in its internal id, which is just
   * its position in this list of names in alphabetical order.
   */
  private static final int LAYOUT_FRAGMENTSUBSCRIBESTYLE28 = 27;

  private static final int LAYOUT_FRAGMENTSUBSCRIBEVIDEO = 28;

  private static final int LAYOUT_FRAGMENTTEMPLATEDOWNLOAD = 29;

  private static final int LAYOUT_FRAGMENTTEMPLATEEDITBOTTOMANIMAL = 30;

  private static final int LAYOUT_FRAGMENTTEMPLATEEDITBOTTOMCOMMON = 31;

  private static final int LAYOUT_FRAGMENTTEMPLATEPICTURE = 32;

  private static final int LAYOUT_FRAGMENTTEMPLATEPLAYER = 33;

  private static final int LAYOUT_FRAGMENTVIDEOEDITCLIP = 34;

  private static final int LAYOUT_FRAGMENTVIDEOMUSICTOOL = 35;

  private static final int LAYOUT_FRAGMENTVIDEOTRACKEDITOR = 36;

  private static final int LAYOUT_FRAGMENTVIDEOVOLUMEADJUST = 37;

  private static final int LAYOUT_HOMECREATEEDITSTYLECONFIGLAYOUT = 38;

  private static final int LAYOUT_HOMECREATEEDITSTYLELAYOUT = 39;

  private static final int LAYOUT_HOMECREATEEFFECTSTYLELAYOUT = 40;

  private static final int LAYOUT_HOMEEASTERFRAGMENT = 41;

  private static final int LAYOUT_HOMEFUNCTION2FRAGMENT = 42;

  private static final int LAYOUT_HOMEVIPFRAGMENT = 43;

  private static final int LAYOUT_INCLUDEEDITBOTTOMBAR = 44;

  private static final int LAYOUT_ITEMEDITCOLORSELECTOR = 45;

  private static final int LAYOUT_ITEMEDITCOLORSELECTORWITHSEEKBAR = 46;

  private static final int LAYOUT_ITEMTEXTUREEFFECT = 47;

  private static final int LAYOUT_ITEMVIDEOTEXTALIGNMENTEDITOR = 48;

  private static final int LAYOUT_ITEMVIDEOTEXTALPHAEDITOR = 49;

  /**
   * 50 is the last id handled inside the main switch of getDataBinder; any id above it must have
   * its case in createBindingForLayouts51To52.
   */
  private static final int LAYOUT_LAYOUTVIDEOIMAGESWAP = 50;

  /**
   * First id past 50, so its binding is created in createBindingForLayouts51To52 rather than in
   * the main switch.
   */
  private static final int LAYOUT_LAYOUTVIDEOTABTEXTSTICKER = 51;

  /**
   * Highest internal id; it equals the number of layouts and the capacity given to
   * INTERNAL_LAYOUT_ID_LOOKUP and InnerLayoutIdLookup.
   */
  private static final int LAYOUT_VIDEOEDITTEXTINPUTNEW = 52;

  /**
   * Translates an R.layout resource id, an arbitrary large int, into the dense internal id used by
   * the switch statements. Capacity 52 matches the number of entries put below, so the array does
   * not need to grow while the static block runs.
   */
  private static final SparseIntArray INTERNAL_LAYOUT_ID_LOOKUP = new SparseIntArray(52);

  static {
    // Each put uses the resource id as the key and an internal constant as the value. A layout
    // left out of this block is reported by getDataBinder as unknown and yields null, even if the
    // switch has a case for it.
    INTERNAL_LAYOUT_ID_LOOKUP.put(com.video.master.R.layout.activity_album_select, LAYOUT_ACTIVITYALBUMSELECT);
    INTERNAL_LAYOUT_ID_LOOKUP.put(com.video.master.R.layout.activity_debug_tools, LAYOUT_ACTIVITYDEBUGTOOLS);
    INTERNAL_LAYOUT_ID_LOOKUP.put(com.video.master.R.layout.activity_front_animal_result, LAYOUT_ACTIVITYFRONTANIMALRESULT);
    INTERNAL_LAYOUT_ID_LOOKUP.put(com.video.master.R.layout.activity_front_cartoon_result, LAYOUT_ACTIVITYFRONTCARTOONRESULT);
    INTERNAL_LAYOUT_ID_LOOKUP.put(com.video.master.R.layout.activity_subscribe_banner_layout, LAYOUT_ACTIVITYSUBSCRIBEBANNERLAYOUT);
    INTERNAL_LAYOUT_ID_LOOKUP.put(com.video.master.R.layout.activity_subscribe_layout, LAYOUT_ACTIVITYSUBSCRIBELAYOUT);
    INTERNAL_LAYOUT_ID_LOOKUP.put(com.video.master.R.layout.activity_template_edit, LAYOUT_ACTIVITYTEMPLATEEDIT);
    INTERNAL_LAYOUT_ID_LOOKUP.put(com.video.master.R.layout.activity_template_video_clip, LAYOUT_ACTIVITYTEMPLATEVIDEOCLIP);
    INTERNAL_LAYOUT_ID_LOOKUP.put(com.video.master.R.layout.dialog_extract_audio_guide, LAYOUT_DIALOGEXTRACTAUDIOGUIDE);
    INTERNAL_LAYOUT_ID_LOOKUP.put(com.video.master.R.layout.dialog_subscribe_exit, LAYOUT_DIALOGSUBSCRIBEEXIT);
    INTERNAL_LAYOUT_ID_LOOKUP.put(com.video.master.R.layout.fragment_album_audio_extract_select, LAYOUT_FRAGMENTALBUMAUDIOEXTRACTSELECT);
    INTERNAL_LAYOUT_ID_LOOKUP.put(com.video.master.R.layout.fragment_album_container, LAYOUT_FRAGMENTALBUMCONTAINER);
    INTERNAL_LAYOUT_ID_LOOKUP.put(com.video.master.R.layout.fragment_camera_sticker, LAYOUT_FRAGMENTCAMERASTICKER);
    INTERNAL_LAYOUT_ID_LOOKUP.put(com.video.master.R.layout.fragment_edit_adjust, LAYOUT_FRAGMENTEDITADJUST);
    INTERNAL_LAYOUT_ID_LOOKUP.put(com.video.master.R.layout.fragment_edit_common_tools, LAYOUT_FRAGMENTEDITCOMMONTOOLS);
    INTERNAL_LAYOUT_ID_LOOKUP.put(com.video.master.R.layout.fragment_edit_effect, LAYOUT_FRAGMENTEDITEFFECT);
    INTERNAL_LAYOUT_ID_LOOKUP.put(com.video.master.R.layout.fragment_edit_magic, LAYOUT_FRAGMENTEDITMAGIC);
    INTERNAL_LAYOUT_ID_LOOKUP.put(com.video.master.R.layout.fragment_edit_music_online, LAYOUT_FRAGMENTEDITMUSICONLINE);
    INTERNAL_LAYOUT_ID_LOOKUP.put(com.video.master.R.layout.fragment_front_cartoon, LAYOUT_FRAGMENTFRONTCARTOON);
    INTERNAL_LAYOUT_ID_LOOKUP.put(com.video.master.R.layout.fragment_import_music, LAYOUT_FRAGMENTIMPORTMUSIC);
    INTERNAL_LAYOUT_ID_LOOKUP.put(com.video.master.R.layout.fragment_music_volume, LAYOUT_FRAGMENTMUSICVOLUME);
    INTERNAL_LAYOUT_ID_LOOKUP.put(com.video.master.R.layout.fragment_reward_guide, LAYOUT_FRAGMENTREWARDGUIDE);
    INTERNAL_LAYOUT_ID_LOOKUP.put(com.video.master.R.layout.fragment_reward_guide_unlock_next, LAYOUT_FRAGMENTREWARDGUIDEUNLOCKNEXT);
    INTERNAL_LAYOUT_ID_LOOKUP.put(com.video.master.R.layout.fragment_reward_guide_video, LAYOUT_FRAGMENTREWARDGUIDEVIDEO);
    INTERNAL_LAYOUT_ID_LOOKUP.put(com.video.master.R.layout.fragment_subscribe_overlay, LAYOUT_FRAGMENTSUBSCRIBEOVERLAY);
    INTERNAL_LAYOUT_ID_LOOKUP.put(com.video.master.R.layout.fragment_subscribe_style26, LAYOUT_FRAGMENTSUBSCRIBESTYLE26);
    INTERNAL_LAYOUT_ID_LOOKUP.put(com.video.master.R.layout.fragment_subscribe_style28, LAYOUT_FRAGMENTSUBSCRIBESTYLE28);
    INTERNAL_LAYOUT_ID_LOOKUP.put(com.video.master.R.layout.fragment_subscribe_video, LAYOUT_FRAGMENTSUBSCRIBEVIDEO);
    INTERNAL_LAYOUT_ID_LOOKUP.put(com.video.master.R.layout.fragment_template_download, LAYOUT_FRAGMENTTEMPLATEDOWNLOAD);
    INTERNAL_LAYOUT_ID_LOOKUP.put(com.video.master.R.layout.fragment_template_edit_bottom_animal, LAYOUT_FRAGMENTTEMPLATEEDITBOTTOMANIMAL);
    INTERNAL_LAYOUT_ID_LOOKUP.put(com.video.master.R.layout.fragment_template_edit_bottom_common, LAYOUT_FRAGMENTTEMPLATEEDITBOTTOMCOMMON);
    INTERNAL_LAYOUT_ID_LOOKUP.put(com.video.master.R.layout.fragment_template_picture, LAYOUT_FRAGMENTTEMPLATEPICTURE);
    INTERNAL_LAYOUT_ID_LOOKUP.put(com.video.master.R.layout.fragment_template_player, LAYOUT_FRAGMENTTEMPLATEPLAYER);
    INTERNAL_LAYOUT_ID_LOOKUP.put(com.video.master.R.layout.fragment_video_edit_clip, LAYOUT_FRAGMENTVIDEOEDITCLIP);
    INTERNAL_LAYOUT_ID_LOOKUP.put(com.video.master.R.layout.fragment_video_music_tool, LAYOUT_FRAGMENTVIDEOMUSICTOOL);
    INTERNAL_LAYOUT_ID_LOOKUP.put(com.video.master.R.layout.fragment_video_track_editor, LAYOUT_FRAGMENTVIDEOTRACKEDITOR);
    INTERNAL_LAYOUT_ID_LOOKUP.put(com.video.master.R.layout.fragment_video_volume_adjust, LAYOUT_FRAGMENTVIDEOVOLUMEADJUST);
    INTERNAL_LAYOUT_ID_LOOKUP.put(com.video.master.R.layout.home_create_edit_style_config_layout, LAYOUT_HOMECREATEEDITSTYLECONFIGLAYOUT);
    INTERNAL_LAYOUT_ID_LOOKUP.put(com.video.master.R.layout.home_create_edit_style_layout, LAYOUT_HOMECREATEEDITSTYLELAYOUT);
    INTERNAL_LAYOUT_ID_LOOKUP.put(com.video.master.R.layout.home_create_effect_style_layout, LAYOUT_HOMECREATEEFFECTSTYLELAYOUT);
    INTERNAL_LAYOUT_ID_LOOKUP.put(com.video.master.R.layout.home_easter_fragment, LAYOUT_HOMEEASTERFRAGMENT);
    INTERNAL_LAYOUT_ID_LOOKUP.put(com.video.master.R.layout.home_function2_fragment, LAYOUT_HOMEFUNCTION2FRAGMENT);
    INTERNAL_LAYOUT_ID_LOOKUP.put(com.video.master.R.layout.home_vip_fragment, LAYOUT_HOMEVIPFRAGMENT);
    INTERNAL_LAYOUT_ID_LOOKUP.put(com.video.master.R.layout.include_edit_bottom_bar, LAYOUT_INCLUDEEDITBOTTOMBAR);
    INTERNAL_LAYOUT_ID_LOOKUP.put(com.video.master.R.layout.item_edit_color_selector, LAYOUT_ITEMEDITCOLORSELECTOR);
    INTERNAL_LAYOUT_ID_LOOKUP.put(com.video.master.R.layout.item_edit_color_selector_with_seekbar, LAYOUT_ITEMEDITCOLORSELECTORWITHSEEKBAR);
    INTERNAL_LAYOUT_ID_LOOKUP.put(com.video.master.R.layout.item_texture_effect, LAYOUT_ITEMTEXTUREEFFECT);
    INTERNAL_LAYOUT_ID_LOOKUP.put(com.video.master.R.layout.item_video_text_alignment_editor, LAYOUT_ITEMVIDEOTEXTALIGNMENTEDITOR);
    INTERNAL_LAYOUT_ID_LOOKUP.put(com.video.master.R.layout.item_video_text_alpha_editor, LAYOUT_ITEMVIDEOTEXTALPHAEDITOR);
    INTERNAL_LAYOUT_ID_LOOKUP.put(com.video.master.R.layout.layout_video_image_swap, LAYOUT_LAYOUTVIDEOIMAGESWAP);
    INTERNAL_LAYOUT_ID_LOOKUP.put(com.video.master.R.layout.layout_video_tab_text_sticker, LAYOUT_LAYOUTVIDEOTABTEXTSTICKER);
    // Last of the 52 entries. This count, the capacity above, the 52 constants and the 52 keys in
    // InnerLayoutIdLookup all describe the same set of layouts and must change together.
    INTERNAL_LAYOUT_ID_LOOKUP.put(com.video.master.R.layout.video_edit_text_input_new, LAYOUT_VIDEOEDITTEXTINPUTNEW);
  }

  /**
   * Builds the binding object for one inflated root view. The resource id is mapped to an internal
   * id, and an unknown id gives null without reading the view. For a known id, the root's tag must
   * be present and must equal that layout's exact string, or an exception is thrown. Example: a
   * view from activity_album_select with tag "layout/activity_album_select_0" gets 1 from the
   * lookup and yields a new ActivityAlbumSelectBindingImpl.
   */
  @Override
  public ViewDataBinding getDataBinder(DataBindingComponent component, View view,
      int layoutId) {
    // SparseIntArray.get returns 0 for a resource id that was never put, which marks any layout
    // not listed in the static block.
    int localizedLayoutId = INTERNAL_LAYOUT_ID_LOOKUP.get(layoutId);
    // Only ids from 1 to 52 pass. A miss falls through to return null, so the caller can treat the
    // layout as one this mapper does not handle.
    if(localizedLayoutId > 0) {
      // The tag is read from the root view only; child views are not inspected here.
      final Object tag = view.getTag();
      if(tag == null) {
        // A listed layout whose root has no tag cannot be matched to a binding class. This throws
        // instead of returning null, so the case is not confused with an unknown layout.
        throw new RuntimeException("view must have a tag");
      }
      switch(localizedLayoutId) {
        // Every case in this switch has the same shape: compare the tag with one fixed string,
        // construct the binding on a match, and throw IllegalArgumentException otherwise. No case
        // for ids 1 to 50 falls through to the code after the switch.
        case  LAYOUT_ACTIVITYALBUMSELECT: {
          // The constant string is the receiver of equals, so a tag that is not a String is simply
          // unequal and causes no ClassCastException. A String tag for another layout or variant
          // does not match either.
          if ("layout/activity_album_select_0".equals(tag)) {
            // A new binding object is constructed on every call and nothing is cached, so two
            // calls for the same view produce two separate bindings.
            return new ActivityAlbumSelectBindingImpl(component, view);
          }
          // The message includes the tag actually received, so a view inflated from some other
          // layout but passed with this layout's id shows where it really came from.
          throw new IllegalArgumentException("The tag for activity_album_select is invalid. Received: " + tag);
        }
        case  LAYOUT_ACTIVITYDEBUGTOOLS: {
          if ("layout/activity_debug_tools_0".equals(tag)) {
            return new ActivityDebugToolsBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for activity_debug_tools is invalid. Received: " + tag);
        }
        case  LAYOUT_ACTIVITYFRONTANIMALRESULT: {
          if ("layout/activity_front_animal_result_0".equals(tag)) {
            return new ActivityFrontAnimalResultBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for activity_front_animal_result is invalid. Received: " + tag);
        }
        case  LAYOUT_ACTIVITYFRONTCARTOONRESULT: {
          if ("layout/activity_front_cartoon_result_0".equals(tag)) {
            return new ActivityFrontCartoonResultBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for activity_front_cartoon_result is invalid. Received: " + tag);
        }
        case  LAYOUT_ACTIVITYSUBSCRIBEBANNERLAYOUT: {
          if ("layout/activity_subscribe_banner_layout_0".equals(tag)) {
            return new ActivitySubscribeBannerLayoutBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for activity_subscribe_banner_layout is invalid. Received: " + tag);
        }
        case  LAYOUT_ACTIVITYSUBSCRIBELAYOUT: {
          if ("layout/activity_subscribe_layout_0".equals(tag)) {
            return new ActivitySubscribeLayoutBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for activity_subscribe_layout is invalid. Received: " + tag);
        }
        case  LAYOUT_ACTIVITYTEMPLATEEDIT: {
          if ("layout/activity_template_edit_0".equals(tag)) {
            return new ActivityTemplateEditBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for activity_template_edit is invalid. Received: " + tag);
        }
        case  LAYOUT_ACTIVITYTEMPLATEVIDEOCLIP: {
          if ("layout/activity_template_video_clip_0".equals(tag)) {
            return new ActivityTemplateVideoClipBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for activity_template_video_clip is invalid. Received: " + tag);
        }
        case  LAYOUT_DIALOGEXTRACTAUDIOGUIDE: {
          if ("layout/dialog_extract_audio_guide_0".equals(tag)) {
            return new DialogExtractAudioGuideBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for dialog_extract_audio_guide is invalid. Received: " + tag);
        }
        case  LAYOUT_DIALOGSUBSCRIBEEXIT: {
          if ("layout/dialog_subscribe_exit_0".equals(tag)) {
            return new DialogSubscribeExitBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for dialog_subscribe_exit is invalid. Received: " + tag);
        }
        case  LAYOUT_FRAGMENTALBUMAUDIOEXTRACTSELECT: {
          if ("layout/fragment_album_audio_extract_select_0".equals(tag)) {
            return new FragmentAlbumAudioExtractSelectBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for fragment_album_audio_extract_select is invalid. Received: " + tag);
        }
        case  LAYOUT_FRAGMENTALBUMCONTAINER: {
          if ("layout/fragment_album_container_0".equals(tag)) {
            return new FragmentAlbumContainerBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for fragment_album_container is invalid. Received: " + tag);
        }
        case  LAYOUT_FRAGMENTCAMERASTICKER: {
          if ("layout/fragment_camera_sticker_0".equals(tag)) {
            return new FragmentCameraStickerBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for fragment_camera_sticker is invalid. Received: " + tag);
        }
        case  LAYOUT_FRAGMENTEDITADJUST: {
          if ("layout/fragment_edit_adjust_0".equals(tag)) {
            return new FragmentEditAdjustBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for fragment_edit_adjust is invalid. Received: " + tag);
        }
        case  LAYOUT_FRAGMENTEDITCOMMONTOOLS: {
          if ("layout/fragment_edit_common_tools_0".equals(tag)) {
            return new FragmentEditCommonToolsBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for fragment_edit_common_tools is invalid. Received: " + tag);
        }
        case  LAYOUT_FRAGMENTEDITEFFECT: {
          if ("layout/fragment_edit_effect_0".equals(tag)) {
            return new FragmentEditEffectBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for fragment_edit_effect is invalid. Received: " + tag);
        }
        case  LAYOUT_FRAGMENTEDITMAGIC: {
          if ("layout/fragment_edit_magic_0".equals(tag)) {
            return new FragmentEditMagicBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for fragment_edit_magic is invalid. Received: " + tag);
        }
        case  LAYOUT_FRAGMENTEDITMUSICONLINE: {
          if ("layout/fragment_edit_music_online_0".equals(tag)) {
            return new FragmentEditMusicOnlineBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for fragment_edit_music_online is invalid. Received: " + tag);
        }
        case  LAYOUT_FRAGMENTFRONTCARTOON: {
          if ("layout/fragment_front_cartoon_0".equals(tag)) {
            return new FragmentFrontCartoonBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for fragment_front_cartoon is invalid. Received: " + tag);
        }
        case  LAYOUT_FRAGMENTIMPORTMUSIC: {
          if ("layout/fragment_import_music_0".equals(tag)) {
            return new FragmentImportMusicBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for fragment_import_music is invalid. Received: " + tag);
        }
        case  LAYOUT_FRAGMENTMUSICVOLUME: {
          if ("layout/fragment_music_volume_0".equals(tag)) {
            return new FragmentMusicVolumeBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for fragment_music_volume is invalid. Received: " + tag);
        }
        case  LAYOUT_FRAGMENTREWARDGUIDE: {
          if ("layout/fragment_reward_guide_0".equals(tag)) {
            return new FragmentRewardGuideBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for fragment_reward_guide is invalid. Received: " + tag);
        }
        case  LAYOUT_FRAGMENTREWARDGUIDEUNLOCKNEXT: {
          if ("layout/fragment_reward_guide_unlock_next_0".equals(tag)) {
            return new FragmentRewardGuideUnlockNextBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for fragment_reward_guide_unlock_next is invalid. Received: " + tag);
        }
        case  LAYOUT_FRAGMENTREWARDGUIDEVIDEO: {
          if ("layout/fragment_reward_guide_video_0".equals(tag)) {
            return new FragmentRewardGuideVideoBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for fragment_reward_guide_video is invalid. Received: " + tag);
        }
        case  LAYOUT_FRAGMENTSUBSCRIBEOVERLAY: {
          if ("layout/fragment_subscribe_overlay_0".equals(tag)) {
            return new FragmentSubscribeOverlayBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for fragment_subscribe_overlay is invalid. Received: " + tag);
        }
        case  LAYOUT_FRAGMENTSUBSCRIBESTYLE26: {
          if ("layout/fragment_subscribe_style26_0".equals(tag)) {
            return new FragmentSubscribeStyle26BindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for fragment_subscribe_style26 is invalid. Received: " + tag);
        }
        // The case label resolves to 27 while the tag still ends in style28_0, because the tag
        // string comes from the layout name and not from the internal id.
        case  LAYOUT_FRAGMENTSUBSCRIBESTYLE28: {
          if ("layout/fragment_subscribe_style28_0".equals(tag)) {
            return new FragmentSubscribeStyle28BindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for fragment_subscribe_style28 is invalid. Received: " + tag);
        }
        case  LAYOUT_FRAGMENTSUBSCRIBEVIDEO: {
          if ("layout/fragment_subscribe_video_0".equals(tag)) {
            return new FragmentSubscribeVideoBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for fragment_subscribe_video is invalid. Received: " + tag);
        }
        case  LAYOUT_FRAGMENTTEMPLATEDOWNLOAD: {
          if ("layout/fragment_template_download_0".equals(tag)) {
            return new FragmentTemplateDownloadBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for fragment_template_download is invalid. Received: " + tag);
        }
        case  LAYOUT_FRAGMENTTEMPLATEEDITBOTTOMANIMAL: {
          if ("layout/fragment_template_edit_bottom_animal_0".equals(tag)) {
            return new FragmentTemplateEditBottomAnimalBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for fragment_template_edit_bottom_animal is invalid. Received: " + tag);
        }
        case  LAYOUT_FRAGMENTTEMPLATEEDITBOTTOMCOMMON: {
          if ("layout/fragment_template_edit_bottom_common_0".equals(tag)) {
            return new FragmentTemplateEditBottomCommonBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for fragment_template_edit_bottom_common is invalid. Received: " + tag);
        }
        case  LAYOUT_FRAGMENTTEMPLATEPICTURE: {
          if ("layout/fragment_template_picture_0".equals(tag)) {
            return new FragmentTemplatePictureBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for fragment_template_picture is invalid. Received: " + tag);
        }
        case  LAYOUT_FRAGMENTTEMPLATEPLAYER: {
          if ("layout/fragment_template_player_0".equals(tag)) {
            return new FragmentTemplatePlayerBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for fragment_template_player is invalid. Received: " + tag);
        }
        case  LAYOUT_FRAGMENTVIDEOEDITCLIP: {
          if ("layout/fragment_video_edit_clip_0".equals(tag)) {
            return new FragmentVideoEditClipBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for fragment_video_edit_clip is invalid. Received: " + tag);
        }
        case  LAYOUT_FRAGMENTVIDEOMUSICTOOL: {
          if ("layout/fragment_video_music_tool_0".equals(tag)) {
            return new FragmentVideoMusicToolBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for fragment_video_music_tool is invalid. Received: " + tag);
        }
        case  LAYOUT_FRAGMENTVIDEOTRACKEDITOR: {
          if ("layout/fragment_video_track_editor_0".equals(tag)) {
            return new FragmentVideoTrackEditorBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for fragment_video_track_editor is invalid. Received: " + tag);
        }
        case  LAYOUT_FRAGMENTVIDEOVOLUMEADJUST: {
          if ("layout/fragment_video_volume_adjust_0".equals(tag)) {
            return new FragmentVideoVolumeAdjustBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for fragment_video_volume_adjust is invalid. Received: " + tag);
        }
        case  LAYOUT_HOMECREATEEDITSTYLECONFIGLAYOUT: {
          if ("layout/home_create_edit_style_config_layout_0".equals(tag)) {
            return new HomeCreateEditStyleConfigLayoutBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for home_create_edit_style_config_layout is invalid. Received: " + tag);
        }
        case  LAYOUT_HOMECREATEEDITSTYLELAYOUT: {
          if ("layout/home_create_edit_style_layout_0".equals(tag)) {
            return new HomeCreateEditStyleLayoutBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for home_create_edit_style_layout is invalid. Received: " + tag);
        }
        case  LAYOUT_HOMECREATEEFFECTSTYLELAYOUT: {
          if ("layout/home_create_effect_style_layout_0".equals(tag)) {
            return new HomeCreateEffectStyleLayoutBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for home_create_effect_style_layout is invalid. Received: " + tag);
        }
        case  LAYOUT_HOMEEASTERFRAGMENT: {
          if ("layout/home_easter_fragment_0".equals(tag)) {
            return new HomeEasterFragmentBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for home_easter_fragment is invalid. Received: " + tag);
        }
        case  LAYOUT_HOMEFUNCTION2FRAGMENT: {
          if ("layout/home_function2_fragment_0".equals(tag)) {
            return new HomeFunction2FragmentBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for home_function2_fragment is invalid. Received: " + tag);
        }
        case  LAYOUT_HOMEVIPFRAGMENT: {
          if ("layout/home_vip_fragment_0".equals(tag)) {
            return new HomeVipFragmentBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for home_vip_fragment is invalid. Received: " + tag);
        }
        case  LAYOUT_INCLUDEEDITBOTTOMBAR: {
          if ("layout/include_edit_bottom_bar_0".equals(tag)) {
            return new IncludeEditBottomBarBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for include_edit_bottom_bar is invalid. Received: " + tag);
        }
        case  LAYOUT_ITEMEDITCOLORSELECTOR: {
          if ("layout/item_edit_color_selector_0".equals(tag)) {
            return new ItemEditColorSelectorBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for item_edit_color_selector is invalid. Received: " + tag);
        }
        case  LAYOUT_ITEMEDITCOLORSELECTORWITHSEEKBAR: {
          if ("layout/item_edit_color_selector_with_seekbar_0".equals(tag)) {
            return new ItemEditColorSelectorWithSeekbarBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for item_edit_color_selector_with_seekbar is invalid. Received: " + tag);
        }
        case  LAYOUT_ITEMTEXTUREEFFECT: {
          if ("layout/item_texture_effect_0".equals(tag)) {
            return new ItemTextureEffectBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for item_texture_effect is invalid. Received: " + tag);
        }
        case  LAYOUT_ITEMVIDEOTEXTALIGNMENTEDITOR: {
          if ("layout/item_video_text_alignment_editor_0".equals(tag)) {
            return new ItemVideoTextAlignmentEditorBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for item_video_text_alignment_editor is invalid. Received: " + tag);
        }
        case  LAYOUT_ITEMVIDEOTEXTALPHAEDITOR: {
          if ("layout/item_video_text_alpha_editor_0".equals(tag)) {
            return new ItemVideoTextAlphaEditorBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for item_video_text_alpha_editor is invalid. Received: " + tag);
        }
        case  LAYOUT_LAYOUTVIDEOIMAGESWAP: {
          if ("layout/layout_video_image_swap_0".equals(tag)) {
            return new LayoutVideoImageSwapBindingImpl(component, view);
          }
          // Last case handled inline. Ids 51 and 52 match no case here and leave the switch
          // without returning.
          throw new IllegalArgumentException("The tag for layout_video_image_swap is invalid. Received: " + tag);
        }
      }
      // Layouts past the first 50 are bound in a separate method.
      if ((localizedLayoutId - 1) / 50 == 1) {
        // Integer division groups ids into blocks of 50. For 51, (51 - 1) / 50 = 1, and for 52,
        // (52 - 1) / 50 = 1, so both are forwarded. For 50 the result would be 0, but 50 never
        // reaches this test because its case either returns or throws. The tag, already checked
        // for null, is passed along so the helper does not read it again.
        return createBindingForLayouts51To52(component, view, localizedLayoutId, tag);
      }
    }
    // Reached only for resource ids missing from the lookup, because every internal id from 1 to
    // 52 is either bound, rejected with an exception, or forwarded above.
    return null;
  }

  /**
   * Variant for a layout whose root inflates into several sibling views. It checks its input the
   * same way as the single-view form, but no layout in this table has a case here, so every call
   * that does not throw returns null.
   */
  @Override
  public ViewDataBinding getDataBinder(DataBindingComponent component, View[] views,
      int layoutId) {
    // A null or empty array returns null before any lookup, so views[0] below is never read out of
    // range.
    if(views == null || views.length == 0) {
      return null;
    }
    // Same resource-to-internal translation as the single-view overload; 0 again marks a layout
    // that is not listed.
    int localizedLayoutId = INTERNAL_LAYOUT_ID_LOOKUP.get(layoutId);
    if(localizedLayoutId > 0) {
      // Only the first view's tag is checked; the other views in the array are not read.
      final Object tag = views[0].getTag();
      if(tag == null) {
        // Even though this overload builds no binding, a listed layout with an untagged first view
        // still throws.
        throw new RuntimeException("view must have a tag");
      }
    }
    // Both unknown and known layouts end here with null.
    return null;
  }

  /**
   * Reverse lookup from a binding tag string to its R.layout resource id, using the table in
   * InnerLayoutIdLookup. For example, "layout/home_vip_fragment_0" gives
   * R.layout.home_vip_fragment. A null tag or a tag not in the table gives 0, the value Android
   * uses for no resource.
   */
  @Override
  public int getLayoutId(String tag) {
    // HashMap.get(null) would just miss, but this early return also avoids touching
    // InnerLayoutIdLookup, whose first access runs its static block.
    if (tag == null) {
      return 0;
    }
    // The first read of InnerLayoutIdLookup.sKeys loads that nested class and fills its 52
    // entries; later calls only read the map.
    Integer tmpVal = InnerLayoutIdLookup.sKeys.get(tag);
    // The Integer is unboxed only when it is non-null, so a miss returns 0 instead of throwing
    // NullPointerException.
    return tmpVal == null ? 0 : tmpVal;
  }

  /**
   * Maps a BR id to the property name it stands for; for example, 4 gives "viewModel" and 0 gives
   * "_all". An id outside 0 to 4 gets null from SparseArray.get, and that null is returned
   * unchanged.
   */
  @Override
  public String convertBrIdToString(int localId) {
    // As in getLayoutId, the first read of InnerBrLookup.sKeys runs that class's static block
    // once.
    String tmpVal = InnerBrLookup.sKeys.get(localId);
    // Returned with no default, unlike getLayoutId, which turns a miss into 0.
    return tmpVal;
  }

  /**
   * Lists the other mappers whose layouts and BR ids are consulted alongside this one. Here that
   * is only the base adapters mapper from androidx data binding.
   */
  @Override
  public List<DataBinderMapper> collectDependencies() {
    // Capacity 1 matches the single mapper added.
    ArrayList<DataBinderMapper> result = new ArrayList<DataBinderMapper>(1);
    // A new instance is built on each call, so every returned list holds its own mapper object.
    result.add(new androidx.databinding.library.baseAdapters.DataBinderMapperImpl());
    return result;
  }

  /**
   * Second-stage switch for internal ids 51 and 52, called only from the single-view getDataBinder
   * after its null check on the tag. It uses the same match-or-throw rule as the main switch; any
   * other id returns null, which the caller passes straight back.
   */
  private ViewDataBinding createBindingForLayouts51To52(DataBindingComponent component,
      View view, int internalId, Object tag) {
    // internalId arrives already translated, so the cases use the same constants as the main
    // switch.
    switch(internalId) {
      case  LAYOUT_LAYOUTVIDEOTABTEXTSTICKER: {
        if ("layout/layout_video_tab_text_sticker_0".equals(tag)) {
          // Id 51, reached here after passing the (51 - 1) / 50 == 1 test in the caller.
          return new LayoutVideoTabTextStickerBindingImpl(component, view);
        }
        // Throws for any tag that is not exactly this layout's string, including the tag of the
        // other layout handled in this method.
        throw new IllegalArgumentException("The tag for layout_video_tab_text_sticker is invalid. Received: " + tag);
      }
      // Id 52, the highest internal id; (52 - 1) / 50 = 1 sends it here as well.
      case  LAYOUT_VIDEOEDITTEXTINPUTNEW: {
        if ("layout/video_edit_text_input_new_0".equals(tag)) {
          return new VideoEditTextInputNewBindingImpl(component, view);
        }
        throw new IllegalArgumentException("The tag for video_edit_text_input_new is invalid. Received: " + tag);
      }
    }
    // Returned for ids other than 51 and 52. The lookup holds no id above 52, so in practice the
    // caller forwards only those two.
    return null;
  }

  /**
   * Table from BR ids to property names, kept in a nested class so its static block runs only when
   * convertBrIdToString first reads sKeys.
   */
  private static class InnerBrLookup {
    /**
     * Capacity 5 matches the five ids, 0 to 4, put below.
     */
    static final SparseArray<String> sKeys = new SparseArray<String>(5);

    static {
      // Ids 0 to 4 are contiguous: 0 is named "_all", and ids 1 to 4 follow the alphabetical order
      // of their names.
      sKeys.put(0, "_all");
      sKeys.put(1, "context");
      sKeys.put(2, "homeClickHandler");
      sKeys.put(3, "title");
      // viewModel has id 4, the highest, so convertBrIdToString(5) finds nothing and returns null.
      sKeys.put(4, "viewModel");
    }
  }

  /**
   * Table from tag to resource id used by getLayoutId; like InnerBrLookup, it is filled on first
   * use.
   */
  private static class InnerLayoutIdLookup {
    /**
     * Capacity 52 is only an initial size. HashMap rounds it up to 64, and with the default load
     * factor of 0.75 the threshold is 48, so the 49th put below triggers one resize.
     */
    static final HashMap<String, Integer> sKeys = new HashMap<String, Integer>(52);

    static {
      // Each key is the exact tag string that getDataBinder compares against. Changing a key here
      // without changing the matching switch case, or the reverse, makes getLayoutId and
      // getDataBinder disagree about the same layout.
      sKeys.put("layout/activity_album_select_0", com.video.master.R.layout.activity_album_select);
      sKeys.put("layout/activity_debug_tools_0", com.video.master.R.layout.activity_debug_tools);
      sKeys.put("layout/activity_front_animal_result_0", com.video.master.R.layout.activity_front_animal_result);
      sKeys.put("layout/activity_front_cartoon_result_0", com.video.master.R.layout.activity_front_cartoon_result);
      sKeys.put("layout/activity_subscribe_banner_layout_0", com.video.master.R.layout.activity_subscribe_banner_layout);
      sKeys.put("layout/activity_subscribe_layout_0", com.video.master.R.layout.activity_subscribe_layout);
      sKeys.put("layout/activity_template_edit_0", com.video.master.R.layout.activity_template_edit);
      sKeys.put("layout/activity_template_video_clip_0", com.video.master.R.layout.activity_template_video_clip);
      sKeys.put("layout/dialog_extract_audio_guide_0", com.video.master.R.layout.dialog_extract_audio_guide);
      sKeys.put("layout/dialog_subscribe_exit_0", com.video.master.R.layout.dialog_subscribe_exit);
      sKeys.put("layout/fragment_album_audio_extract_select_0", com.video.master.R.layout.fragment_album_audio_extract_select);
      sKeys.put("layout/fragment_album_container_0", com.video.master.R.layout.fragment_album_container);
      sKeys.put("layout/fragment_camera_sticker_0", com.video.master.R.layout.fragment_camera_sticker);
      sKeys.put("layout/fragment_edit_adjust_0", com.video.master.R.layout.fragment_edit_adjust);
      sKeys.put("layout/fragment_edit_common_tools_0", com.video.master.R.layout.fragment_edit_common_tools);
      sKeys.put("layout/fragment_edit_effect_0", com.video.master.R.layout.fragment_edit_effect);
      sKeys.put("layout/fragment_edit_magic_0", com.video.master.R.layout.fragment_edit_magic);
      sKeys.put("layout/fragment_edit_music_online_0", com.video.master.R.layout.fragment_edit_music_online);
      sKeys.put("layout/fragment_front_cartoon_0", com.video.master.R.layout.fragment_front_cartoon);
      sKeys.put("layout/fragment_import_music_0", com.video.master.R.layout.fragment_import_music);
      sKeys.put("layout/fragment_music_volume_0", com.video.master.R.layout.fragment_music_volume);
      sKeys.put("layout/fragment_reward_guide_0", com.video.master.R.layout.fragment_reward_guide);
      sKeys.put("layout/fragment_reward_guide_unlock_next_0", com.video.master.R.layout.fragment_reward_guide_unlock_next);
      sKeys.put("layout/fragment_reward_guide_video_0", com.video.master.R.layout.fragment_reward_guide_video);
      sKeys.put("layout/fragment_subscribe_overlay_0", com.video.master.R.layout.fragment_subscribe_overlay);
      sKeys.put("layout/fragment_subscribe_style26_0", com.video.master.R.layout.fragment_subscribe_style26);
      sKeys.put("layout/fragment_subscribe_style28_0", com.video.master.R.layout.fragment_subscribe_style28);
      sKeys.put("layout/fragment_subscribe_video_0", com.video.master.R.layout.fragment_subscribe_video);
      sKeys.put("layout/fragment_template_download_0", com.video.master.R.layout.fragment_template_download);
      sKeys.put("layout/fragment_template_edit_bottom_animal_0", com.video.master.R.layout.fragment_template_edit_bottom_animal);
      sKeys.put("layout/fragment_template_edit_bottom_common_0", com.video.master.R.layout.fragment_template_edit_bottom_common);
      sKeys.put("layout/fragment_template_picture_0", com.video.master.R.layout.fragment_template_picture);
      sKeys.put("layout/fragment_template_player_0", com.video.master.R.layout.fragment_template_player);
      sKeys.put("layout/fragment_video_edit_clip_0", com.video.master.R.layout.fragment_video_edit_clip);
      sKeys.put("layout/fragment_video_music_tool_0", com.video.master.R.layout.fragment_video_music_tool);
      sKeys.put("layout/fragment_video_track_editor_0", com.video.master.R.layout.fragment_video_track_editor);
      sKeys.put("layout/fragment_video_volume_adjust_0", com.video.master.R.layout.fragment_video_volume_adjust);
      sKeys.put("layout/home_create_edit_style_config_layout_0", com.video.master.R.layout.home_create_edit_style_config_layout);
      sKeys.put("layout/home_create_edit_style_layout_0", com.video.master.R.layout.home_create_edit_style_layout);
      sKeys.put("layout/home_create_effect_style_layout_0", com.video.master.R.layout.home_create_effect_style_layout);
      sKeys.put("layout/home_easter_fragment_0", com.video.master.R.layout.home_easter_fragment);
      sKeys.put("layout/home_function2_fragment_0", com.video.master.R.layout.home_function2_fragment);
      sKeys.put("layout/home_vip_fragment_0", com.video.master.R.layout.home_vip_fragment);
      sKeys.put("layout/include_edit_bottom_bar_0", com.video.master.R.layout.include_edit_bottom_bar);
      sKeys.put("layout/item_edit_color_selector_0", com.video.master.R.layout.item_edit_color_selector);
      sKeys.put("layout/item_edit_color_selector_with_seekbar_0", com.video.master.R.layout.item_edit_color_selector_with_seekbar);
      sKeys.put("layout/item_texture_effect_0", com.video.master.R.layout.item_texture_effect);
      sKeys.put("layout/item_video_text_alignment_editor_0", com.video.master.R.layout.item_video_text_alignment_editor);
      sKeys.put("layout/item_video_text_alpha_editor_0", com.video.master.R.layout.item_video_text_alpha_editor);
      sKeys.put("layout/layout_video_image_swap_0", com.video.master.R.layout.layout_video_image_swap);
      sKeys.put("layout/layout_video_tab_text_sticker_0", com.video.master.R.layout.layout_video_tab_text_sticker);
      // Last of the 52 tags. Each value here is the same R.layout id used as a key in
      // INTERNAL_LAYOUT_ID_LOOKUP, so a lookup can go from tag to resource id to internal id
      // across the two tables.
      sKeys.put("layout/video_edit_text_input_new_0", com.video.master.R.layout.video_edit_text_input_new);
    }
  }
}
