/*
 * Saves each crash as a JSON file named after a random id in a crash folder under the app's files
 * directory. It also reads all saved files back as a list and deletes files by id. init() creates
 * the singleton once from a CrashConfig, and getInstance() returns null until then. The file
 * methods are synchronized on the instance, so recording, reading and deleting do not interleave.
 */
package com.th.supcom.hlwyy.lib.crash;

import android.os.Build;

import com.th.supcom.hlwyy.lib.commons.CommonUtils;
import com.th.supcom.hlwyy.lib.commons.LibConfigs;
import com.xuexiang.xutil.app.AppUtils;
import com.xuexiang.xutil.common.logger.Logger;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.UUID;

/**
 * 崩溃记录器：每条记录以 JSON 文件保存在应用文件目录的 crash 子目录下，文件名为记录id
 */
public class CrashRecorder {

    private static final String CRASH_DIR = "crash";

    private static final String FILE_SUFFIX = ".json";

    private static CrashRecorder instance;

    public static void init(CrashConfig config) {
        if (instance == null) {
            // Only the first config takes effect; later init() calls are ignored.
            instance = new CrashRecorder(config);
        }
    }

    public static CrashRecorder getInstance() {
        return instance;
    }

    private final File crashDir;

    CrashRecorder(CrashConfig config) {
        this.crashDir = new File(config.getContext().getFilesDir(), CRASH_DIR);
    }

    /**
     * 记录一次崩溃
     *
     * @return 保存的记录，保存失败时为 null
     */
    public synchronized CrashInfo record(String report, String loginName, String ext) {
        CrashInfo crashInfo = new CrashInfo();
        // A UUID without dashes is 32 hex characters. It serves as both the record id and the file
        // name, so batchDelete can find the file again from the id.
        crashInfo.id = UUID.randomUUID().toString().replace("-", "");
        crashInfo.appId = LibConfigs.appId;
        crashInfo.appVersion = AppUtils.getAppVersionName();
        crashInfo.terminalType = LibConfigs.terminalType;
        crashInfo.deviceId = LibConfigs.deviceId;
        crashInfo.deviceModel = CommonUtils.getDeviceModel();
        crashInfo.osVersion = "Android " + Build.VERSION.RELEASE;
        crashInfo.loginName = loginName;
        crashInfo.crashTime = System.currentTimeMillis();
        crashInfo.report = report;
        crashInfo.ext = ext;
        try {
            // The folder is created on the first record, and an existing folder is reused.
            if (!crashDir.exists() && !crashDir.mkdirs()) {
                throw new IOException("无法创建目录：" + crashDir);
            }
            // The whole record is written as UTF-8 JSON. A random id makes a collision with an
            // earlier file unlikely.
            Files.write(new File(crashDir, crashInfo.id + FILE_SUFFIX).toPath(), CommonUtils.toJson(crashInfo).getBytes(StandardCharsets.UTF_8));
            return crashInfo;
        } catch (Exception e) {
            Logger.eTag(DefaultCrashHandler.CRASH_TAG, "崩溃日志保存失败：" + e.getMessage());
            return null;
        }
    }

    /**
     * 读取所有未删除的崩溃记录，按崩溃时间先后排列
     */
    public synchronized List<CrashInfo> getCrashListFromDB() {
        List<CrashInfo> crashList = new ArrayList<>();
        // listFiles returns null when the folder does not exist yet, and that case yields an empty
        // list.
        File[] files = crashDir.listFiles((dir, name) -> name.endsWith(FILE_SUFFIX));
        if (files == null) {
            return crashList;
        }
        // Files are ordered by last-modified time, which is the time each record was written.
        Arrays.sort(files, (f1, f2) -> Long.compare(f1.lastModified(), f2.lastModified()));
        for (File file : files) {
            try {
                // Records that fromJson returns as null are dropped. A read error only skips that
                // one file.
                CrashInfo crashInfo = CommonUtils.fromJson(new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8), CrashInfo.class);
                if (crashInfo != null) {
                    crashList.add(crashInfo);
                }
            } catch (IOException e) {
                Logger.eTag(DefaultCrashHandler.CRASH_TAG, "崩溃日志读取失败：" + file.getName());
            }
        }
        return crashList;
    }

    /**
     * 删除指定id的崩溃记录
     */
    public synchronized void batchDelete(List<String> ids) {
        if (ids == null) {
            return;
        }
        for (String id : ids) {
            // Ids name files directly, so anything that is not a plain name is skipped.
            if (id == null || id.isEmpty() || id.contains("/") || id.contains("\\") || id.startsWith(".")) {
                continue;
            }
            // Deleting an id that has no file is silently ignored.
            File file = new File(crashDir, id + FILE_SUFFIX);
            if (file.exists() && !file.delete()) {
                Logger.wTag(DefaultCrashHandler.CRASH_TAG, "崩溃日志删除失败：" + id);
            }
        }
    }
}
