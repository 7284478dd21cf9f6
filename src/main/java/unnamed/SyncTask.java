/*
 * Runs one contact backup, restore or sync as a thread. run creates the anchor, log, contact
 * store, connector and engine in order and ticks the progress callback after each step. It then
 * loops, posting the engine's next outgoing message and passing the parsed reply back to it, until
 * the engine reports done or cancelled is set. Each request is serialized to WBXML and sent with
 * postDataStrict; on any exception it is sent again with postData. cancel sets a flag that the
 * loop, the posts and the reads check. Cleanup in run closes what was opened and calls
 * notifyResult, which turns the final code into a message, finishes and saves the log and calls
 * callback.onFinish.
 */
package unnamed;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import javax.microedition.io.ConnectionNotFoundException;
import javax.microedition.io.HttpConnection;

/**
 * Thread running one SyncML backup, restore or sync operation.
 */
public final class SyncTask extends Thread {

    /** Source of session ids. */
    private static CyclicCounter sessionIds = new CyclicCounter();

    /** Operation status/result code. */
    public int status;

    /** Task-level cancellation flag. */
    public boolean cancelled;

    /** Local sync state, saved on success. */
    public RmsAnchor syncData;

    /** Operation log. */
    public SyncLog view;

    /** Operation mode (same values as SyncLog.opType). */
    private byte mode;

    /** Local data connector. */
    public ContactSyncStore connector;

    /** Contact store; its count is reported on completion. */
    public ContactStore result;

    /** Running sync session. */
    private SyncEngine session;

    /** Progress and completion callback. */
    public ProgressPage callback;

    /**
     * Creates a sync task with completion callback.
     */
    public SyncTask(ProgressPage callback, byte mode) {
        this.session = null;
        this.connector = null;
        this.result = null;
        this.status = 200;
        this.syncData = null;
        this.view = null;
        this.callback = null;
        this.cancelled = false;

        // The block above gives every field its default; the arguments are applied afterwards, and
        // status is set to 200 again.
        this.callback = callback;
        this.cancelled = false;
        this.mode = mode;
        this.status = 200;
    }

    /**
     * Stops the running operation as soon as possible.
     */
    public final void cancel() {
        this.cancelled = true;
        // session and connector are null until run() creates them and null again after cleanup. A
        // cancel outside that window only sets the flag.
        // Read once each, as run() may clear them in between.
        SyncEngine engine = session;
        ContactSyncStore store = connector;
        if (engine != null) {
            engine.abort();
        }
        if (store != null) {
            store.cancel();
        }
    }

    /** Returns localized mode text for UI messages. */
    private String getModeName() {
        // Mode 2 and any value outside 0..2 give the same text.
        if (this.mode == 2) {
            return "\u540c\u6b65";
        }
        if (this.mode == 0) {
            return "\u5907\u4efd";
        }
        if (this.mode == 1) {
            return "\u8fd8\u539f";
        }
        return "\u540c\u6b65";
    }

    /** Initializes opType and default status bucket. */
    private void applyMode(byte mode) {
        // mode is stored as the log's opType. A value outside 0..2 leaves status unchanged.
        view.opType = mode;
        // opType constants: 0=backup, 1=restore, 2=sync
        switch(mode) {
        // Backup starts at 203, which isDone and isSuccess accept. Restore starts at 205, which
        // isSuccess and isFailed both accept. Sync starts at 200, which none of the three accept.
        case 0:
            status = 203;
            break;
        case 1:
            status = 205;
            break;
        case 2:
            status = 200;
            break;
        }
    }

