/*
 * Builds the video playback options passed to the mediation SDK, applying one mute choice to the
 * main setting and to the GDT autoplay and detail-page settings, with fixed GDT and Baidu extras.
 */
package net.vallara.toutiao;

import com.bytedance.msdk.api.BaiduExtraOptions;
import com.bytedance.msdk.api.GDTExtraOption;
import com.bytedance.msdk.api.TTVideoOption;

public class VideoOptionFactory {

    /**
     * Each call creates fresh builders, so the result depends only on the muted argument; the GDT
     * video length bounds stay fixed at a minimum of 5 and a maximum of 15.
     */
    public static TTVideoOption buildVideoOption(boolean muted) {
        //gdt
        GDTExtraOption gdtExtraOption = new GDTExtraOption.Builder()
                .setGDTAutoPlayMuted(muted)
                .setGDTDetailPageMuted(muted)
                .setGDTEnableDetailPage(true)
                .setGDTEnableUserControl(false)
                .setGDTMaxVideoDuration(15)
                .setGDTMinVideoDuration(5)
                .setAutoPlayPolicy(0)
                .build();

        BaiduExtraOptions baiduExtraOptions = new BaiduExtraOptions.Builder()
                .setGDTExtraOption(2)
                .setCacheVideoOnlyWifi(true)
                .build();

        return new TTVideoOption
                .Builder()
                //设置当前视频是否静音播放
                .setMuted(muted)
                .setAdmobAppVolume(1.0F)
                .setGDTExtraOption(gdtExtraOption)
                .setBaiduExtraOption(baiduExtraOptions).build();
    }

}
