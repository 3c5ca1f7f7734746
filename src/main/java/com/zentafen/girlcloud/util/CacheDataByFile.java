/*
 * Stores app data in the app's private files directory in three forms. Drawables and bitmaps
 * become JPEG or PNG files, string lists become one text file joined by the #@# separator, and
 * whole lists go through Java serialization. initEnvironment must run first, because the text
 * methods put CachePath in front of every relative name. The serialization methods resolve names
 * through the Context instead. Text reads and writes go through FileUtil, and I/O failures are
 * caught and printed, so callers get an empty or null result rather than an exception.
 */
package com.zentafen.girlcloud.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

import com.zentafen.girlcloud.Constant;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.ArrayList;
import java.util.List;

public class CacheDataByFile {
    public static String GrilsName = "grils.obj";    //用于保存缓存小姐的信息
    public static String MineTagsName = "tag.dat";    //用于保存标签
    public static String SearchHistoryName = "search_history.dat";    //用于保存搜索历史

    /**
     * Set only by initEnvironment and used as the directory prefix, ending in "/", for cacheData,
     * getDatasArray and getDatas.
     */
    public static String CachePath;
    public static String CacheImgPath;

    /**
     * Joins list items in one text file, so an item that itself contains #@# comes back as several
     * items when read. String.split reads it as a regex, which works because none of its
     * characters are regex metacharacters.
     */
    public static final String sbreak = "#@#";

    private static final String TAG = "CacheDataByFile";

    //初始化数据存储路径
    public static void initEnvironment(Context context) {
        // With a null context the previous CachePath is kept, and the directory check below runs
        // on that value.
        if (context != null) {
            CachePath = context.getFilesDir().getAbsolutePath() + "/";
            CacheImgPath = CachePath;
        }
        //若不存在文件路径则创建现有路径
        File file = new File(CachePath);
        if (!file.exists()) file.mkdirs();
    }

    /**
     * Creates any missing parent directories of aimFile. A null or empty path, or a path with no
     * parent, is skipped.
     */
    private static void initFilePath(String aimFile) {
        if (aimFile != null && !aimFile.equals(""))
            //若不存在文件路径则创建现有路径
            if (new File(aimFile).getParentFile() != null)//获得父路径
                if (!new File(aimFile).getParentFile().exists())
                    new File(aimFile).getParentFile().mkdirs();
    }

    //将Drawable以JPEG格式写入文件
    public static void drawableTofile(Drawable draw, String path) {
        if (draw == null) return;
        //若不存在文件路径则创建现有路径
        initFilePath(path);
        File image = new File(path);
        // The cast requires a BitmapDrawable; any other Drawable subclass throws
        // ClassCastException, which is not caught here.
        Bitmap bitmap = ((BitmapDrawable) draw).getBitmap();
        if (bitmap == null) return;
        // The JPEG is compressed into memory at quality 100 first, and then written to the file in
        // one go.
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.JPEG, 100, baos);
        byte[] data = baos.toByteArray();
        try (FileOutputStream outStream = new FileOutputStream(image)) {
            outStream.write(data);
            outStream.close();
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    public static void bitmapTofile(Bitmap bitmap, String path) {
        if (bitmap == null) return;
        //若不存在文件路径则创建现有路径
        initFilePath(path);
        File file = null;
        try {
            file = new File(path);
            FileOutputStream out = new FileOutputStream(file);
            // The PNG is written straight to the file; Android ignores the quality argument for
            // lossless PNG.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            out.flush();
            out.close();
        } catch (FileNotFoundException e1) {
            e1.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Joins the items with sbreak and overwrites the file. For example, ["a","b"] builds
     * "a#@#b#@#", and the trailing separator is cut to give "a#@#b". An empty list writes an empty
     * file.
     */
    public static void cacheData(String filePath, List<String> data) {
        String cacheStr = "";
        for (String da : data) {
            cacheStr += da + sbreak;
        }
        if (cacheStr.lastIndexOf(sbreak) > 0)
            cacheStr = cacheStr.substring(0, cacheStr.lastIndexOf(sbreak));
        cacheData(filePath, cacheStr);
    }

    /**
     * filePath is relative to CachePath, and any earlier content is replaced because append is
     * false.
     */
    public static void cacheData(String filePath, String data) {
        //若不存在文件路径则创建现有路径
        initFilePath(CachePath + filePath);
        FileUtil.writeText2File(CachePath + filePath, data, false);
    }

    /**
     * Returns null for a missing or empty file, while getDatas returns an empty list in the same
     * case. String.split drops trailing empty items.
     */
    public static String[] getDatasArray(String filePath) {
        String cacheStr = FileUtil.readTextFromFile(CachePath + filePath, null);
        if (cacheStr == null || cacheStr.equals("")) return null;
        return cacheStr.split(sbreak);
    }

    public static List getDatas(String filePath) {
        List datas = new ArrayList<String>();
        String cacheStr = FileUtil.readTextFromFile(CachePath + filePath, null);
        if (cacheStr == null || cacheStr.equals("")) return datas;
        String[] datasArr = cacheStr.split(sbreak);
        for (String string : datasArr) {
            datas.add(string);
        }
        return datas;
    }

    @SuppressWarnings("unchecked")
    public static List getDatasByObject(Context context, String filePath) {
        List datas = new ArrayList();
        try {
            Constant.printLog("访问数据：" + context.getFilesDir() + "/" + filePath);
            // 打开与指定文件名称相关联的FileInputStream
            try (FileInputStream fis = context.openFileInput(filePath)) {
                // 将FileInputStream对象包装成ObjectInputStream对象
                ObjectInputStream ois = new ObjectInputStream(fis);
                datas = (List) ois.readObject();
                // 关闭ObjectInputStream
                ois.close();
            }
        } catch (IOException e) {
            e.printStackTrace();
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        }
        return datas;
    }

    /**
     * Overwrites the named file in the files directory with MODE_PRIVATE. Every element of datas
     * must be Serializable, otherwise the resulting exception is caught and printed.
     */
    public static void cacheDataByObject(Context context, String filePath, List datas) {
        ObjectOutputStream objectOutputStream;
        try {
            // 打开与指定文件路径规则关联的FileOutputStream
            try (FileOutputStream fos = context.openFileOutput(filePath, Context.MODE_PRIVATE)) {
                // 将FileOutputStream对象包装成ObjectOutpurStream对象
                objectOutputStream = new ObjectOutputStream(fos);
                // 将数据列表写入ObjectOutputStream中
                objectOutputStream.writeObject(datas);
                objectOutputStream.close();
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
    }
}
