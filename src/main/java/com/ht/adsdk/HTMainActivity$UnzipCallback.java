package com.ht.adsdk;

import app.ad.config.Logger;
import util.UnzipHelper;

/**
 * 解压回调
 */
public class HTMainActivity$UnzipCallback implements UnzipHelper.UnzipListener {
    public final HTMainActivity mainActivity;

    public HTMainActivity$UnzipCallback(HTMainActivity activity) {
        mainActivity = activity;
    }

    @Override
    public void onStart() {
        // 发送开始解压消息
        HTMainActivity.getHandler(mainActivity).sendEmptyMessage(12);
    }

    @Override
    public void onComplete() {
        // 解压成功，发送完成消息
        HTMainActivity.getHandler(mainActivity).sendEmptyMessage(11);
    }

    @Override
    public void onError(String error) {
        Logger.e("unzipData fail, msg=" + error);
        // 解压失败，发送错误消息
        HTMainActivity.getHandler(mainActivity).sendEmptyMessage(13);
    }
}
