/*
 * Static helpers around screen recording: reading a video's duration, size and bitrate, locating
 * or creating the DCIM/ttgame output directory and an app-specific download file, and probing
 * device capability through total memory, CPU core count and maximum CPU frequency. The hardware
 * probes read Linux sysfs and procfs files; getMaxCpuFrequency relies on getCpuCoreCount, and the
 * memory and frequency fallbacks share parseKeyedValue and parseFirstNumber to pull the first
 * number after a key at the start of a line. Caught failures yield -1, empty strings or default
 * values rather than propagating.
 */
package com.ss.union.sdk.videoshare.util;

import android.annotation.TargetApi;
import android.app.ActivityManager;
import android.content.Context;
import android.media.MediaMetadataRetriever;
import android.os.Build;
import android.os.Environment;
import android.text.TextUtils;

import com.ss.android.vesdk.VideoUtils;
import com.ss.union.game.sdk.GameSdkContext;
import com.ss.union.gamecommon.util.Logger;
import com.ss.union.gamecommon.util.HashUtils;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileFilter;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

public class RecordUtils {
	public static final String TAG = "RecordUtils";

	/**
	 * A fresh instance reports 20000 ms duration and 0 for width and height until getVideoInfo
	 * overwrites them.
	 */
	public static class RecordInfo{
		private static long DEFAULT_DURATION = 20*1000; // 20s
		public long duration = DEFAULT_DURATION;	// 视频时长 in ms
		public int width;		// 视频宽度
		public int height;		// 视频高度
	}

