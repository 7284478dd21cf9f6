/*
 * Feeds XML strings through XmlParser into a TreeNode and reads them back with ServerApi's
 * helpers. parse calls Emu.init before each parse so the app is set up. The last test mounts an
 * HTML page on the running local server and checks that the parser's rejection reaches the user as
 * a message.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import com.sun.net.httpserver.HttpContext;

/** A server reply parsed by XmlParser into a TreeNode and read by ServerApi, as every screen does. */
public class ServerReplyTest {
    private static TreeNode parse(String xml) throws Exception {
        Emu.init();
        XmlParser parser = new XmlParser();
        parser.setInput(xml);
        return parser.parse();
    }

    @Test
    public void successAndFailureReplies() throws Exception {
        // res 1 counts as success; the result code and integer fields are read from child
        // elements.
        TreeNode ok = parse("<login><res>1</res><balance>12</balance><alias>小明</alias></login>");
        assertTrue(ServerApi.isSuccess(ok));
        assertEquals(1, ServerApi.getResultCode(ok));
        assertEquals(12, ServerApi.getIntField(ok, "balance"));
        assertEquals("小明", ok.getChildValue("alias"));

        // Code 302 maps to its description text, and a missing integer field reads as 0.
        TreeNode bad = parse("<login><res>302</res></login>");
        assertFalse(ServerApi.isSuccess(bad));
        assertEquals(302, ServerApi.getResultCode(bad));
        assertEquals("密码错误", ServerApi.describeResult(bad));
        assertEquals(0, ServerApi.getIntField(bad, "balance"));
    }

    /**
     * The timeout bounds a parse of input that ends right after a lone '<'; the text before it is
     * still kept.
     */
    @Test(timeout = 10000)
    public void aReplyCutOffAfterALoneAngleBracketEnds() throws Exception {
        assertEquals("ok", parse("<login><res>1</res><msg>ok<").getChildValue("msg"));
    }

    /** A page the parser rejects (a gateway's HTML) is told as such, not as no reply. */
    @Test
    public void aReplyTheParserRejectsIsReported() throws Exception {
        Emu.menu(null, null);
        // A context on the request path answers 200 with an HTML page instead of XML.
        HttpContext page = Emu.server.server.createContext("/resposeclient.do", ex -> {
            byte[] b = "<!DOCTYPE html><html><body>502</body></html>".getBytes("UTF-8");
            ex.sendResponseHeaders(200, b.length);
            ex.getResponseBody().write(b);
            ex.close();
        });
        try {
            // requestClient returns null and shows the parser's error text, so the user sees a
            // server error rather than nothing.
            assertNull(ServerApi.requestClient(XmlRequestBuilder.buildPayBalanceXml()));
            assertEquals("服务器响应错误: Invalid XML tag: <! ", Emu.message());
        } finally {
            Emu.server.server.removeContext(page);
            Emu.cleanUp();
        }
    }
}
