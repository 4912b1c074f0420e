package com.video.master.function.edit.text.bean;

import com.video.master.wowhttp.bean.WowHttpModuleResBean;
import com.video.master.wowhttp.bean.WowHttpResourceBean;

/**
 * A downloadable font of the text panel, as the font module of the resource server lists it: the
 * module's first resource holds the font file's url and its preview icon.
 */
public class StickerFontBean extends WowHttpModuleResBean<WowHttpResourceBean> {
    private String fontUrl;
    private String previewUrl;

    /** Takes the font file and preview from the module's resources. */
    public void parseData() {
        if (contents == null || contents.isEmpty()) {
            return;
        }
        WowHttpResourceBean resource = contents.get(0);
        fontUrl = resource.getUrl();
        previewUrl = resource.getIcon();
    }

    public String getFontUrl() {
        return fontUrl;
    }

    public String getPreviewUrl() {
        return previewUrl;
    }
}