	/**
	 * Fields are filled in order and any failure is logged and swallowed, so a partial result is
	 * possible: if the width metadata fails to parse, the real duration is kept while width and
	 * height stay 0. The retriever is released in finally on every path.
	 */
	public static RecordInfo getVideoInfo(String filePath)
	{
		RecordInfo info = new RecordInfo();
		MediaMetadataRetriever retriever = new MediaMetadataRetriever();

		try{
			retriever.setDataSource(filePath);

			// A missing metadata value makes parseLong throw, which the Throwable catch absorbs
			// and leaves the 20 s default; a negative duration is also reset to that default.
			info.duration = Long.parseLong( retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION) );				// 获取视频时长
			if(info.duration < 0){
				info.duration = RecordInfo.DEFAULT_DURATION;
			}
			info.width = Integer.parseInt( retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH) );			// 获取视频宽度
			info.height = Integer.parseInt( retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT) );			// 获取视频高度

		}catch (Throwable e){
			Logger.e(TAG, "MediaUtils doInBackground : ", e);
		}finally {
			try{
				retriever.release();
			}catch (Exception e){
				Logger.e(TAG, "MediaUtils release : ", e);
			}
		}

		return info;
    }

    /**
     * Asks VideoUtils to fill a ten-slot info array; any nonzero return code keeps the fallback of
     * 10000.
     */
    public static int getVideoBitrate(String path){
        int[] fileInfo = new int[10];
        int ret = VideoUtils.getFileInfo(path, fileInfo);
        int bitrate = 10000;
        if (ret == 0) {
            // index 3 of the file info holds the bitrate
            bitrate = fileInfo[3];
        }
        return bitrate;
    }

    /**
     * Same DCIM/ttgame path as the share DTO, but this one creates the directory. Returns an empty
     * string when storage is unmounted or creation fails; checking exists first matters because
     * mkdirs returns false for an existing directory.
     */
    public static String getRecordDirectory() {
        String path = "";
        if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            //获取sd卡路径
            String dir = Environment.getExternalStorageDirectory().getAbsolutePath()
                    + File.separator + Environment.DIRECTORY_DCIM + File.separator + "ttgame" + File.separator;
            File dirFile = new File(dir);  //目录转化成文件夹
            if ((!dirFile.exists()) && (!dirFile.mkdirs())) { //如果不存在，那就建立这个文件夹
                return path;
            }

            path = dir;
        }
        return path;
    }

	/**
	 * A null ctx falls back to the GameSdkContext context. Returns null when no context is available,
	 * when fileName is empty, or when external storage isn't mounted.
	 */
	public static File getExternalVideoFile(Context ctx, String fileName){
		if (ctx == null) {
		    ctx = GameSdkContext.getInstance().getAppContext();
			if(ctx == null){
			    return null;
            }
        }

		if (TextUtils.isEmpty(fileName)) {

			return null;
		}

        File file = null;
        String path = "";

        if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
			// The file is named by HashUtils.digest of fileName plus an .mp4 suffix, under
			// the app-specific Downloads directory.
			path = HashUtils.digest(fileName.getBytes())+".mp4";

            file = new File(ctx.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS),path);
        }

		return file;
	}

    /**
     * Accepts "cpu" followed only by digits, such as cpu0 or cpu12, and rejects siblings like
     * cpufreq or cpuidle; a bare "cpu" also passes because the digit loop runs zero times.
     */
    private static final FileFilter CPU_DIR_FILTER = new FileFilter() {
        @Override
        public boolean accept(File pathname) {
            String name = pathname.getName();
            if (!name.startsWith("cpu")) return false;

            for (int i = 3; i < name.length(); i++) {
                if (!Character.isDigit(name.charAt(i))) return false;
            }

            return true;
        }
    };

    /**
     *
     * @param line must be in the format "0-N" where N is a number
     * @return N+1 for the format 0-N, or -1 if some kind of error
     */
    private static int parseCpuRange(String line) {
        // matches requires the whole line to fit, so "0-7" yields 8 while "0-3,5" or "1-7" yield
        // -1; substring(2) drops the "0-" prefix.
        if (line != null && line.matches("0-[\\d]+$")){
            return Integer.valueOf(line.substring(2)).intValue()+1;
        }

        return -1;
    }

    /**
     *
     * @param filePath Sys info file. Assumed not to be null
     * @return N+1 for the format 0-N, or -1 if error
     */
    private static int readCpuRangeFile(String filePath) {
        // Reads only the first line; an empty file gives a null line, which parseCpuRange turns
        // into -1.
        InputStream stream = null;
        try {
            stream = new FileInputStream(filePath);
            BufferedReader br = new BufferedReader(new InputStreamReader(stream));
            String line = br.readLine();
            br.close();
            return parseCpuRange(line);
        } catch (IOException ex) {
            return -1;
        } finally{
            if (stream!=null) {
                try {
                    stream.close();
                } catch (IOException ex){}
            }
        }
    }

    /**
     * Returns bytes. From Jelly Bean on it uses MemoryInfo.totalMem; below that it reads MemTotal
     * from /proc/meminfo, which is in kB, so 2048000 kB becomes 2097152000 bytes. An IOException
     * leaves -1.
     */
    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
    public static long getTotalMemory(Context ctx) {
        long total = -1;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            ActivityManager.MemoryInfo memInfo = new ActivityManager.MemoryInfo();
            ActivityManager am = (ActivityManager) ctx.getSystemService(Context.ACTIVITY_SERVICE);
            am.getMemoryInfo(memInfo);
            if (memInfo!=null) {
                total = memInfo.totalMem;
            }
        } else {
            // parse MemTotal from /proc/meminfo
            try {
                FileInputStream fis = new FileInputStream("/proc/meminfo");
                try {
                    String key = "MemTotal";
                    long amount = parseKeyedValue(key, fis);
                    total = amount*1024;
                } finally {
                    fis.close();
                }
            } catch (IOException ex) {
                ex.printStackTrace();
            }
        }

        return total;
    }

    /**
     * Devices at Gingerbread MR1 or older report 1. Otherwise it tries the "possible" range file,
     * then "present", then counts matching cpuN directories; if listFiles returns null the
     * NullPointerException is caught and -1 is returned.
     */
    public static int getCpuCoreCount() {
        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.GINGERBREAD_MR1) {
            return 1;
        }
        int cpuNum = -1;
        try {
            cpuNum = readCpuRangeFile("/sys/devices/system/cpu/possible");
            if (cpuNum==-1) {
                cpuNum = readCpuRangeFile("/sys/devices/system/cpu/present");
            }
            if (cpuNum==-1) {
                cpuNum = new File("/sys/devices/system/cpu/").listFiles(CPU_DIR_FILTER).length;
            }
        } catch (SecurityException ex) {
        } catch (NullPointerException ex) {
        }

        return cpuNum;
    }

    /**
     * Takes the largest cpuinfo_max_freq across cores, in kHz as sysfs reports it. getCpuCoreCount
     * is re-evaluated on each loop test. If no core file yields a number, it falls back to "cpu
     * MHz" in /proc/cpuinfo scaled by 1000, so 1800 MHz becomes 1800000. An IOException yields -1.
     */
    public static int getMaxCpuFrequency() {
        int result = -1;

        try {
            int freqMax = -1;
            for (int i=0; i<getCpuCoreCount(); i++) {
                String filePath = "/sys/devices/system/cpu/cpu" + i + "/cpufreq/cpuinfo_max_freq";
                File fileMax = new File(filePath);
                if (fileMax.exists() && fileMax.canRead()) {
                    byte[] buffer = new byte[128];
                    FileInputStream stream = new FileInputStream(fileMax);
                    try {
                        stream.read(buffer);
                        // Scans the leading digit run so "1800000\n" parses as 1800000; a
                        // non-numeric file hits the NumberFormatException catch and is skipped.
                        int endIndex = 0;
                        //Trim trailing space or NLs
                        while (Character.isDigit(buffer[endIndex]) && endIndex < buffer.length)
                            endIndex++;
                        String str = new String(buffer, 0, endIndex);
                        Integer newNum = Integer.parseInt(str);
                        if(newNum>freqMax){
                            freqMax=newNum;
                        }
                    } catch (NumberFormatException e) {
                    } finally {
                        stream.close();
                    }
                }
            }
            if(freqMax==-1){
                // parse value from /proc/cpuinfo
                FileInputStream fis = new FileInputStream("/proc/cpuinfo");
                try {
                    String key = "cpu MHz";
                    long amount = parseKeyedValue(key, fis);
                    if (amount!=-1) {
                        amount*=1000;
                        if(amount>freqMax){
                            freqMax=(int) amount;
                        }
                    }
                }finally{
                    fis.close();
                }
            }

            result = freqMax;
        } catch (IOException e) {
        }

        return result;
    }

    /**
     * Reads at most the first 1024 bytes, so keys beyond that are never found. A match must start
     * the buffer or follow a newline; the number is then taken from the rest of that line, so
     * "MemTotal:  2048000 kB" gives 2048000. At end of stream the read returns -1, the loop never
     * runs and the result is -1.
     */
    private static int parseKeyedValue(String key, FileInputStream fis) {
        byte[] buffer = new byte[1024];
        try {
            // parse value
            int length = fis.read(buffer);

            for (int i = 0; i < length; i++) {
                if (buffer[i] == '\n' || i == 0) {
                    if (buffer[i] == '\n') i++;

                    int j;
                    for (j = i; j < length; j++) {
                        int keyIndex = j-i;
                        if (buffer[j] != key.charAt(keyIndex)) break;
                        if (keyIndex == key.length()-1) return parseFirstNumber(buffer, j);
                    }
                }
            }
        } catch (IOException e) {} catch (NumberFormatException e) {}

        return -1;
    }

    /**
     * Returns the first digit run before the next newline, so " : 1800.000" gives 1800 because the
     * scan stops at the dot; -1 if the line has no digit. The String constructor used takes a high
     * byte of 0 and then offset and count, building the text from bytes firstDigit to i.
     */
    private static int parseFirstNumber(byte[] buffer, int start) {
        int i;
        for (i = start; i < buffer.length && buffer[i] != '\n'; i++) {
            if (Character.isDigit(buffer[i])) {
                int firstDigit = i;
                for (i = firstDigit+1; i < buffer.length && Character.isDigit(buffer[i]); i++)  {}

                String str = new String(buffer, 0, firstDigit, i-firstDigit);
                return Integer.parseInt(str);
            }
        }

        return -1;
    }
}
