/*
 * Builds and reuses one view per native ad layout: large image, small image, three-image group,
 * icon, vertical media and video. createNativeView picks the builder from the ad's creative type.
 * Each builder inflates its layout only while its static field is null, then refills that same
 * cached root with the ad's title, description, images and button text on every call. Each close
 * button hides its cached root and notifies the caller. createNativeView then shows or hides the
 * action and close buttons according to the SDK's capability flags, and releaseViews empties and
 * detaches every root and clears the fields.
 */
package app.ad.nativead;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.heytap.msp.mobad.api.params.INativeAdFile;
import com.heytap.msp.mobad.api.params.INativeAdvanceData;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

import app.ad.config.Logger;

import splashad.ResourceIds.IdRes;
import splashad.ResourceIds.LayoutRes;

public class NativeAdViewFactory {

    public static final String TAG = "HT_AD_" + NativeAdViewFactory.class.getSimpleName();

    /**
     * The cached roots hold one view per layout. Each is null until its create method first runs,
     * and becomes null again after releaseViews. Because these fields are static, every caller
     * building an ad of the same type gets back the same root view.
     */
    public static ViewGroup img640View;

    public static ViewGroup img320View;

    public static ViewGroup iconGroupView;

    public static ViewGroup iconView;

    public static ViewGroup videoView;

    public static ViewGroup verticalView;

    /**
     * The close handlers read the cached roots through these getters at click time, rather than
     * holding on to the view they were created with.
     */
    public static ViewGroup getImg640View() {
        return img640View;
    }

    public static ViewGroup getImg320View() {
        return img320View;
    }

    public static ViewGroup getIconGroupView() {
        return iconGroupView;
    }

    public static ViewGroup getIconView() {
        return iconView;
    }

    public static ViewGroup getVideoView() {
        return videoView;
    }

    public static ViewGroup getVerticalView() {
        return verticalView;
    }

    /**
     * This method is null-safe. It clears the root's children first, even when the root has no
     * parent, and then detaches the root when its parent is a ViewGroup.
     */
    public static void removeViewFromParent(ViewGroup view) {
        if (view != null) {
            view.removeAllViews();
            if (view.getParent() instanceof ViewGroup) {
                ((ViewGroup) view.getParent()).removeView(view);
            }
        }

    }