    public final void run() {
        // 512 is reported unless the exchange loop finishes and the engine's code is read. An
        // early return after a cancel keeps it, but notifyResult checks cancelled first.
        int nResult = 512;
        if (AppConfig.debugMode) {
            System.out.println("Start(K): " + Runtime.getRuntime().freeMemory() / 1024L);
        }
        int contactCount = 0;

        try {
            // Frees heap when 20480 bytes or less are free, before the allocations below.
            collectGarbageIfLow();
            // Each numbered increment marks one of eight setup steps on the progress page.
            callback.increment();     // 1

            syncData = new RmsAnchor(this.mode);
            callback.increment();     // 2

            view = new SyncLog();
            callback.increment();     // 3

            // Must follow the SyncLog creation, because applyMode writes view.opType.
            applyMode(this.mode);
            callback.increment();     // 4

            result = new ContactStore();
            callback.increment();     // 5

            connector = new ContactSyncStore(this);
            callback.increment();     // 6

            // Local contacts are handled before any network session exists. A cancel here skips
            // the session, and the finally block still reports the cancellation.
            connector.sync();
            if (cancelled) {
                return;
            }

            session = new SyncEngine(this);
            // All tasks draw session ids from the one static counter.
            session.sessionId = sessionIds.next();
            callback.increment();     // 7

            session.startSync();
            callback.increment();     // 8

            // Exchange messages until the session is done; any error ends the exchange.
            while (!session.isDone() && !cancelled) {
                try {
                    // takeResponse gives the next outgoing message; sendRequest posts it and hands
                    // any reply to session.handleResponse, which is what moves isDone forward.
                    sendRequest(session.takeResponse());
                } catch (ConnectionNotFoundException unused) {
                    view.appendReason("\u8fde\u63a5\u670d\u52a1\u5668\u5931\u8d25");
                    // Each catch logs a reason, sets a status on the engine and breaks, so the
                    // getResponseCode call after the loop reports the failure.
                    session.setStatus(511);
                    break;
                } catch (OutOfMemoryError e) {
                    view.appendReason("\u5185\u5b58\u6ea2\u51fa");
                    if (AppConfig.debugMode) {
                        System.out.println("\u5185\u5b58\u6ea2\u51fa");
                    }
                    session.setStatus(506);
                    AppUtils.collectGarbage();
                    break;
                } catch (Throwable e2) {
                    if (AppConfig.debugMode) {
                        e2.printStackTrace();
                    }
                    view.appendReason(ErrorHandler.getErrorMessage(e2));
                    session.setStatus(506);
                    break;
                }
            }
            // Reached only when no exception escapes the loop; a cancelled loop also reads the
            // code, but notifyResult reports the cancel instead.
            nResult = session.getResponseCode();

            // Normal completion.
        } catch (OutOfMemoryError e) {
            // nResult is not assigned on this path, so the reported result stays 512. Only the
            // reason text distinguishes it. The log and the session may not exist yet.
            if (view != null) {
                view.appendReason("\u5185\u5b58\u6ea2\u51fa");
            }
            if (session != null) {
                session.setStatus(506);
            }
            AppUtils.collectGarbage();
        } catch (Throwable e2) {
            if (AppConfig.debugMode) {
                e2.printStackTrace();
            }
            String reason = ErrorHandler.getErrorMessage(e2);
            if (view != null) {
                view.appendReason(reason);
            }
            nResult = 512;
        } finally {
            try {
                // Cleanup path.
                try {
                    // The count is read before close, so the reported total is taken before the
                    // store is released.
                    if (result != null) {
                        // Taken before close, so the reported total is the store's count at the
                        // end of the run.
                        contactCount = result.count;
                        result.close();
                    }
                    if (connector != null) {
                        connector.close();
                    }
                    if (session != null) {
                        session.reset();
                    }
                    // Nulled so a later cancel() only sets the flag and touches no released
                    // object.
                    session = null;
                    connector = null;
                    result = null;
                    try {
                        // Errors from reporting are swallowed, so the debug memory line in the
                        // outer finally still runs.
                        notifyResult(nResult, contactCount);
                    } catch (Throwable e3) {}
                } catch (Throwable e4) {}
            } finally {
                if (AppConfig.debugMode) {
                    System.out.println("End(K): " + Runtime.getRuntime().freeMemory() / 1024L);
                }
            }
        }
    }

