/*
 * Parcelable data holder for one filter: id, type, display name, resource id or file path, icon
 * path, effect, intensity, offset and scale, plus pro and selected flags. As a RewardItem2 it
 * supplies an unlock key derived from the id, a fixed reward type and a whole-day unlock. The
 * resource-based constructors resolve a string resource name inside the app package, read the
 * display name once and mark the filter local. writeToParcel and the Parcel constructor handle the
 * same fields in the same order, and the effect is not among them, so a filter rebuilt from a
 * Parcel has a null effect.
 */
package com.video.master.image.filter;

import android.os.Parcel;
import android.os.Parcelable;

import com.video.master.ad.data.RewardItem2;
import com.video.master.ad.data.RewardUnlockType;
import com.video.master.application.WowApplication;
import com.video.master.function.TrackedFunction;

public class FilterBean implements RewardItem2, Parcelable {
    /**
     * Used by Android's Parcel machinery to rebuild single filters and arrays of them.
     */
    public static final Creator<FilterBean> CREATOR = new Creator<FilterBean>() {
        @Override
        public FilterBean createFromParcel(Parcel in) {
            return new FilterBean(in);
        }

        @Override
        public FilterBean[] newArray(int size) {
            return new FilterBean[size];
        }
    };
    /**
     * 滤镜id
     */
    private long filterId;
    /**
     * 滤镜类型
     */
    private int filterType;
    /**
     * 滤镜名称
     */
    private String name;
    /**
     * Resolved from a resource name by the constructors; if the name has no string resource,
     * getIdentifier returns 0 and the following getString throws Resources.NotFoundException.
     */
    private int nameResId;
    /**
     * 是否是本地滤镜
     */
    private boolean local;
    /**
     * 滤镜的资源在本地的文件位置
     */
    private String path;
    /**
     * 滤镜的资源id
     */
    private int resourcesId;
    /**
     * 标记滤镜是否被选中，以便页面处理
     */
    private boolean selected = false;
    /**
     * 滤镜图标路径
     */
    private String iconPath;

    private TrackedFunction effect;
    /**
     * 滤镜强度
     */
    private float intensity = 1.0F;
    private boolean pro;

    /**
     * 滤镜是否需要评分解锁
     *
     * @deprecated
     */
    @Deprecated
    private boolean lockForRate = false;
    /**
     * Public and parcelled, but, unlike most fields, left out of toString.
     */
    public float offset = 0.0F;
    public float scale = 1.0F;

    public float getScale() {
        return scale;
    }

    public String getIconPath() {
        return iconPath;
    }

    public long getFilterId() {
        return filterId;
    }

    @Override
    public String convertUnlockKey() {
        // One key per filter id, e.g. id 12 gives "common_filter_12".
        return "common_filter_" + filterId;
    }

    @Override
    public String getRewardType() {
        return "edit_common_filter";
    }

    public int getFilterType() {
        return filterType;
    }

    public TrackedFunction getEffect() {
        return effect;
    }

    public float getIntensity() {
        return intensity;
    }

    public boolean isSelected() {
        return selected;
    }

    @Override
    public RewardUnlockType getUnlockType() {
        // 滤镜需要截止到今天结束
        return RewardUnlockType.UNLOCK_WHOLE_DAY;
    }

    /**
     * 获取滤镜名称
     */
    public String getName() {
        return name;
    }

    public int getNameResId() {
        return nameResId;
    }

    public String getPath() {
        return path;
    }

    public int getResourcesId() {
        return resourcesId;
    }

    public float getOffset() {
        return offset;
    }

    public boolean isLocal() {
        return local;
    }

    public boolean isLockForRate() {
        return lockForRate;
    }

    public boolean isPro() {
        return pro;
    }

    /**
     * Reads the same field as isSelected.
     */
    public boolean isSelectedFlag() {
        return selected;
    }

    public void setIconPath(final String iconPath) {
        this.iconPath = iconPath;
    }

    public void setFilterId(final long filterId) {
        this.filterId = filterId;
    }

    public void setIntensity(final float intensity) {
        this.intensity = intensity;
    }

    public void setLocal(final boolean local) {
        this.local = local;
    }

    public void setSelected(final boolean selected) {
        this.selected = selected;
    }

