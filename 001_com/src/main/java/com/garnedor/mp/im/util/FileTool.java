/*
 * Sorts a file name into a FileMsgBean.FileType by its extension. Hutool's FileUtil.extName takes
 * the extension, which is lower-cased and then tested against groups of keywords in a fixed order.
 * The tests match substrings, so the first group with a keyword found anywhere in the extension
 * wins, and anything unmatched becomes OTHERFILE.
 */
package com.garnedor.mp.im.util;

import cn.hutool.core.io.FileUtil;

import com.garnedor.mp.im.model.FileMsgBean;

public class FileTool {
    /**
     *  获取文件类型
     *  @param fileName  文件名
     *  @return 返回文件类型
     */
    public static FileMsgBean.FileType getFileType(String fileName){
        String extName = FileUtil.extName(fileName);
        // Lower-casing makes the match ignore case, so "Report.PPTX" yields "pptx". The null check
        // keeps toLowerCase from being called when there is no extension.
        String fileType = extName == null ? null : extName.toLowerCase();
        if(fileType != null){
            // contains is a substring test, so any extension holding "doc", such as "docx", lands
            // here before the later groups are tried.
            if(fileType.contains("doc") || fileType.contains("docx")){
                return FileMsgBean.FileType.WORD;
            }else if(fileType.contains("zip") || fileType.contains("rar") || fileType.contains("jar") || fileType.contains("cab") || fileType.contains("iso") || fileType.contains("gz")){
                return FileMsgBean.FileType.ZIP;
            }else if(fileType.contains("avi") || fileType.contains("rmvb") || fileType.contains("rm") || fileType.contains("asf") || fileType.contains("divx") || fileType.contains("mpg")
                        || fileType.contains("mpeg") || fileType.contains("mpe")  || fileType.contains("wmv")  || fileType.contains("mp4") || fileType.contains("mkv") || fileType.contains("vob")){
                return FileMsgBean.FileType.VIDEO;
            }else if(fileType.contains("txt")){
                return FileMsgBean.FileType.TEXTFILE;
            }else if(fileType.contains("ppt") || fileType.contains("pptx")){
                return FileMsgBean.FileType.PPT;
            }else if(fileType.contains("pdf")) {
                return FileMsgBean.FileType.PDF;
            }else if(fileType.contains("bmp") || fileType.contains("pcx") || fileType.contains("png") || fileType.contains("jpeg") || fileType.contains("gif") || fileType.contains("tiff") || fileType.contains("jpg")){
                return FileMsgBean.FileType.IMAGEFILE;
            }else if(fileType.contains("xls") || fileType.contains("xlsx")){
                return FileMsgBean.FileType.EXCEL;
            }else if(fileType.contains("mp3") || fileType.contains("wav") || fileType.contains("cda") || fileType.contains("midi") || fileType.contains("ogg")
                    || fileType.contains("amr")){
                return FileMsgBean.FileType.AUDIOFILE;
            }else {
                // An extension that contains none of the listed keywords falls back to OTHERFILE.
                return FileMsgBean.FileType.OTHERFILE;
            }
        }else{
            // Reached when extName returns null, for example when the file name itself is null.
            return FileMsgBean.FileType.OTHERFILE;
        }
    }

}