    /** Builds final operation message and reports it to the callback. */
    private void notifyResult(int nResult, int contactCount) {
        String obj = null;

        // A cancel overrides every nResult, including 200.
        if (cancelled) {
            // User cancellation.
            obj = "\u7528\u6237\u7ec8\u6b62\u8fd0\u884c!";
            if (this.view != null) {
                view.appendReason(obj);
                view.finish(false);
            }
        } else {
            switch (nResult) {
            case 200:
                obj = getModeName() + "\u6210\u529f!";
                if (this.syncData != null) {
                    try {
                        // The anchor is saved only on 200 without a cancel; a save failure is
                        // ignored and the run still counts as successful.
                        this.syncData.save();
                    } catch (Exception unused) {};
                }
                if (this.view != null) {
                    view.finish(true);
                }
                break;
            // The 401 message carries the account text and logs no status reason before finishing
            // the log as failed.
            case 401:
                // For 401 the account from UserSession is appended and no describeStatus reason is
                // logged.
                obj = "\u975e\u6cd5\u7684\u7528\u6237\u540d\u548c\u5bc6\u7801" + UserSession.getAccount();
                if (this.view != null) {
                    view.finish(false);
                }
                break;
            default:
                obj = getModeName() + "\u5931\u8d25!";
                if (this.view != null) {
                    view.appendReason(describeStatus(nResult));
                    view.finish(false);
                }
                break;
            }
        }

        if (this.view != null) {
            // The log is saved for every outcome that reaches here, then dropped together with
            // syncData.
            view.save();
            this.view = null;
        }
        if (this.syncData != null) {
            this.syncData = null;
        }
        callback.onFinish(obj, contactCount);
    }

    // Synchronization details.

    /** Serializes and sends one SyncML request message. */
    private void sendRequest(SyncMLDocument message) throws Exception {
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        // The whole message is serialized into memory first, so its byte count can go into
        // Content-Length.
        new SyncMlWriter(baos, message, "UTF-8").send();
        byte[] bytes = baos.toByteArray();
        try {
            baos.close();
        } catch (Exception unused) {}
        byte[] response = null;
        try {
            // Try strict POST first.
            try {
                // Any exception from the strict post, IOException included, makes one retry with
                // postData, which records errors on the session and returns null instead of
                // throwing.
                response = postDataStrict(bytes, session.serverUrl);
            } catch (Exception e3) {
                response = postData(bytes, session.serverUrl);
            }
            // Stop if cancelled.
            if (cancelled) {
                return;
            }

            // Empty response handling.
            if (response == null || response.length == 0) {
                return;
            }
            handleResponse(response);
        } catch (Exception e4) {
            throw e4;
        }
    }

    // HTTP POST machinery.

