/*
 * File message that extends the common message fields with name, ID, size, MD5, transfer status
 * and a coarse file category. Status and category are nested enums of this class, so they are
 * distinct types from the same-named enums in the image and location beans.
 */
package com.garnedor.mp.im.model;

/**
 * 文件消息对象
 *
 */
public class FileMsgBean extends BaseMsgBean {
    /** 文件名 files<file> =>filename */
    private String fileName;
    /** 文件的ID files<file> =>objID */
    private String fileID;
    /** 文件大小 files<file> =>filesize */
    private float fileSize;
    /** 文件处理状态 */
    private FileStatus fileStatus;
    /** MD5 */
    private String md5;
    /** 文件类型：音频、文档、视频 */
    private FileType fileType;

    /**
     * Covers both directions of transfer: the first four states track upload and the last four
     * track download.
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

    public enum FileType {
        /** word */
        WORD,
        /** zip */
        ZIP,
        /** 视频 */
        VIDEO,
        /** 文本文件 */
        TEXTFILE,
        /** ppt */
        PPT,
        /** pdf */
        PDF,
        /** 图片文件 */
        IMAGEFILE,
        /** excel */
        EXCEL,
        /** 音频 */
        AUDIOFILE,
        /** 其他文件 */
        OTHERFILE
    }

    public String getFileName() {
        return fileName;
    }

    public String getFileID() {
        return fileID;
    }

    /**
     * A float primitive, so an unset size reads as 0.0 rather than null, and whole-number sizes
     * above 16,777,216 may not be stored exactly.
     */
    public float getFileSize() {
        return fileSize;
    }

    public FileStatus getFileStatus() {
        return fileStatus;
    }



    public FileType getFileType() {
        return fileType;
    }

    public String getMd5() {
        return md5;
    }

    public void setFileName(String fileName) {
        this.fileName = fileName;
    }

    public void setFileID(String fileID) {
        this.fileID = fileID;
    }

    public void setFileSize(float fileSize) {
        this.fileSize = fileSize;
    }

    public void setFileStatus(FileStatus fileStatus) {
        this.fileStatus = fileStatus;
    }


    public void setFileType(FileType fileType) {
        this.fileType = fileType;
    }

    public void setMd5(String md5) {
        this.md5 = md5;
    }
}
