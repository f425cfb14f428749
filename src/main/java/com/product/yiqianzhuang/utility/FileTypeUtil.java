/*
 * Classifies a path by the text after its last dot, lowercased and compared against fixed
 * extension lists. A path with no dot, or ending in a dot, has an empty extension and matches no
 * list.
 */
package com.product.yiqianzhuang.utility;

import java.util.Arrays;
import java.util.List;
import java.util.Locale;

/**
 * 按扩展名判断文件的种类
 */
public class FileTypeUtil {

    private static final List<String> COMPRESSED = Arrays.asList("zip", "rar", "7z", "tar", "gz", "tgz", "bz2", "xz", "cab", "iso");

    private static final List<String> EXECUTABLE = Arrays.asList("exe", "apk", "bat", "cmd", "com", "msi", "sh", "bin", "dll", "jar", "scr");

    /** 压缩包 */
    public static boolean isCompressedFile(String path) {
        return COMPRESSED.contains(extension(path));
    }

    /** 可执行文件、安装包 */
    public static boolean isExecutableFile(String path) {
        return EXECUTABLE.contains(extension(path));
    }

    private static String extension(String path) {
        // A null path throws NullPointerException.
        int dot = path.lastIndexOf('.');
        // The last dot in the whole path is used, so "a.tar.gz" gives "gz" and "dir.v2/readme"
        // gives "v2/readme", which matches nothing; Locale.ROOT keeps lowercasing independent of
        // the device language.
        return dot < 0 ? "" : path.substring(dot + 1).toLowerCase(Locale.ROOT);
    }

    private static final List<String> VIDEO = Arrays.asList("mp4", "3gp", "avi", "mkv", "mov", "wmv", "flv", "rm", "rmvb", "mpg", "mpeg", "m4v", "webm");

    private static final List<String> AUDIO = Arrays.asList("mp3", "wav", "amr", "aac", "m4a", "ogg", "wma", "flac", "mid", "ape");

    /** 视频 */
    public static boolean isVideoFile(String path) {
        return VIDEO.contains(extension(path));
    }

    /** 音频 */
    public static boolean isAudioFile(String path) {
        return AUDIO.contains(extension(path));
    }

    /** 不能作为资料上传的种类：视频和音频 */
    public static boolean isForbiddenType(String path) {
        return isVideoFile(path) || isAudioFile(path);
    }
}
