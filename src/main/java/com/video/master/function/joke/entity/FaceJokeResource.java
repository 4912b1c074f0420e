package com.video.master.function.joke.entity;

import java.io.File;
import java.util.List;

/**
 * A face joke's unpacked package: its folder holds the video ({@value #VIDEO_FILE}), the face's
 * place in each frame ({@value #FACE_TRACK_FILE}, a JSON list of transforms), the scene frames
 * ({@value #SCENE_FOLDER}) and the face width the crop screen starts from.
 */
public class FaceJokeResource {
    public static final String VIDEO_FILE = "video.mp4";
    public static final String FACE_TRACK_FILE = "face_track.json";
    public static final String SCENE_FOLDER = "scene";

    private final FaceJokeListData listData;
    private final String folder;
    private final List<FaceTransformParams> faceTrackData;
    private final int defaultFaceWidth;

    public FaceJokeResource(FaceJokeListData listData, String folder, List<FaceTransformParams> faceTrackData,
                            int defaultFaceWidth) {
        this.listData = listData;
        this.folder = folder;
        this.faceTrackData = faceTrackData;
        this.defaultFaceWidth = defaultFaceWidth;
    }

    public FaceJokeListData getListData() {
        return listData;
    }

    public String getFolder() {
        return folder;
    }

    public String getVideoPath() {
        return folder + File.separator + VIDEO_FILE;
    }

    public String getVideoSceneFolder() {
        return folder + File.separator + SCENE_FOLDER;
    }

    public List<FaceTransformParams> getFaceTrackData() {
        return faceTrackData;
    }

    public int getDefaultFaceWidth() {
        return defaultFaceWidth;
    }
}
