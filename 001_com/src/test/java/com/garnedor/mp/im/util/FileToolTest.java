/*
 * Verifies that FileTool.getFileType maps file names to FileType values by extension regardless of
 * letter case, and gives OTHERFILE for an unknown extension, no extension and null.
 */
package com.garnedor.mp.im.util;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.garnedor.mp.im.model.FileMsgBean.FileType;

import java.util.Map;

import org.junit.jupiter.api.Test;

class FileToolTest {

    @Test
    void mapsExtensionsCaseInsensitively() {
        Map<String, FileType> table = Map.ofEntries(Map.entry("a.DOCX", FileType.WORD), Map.entry("a.tar.gz", FileType.ZIP),
                Map.entry("a.mp4", FileType.VIDEO), Map.entry("a.txt", FileType.TEXTFILE), Map.entry("a.pptx", FileType.PPT),
                Map.entry("a.pdf", FileType.PDF), Map.entry("a.PNG", FileType.IMAGEFILE), Map.entry("a.xlsx", FileType.EXCEL),
                Map.entry("a.amr", FileType.AUDIOFILE), Map.entry("a.xyz", FileType.OTHERFILE), Map.entry("noext", FileType.OTHERFILE));
        // The file name is passed as the assertion message, so a failure reports which table entry
        // mismatched.
        table.forEach((name, type) -> assertEquals(type, FileTool.getFileType(name), name));
        assertEquals(FileType.OTHERFILE, FileTool.getFileType(null));
    }
}