    /** Sets the SyncML request headers. */
    private static void setPostHeaders(HttpConnection httpConnection, int length) {
        // A failure here is only printed; the request continues with whatever headers were set.
        try {
            httpConnection.setRequestMethod(HttpConnection.POST);
            httpConnection.setRequestProperty("Cache-Control", "no-store");
            httpConnection.setRequestProperty("accept", "application/vnd.syncml+wbxml");
            httpConnection.setRequestProperty("accept-charset", "utf-8");
            httpConnection.setRequestProperty("Content-Type", "application/vnd.syncml+wbxml");
            httpConnection.setRequestProperty("Content-Length", Integer.toString(length));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /** Fallback POST that reports network errors instead of throwing. */
    private byte[] postData(byte[] requestBody, String targetUrl) {
        HttpConnection connection = null;
        OutputStream outputStream = null;
        InputStream inputStream = null;
        byte[] resultBody = null;

        try {
            connection = AppUtils.openConnection(targetUrl);
            // No connection sets 503 on the engine and returns null without throwing.
            if (connection == null) {
                session.setStatus(503);
                view.appendReason("\u6ca1\u6709\u53d1\u73b0\u670d\u52a1\u5668");
                return resultBody;
            }

            setPostHeaders(connection, requestBody.length);
            setCookie(connection, targetUrl);

            outputStream = connection.openOutputStream();

            // Stop if cancelled.
            if (cancelled) {
                return resultBody;
            }

            // Send request body.
            outputStream.write(requestBody, 0, requestBody.length);

            // Request cancelled.
            if (cancelled) {
                return resultBody;
            }
            outputStream.close();
            outputStream = null;

            // Read response.
            int responseCode = connection.getResponseCode();

            // Any code other than 200 sets 511 and logs the code; the body is not read.
            if (responseCode != 200) {
                session.setStatus(511);
                view.appendReason("\u670d\u52a1\u5668\u54cd\u5e94\u4ee3\u7801: " + responseCode);
                return resultBody;
            }

            inputStream = connection.openInputStream();
            resultBody = readAll(inputStream);
        } catch (IOException connectionException) {
            session.setStatus(511);
            view.appendReason("\u7f51\u7edc\u64cd\u4f5c\u9519\u8bef: " + connectionException.getMessage());
        } catch (Exception unexpected) {
            session.setStatus(506);
            view.appendReason("\u9519\u8bef:" + unexpected.getMessage());
        } finally {
            // Ignore close errors.
            try {
                if (outputStream != null) {
                    outputStream.close();
                }
            } catch (Exception cleanupError) {}
            try {
                if (inputStream != null) {
                    inputStream.close();
                }
            } catch (Exception cleanupError) {}
            try {
                if (connection != null) {
                    connection.close();
                }
            } catch (Exception cleanupError) {}
        }

        return resultBody;
    }

    // Cookie/session management helpers.

    /** Sends the session id from the URL as a cookie, or an empty one. */
    private static void setCookie(HttpConnection httpConnection, String url) {
        int nIndexOf = url.toLowerCase().indexOf(";jsessionid=");

        try {
            if (nIndexOf == -1) {
                httpConnection.setRequestProperty("Cookie", "jsessionid=;path=/");
            } else {
                httpConnection.setRequestProperty("Cookie", url.substring(nIndexOf + 1));
            }
        } catch (Exception unused) {}
    }

    /** POST that rethrows I/O errors. */
    private byte[] postDataStrict(byte[] requestBody, String targetUrl) throws Exception {
        HttpConnection connection = null;
        OutputStream outputStream = null;
        InputStream inputStream = null;
        byte[] resultBody = null;

        try {
            connection = AppUtils.openConnection(targetUrl);
            if (connection == null) {
                session.setStatus(503);
                view.appendReason("\u6ca1\u6709\u53d1\u73b0\u670d\u52a1\u5668");
                return resultBody;
            }

            setPostHeaders(connection, requestBody.length);
            setCookie(connection, targetUrl);

            outputStream = connection.openOutputStream();

            // Stop if cancelled.
            if (cancelled) {
                return resultBody;
            }

            // Send request body.
            outputStream.write(requestBody, 0, requestBody.length);

            // Request cancelled.
            if (cancelled) {
                return resultBody;
            }
            outputStream.close();
            outputStream = null;

            // Read response.
            int responseCode = connection.getResponseCode();

            if (responseCode != 200) {
                session.setStatus(511);
                view.appendReason("\u670d\u52a1\u5668\u54cd\u5e94\u4ee3\u7801: " + responseCode);
                return resultBody;
            }

            inputStream = connection.openInputStream();
            resultBody = readAll(inputStream);
        } catch (IOException connectionException) {
            // Unlike postData, an IOException is rethrown so sendRequest falls back to postData;
            // other exceptions still set 506 and return null.
            throw connectionException;
        } catch (Exception unexpected) {
            session.setStatus(506);
            view.appendReason("\u9519\u8bef:" + unexpected.getMessage());
        } finally {
            // Ignore close errors.
            try {
                if (outputStream != null) {
                    outputStream.close();
                }
            } catch (Exception cleanupError) {}
            try {
                if (inputStream != null) {
                    inputStream.close();
                }
            } catch (Exception cleanupError) {}
            try {
                if (connection != null) {
                    connection.close();
                }
            } catch (Exception cleanupError) {}
        }

        return resultBody;
    }

    // Response processing path.

    /** Decodes SyncML response and forwards it to the session. */
    private void handleResponse(byte[] responseBody) throws Exception {
        collectGarbageIfLow();

        WbxmlParser wbxmlSaxParser = new WbxmlParser(responseBody);
        // The parser's root is cast to SyncMLDocument, so any other root throws, and the loop in
        // run ends with 506.
        SyncMLDocument syncMLDocument = (SyncMLDocument) wbxmlSaxParser.parse();
        wbxmlSaxParser.close();

        try {
            session.handleResponse(syncMLDocument);
        } catch (Exception e) {
            throw e;
        }
    }

    // Utility helpers.

    /** Reads all bytes from the stream and returns the assembled buffer. */
    private byte[] readAll(InputStream inputStream) throws IOException {
        // A null stream gives null.
        if (inputStream == null) {
            return null;
        }

        ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();

        collectGarbageIfLow();

        // Read in 4096-byte chunks until read returns -1.
        byte[] bArr = new byte[4096];
        try {
            while (true) {
                int nRead = inputStream.read(bArr);
                if (nRead < 0) {
                    break;
                }
                // A cancel during reading discards the bytes gathered so far and returns null.
                if (cancelled) {
                    return null;
                }
                byteArrayOutputStream.write(bArr, 0, nRead);
            }
        } catch (Exception unused) {}

        // A read exception ends the loop, and the bytes gathered until then are returned.
        byte[] byteArray = byteArrayOutputStream.toByteArray();
        byteArrayOutputStream.close();
        return byteArray;
    }

    public static void collectGarbageIfLow() {
        long j = Runtime.getRuntime().freeMemory();

        // 20480 bytes is the same threshold run and handleResponse rely on before allocating.
        if (j <= 20480) {
            System.gc();
            j = Runtime.getRuntime().freeMemory();
        }
    }

    /** Chooses runtime buffer size based on currently available heap. */
    public static int chooseBufferSize() {
        // Below 10KB: 2048, below 50KB: 3072, below 100KB: 5120, else 10000.
        long j = Runtime.getRuntime().freeMemory();

        // For example 60000 bytes free falls below 102400 but not below 51200, giving 5120.
        if (j >= 102400L) {
            // Plenty of free memory.
            return 10000;
        }
        if (j >= 51200) {
            // Medium memory.
            return 5120;
        }
        if (j >= 10240) {
            return 3072;
        }
        return 2048;
    }

    /** Returns the maximum payload size in bytes. */
    public static int getMaxSize() {
        // 102400 bytes, the same value as the top threshold in chooseBufferSize.
        return 102400;
    }

    public final boolean isSuccess() {
        // These test the task's own status, which applyMode sets. 205 and 210 count as both
        // success and failure; 203, 208 and 201 count as success and done.
        return this.status == 203 || this.status == 208 || this.status == 201 || this.status == 205 || this.status == 210;
    }

    public final boolean isDone() {
        return this.status == 203 || this.status == 208 || this.status == 201;
    }

    public final boolean isFailed() {
        return this.status == 204 || this.status == 209 || this.status == 205 || this.status == 210;
    }

    private static String describeStatus(int code) {
        switch (code) {
            case 101:
                return "正在处理中(101)";
            case 200:
                return "同步成功(200)";
            case 204:
                return "没有内容(204)";
            case 207:
                // 207, 208 and 209 share one text with the code appended. Any unlisted code gets
                // the generic text with its number, so 500 ends in "(500)".
                return new StringBuffer("发生冲突(").append(code).append(")").toString();
            case 208:
                return new StringBuffer("发生冲突(").append(code).append(")").toString();
            case 209:
                return new StringBuffer("发生冲突(").append(code).append(")").toString();
            case 214:
                return "成功终止操作(214)";
            case 215:
                return "没有执行(215)";
            case 400:
                return "错误的请求(400)";
            case 401:
                return "非法的验证信息(401)";
            case 407:
                return "没有验证信息(407)";
            case 408:
                return "请求超时(408)";
            case 409:
                return "更新有冲突(409)";
            case 412:
                return "不完整的命令(412)";
            case 420:
                return "没有可用的空间(420)";
            case 503:
                return "服务器不能用(503)";
            case 506:
                return "处理错误(506)";
            case 511:
                return "服务器操作失败(511)";
            case 512:
                return "同步失败(512)";
            default:
                return new StringBuffer("状态(").append(code).append(")").toString();
        }
    }
}
