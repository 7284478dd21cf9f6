/*
 * Posts a UTF-8 request body over HTTP to one of two fixed endpoints and parses the reply text
 * with one shared XmlParser into a TreeNode. requestClient and requestApp go through doRequest,
 * which retries once through postReport when the first post throws an IOException and shows errors
 * to the user. requestEncoded posts once and suppresses most messages. The remaining helpers read
 * the reply's res and msg children, where res 1 means success.
 */
package unnamed;

import dadi.aouu.MIDletAouu;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import javax.microedition.io.ConnectionNotFoundException;
import javax.microedition.io.HttpConnection;

/**
 * 服务器接口。
 *
 * 通过 HTTP POST 与服务器交换 XML 文档，并统一了
 * 请求入口、XML 解析、错误码与成功判定。
 */
public final class ServerApi {

    /**
     * Shared by every call; parseResponse loads new input into it before each parse.
     */
    private static XmlParser parser = new XmlParser();

    public static boolean isSuccess(TreeNode data) {
        if (data == null)
            return false;
        String res = data.getChildValue("res");
        // Only a res child whose trimmed text is exactly "1" counts as success; a missing, blank
        // or other value is failure.
        if (res != null && res.trim().equals("1"))
            return true;
        return false;
    }

    public static int getIntField(TreeNode data, String name) {
        if (data == null)
            return 0;
        String value = data.getChildValue(name);
        int result = 0;
        try {
            // A missing child gives null, which parseInt rejects like non-numeric text, so both
            // end as 0.
            result = Integer.parseInt(value);
        } catch (Exception ex) {
        }
        return result;
    }

    public static int getResultCode(TreeNode resp) {
        if (resp == null)
            return -1;
        // -1 covers a null reply and a missing, blank or non-numeric res; e.g. " 302 " trims and
        // parses to 302.
        String value = resp.getChildValue("res");
        if (value == null)
            return -1;
        if (value.trim().length() == 0)
            return -1;

        int result = -1;
        try {
            result = Integer.parseInt(value.trim());
        } catch (Exception ex) {
        }

        return result;
    }

    public static String describeCode(int code) {
        switch (code) {
            case 1: return "请求成功执行";
            case 0: return "请求执行失败";
            case 201: return "用户名被占用, 请重新输入";
            case 202: return "用户手机号已经被绑定";
            case 203: return "用户为黑名单用户";
            case 204: return "用户绑定已过期";
            case 301: return "登陆用户名不存在";
            case 302: return "密码错误";
            case 303: return "用户没有登陆";
            case 304: return "用户没有权限";
            case 305: return "用户被禁用";
            case 401: return "资源为收费资源";
            case 402: return "请求资源不存在";
            case 501: return "短信格式不正确";
            case 601: return "用户支付密码错误";
            case 602: return "用户余额不足";
            case 603: return "用户支付金额超过交易限制";
        }
        // Any other code, including the -1 from getResultCode, gets a generic text carrying the
        // number.
        return "错误res-code(" + code + ")";
    }

    public static String describeResult(TreeNode resp) {
        if (resp == null) return "服务器没有响应";
        int code = getResultCode(resp);
        return describeCode(code);
    }

    public static String getResultMessage(TreeNode resp) {
        if (resp == null) return "服务器没有响应";
        // Null when the reply has no msg child; a msg child without text gives an empty string.
        return resp.getChildValue("msg");
    }

    public static TreeNode requestClient(String requestData) {
        String termUrl = "http://client.service.example/resposeclient.do";
        return doRequest(requestData, termUrl);
    }
    public static TreeNode requestApp(String requestData) {
        String termUrl = "http://app.partner.example/resposeclient.do";
        return doRequest(requestData, termUrl);
    }
    public static TreeNode requestEncoded(String requestData) {
        String termUrl = "http://app.partner.example/resposeclient.do";
        byte[] data = null;
        try {
            // Silent mode keeps postQuiet from showing messages, and any thrown exception,
            // IOException included, returns null here with no retry.
            data = postQuiet(TextUtil.toUtf8Bytes(requestData), termUrl, true);
        } catch (Exception ex) {
            return null;
        }

        if (data != null) {
            String utf8String = null;
            try {
                utf8String = new String(data, "UTF-8");
            } catch (Exception ex) {
                // Falls back to the platform default charset when UTF-8 decoding is unsupported.
                utf8String = new String(data);
            }
            return parseResponse(utf8String);
        }
        return null;
    }

