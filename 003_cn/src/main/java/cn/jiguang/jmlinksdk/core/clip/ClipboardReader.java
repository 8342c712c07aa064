/*
 * Reads the first clipboard item at most once until reset() is called, classifies its trimmed
 * text, and clears the clipboard only when the text matched. The callback runs synchronously every
 * time, with null on a repeated read, an empty clipboard or unmatched text.
 */
package cn.jiguang.jmlinksdk.core.clip;

import android.content.ClipboardManager;
import android.content.Context;
import android.net.Uri;

/**
 * 读取剪切板：带 mw_mk 参数的层级 Uri 为链接，"jmlink:口令" 为口令，其余为 null。
 * 两次 reset() 之间只读一次，交出的内容从剪切板清除
 */
public final class ClipboardReader {

    private static final String CODE_PREFIX = "jmlink:";

    /**
     * Set before the clipboard is touched, so even a read that finds nothing blocks further reads
     * until reset().
     */
    private static boolean read = false;

    private ClipboardReader() {
    }

    public static void read(Context context, ClipCallback callback) {
        ClipData clipData = null;
        if (!read) {
            read = true;
            ClipboardManager manager = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
            android.content.ClipData clip = manager.getPrimaryClip();
            if (clip != null && clip.getItemCount() > 0 && clip.getItemAt(0).getText() != null) {
                clipData = parse(clip.getItemAt(0).getText().toString().trim());
                if (clipData != null) {
                    manager.clearPrimaryClip();
                }
            }
        }
        callback.onClipData(clipData);
    }

    private static ClipData parse(String text) {
        // The length check rejects a bare "jmlink:" with nothing after it; "jmlink:ab" yields code
        // "ab".
        if (text.startsWith(CODE_PREFIX) && text.length() > CODE_PREFIX.length()) {
            return new ClipData(text.substring(CODE_PREFIX.length()), true);
        }
        Uri uri = Uri.parse(text);
        if (uri.isHierarchical() && uri.getQueryParameter("mw_mk") != null) {
            return new ClipData(text, false);
        }
        return null;
    }

    public static void reset() {
        read = false;
    }
}
