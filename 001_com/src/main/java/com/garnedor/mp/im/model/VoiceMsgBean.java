/*
 * Holds the file data of a voice message on top of BaseMsgBean: its name, its ID on the file
 * server, its local path, its size stored as text, its duration in length, and a FileStatus that
 * tracks its transfer. It has plain getters and setters only, and no field is checked or given a
 * default beyond Java's null and zero.
 */
package com.garnedor.mp.im.model;

/**
 * 语音消息
 */
public class VoiceMsgBean extends BaseMsgBean {

    /**
     * 文件名
     */
    private String fileName;
    /**
     * 文件在文件服务器的ID
     */
    private String fileID;
    /**
     * 文件本地路径地址
     */
    private String filePath;
    /**
     * 文件大小
     */
    private String fileSize;
    /**
     * 语音时长
     */
    private int length;

    /**
     * 文件状态
     */
    private FileStatus fileStatus;

    public String getFileName()

    {
        return fileName;
    }

    public String getFileID()

    {
        return fileID;

    }

    public String getFilePath()

    {
        return filePath;

    }

    public String getFileSize()

    {
        return fileSize;

    }

    public int getLength()

    {
        return length;

    }

    public FileStatus getFileStatus()

    {
        return fileStatus;

    }

    public void setFileName(String fileName)

    {
        this.fileName = fileName;

    }

    public void setFileID(String fileID)

    {
        this.fileID = fileID;

    }

    public void setFilePath(String filePath)

    {
        this.filePath = filePath;

    }

    public void setFileSize(String fileSize)

    {
        this.fileSize = fileSize;

    }

    /**
     * The duration is kept as an int with no unit fixed here, and a new bean holds zero until this
     * is called.
     */
    public void setLength(int length)

    {
        this.length = length;

    }

    public void setFileStatus(FileStatus fileStatus)

    {
        this.fileStatus = fileStatus;

    }

    /**
     * One enum covers both directions: the first four values are upload stages and the last four
     * are download stages, so what a value means depends on whether the message is being sent or
     * received.
     */
    public enum FileStatus {
        STARTSEND,//开始上传
        UPLOADING,//上传中
        UPLOADSUCCESS, //上传成功
        UPLOADFAILED, //上传失败
        ISDOWNLOAD, //已下载
        UNDOWNLOAD, //未下载
        DOWNLOADFAILED,//下载失败
        DOWNLOADING, //下载中
    }
}
