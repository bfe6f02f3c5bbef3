/*
 * Places three floating overlay buttons on the host activity: privacy, customer service and more
 * games. They sit in a column on one screen edge chosen from AdConfig. The constructor lays them
 * out at once through layoutButtons. That method derives one gravity and three vertical offsets
 * from AdConfig.floatMenuVertical, floatMenuHorizontal and floatMenuMargin, then builds each
 * overlay with OverlayBuilder. In each overlay's layout callback it wires a click handler onto the
 * button with id com_ht_adsdk_btn_introduce. Clicks open the privacy dialog or the service dialog,
 * or jump to the game center's leisure page.
 */
package ad.banner;

import android.app.Activity;
import android.view.Gravity;
import android.view.View;

import com.ht.adsdk.core.R;
import com.ht.adsdk.core.config.AdConfig;
import com.ht.adsdk.core.config.AdPosition;
import com.nearme.game.sdk.GameCenterSDK;

import ad.controller.AdController;

import ad.view.DialogAd;

import app.ad.config.AgreementDialogs;
import app.ad.config.AdSizeUtil;

import app.ad.dialog.ServiceDialog;
import app.ad.dialog.PrivacyDialog;

import ad.overlay.OverlayBuilder;

import app.ad.layout.LayoutCallback;

import placement.OverlayDirection;

public class FloatingMenu implements DialogAd {
    /**
     * Host activity used for the dp-to-px conversion, for building the overlays and by the dialogs
     * opened on click; destroy sets it to null.
     */
    private Activity activity;
    private boolean laidOut = false;

    public FloatingMenu(Activity activity) {
        this.activity = activity;
        this.layoutButtons();
    }

    @Override
    public void show() {

    }

    @Override
    public void hide() {

    }

    @Override
    public void layoutButtons() {
        // All three overlays share one gravity and an x offset of 0; only the y offset differs, so
        // the buttons line up on the same edge.
        int gravity;
        int margin1; // 隐私按钮
        int margin2; // 客服按钮
        int margin3; // 游戏推荐按钮

        // 浮层按钮边距偏移
        float tmpMargin = AdConfig.floatMenuMargin;

        // Any vertical value other than TOP or CENTER, including null, takes the BOTTOM branch,
        // and any horizontal value other than RIGHT anchors to the left.
        String posY = AdConfig.floatMenuVertical;
        // In every branch the three offsets are 25dp apart; for TOP a margin of 10 gives 40, 65
        // and 90 dp.
        if (AdPosition.Vertical.TOP.name().equals(posY)) {
            margin1 = AdSizeUtil.dpToPx(activity, tmpMargin + 30); // 客服按钮的marginTop默认比隐私按钮大25dp
            margin2 = AdSizeUtil.dpToPx(activity, tmpMargin + 55);
            margin3 = AdSizeUtil.dpToPx(activity, tmpMargin + 80);
            if (AdPosition.Horizontal.RIGHT.name().equals(AdConfig.floatMenuHorizontal)) {
                gravity = Gravity.RIGHT | Gravity.TOP;
            } else {
                gravity = Gravity.LEFT | Gravity.TOP;
            }
        } else if (AdPosition.Vertical.CENTER.name().equals(posY)) {
            // The service button gets the configured margin itself, with the other two 25dp either
            // side; a margin of 0 gives -25, 0 and 25 dp.
            margin1 = AdSizeUtil.dpToPx(activity, tmpMargin - 25);
            margin2 = AdSizeUtil.dpToPx(activity, tmpMargin);
            margin3 = AdSizeUtil.dpToPx(activity, tmpMargin + 25);
            if (AdPosition.Horizontal.RIGHT.name().equals(AdConfig.floatMenuHorizontal)) {
                gravity = Gravity.RIGHT | Gravity.CENTER_VERTICAL;
            } else {
                gravity = Gravity.LEFT | Gravity.CENTER_VERTICAL;
            }
        } else { // BOTTOM
            // The more-games button gets the configured margin and the other two are 25 and 50 dp
            // less; a margin of 60 gives 10, 35 and 60 dp, while a margin under 50 makes the first
            // offset negative.
            margin1 = AdSizeUtil.dpToPx(activity, tmpMargin - 50);
            margin2 = AdSizeUtil.dpToPx(activity, tmpMargin - 25);
            margin3 = AdSizeUtil.dpToPx(activity, tmpMargin);
            if (AdPosition.Horizontal.RIGHT.name().equals(AdConfig.floatMenuHorizontal)) {
                gravity = Gravity.RIGHT | Gravity.BOTTOM;
            } else {
                gravity = Gravity.LEFT | Gravity.BOTTOM;
            }
        }

        // Each overlay is built on its own with the same gravity, cancelable flag and horizontal
        // direction, and its y offset comes from the branch above.
        OverlayBuilder.with(activity)
                .layout(R.layout.com_ht_adsdk_layout_privacy, new LayoutCallback() {
                    @Override
                    public void onLayout(View layout) {
                        // All three layouts use the same button id, but each lookup runs inside
                        // its own inflated layout, so every handler reaches only its own button.
                        layout.findViewById(R.id.com_ht_adsdk_btn_introduce).setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View view) {
                                        // Agreeing in this dialog triggers no further action here,
                                        // because the listener's onAgree is empty.
                                        PrivacyDialog.showDialog(activity, new AgreementDialogs.AgreementListener() {
                                            @Override
                                            public void onAgree() {
                                            }
                                        }, true);
                                    }
                                }
                        );
                    }
                })
                .cancelable(true)
                .tag("shiling")
                .direction(OverlayDirection.RESULT_HORIZONTAL)
                .position(gravity, 0, margin1)
                .show();
        OverlayBuilder.with(activity)
                .layout(R.layout.com_ht_adsdk_layout_service, new LayoutCallback() {
                    @Override
                    public void onLayout(View layout) {
                        layout.findViewById(R.id.com_ht_adsdk_btn_introduce).setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View view) {
                                      // Opens the service dialog on the host activity, with no
                                      // other state touched.
                                      ServiceDialog.showDialog(activity);
                                    }
                                }
                        );
                    }
                })
                .cancelable(true)
                .tag("kefu")
                .direction(OverlayDirection.RESULT_HORIZONTAL)
                .position(gravity, 0, margin2)
                .show();
        OverlayBuilder.with(activity)
                .layout(R.layout.com_ht_adsdk_layout_more_game, new LayoutCallback() {
                    @Override
                    public void onLayout(View layout) {
                        layout.findViewById(R.id.com_ht_adsdk_btn_introduce).setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View view) {
                                        // 更多游戏
                                        if (AdController.gameCenterInitialized) {
                                            // The jump runs only once AdController reports the
                                            // game center initialized; otherwise the click does
                                            // nothing, and any exception from the jump is caught
                                            // and dropped.
                                            try {
                                                GameCenterSDK.getInstance().jumpLeisureSubject();
                                            } catch (Exception e){}

                                        }
                                    }
                                }
                        );
                    }
                })
                .cancelable(true)
                .tag("gengduo")
                .direction(OverlayDirection.RESULT_HORIZONTAL)
                .position(gravity, 0, margin3)
                .show();
    }

    @Override
    public void destroy() {
        this.activity = null;
    }
}