    /**
     * 创建竖版广告View
     */
    public static ViewGroup createVerticalView(LayoutInflater inflater,
                                               INativeAdvanceData data,
                                               ViewGroup parent,
                                               CloseListener closeListener,
                                               boolean isShowCloseBtnTopInsideVideo) {
        // Inflating with attachToRoot false gives the root layout params built for parent without
        // adding it, so the caller must add it. Later calls skip inflation and rebind the cached
        // root.
        if (verticalView == null)
            verticalView = (ViewGroup) inflater.inflate(LayoutRes.com_ht_adsdk_layout_advance_img_vertical_item, parent, false);

        Logger.d(TAG, "MobListener=>createVerticalView " + verticalView);
        // Only the first image file is loaded. A null or empty list leaves the image view as an
        // earlier ad set it.
        List<INativeAdFile> img320210 = data.getImgFiles();
        if (null != img320210 && img320210.size() > 0) {
            ImageView imgView = verticalView.findViewById(IdRes.img_iv);
            loadImage(img320210.get(0).getUrl(), imgView);
        }

        TextView titleView = (TextView) verticalView.findViewById(IdRes.title_tv);
        titleView.setText(data.getTitle() != null ? data.getTitle() : "");

        TextView descView = (TextView) verticalView.findViewById(IdRes.desc_tv);
        descView.setText(data.getDesc() != null ? data.getDesc() : "");

        ImageView closeBtn = (ImageView) verticalView.findViewById(IdRes.close_iv);
        // Each call sets a new listener that replaces the previous one on the cached button, so
        // only the close listener from the latest call is notified.
        closeBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Setting the root GONE keeps it cached, and the setVisibility(VISIBLE) call in
                // createNativeView is what shows it again.
                NativeAdViewFactory.getVerticalView().setVisibility(View.GONE);
                if (closeListener != null)
                    closeListener.onClose();
            }
        });

        // The cast requires the close button to sit directly inside a RelativeLayout; otherwise it
        // throws ClassCastException.
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) closeBtn.getLayoutParams();
        // The value -1 is RelativeLayout.TRUE. The rule is added to the button's existing params,
        // and the 2-pixel margin is set only on the chosen edge.
        if (isShowCloseBtnTopInsideVideo) {
            layoutParams.addRule(RelativeLayout.ALIGN_PARENT_TOP, -1);
            layoutParams.topMargin = 2;
        } else {
            layoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, -1);
            layoutParams.bottomMargin = 2;
        }
        closeBtn.setLayoutParams(layoutParams);

        Button clickBn = (Button) verticalView.findViewById(IdRes.click_bn);
        // A null button text becomes an empty string, the same as for title and description, so no
        // text from a previous ad stays on screen.
        clickBn.setText(data.getClickBnText() != null ? data.getClickBnText() : "");
        return verticalView;
    }


    /**
     * 创建小 iconView
     */
    public static ViewGroup createIconView(LayoutInflater inflater,
                                           INativeAdvanceData data,
                                           ViewGroup parent,
                                           CloseListener closeListener,
                                           boolean isShowCloseBtnTopInsideVideo) {
        // The icon layout is cached the same way. The parent passed on the first call only shapes
        // the root's layout params.
        if (iconView == null)
            iconView = (ViewGroup) inflater.inflate(LayoutRes.com_ht_adsdk_layout_advance_text_icon_512_512_item, parent, false);

        Logger.d(TAG, "MobListener=>createIconView " + iconView);
        // This builder uses the icon files rather than the image files, and loads only the first
        // one.
        List<INativeAdFile> icon512512 = data.getIconFiles();
        if (null != icon512512 && icon512512.size() > 0) {
            ImageView imgView = iconView.findViewById(IdRes.icon_iv);
            loadImage(icon512512.get(0).getUrl(), imgView);
        }

        ImageView closeBtn = (ImageView) iconView.findViewById(IdRes.close_iv);
        closeBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                NativeAdViewFactory.getIconView().setVisibility(View.GONE);
                if (closeListener != null)
                    closeListener.onClose();
            }
        });
        // The close button is placed by the same rule as in the vertical builder: top edge when
        // the flag is set, bottom edge otherwise.
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) closeBtn.getLayoutParams();
        if (isShowCloseBtnTopInsideVideo) {
            layoutParams.addRule(RelativeLayout.ALIGN_PARENT_TOP, -1);
            layoutParams.topMargin = 2;
        } else {
            layoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, -1);
            layoutParams.bottomMargin = 2;
        }
        closeBtn.setLayoutParams(layoutParams);

        TextView titleView = (TextView) iconView.findViewById(IdRes.title_tv);
        titleView.setText(data.getTitle() != null ? data.getTitle() : "");

        TextView descView = (TextView) iconView.findViewById(IdRes.desc_tv);
        descView.setText(data.getDesc() != null ? data.getDesc() : "");

        Button clickBn = (Button) iconView.findViewById(IdRes.click_bn);
        clickBn.setText(data.getClickBnText() != null ? data.getClickBnText() : "");

        return iconView;
    }

    /**
     * 创建视频广告view
     */
    public static ViewGroup createVideoView(LayoutInflater inflater,
                                            INativeAdvanceData data,
                                            ViewGroup parent,
                                            CloseListener closeListener,
                                            boolean isShowCloseBtnTopInsideVideo) {
        // The video builder loads no image; it binds only the title, description, close button and
        // button text.
        if (videoView == null)
            videoView = (ViewGroup) inflater.inflate(LayoutRes.com_ht_adsdk_layout_advance_text_video_item, parent, false);
        Logger.d(TAG, "MobListener=>createNativeVideoView" + videoView);

        TextView titleView = (TextView) videoView.findViewById(IdRes.title_tv);
        titleView.setText(data.getTitle() != null ? data.getTitle() : "");

        TextView descView = (TextView) videoView.findViewById(IdRes.desc_tv);
        descView.setText(data.getDesc() != null ? data.getDesc() : "");

        ImageView closeBtn = (ImageView) videoView.findViewById(IdRes.close_iv);
        closeBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Unlike the other layouts, closing the video also calls release on the ad data
                // captured from this call. The close listener runs before the release.
                NativeAdViewFactory.getVideoView().setVisibility(View.GONE);
                if (closeListener != null) {
                    closeListener.onClose();
                }
                if (data != null) {
                    data.release();
                }
            }
        });
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) closeBtn.getLayoutParams();

        if (isShowCloseBtnTopInsideVideo) {
            layoutParams.addRule(RelativeLayout.ALIGN_PARENT_TOP, -1);
            layoutParams.topMargin = 2;
        } else {
            layoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, -1);
            layoutParams.bottomMargin = 2;
        }
        closeBtn.setLayoutParams(layoutParams);


        // Here click_bn is read as a TextView, while the single-image builders cast it to Button.
        // Button is a TextView subtype, so either works for this lookup.
        TextView clickBn = (TextView) videoView.findViewById(IdRes.click_bn);
        clickBn.setText(data.getClickBnText() != null ? data.getClickBnText() : "");


        return videoView;
    }


    /**
     * 生成广告view
     * @param adData 广告数据对象
     * @param isShowCloseBtnTopInsideVideo 关闭按钮是否显示在顶部，否则显示在底部
     */
    public static ViewGroup createNativeView(Context context, ViewGroup parent,
                                             INativeAdvanceData adData, CloseListener closeListener,
                                             boolean isShowCloseBtnTopInsideVideo) {
        // The inflater is built from the application context rather than from the context passed
        // in.
        Context applicationContext = context.getApplicationContext();

        ViewGroup nativeView = null;

        int creativeType = adData.getCreativeType();
        Logger.d(TAG, "类型：" + creativeType);
        LayoutInflater inflater = LayoutInflater.from(applicationContext);
        // Creative types 13 and 16 both map to the video layout. Any type not listed leaves
        // nativeView null, so the caller gets null and none of the visibility steps below run. For
        // example, type 7 builds the 320x210 layout.
        switch (creativeType) {
            //大图Banner，原图是640X320的大图，正常需要提供的是与原始尺寸一致的图片，Banner类型
            case 6:
                nativeView = createImg640View(inflater, adData, parent, closeListener, isShowCloseBtnTopInsideVideo);
                break;
            //小图Banner，原图是320X210的图片，正常需要提供的是与原始尺寸一致的图片，Banner类型
            case 7:
                nativeView = createImg320View(inflater, adData, parent, closeListener, isShowCloseBtnTopInsideVideo);
                break;
            //图组Banner，原图是三张320X210图片的Banner类型，正常需要提供的是与原始尺寸一致的图片，Banner类型
            case 8:
                nativeView = createIconGroupView(inflater, adData, parent, closeListener, isShowCloseBtnTopInsideVideo);
                break;
            //原图是512X512图片，正常需要提供的是与原始尺寸一致的图片，Icon类型
            case 3:
                nativeView = createIconView(inflater, adData, parent, closeListener, isShowCloseBtnTopInsideVideo);
                break;
            //竖版多媒体
            case 15:
                nativeView = createVerticalView(inflater, adData, parent, closeListener, isShowCloseBtnTopInsideVideo);
                break;
            //视频多媒体
            case 13:
            case 16:
                nativeView = createVideoView(inflater, adData, parent, closeListener, isShowCloseBtnTopInsideVideo);
                break;
        }

        if (nativeView != null) {
            // A close may have left the cached root GONE, so it is shown again.
            nativeView.setVisibility(View.VISIBLE);
            // The nativeAdButton capability flag decides whether the action button is shown, and
            // the null check covers layouts without a click_bn view. Both branches set visibility
            // explicitly because a reused root keeps whatever the last ad set.
            if (adData.canIUse("nativeAdButton")) {
                View clickBn = nativeView.findViewById(IdRes.click_bn);
                if (clickBn != null) {
                    clickBn.setVisibility(View.VISIBLE);
                }
            } else {
                View clickBn = nativeView.findViewById(IdRes.click_bn);
                if (clickBn != null) {
                    clickBn.setVisibility(View.GONE);
                }
            }

            // The close button follows the same pattern under the nativeCloseBtn flag. This step
            // runs after the builder has placed the button, so it changes only the button's
            // visibility.
            if (adData.canIUse("nativeCloseBtn")) {
                View clickBn = nativeView.findViewById(IdRes.close_iv);
                if (clickBn != null) {
                    clickBn.setVisibility(View.VISIBLE);
                }
            } else {
                View clickBn = nativeView.findViewById(IdRes.close_iv);
                if (clickBn != null) {
                    clickBn.setVisibility(View.GONE);
                }
            }
        }

        return nativeView;
    }


    /**
     * Builds the large-image layout with the same steps as the other builders, loading only the
     * first of the ad's image files.
     */
    public static ViewGroup createImg640View(LayoutInflater inflater, INativeAdvanceData adData, ViewGroup parent, CloseListener closeListener, boolean isShowCloseBtnTopInsideVideo) {
        if (img640View == null)
            img640View = (ViewGroup) inflater.inflate(LayoutRes.com_ht_adsdk_layout_advance_text_img_640_320_item, parent, false);

        Logger.d(TAG, "MobListener=>createIcon640X320View " + img640View);
        List<INativeAdFile> img640320 = adData.getImgFiles();
        if (null != img640320 && img640320.size() > 0) {
            ImageView imgView = img640View.findViewById(IdRes.img_iv);
            loadImage(img640320.get(0).getUrl(), imgView);
        }

        TextView titleView = img640View.findViewById(IdRes.title_tv);
        titleView.setText(adData.getTitle() != null ? adData.getTitle() : "");

        TextView descView = img640View.findViewById(IdRes.desc_tv);
        descView.setText(adData.getDesc() != null ? adData.getDesc() : "");

        ImageView closeBtn = img640View.findViewById(IdRes.close_iv);
        closeBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Hides the cached large-image root, which createNativeView makes visible again on
                // its next call.
                NativeAdViewFactory.getImg640View().setVisibility(View.GONE);
                if (closeListener != null)
                    closeListener.onClose();
            }
        });
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) closeBtn.getLayoutParams();

        if (isShowCloseBtnTopInsideVideo) {
            layoutParams.addRule(RelativeLayout.ALIGN_PARENT_TOP, -1);
            layoutParams.topMargin = 2;
        } else {
            layoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, -1);
            layoutParams.bottomMargin = 2;
        }
        closeBtn.setLayoutParams(layoutParams);

        Button clickBn = img640View.findViewById(IdRes.click_bn);
        clickBn.setText(adData.getClickBnText() != null ? adData.getClickBnText() : "");
        return img640View;
    }

    /**
     * Applies the large-image builder's steps to the 320x210 layout, which has its own cached
     * root.
     */
    public static ViewGroup createImg320View(LayoutInflater inflater, INativeAdvanceData adData, ViewGroup parent, CloseListener closeListener, boolean isShowCloseBtnTopInsideVideo) {
        if (img320View == null)
            img320View = (ViewGroup) inflater.inflate(LayoutRes.com_ht_adsdk_layout_advance_text_img_320_210_item, parent, false);

        Logger.d(TAG, "MobListener=>createIcon320X210View " + img320View);
        List<INativeAdFile> img320210 = adData.getImgFiles();
        if (null != img320210 && img320210.size() > 0) {
            ImageView imgView = img320View.findViewById(IdRes.img_iv);
            loadImage(img320210.get(0).getUrl(), imgView);
        }

        TextView titleView = img320View.findViewById(IdRes.title_tv);
        titleView.setText(adData.getTitle() != null ? adData.getTitle() : "");

        TextView descView = img320View.findViewById(IdRes.desc_tv);
        descView.setText(adData.getDesc() != null ? adData.getDesc() : "");

        ImageView closeBtn = img320View.findViewById(IdRes.close_iv);
        closeBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                NativeAdViewFactory.getImg320View().setVisibility(View.GONE);
                if (closeListener != null)
                    closeListener.onClose();
            }
        });
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) closeBtn.getLayoutParams();
        if (isShowCloseBtnTopInsideVideo) {
            layoutParams.addRule(RelativeLayout.ALIGN_PARENT_TOP, -1);
            layoutParams.topMargin = 2;
        } else {
            layoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, -1);
            layoutParams.bottomMargin = 2;
        }
        closeBtn.setLayoutParams(layoutParams);

        Button clickBn = img320View.findViewById(IdRes.click_bn);
        clickBn.setText(adData.getClickBnText() != null ? adData.getClickBnText() : "");


        return img320View;
    }


    public static ViewGroup createIconGroupView(LayoutInflater inflater,
                                                INativeAdvanceData adData,
                                                ViewGroup parent,
                                                CloseListener closeListener,
                                                boolean isShowCloseBtnTopInsideVideo) {
        // The three-image layout has its own layout resource and cached root, separate from the
        // single small-image layout.
        if (iconGroupView == null)
            iconGroupView = (ViewGroup) inflater.inflate(LayoutRes.com_ht_adsdl_text_img_320_210_item, parent, false);

        Logger.d(TAG, "MobListener=>createIconGroup320X210View " + iconGroupView);
        List<INativeAdFile> img640320 = adData.getImgFiles();
        // Images load only when exactly three files are present, and they go to the first, second
        // and third image views in list order. With two or four files, this call leaves all three
        // image views untouched.
        if (null != img640320 && img640320.size() == 3) {
            loadImage(img640320.get(0).getUrl(), iconGroupView.findViewById(IdRes.img_1_iv));
            loadImage(img640320.get(1).getUrl(), iconGroupView.findViewById(IdRes.img_2_iv));
            loadImage(img640320.get(2).getUrl(), iconGroupView.findViewById(IdRes.img_3_iv));
        }

        TextView titleView = iconGroupView.findViewById(IdRes.title_tv);
        titleView.setText(adData.getTitle() != null ? adData.getTitle() : "");

        TextView descView = iconGroupView.findViewById(IdRes.desc_tv);
        descView.setText(adData.getDesc() != null ? adData.getDesc() : "");

        ImageView closeBtn = (ImageView) iconGroupView.findViewById(IdRes.close_iv);
        closeBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                NativeAdViewFactory.getIconGroupView().setVisibility(View.GONE);
                if (closeListener != null)
                    closeListener.onClose();
            }
        });
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) closeBtn.getLayoutParams();

        if (isShowCloseBtnTopInsideVideo) {
            layoutParams.addRule(RelativeLayout.ALIGN_PARENT_TOP, -1);
            layoutParams.topMargin = 2;
        } else {
            layoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, -1);
            layoutParams.bottomMargin = 2;
        }
        closeBtn.setLayoutParams(layoutParams);

        // click_bn is read as a TextView here, as in the video builder.
        TextView clickBn = iconGroupView.findViewById(IdRes.click_bn);
        clickBn.setText(adData.getClickBnText() != null ? adData.getClickBnText() : "");

        return iconGroupView;
    }

    /**
     * Each root is emptied before its field is cleared. Clearing the field is needed because an
     * emptied root no longer has the child views the builders look up, so the next create call
     * must inflate a fresh root.
     */
    public static void releaseViews() {
        removeViewFromParent(img320View);
        removeViewFromParent(img640View);
        removeViewFromParent(iconGroupView);
        removeViewFromParent(iconView);
        removeViewFromParent(videoView);
        removeViewFromParent(verticalView);

        //置空引用
        img320View = null;
        img640View = null;
        iconGroupView = null;
        iconView = null;
        videoView = null;
        verticalView = null;
    }

    /**
     * Called from a layout's close click, after that layout's root has been set GONE.
     */
    public interface CloseListener {
        void onClose();
    }

    /**
     * Loads through the ImageLoader singleton, which the app must have initialised before this
     * runs. The call returns at once and the image is set on the view later.
     */
    public static void loadImage(String url, ImageView imageView) {
        ImageLoader.getInstance().displayImage(url, imageView);
    }
}
