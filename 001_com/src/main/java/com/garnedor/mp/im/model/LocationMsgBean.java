/*
 * Location message that adds place info, place name, coordinates and a map preview image to the
 * common message fields. The preview has its own ID, path, name, size and transfer status.
 */
package com.garnedor.mp.im.model;

/**
 * 位置消息对象
 *
 */
public class LocationMsgBean extends BaseMsgBean {
    /** 位置信息 <location的opt对象> */
    private String locationInfo;
    /** 位置名称 */
    private String locationName;
    /** 经度 */
    private String longitude;
    /** 纬度 */
    private String latitude;
    /** 地图预览图Id location<opt> =>thumbId */
    private String thumbnailId;
    /** 图片地址 thumbPath作用，用发送者此处应存放地图预览图的路径 */
    private String thumbnailPath;
    /** 文件处理状态 */
    private FileStatus fileStatus;
    /** 文件大小 */
    private String fileSize;
    /** 文件名 */
    private String thumbnailName;

    public String getLocationInfo() {
        return locationInfo;
    }

    public String getLocationName() {
        return locationName;
    }

    /**
     * Longitude and latitude are stored as text, so any numeric use needs parsing, and a malformed
     * value fails only at that point.
     */
    public String getLongitude() {
        return longitude;
    }

    public String getLatitude() {
        return latitude;
    }

    public String getThumbnailId() {
        return thumbnailId;
    }

    public String getThumbnailPath() {
        return thumbnailPath;
    }

    public FileStatus getFileStatus() {
        return fileStatus;
    }

    /**
     * Text size, as in ImgMsgBean, not the float used by FileMsgBean.
     */
    public String getFileSize() {
        return fileSize;
    }

    public String getThumbnailName() {
        return thumbnailName;
    }

    public void setLocationInfo(String locationInfo) {
        this.locationInfo = locationInfo;
    }

    public void setLocationName(String locationName) {
        this.locationName = locationName;
    }

    public void setLongitude(String longitude) {
        this.longitude = longitude;
    }

    public void setLatitude(String latitude) {
        this.latitude = latitude;
    }

    public void setThumbnailId(String thumbnailId) {
        this.thumbnailId = thumbnailId;
    }

    public void setThumbnailPath(String thumbnailPath) {
        this.thumbnailPath = thumbnailPath;
    }

    public void setFileStatus(FileStatus fileStatus) {
        this.fileStatus = fileStatus;
    }

    public void setFileSize(String fileSize) {
        this.fileSize = fileSize;
    }

    public void setThumbnailName(String thumbnailName) {
        this.thumbnailName = thumbnailName;
    }

    /**
     * A nested copy of the file-transfer states; it is a distinct type from the enums of the same
     * name in FileMsgBean and ImgMsgBean.
     */
    public enum FileStatus {
        /** 开始发送 */
        STARTSEND,
        /** 正在上传 */
        UPLOADING,
        /** 上传成功 */
        UPLOADSUCCESS,
        /** 上传失败 */
        UPLOADFAILED,
        /** 已下载 */
        ISDOWNLOAD,
        /** 未下载 */
        UNDOWNLOAD,
        /** 下载失败 */
        DOWNLOADFAILED,
        /** 下载中 */
        DOWNLOADING
    }
}
