package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/** A server reply parsed by XmlParser into a TreeNode and read by ServerApi, as every screen does. */
public class ServerReplyTest {
    private static TreeNode parse(String xml) {
        Emu.init();
        XmlParser parser = new XmlParser();
        parser.setInput(xml);
        return parser.parse();
    }

    @Test
    public void successAndFailureReplies() {
        TreeNode ok = parse("<login><res>1</res><balance>12</balance><alias>小明</alias></login>");
        assertTrue(ServerApi.isSuccess(ok));
        assertEquals(1, ServerApi.getResultCode(ok));
        assertEquals(12, ServerApi.getIntField(ok, "balance"));
        assertEquals("小明", ok.getChildValue("alias"));

        TreeNode bad = parse("<login><res>302</res></login>");
        assertFalse(ServerApi.isSuccess(bad));
        assertEquals(302, ServerApi.getResultCode(bad));
        assertEquals("密码错误", ServerApi.describeResult(bad));
        assertEquals(0, ServerApi.getIntField(bad, "balance"));
    }
}
