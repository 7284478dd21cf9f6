/*
 * Turns a Throwable into short text for the user: two common runtime exceptions get fixed numbered
 * codes, and running out of memory gets its own text. Otherwise the exception's non-blank message
 * is used, or a generic word, and show() passes the result to the MIDlet.
 */
package unnamed;

import dadi.aouu.MIDletAouu;

// 错误消息工具类
public final class ErrorHandler {
    public ErrorHandler() {
    }

    // 获取错误信息
    public static String getErrorMessage(Throwable t) {
        if (t instanceof NullPointerException) {
            return "错误(1)";
        }
        if (t instanceof ArrayIndexOutOfBoundsException) {
            return "错误(2)";
        }
        if (t instanceof OutOfMemoryError) {
            return "内存不够";
        }
        String message = t.getMessage();
        if (null != message && message.trim().length() != 0) {
            return message;
        }
        return "错误";
    }

    // 获取错误信息并展示
    public static void show(Throwable t) {
        MIDletAouu.showMessage(getErrorMessage(t));
    }
}
