/*
 * Sets up and hands out the app's working folders on external storage. The Context constructor
 * runs makeDirs once and records in isValidFoler whether the layout could be prepared; each getter
 * returns null when it could not. The folder File fields are static, so all instances share them
 * as set by the latest makeDirs run, while the validity flag belongs to each instance. The
 * no-argument constructor never validates, so its getters always return null.
 */
package com.eltaza.util;

import android.content.Context;
import android.os.Environment;

import com.eltaza.data.Keys;

import java.io.File;
import java.io.IOException;

/**
 * 文件管理
 */
public class FileManager {

    private final String TAG = getClass().getSimpleName();
    private static File folderApk;
    private Context context;
    private static File folderConfig;
    private static File folderVoice;
    private static File folderImage;
    private static File folderLogs;

    private boolean isValidFoler = false;//是否是合法目录

    public FileManager() {

    }

    public FileManager(Context context) {
        this.context = context;

        if (context != null) {
            // A null context leaves the flag false, so this instance's getters return null.
            isValidFoler = makeDirs();
        }
    }

    /**
     * Returns true only when external storage is mounted and <storage>/<package>/ with its apk and
     * logs subfolders exist or were created.
     */
    private boolean makeDirs() {
        String rootPath = "";
        if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            //获取sd卡目录
            rootPath = Environment.getExternalStorageDirectory().toString();
            rootPath += "/" + context.getPackageName() + "/";

            File f = new File(rootPath);
            if (f.exists()) {
                // An existing non-directory that is deleted makes the method return false without
                // recreating the folder; one that cannot be deleted passes through.
                if (!f.isDirectory() && f.delete()) {
                    LogSwitch.e(getClass().getSimpleName(), "发现错误的路径,已重新创建!");
                    return false;
                }
            } else if (!f.exists()) {
                if (!f.mkdir()) {
                    LogSwitch.e(getClass().getSimpleName(), "创建本地目录失败!");
                    return false;
                }
            }

            // Missing apk and logs folders are created, and failure of either returns false. The
            // image and voice folders only get File objects here and are not created on disk.
            folderApk = new File(rootPath + Keys.Path_apk);
            if (folderApk.exists() || folderApk.mkdir()) {
            } else {
                LogSwitch.e(getClass().getSimpleName(), "创建apk目录失败!");
                return false;
            }

            folderLogs = new File(rootPath + "logs");
            if (!folderLogs.exists() && !folderLogs.mkdir()) {
                LogSwitch.e(getClass().getSimpleName(), "创建logs目录失败!");
                return false;
            }
            folderImage = new File(rootPath + "image");
            folderVoice = new File(rootPath + "voice");

        } else {
            return false;
        }
        return true;
    }

    /**
     * 获取图片存储目录路径
     *
     * @return 图片存储目录路径, null when the folders were not validated
     */
    public String getImagePath() {
        // The image path ends with a separator while the voice and apk paths do not, so callers
        // join file names differently.
        return isValidFoler ? folderImage.getPath() + "/" : null;
    }

    public File getFileLogs() {
        if (isValidFoler) {
            // Creates the Keys.File_Logs file in the logs folder when missing. Returns null when
            // this instance is not valid or creation fails or throws.
            String filePath = folderLogs.getPath() + "/" + Keys.File_Logs;
            File logFile = new File(filePath);
            try {
                //文件不存在则创建
                if (logFile.exists() || logFile.createNewFile()) {
                    return logFile;
                }
            } catch (IOException e) {
                LogSwitch.e(TAG, "创建日志文件失败");
            }
        }
        return null;
    }

    /**
     * 获取本地语音路径
     *
     * @return 本地语音目录路径, null when the folders were not validated
     */
    public String getVoiceDirectPath() {
        return isValidFoler ? folderVoice.getPath() : null;
    }

    /**
     * @return apk main directory path, null when the folders were not validated
     */
    public String getApkPath() {
        return isValidFoler ? folderApk.getPath() : null;
    }

    public void deleteFile() {

    }

}
