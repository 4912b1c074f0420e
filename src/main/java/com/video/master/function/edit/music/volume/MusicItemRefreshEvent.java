package com.video.master.function.edit.music.volume;

import com.video.master.function.edit.music.bean.MusicItemBean;

import java.util.List;

/** The music items of a list changed: the player takes the range of the selected one. */
public class MusicItemRefreshEvent {
    private final MusicData musicData;

    public MusicItemRefreshEvent(List<MusicItemBean> items) {
        this.musicData = new MusicData(items);
    }

    public MusicData getMusicData() {
        return musicData;
    }

    public static class MusicData {
        private final List<MusicItemBean> items;

        MusicData(List<MusicItemBean> items) {
            this.items = items;
        }

        public List<MusicItemBean> getItems() {
            return items;
        }
    }
}
