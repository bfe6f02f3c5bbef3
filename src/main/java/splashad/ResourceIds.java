/*
 * Copies selected layout and view ids from the generated R class into static final fields, grouped
 * as LayoutRes and IdRes. Each field takes its R value when the class loads, so the two always
 * match. Renaming or removing one of these resources in R stops this class from compiling, so both
 * places must change together.
 */
package splashad;

import com.ht.adsdk.core.R;

/**
 * The native ads' resource ids, taken from R.
 */
public class ResourceIds {
    /**
     * Layout ids for the native, banner and express views and their item variants. The numbers in
     * some names are kept exactly as R spells them.
     */
    public static class LayoutRes {
        public static final int com_ht_adsdk_layout_advance_img_vertical_item = R.layout.com_ht_adsdk_layout_advance_img_vertical_item;
        public static final int com_ht_adsdk_layout_advance_text_icon_512_512_item = R.layout.com_ht_adsdk_layout_advance_text_icon_512_512_item;
        public static final int com_ht_adsdk_layout_advance_text_img_320_210_item = R.layout.com_ht_adsdk_layout_advance_text_img_320_210_item;
        public static final int com_ht_adsdk_layout_advance_text_img_640_320_item = R.layout.com_ht_adsdk_layout_advance_text_img_640_320_item;
        public static final int com_ht_adsdk_layout_advance_text_video_item = R.layout.com_ht_adsdk_layout_advance_text_video_item;
        public static final int com_ht_adsdk_layout_banner = R.layout.com_ht_adsdk_layout_banner;
        public static final int com_ht_adsdk_layout_native = R.layout.com_ht_adsdk_layout_native;
        public static final int com_ht_adsdk_layout_native_advance = R.layout.com_ht_adsdk_layout_native_advance;
        public static final int com_ht_adsdk_layout_native_banner_express = R.layout.com_ht_adsdk_layout_native_banner_express;
        public static final int com_ht_adsdk_layout_native_express = R.layout.com_ht_adsdk_layout_native_express;
        /**
         * The name is kept exactly as R spells it, so looking it up by this name matches R.
         */
        public static final int com_ht_adsdl_text_img_320_210_item = R.layout.com_ht_adsdl_text_img_320_210_item;
    }

    /**
     * View ids inside those layouts. The tests read item_compliance_info and
     * com_ht_adsdk_native_banner_container from R directly, so both sources must name the same
     * resources.
     */
    public static class IdRes {
        public static final int app_desc_name = R.id.app_desc_name;
        public static final int app_name_tv = R.id.app_name_tv;
        public static final int bannerview = R.id.bannerview;
        public static final int click_bn = R.id.click_bn;
        public static final int close_iv = R.id.close_iv;
        public static final int com_ht_adsdk_native_banner_container = R.id.com_ht_adsdk_native_banner_container;
        public static final int desc_tv = R.id.desc_tv;
        public static final int developer_name = R.id.developer_name;
        public static final int icon_iv = R.id.icon_iv;
        public static final int img_1_iv = R.id.img_1_iv;
        public static final int img_2_iv = R.id.img_2_iv;
        public static final int img_3_iv = R.id.img_3_iv;
        public static final int img_iv = R.id.img_iv;
        public static final int interaction_rl = R.id.interaction_rl;
        public static final int item_compliance_info = R.id.item_compliance_info;
        public static final int native_ads_view = R.id.native_ads_view;
        public static final int permission_name = R.id.permission_name;
        public static final int privacy_name = R.id.privacy_name;
        public static final int title_tv = R.id.title_tv;
        public static final int version_name = R.id.version_name;
        public static final int video_container = R.id.video_container;
    }
}