    public void setName(final String name) {
        this.name = name;
    }

    public void setNameResId(final int nameResId) {
        this.nameResId = nameResId;
    }

    public void setPath(final String path) {
        this.path = path;
    }

    @Override
    public String toString() {
        return "FilterBean{" + "mFilterId=" + filterId + ", mFilterType=" + filterType + ", mName='" + name + '\'' + ", mNameResourceId=" + nameResId
                + ", mIsLocal=" + local + ", mPath='" + path + '\'' + ", mResourcesId=" + resourcesId + ", mIsSelected=" + selected + ", mFilterIconPath='" + iconPath + '\'' + ", mIntensity="
                + intensity + ", mIsPro=" + pro + ", mIsLockForRate=" + lockForRate + '}';
    }

    /**
     * Field order must match the Parcel constructor exactly; booleans are written as bytes 1 or 0.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(this.filterId);
        dest.writeInt(this.filterType);
        dest.writeString(this.name);
        dest.writeInt(this.nameResId);
        dest.writeByte(local ? (byte) 1 : (byte) 0);
        dest.writeString(this.path);
        dest.writeInt(this.resourcesId);
        dest.writeByte(selected ? (byte) 1 : (byte) 0);
        dest.writeString(this.iconPath);
        dest.writeFloat(this.intensity);
        dest.writeByte(lockForRate ? (byte) 1 : (byte) 0);
        dest.writeByte(pro ? (byte) 1 : (byte) 0);
        dest.writeFloat(this.offset);
        dest.writeFloat(this.scale);
    }

    /**
     * Leaves every field at its default: intensity and scale 1, offset 0, local false, strings
     * null.
     */
    public FilterBean() {

    }

    /**
     * @param nameResId 字符串资源名
     */
    public FilterBean(final long filterId, final int filterType, final String nameResId, final int resourcesId, final TrackedFunction effect) {
        this(filterId, filterType, nameResId, resourcesId, effect, false);
    }

    /**
     * The name argument is a resource name, not an id; the id and display text are looked up here.
     */
    public FilterBean(final long filterId, final int filterType, final String nameResId, final int resourcesId, final TrackedFunction effect, final boolean pro) {
        this.filterId = filterId;
        this.filterType = filterType;
        this.nameResId = WowApplication.getApplication().getResources().getIdentifier(nameResId, "string", "com.video.master");
        this.resourcesId = resourcesId;
        this.local = true;
        this.name = WowApplication.getApplication().getResources().getString(this.nameResId);
        this.effect = effect;
        this.pro = pro;
    }

    /**
     * @param filterId   滤镜id
     * @param filterType 滤镜类型
     * @param nameResId  滤镜名称的字符串资源名
     * @param effect     tracked effect
     * @param offset     offset
     * @param scale      scale
     * @param intensity  强度
     * @param pro        pro
     */
    public FilterBean(final long filterId, int filterType, final String nameResId, final TrackedFunction effect, final float offset, final float scale, final float intensity,
                      final boolean pro) {
        // Takes no resourcesId, so it stays 0 for filters built this way.
        this.filterId = filterId;
        this.filterType = filterType;
        this.nameResId = WowApplication.getApplication().getResources().getIdentifier(nameResId, "string", "com.video.master");
        this.local = true;
        this.name = WowApplication.getApplication().getResources().getString(this.nameResId);
        this.effect = effect;
        this.pro = pro;
        this.intensity = intensity;
        this.scale = scale;
        this.offset = offset;
    }

    /**
     * Reads back in writeToParcel's order; any non-zero byte becomes true.
     */
    protected FilterBean(Parcel in) {
        this.filterId = in.readLong();
        this.filterType = in.readInt();
        this.name = in.readString();
        this.nameResId = in.readInt();
        this.local = in.readByte() != 0;
        this.path = in.readString();
        this.resourcesId = in.readInt();
        this.selected = in.readByte() != 0;
        this.iconPath = in.readString();
        this.intensity = in.readFloat();
        this.lockForRate = in.readByte() != 0;
        this.pro = in.readByte() != 0;
        this.offset = in.readFloat();
        this.scale = in.readFloat();
    }

    @Override
    public int describeContents() {
        // Returns 0 because no file descriptors are written.
        return 0;
    }
}
