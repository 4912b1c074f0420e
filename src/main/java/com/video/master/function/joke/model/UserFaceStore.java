/*
 * Keeps one process-wide list of user face entries, saved as JSON in shared preferences, plus two
 * LiveData values: a change signal and the selected face. The constructor reloads the list and
 * selects its first entry. addFace and removeFace change the list, then call persistFaces, which
 * adjusts the selection and rewrites storage. The selection is mirrored onto each entry's
 * selectUsing flag so that only the selected entry carries it. Because setValue is used
 * throughout, every mutating call, including the first getInstance, must run on the main thread.
 */
package com.video.master.function.joke.model;

import androidx.annotation.NonNull;
import androidx.lifecycle.MutableLiveData;

import com.google.gson.reflect.TypeToken;
import com.video.master.function.joke.entity.UserFaceInfo;
import com.video.master.utils.JsonUtils;
import com.video.master.utils.ListUtils;
import com.video.master.utils.SpUtils;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class UserFaceStore {
    private static UserFaceStore instance = new UserFaceStore();

    private List<UserFaceInfo> faces = new ArrayList<>();

    // 人脸列表变更通知
    private MutableLiveData<Integer> faceCount = new MutableLiveData<>();
    /**
     * Holds the selected entry by reference; selectFace compares with ==, so the same object must
     * be passed for it to count as already selected.
     */
    private MutableLiveData<UserFaceInfo> selectedFace = new MutableLiveData<>();

    private UserFaceStore() {
        load();
    }

    public static UserFaceStore getInstance() {
        return instance;
    }

    private void load() {
        faces.clear();
        // A missing key yields a null string here; the result is used only when ListUtils reports
        // the list as non-empty.
        List<UserFaceInfo> list = (List<UserFaceInfo>) JsonUtils.fromJson(SpUtils.getString("user_face_store_sp_key", null),
                new TypeToken<List<UserFaceInfo>>() {
                }.getType());
        if (!ListUtils.isEmpty(list)) {
            faces.addAll(list);
            // Stored flags are cleared first so that the selection below leaves exactly the first
            // entry marked.
            for (UserFaceInfo face : faces) {
                face.setSelectUsing(false);
            }
            selectFace(list.get(0));
        }
        // The value 1 is a change signal, not a size; setValue notifies observers even when the
        // value is unchanged.
        faceCount.setValue(1);
    }

    private void persistFaces(boolean keepNew) {
        faceCount.setValue(1);
        if (faces.isEmpty()) {
            selectFace(null);
        } else {
            UserFaceInfo first = faces.get(0);
            UserFaceInfo selected = selectedFace.getValue();
            // keepNew is true after an add, so the new entry at index 0 becomes selected; after a
            // remove, the first entry is selected only when the old selection has left the list.
            if (keepNew || !faces.contains(selected)) {
                selectFace(first);
            }
        }

        // An empty list stores null rather than an empty JSON array.
        if (faces.isEmpty()) {
            SpUtils.putString("user_face_store_sp_key", null);
        } else {
            SpUtils.putString("user_face_store_sp_key", JsonUtils.toJson(faces));
        }
    }

    /**
     * 添加人脸资源，已存在则忽略
     * @param face 人脸信息
     */
    public void addFace(UserFaceInfo face) {
        if (face == null || !face.isSrcUserFaceValid()) {
            return;
        }

        boolean exist = false;
        for (UserFaceInfo item : faces) {
            if (item.sameTo(face)) {
                exist = true;
                break;
            }
        }

        if (!exist) {
            // New entries go to the front, and persistFaces(true) then selects them.
            faces.add(0, face);
            persistFaces(true);
        }
    }

    /**
     * 选择一个人脸使用
     * @param face 人脸信息
     */
    public void selectFace(UserFaceInfo face) {
        if (selectedFace.getValue() == face) {
            return;
        }

        if (selectedFace.getValue() != null) {
            // The previous entry's flag is cleared before the new one is set, so at most one entry
            // is marked at a time.
            selectedFace.getValue().setSelectUsing(false);
        }
        if (face != null) {
            face.setSelectUsing(true);
        }
        selectedFace.setValue(face);
    }

    /**
     * 删除一个指定的人脸信息
     * @param face 人脸信息
     */
    public void removeFace(UserFaceInfo face) {
        // Only the first entry that matches through sameTo is removed; storage is rewritten only
        // when the size actually changed.
        int count = faces.size();
        Iterator<UserFaceInfo> it = faces.iterator();
        while (it.hasNext()) {
            UserFaceInfo item = it.next();
            if (item.sameTo(face)) {
                it.remove();
                break;
            }
        }
        if (faces.size() != count) {
            persistFaces(false);
        }
    }

    public MutableLiveData<Integer> getFaceCount() {
        return faceCount;
    }

    @NonNull
    public List<UserFaceInfo> getFaces() {
        // Returns the store's own list, so changes made by a caller affect it directly, without
        // saving or notifying.
        return faces;
    }

    public MutableLiveData<UserFaceInfo> getSelectedFace() {
        return selectedFace;
    }

    public boolean hasFaces() {
        return !faces.isEmpty();
    }
}
