package com.alvanex;

import static org.junit.Assert.assertEquals;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;

import org.junit.Test;

/** A downloaded file is reused when its MD5 equals the server's (RFC 1321 test vectors). */
public class FileMd5UtilTest {

    @Test
    public void md5OfAKnownFile() throws Exception {
        File file = File.createTempFile("md5", ".txt");
        file.deleteOnExit();
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write("message digest".getBytes(StandardCharsets.UTF_8));
        }
        assertEquals("f96b697d7cb7938d525a2f31aaf161d0", FileMd5Util.getFileMd5(file));
        assertEquals("d41d8cd98f00b204e9800998ecf8427e", FileMd5Util.getMd5(""));
    }
}
