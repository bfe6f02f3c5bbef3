/* Stand-in for the MobAd ad SDK (a service not rebuilt here): just what this app calls. */
package com.heytap.msp.mobad.api.ad;

import android.app.Activity;
import android.content.Context;
import android.view.View;

import com.heytap.msp.mobad.api.listener.INativeAdvanceInteractListener;
import com.heytap.msp.mobad.api.listener.INativeAdvanceLoadListener;
import com.heytap.msp.mobad.api.listener.INativeAdvanceMediaListener;
import com.heytap.msp.mobad.api.params.IComplianceInfo;
import com.heytap.msp.mobad.api.params.INativeAdFile;
import com.heytap.msp.mobad.api.params.INativeAdvanceData;
import com.heytap.msp.mobad.api.params.INativeComplianceListener;
import com.heytap.msp.mobad.api.params.MediaView;
import com.heytap.msp.mobad.api.params.NativeAdvanceContainer;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

/** Serves the creative types in turn; images point at a framework drawable, so nothing is fetched. */
public class NativeAdvanceAd {
    private static final int[] CREATIVE_TYPES = {3, 6, 7, 8, 13, 15, 16};
    private static int served;
    private final String posId;
    private final INativeAdvanceLoadListener listener;
    private boolean destroyed;

    public NativeAdvanceAd(Activity activity, String posId, INativeAdvanceLoadListener listener) {
        this.posId = posId;
        this.listener = listener;
    }

    public void loadAd() {
        StandIn.post(() -> {
            if (destroyed) {
                return;
            }
            if (StandIn.noFill(posId)) {
                listener.onAdFailed(StandIn.CODE_NO_FILL, "no ad for " + posId);
                return;
            }
            List<INativeAdvanceData> list = new ArrayList<>();
            // served is static, so loads from every instance share one rotation through 3, 6, 7,
            // 8, 13, 15, 16, wrapping after the seventh; the SDK instead returns whatever creative
            // type it is served.
            list.add(new Data(CREATIVE_TYPES[served++ % CREATIVE_TYPES.length]));
            listener.onAdSuccess(list);
        });
    }

    public void destroyAd() {
        destroyed = true;
    }

    private static class Data implements INativeAdvanceData, IComplianceInfo {
        private static final INativeAdFile IMAGE = () -> "drawable://" + android.R.drawable.ic_menu_gallery;
        private final int creativeType;
        private boolean released;
        private INativeAdvanceInteractListener interactListener;

        Data(int creativeType) {
            this.creativeType = creativeType;
        }

        @Override
        public void release() {
            released = true;
        }

        @Override
        public boolean isAdValid() {
            return !released;
        }

        @Override
        public int getCreativeType() {
            return creativeType;
        }

        @Override
        public int getECPM() {
            // Always 0 in this stub, unlike the SDK, which reports the ad's eCPM.
            return 0;
        }

        @Override
        public String getTitle() {
            return "广告标题";
        }

        @Override
        public String getDesc() {
            return "广告描述";
        }

        @Override
        public String getClickBnText() {
            return "查看详情";
        }

        @Override
        public List<INativeAdFile> getImgFiles() {
            // The count is fixed here: three copies of the one image for type 8 and one copy for
            // every other type, not files taken from a real creative.
            return Collections.nCopies(creativeType == 8 ? 3 : 1, IMAGE);
        }

        @Override
        public List<INativeAdFile> getIconFiles() {
            return Collections.singletonList(IMAGE);
        }

        @Override
        public boolean canIUse(String feature) {
            // Every feature name gets true in this stub, whereas the SDK answers by what it
            // supports.
            return true;
        }

        @Override
        public IComplianceInfo getComplianceInfo() {
            return this;
        }

        @Override
        public String getDeveloperName() {
            return "广告主";
        }

        @Override
        public String getAppVersion() {
            return "1.0";
        }

        @Override
        public String getAppName() {
            return getTitle();
        }

        @Override
        public void setInteractListener(INativeAdvanceInteractListener listener) {
            interactListener = listener;
        }

        @Override
        public void bindToView(Context context, NativeAdvanceContainer container, Map<String, Object> buttonConfig,
                               List<View> clickViews, List<View> creativeViews) {
            for (View view : clickViews) {
                if (view != null) {
                    view.setOnClickListener(v -> interactListener.onClick());
                }
            }
            StandIn.post(() -> {
                if (!released && interactListener != null) {
                    interactListener.onShow();
                }
            });
        }

        @Override
        public void bindMediaView(Context context, MediaView mediaView, INativeAdvanceMediaListener listener) {
            // No video plays here: start is reported on the next main-thread turn and completion
            // PLAY_MS later, whatever the media view shows.
            StandIn.post(listener::onVideoPlayStart);
            StandIn.postDelayed(listener::onVideoPlayComplete, StandIn.PLAY_MS);
        }

        @Override
        public void bindToComplianceView(Context context, List<View> privacyViews, INativeComplianceListener privacyListener,
                                         List<View> permissionViews, INativeComplianceListener permissionListener,
                                         List<View> descViews, INativeComplianceListener descListener) {
            bindClicks(privacyViews, privacyListener);
            bindClicks(permissionViews, permissionListener);
            bindClicks(descViews, descListener);
        }

        private static void bindClicks(List<View> views, INativeComplianceListener listener) {
            for (View view : views) {
                view.setOnClickListener(listener::onClick);
            }
        }
    }
}
