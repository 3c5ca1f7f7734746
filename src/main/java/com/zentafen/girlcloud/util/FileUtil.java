/*
 * Static helpers for text and byte file I/O that create missing parent directories before writing
 * and catch their own exceptions. Text reads return an empty string on failure and writes print
 * the error and return. Text is read with a chosen charset, default UTF-8, but written with
 * FileWriter in the platform default charset.
 */
package com.zentafen.girlcloud.util;

import com.zentafen.girlcloud.Constant;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.Charset;

public class FileUtil {

    /**
     * Reads the whole file into one string. A missing file is logged, and an unsupported charset
     * prints its exception; either way the result is an empty string, never null.
     */
    public static String readTextFromFile(String filePath, String charset) {
        String fileContent = "";
        InputStreamReader reader = null;
        if (charset == null || charset.equals("")) charset = "UTF-8";
        File file = new File(filePath);
        // 缓冲区大小取文件长度的十分之一，限制在1MB到5MB之间
        int bufSize = (int) (file.length() / 10);
        if (bufSize < 1024 * 1024) bufSize = 1024 * 1024;
        if (bufSize > 1024 * 1024 * 5) bufSize = 1024 * 1024 * 5;
        try {
            reader = new InputStreamReader(new FileInputStream(filePath), charset);
            char[] tempchars = new char[bufSize];
            int charread;
            while ((charread = reader.read(tempchars)) != -1) {
                // Appends each chunk, so the total is limited only by memory.
                fileContent += new String(tempchars, 0, charread);
            }
        } catch (FileNotFoundException e) {
            Constant.printLog("未找到文件：" + filePath);
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (reader != null) {
                try {
                    reader.close();
                } catch (IOException e1) {
                    e1.printStackTrace();
                }
            }
        }
        return fileContent;
    }

    /**
     * The reader decodes with charset. readLine strips line breaks, so the lines are joined with
     * no separator. The caller still owns and must close in.
     */
    public static String readTextFromStream(InputStream in, String charset) {
        String fileContent = "";
        if (charset == null || charset.equals("")) charset = "UTF-8";
        // Charset.forName throws an unchecked exception for an unknown charset name, and that
        // exception is not caught here.
        BufferedReader reader = new BufferedReader(new InputStreamReader(in, Charset.forName(charset)));
        String line = null;
        try {
            while ((line = reader.readLine()) != null) {
                fileContent += line;
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        return fileContent;
    }

    private static byte[] readByteFromFile(String filePath) {
        File file = new File(filePath);
        int bufSize = (int) (file.length() / 10);
        if (bufSize < 1024 * 1024) bufSize = 1024 * 1024;
        if (bufSize > 1024 * 1024 * 5) bufSize = 1024 * 1024 * 5;
        try {
            FileInputStream fis = new FileInputStream(filePath);
            byte[] tempbytes = new byte[bufSize];
            while (fis.read(tempbytes) != -1) {
            }
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Returns null when the file cannot be opened. The caller owns the returned stream and must
     * close it.
     */
    public static FileInputStream getFileInputStream(String filePath) {
        try {
            return new FileInputStream(filePath);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        }
        return null;
    }


    /**
     * Writes data as text, replacing the file unless append is true. FileWriter encodes with the
     * platform default charset.
     */
    public static void writeText2File(String filePath, String data, boolean append) {
        initFilePath(filePath);
        FileWriter fw = null;
        try {
            fw = new FileWriter(filePath, append);
            fw.write(data);
            fw.flush();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (fw != null) {
                try {
                    fw.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }

        }
    }


    /**
     * Writes the whole byte array, replacing or appending depending on append. A null array causes
     * a NullPointerException at write, which is not caught.
     */
    public static void writeByte2File(String aimFile, byte[] instr, boolean append) {
        initFilePath(aimFile);
        File myFilePath = new File(aimFile);
        FileOutputStream out = null;
        try {
            out = new FileOutputStream(myFilePath, append);//append为true时在原基础上添加不覆盖原数据
            out.write(instr);
            out.flush();
        } catch (FileNotFoundException e2) {
            e2.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (out != null) {
                try {
                    out.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Copies instream to the file and then closes both streams, so the caller must not reuse
     * instream. If instream is null, the parent directories are still created before the method
     * returns.
     */
    public static void writeByte2File(String aimFile, FileInputStream instream, boolean append) {
        initFilePath(aimFile);
        File myFilePath = new File(aimFile);
        if (instream == null) return;
        FileOutputStream outStream = null;
        try {
            outStream = new FileOutputStream(myFilePath, append);//append为true时在原基础上添加不覆盖原数据
            // A new 5 MB buffer is allocated on every call, whatever the size of the input.
            byte[] buffer = new byte[1024 * 1024 * 5];
            int length;
            //采用循环读取
            while ((length = instream.read(buffer)) != -1) {
                outStream.write(buffer, 0, length);
            }
            outStream.flush();
        } catch (FileNotFoundException e2) {
            e2.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            try {
                if (outStream != null)
                    outStream.close();
                if (instream != null)
                    instream.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }


    /**
     * Creates any missing parent directories of aimFile and ignores whether mkdirs succeeds. A
     * null or empty path, or a relative name with no parent, leaves the file system untouched.
     */
    public static void initFilePath(String aimFile) {
        if (aimFile != null && !aimFile.equals(""))
            //若不存在文件路径则创建现有路径
            if (new File(aimFile).getParentFile() != null)//获得父路径
                if (!new File(aimFile).getParentFile().exists())
                    new File(aimFile).getParentFile().mkdirs();
    }

}
