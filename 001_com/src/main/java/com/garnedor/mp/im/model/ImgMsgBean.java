/*
 * Image message that adds file name, ID, size, transfer status and pixel dimensions to the common
 * message fields.
 */
package com.garnedor.mp.im.model;

/**
 * 图片消息对象
 *
 */
public class ImgMsgBean extends BaseMsgBean {
    /** 图片文件名 Files<file> =>filename */
    private String fileName;
    /** 图片文件的ID Files<file> =>objID */
    private String fileID;
    /** 图片大小 Files<file> =>filesize */
    private String fileSize;
    /** 文件处理状态 */
    private FileStatus fileStatus;
    /** <image> 的高 */
    private int height;
    /** <image> 的宽 */
    private int width;

    /**
     * This class's own copy of the status constants; ImgMsgBean.FileStatus and
     * FileMsgBean.FileStatus cannot be assigned to each other.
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

    public String getFileName() {
        return fileName;
    }

    public String getFileID() {
        return fileID;
    }

    /**
     * Size is a String here, unlike the float in FileMsgBean, so it is kept as received and never
     * parsed.
     */
    public String getFileSize() {
        return fileSize;
    }

    public FileStatus getFileStatus() {
        return fileStatus;
    }

    /**
     * Width and height are int primitives and read 0 when never set.
     */
    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }

    public void setFileName(String fileName) {
        this.fileName = fileName;
    }

    public void setFileID(String fileID) {
        this.fileID = fileID;
    }

    public void setFileSize(String fileSize) {
        this.fileSize = fileSize;
    }

    public void setFileStatus(FileStatus fileStatus) {
        this.fileStatus = fileStatus;
    }

    public void setWidth(int width) {
        this.width = width;
    }

    public void setHeight(int height) {
        this.height = height;
    }
}
