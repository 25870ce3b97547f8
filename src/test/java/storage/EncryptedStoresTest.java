/*
 * Round-trips six players and one order through the MemberStore and OrderStore singletons. It then
 * reads each store's cache file straight from disk. The plain values must be absent, and the MIME
 * Base64 text must decode to bytes that contain the #YRSDKRSAKEY# marker.
 */
package storage;

import com.renmenex.yy.yj.AppTestBase;
import com.yr.gamesdk.bean.OrderJson;
import com.yr.gamesdk.utils.ContextUtil;

import org.junit.Test;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Base64;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

public class EncryptedStoresTest extends AppTestBase {

    @Test
    public void longDataIsWrittenEncryptedInBlocksAndReadBack() throws Exception {
        MemberStore members = MemberStore.getInstance();
        for (int i = 0; i < 6; i++) members.addMember("player" + i, "secret" + i);
        assertEquals(6, members.getMembers().size());
        assertEquals("secret3", members.findMember("player3").getUserPassword());
        assertEquals("player5", members.getLastLoginMember().getUserName());
        assertEncryptedInBlocks("ju_info", "player0");

        OrderJson order = new OrderJson();
        order.setOnlyCpOrderID("CP-1");
        // Sixty copies of four 3-byte characters make 720 UTF-8 bytes in the name, which is long
        // enough to span several blocks; the equality check that follows compares the whole JSON,
        // so a character broken at a block edge shows up there.
        order.setOrderDataJson("{\"name\":\"" + "鑽石禮包".repeat(60) + "\"}"); // 3-byte chars cut across blocks
        OrderStore.getInstance().saveOrder(order);
        assertEquals(order.getOrderDataJson(), OrderStore.getInstance().findOrder("CP-1").getOrderDataJson());
        assertEncryptedInBlocks("jo_Data", "CP-1");
    }

    private static void assertEncryptedInBlocks(String name, String plain) throws Exception {
        // The file name is derived from the store name, so "ju_info" is read from
        // SDKDataCache/ju_info.txt under the app's files directory.
        File file = new File(ContextUtil.getApplicationContext().getFilesDir(), "SDKDataCache/" + name + ".txt");
        String text = new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);
        assertFalse(text.contains(plain));
        // ISO-8859-1 maps each decoded byte to exactly one char, so contains() searches the raw
        // bytes; the MIME decoder also skips line breaks in the Base64 text.
        String cipher = new String(Base64.getMimeDecoder().decode(text), StandardCharsets.ISO_8859_1);
        assertTrue(cipher.contains("#YRSDKRSAKEY#"));
    }
}