    private static TreeNode doRequest(String requestData, String termUrl) {
        if (AppConfig.debugMode) {
            System.out.println("\n-----Request---------------------------------------------\n" + requestData);
        }
        byte[] data = null;
        try {
            // An IOException from the quiet attempt, such as a failed write or read, leads to one
            // retry through postReport, which shows its own errors and returns null; other
            // exceptions show their message and end the request.
            data = postQuiet(TextUtil.toUtf8Bytes(requestData), termUrl, false);
        } catch (IOException err) {
            try {
                data = postReport(TextUtil.toUtf8Bytes(requestData), termUrl);
            } catch (Exception ex) {
                MIDletAouu.showMessage(ex.getMessage());
                return null;
            }
        } catch (Exception ex) {
            MIDletAouu.showMessage(ex.getMessage());
            return null;
        }
        if (data != null) {
            String utf8String = null;
            try {
                utf8String = new String(data, "UTF-8");
            } catch (Exception ex) {
                utf8String = new String(data);
            }
            return parseResponse(utf8String);
        }
        return null;
    }

    /**
     * Request headers and method can only be set before the output stream is opened, so this runs
     * first; any failure here is ignored and the post continues.
     */
    private static void setPostHeaders(HttpConnection conn, int dataSize) {
        try {
            conn.setRequestProperty("Cache-Control", "no-transform;no-cache");
            conn.setRequestProperty("Pragma", "no-cache");
            conn.setRequestProperty("Content-Type", "application/xml");
            String sizeForm = Integer.toString(dataSize);
            conn.setRequestProperty("Content-Length", sizeForm);
            conn.setRequestMethod("POST");
        } catch (Exception err) { }
    }

    /**
     * Returns null after a ConnectionNotFoundException, a failed open or a non-200 status, showing
     * a message unless silent; other IOExceptions are rethrown so doRequest can retry.
     * ConnectionNotFoundException is caught before IOException because it is a subclass.
     */
    private static byte[] postQuiet(byte[] data, String termUrl, boolean silent) throws Exception {
        HttpConnection conn = null;
        InputStream is = null;
        OutputStream os = null;
        byte callResult[];
        try {
            conn = AppUtils.openConnection(termUrl);
            if (conn == null) {
                throw new Exception("不能连接服务器,请检查网络设置!");
            }
            setPostHeaders(conn, data.length);
            os = conn.openOutputStream();
            os.write(data);
            // Closing the output stream before asking for the status finishes the body; nulling os
            // keeps finally from closing it again.
            os.close();
            os = null;

            int status = conn.getResponseCode();
            if (status == HttpConnection.HTTP_OK) {
                is = conn.openInputStream();
                conn.getEncoding();

                callResult = AppUtils.readAll(is);
            } else {
                // A non-200 status becomes a plain Exception, so it is handled as a message and
                // never triggers the retry.
                throw new Exception("服务器错误:" + status);
            }

        } catch (ConnectionNotFoundException ex) {
            if (!silent) MIDletAouu.showMessage("不能连接服务器,请检查网络设置!");
            return null;
        } catch (IOException err) {
            throw err;
        } catch (Exception ex) {
            if (!silent) MIDletAouu.showMessage(ex.getMessage());
            return null;
        } finally {
            // Each close has its own try so one failing close does not skip the rest.
            try {
                if (os != null)
                    os.close();
            } catch (Throwable th) {
            }
            try {
                if (is != null)
                    is.close();
            } catch (Exception ex) {
            }
            try {
                if (conn != null)
                    conn.close();
            } catch (Exception ex) {
            }
        }
        return callResult;
    }

    /**
     * Same exchange as postQuiet, but every failure it catches, IOException included, shows a
     * message and returns null, so there is no further retry.
     */
    private static byte[] postReport(byte[] data, String termUrl) throws Exception {
        HttpConnection conn = null;
        InputStream is = null;
        OutputStream os = null;
        byte callResult[];
        try {
            conn = AppUtils.openConnection(termUrl);
            if (conn == null) {
                throw new Exception("不能连接服务器,请检查网络设置!");
            }

            setPostHeaders(conn, data.length);
            os = conn.openOutputStream();
            os.write(data);
            os.close();
            os = null;

            int status = conn.getResponseCode();
            if (status == HttpConnection.HTTP_OK) {
                is = conn.openInputStream();
                conn.getEncoding();

                callResult = AppUtils.readAll(is);
            } else {
                throw new Exception("服务器错误:" + status);
            }

        } catch (ConnectionNotFoundException ex) {
            MIDletAouu.showMessage("不能连接服务器,请检查网络设置!");
            return null;
        } catch (IOException err) {
            MIDletAouu.showMessage("网络操作错误:" + err.getMessage());
            return null;
        } catch (Exception ex) {
            MIDletAouu.showMessage(ex.getMessage());
            return null;
        } finally {
            try {
                if (os != null)
                    os.close();
            } catch (Exception ex) {
            }
            try {
                if (is != null)
                    is.close();
            } catch (Exception ex) {
            }
            try {
                if (conn != null)
                    conn.close();
            } catch (Exception ex) {
            }
        }
        return callResult;
    }

    private static TreeNode parseResponse(String response) {
        try {
            parser.setInput(response);
            return parser.parse();
        } catch (Exception ex) {
            // A parse failure is shown and yields null, the same result callers get from a failed
            // post.
            MIDletAouu.showMessage("服务器响应错误:" + ex.getMessage());
        }
        return null;
    }
}
