/*
 * Extracts the bundled asset images.zip into a cache folder on external storage, streaming each
 * entry through an 8 KB buffer. The target path is the storage root, then RemoteResourceManager's
 * ROOT_DIRECTORY and CACHE_DIRECTORY, then the entry's own name. Any failure is printed, closes
 * the zip stream and is rethrown to the caller.
 */
package com.dravovia.liangjiaju.client.util;

import android.content.Context;
import android.content.res.AssetManager;
import android.os.Environment;
import android.util.Log;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

/**
 * ZipUtil.java :  files zip util
 * <p>
 */
public class ZipUtil {


    public static void unzipImages(Context context) throws Exception {
        try {
            int BUFFER = 8192; 
            AssetManager assetManager = context.getResources().getAssets();
            InputStream inputStream = assetManager.open("images.zip");

            BufferedInputStream is = new BufferedInputStream(inputStream);
            ZipInputStream zis = new ZipInputStream(is);
            while (true) {
                ZipEntry entry = zis.getNextEntry();
                if(entry==null){
                    break;
                }
                try {
                    Log.i("Unzip\ufffd? ",  "=" + entry);  
                    String strEntry = entry.getName();
                    String str =Environment.getExternalStorageDirectory()
                            +File.separator+ RemoteResourceManager.ROOT_DIRECTORY+File.separator
                            +RemoteResourceManager.CACHE_DIRECTORY+File.separator+strEntry;
                    // Truncates each char to one ISO-8859-1 byte and decodes those bytes as
                    // GB2312; an all-ASCII path such as images/a.png comes out unchanged.
                    String zipFileName = new String(str.getBytes("8859_1"), "GB2312");
                    if (entry.isDirectory()) { // 如果指定文件是个目录，则创建目录  
                        File zfile = new File(zipFileName);
                        if(!zfile.exists()){
                            zfile.mkdirs();
                        }
                    } else { // 否则，写出文件  
                        byte[] data = new byte[BUFFER];
                        // Parent folders are not created here, so a file entry only succeeds if
                        // its folder already exists or a directory entry for it came earlier.
                        FileOutputStream fos = new FileOutputStream(new File(zipFileName));
                        BufferedOutputStream dest = new BufferedOutputStream(fos, BUFFER);
                        try {
                            while(true){
                                // read returns -1 at the end of the current entry, not the whole
                                // archive.
                                int size = zis.read(data);
                                if(size == -1)
                                    break;
                                dest.write(data, 0, size);
                            }

                            dest.flush();
                        } finally {
                            // Closing the buffered stream also closes the FileOutputStream beneath
                            // it.
                            dest.close();
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    zis.close();
                    throw e;
                }
            } 
            zis.close(); 

        } catch (Exception e) { 
            e.printStackTrace();
            throw e;
        } 
    }
}
