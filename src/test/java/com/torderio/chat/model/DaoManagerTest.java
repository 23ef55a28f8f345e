/*
 * Tests three services of DaoManager. It looks up strings by key with an English fallback for a
 * null or unknown language. It serves PNG images embedded as base64 text by name. It stores
 * message rows that can be queried by their columns. Each test uses the same singleton bound to
 * the Robolectric application.
 */
package com.torderio.chat.model;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Base64;
import java.util.List;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
public class DaoManagerTest {

    private final DaoManager dao = DaoManager.getInstance(RuntimeEnvironment.getApplication());

    @Test
    public void nullAndUnknownLanguageReadEnglish() {
        // Both null and the unknown code "xx" fall back to English; the values end in a space
        // because callers append a number or list after them.
        assertEquals("Level ", dao.getStringByKey("level", null));
        assertEquals("Members: ", dao.getStringByKey("members", "xx"));
    }

    /** Every image name the SDK asks for decodes; the .9.png ones keep their nine-patch chunk. */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void everyImageDecodes() {
        // Names are listed without the .png suffix, which the loop adds; a trailing ".9" marks a
        // nine-patch image.
        String names = "com_torderio_window_background.9 com_torderio_black_transparent_window.9 com_torderio_btn_white.9"
                + " com_torderio_btn_blue.9 com_torderio_default_avatar com_torderio_ic_camera com_torderio_ic_photo"
                + " com_torderio_ic_sticker com_torderio_btn_take_picture com_torderio_btn_change_camera"
                + " com_torderio_btn_logout btn_menu_close btn_menu_camera head_media btn_menu_done btn_menu_add btn_menu_attach"
                + " btn_followed btn_follow circle_appota ic_sdk_username ic_sdk_password ic_sdk_email ic_sdk_fullname"
                + " ic_invite_friends ic_create_clan ic_support ic_profile ic_game_info ic_logout";
        for (String name : names.split(" ")) {
            // decodeByteArray returns null for bytes it cannot read, and the name is passed as the
            // assertion message so a failure points at the broken image.
            byte[] png = Base64.decode(dao.getImageByName(name + ".png"), Base64.DEFAULT);
            Bitmap bitmap = BitmapFactory.decodeByteArray(png, 0, png.length);
            assertNotNull(name, bitmap);
            if (name.endsWith(".9"))
                assertNotNull(name, bitmap.getNinePatchChunk());
        }
    }

    /** A row read back from the database (not from the session's cache) keeps its values. */
    @Test
    public void messageRoundTrip() {
        MessageEntityDao messages = dao.getMessageEntityDao();
        MessageEntity message = new MessageEntity();
        message.setTopicId(7);
        message.setMessageId("m1");
        message.setStatus(2);
        message.setWidth(320);
        message.setStickerId("s1");
        messages.insert(message);
        // Without detach, the query could hand back the same in-memory object and pass even if a
        // column were never written.
        messages.detach(message);

        List<MessageEntity> rows = messages.queryBuilder()
                .where(MessageEntityDao.Properties.TopicId.eq(7L), MessageEntityDao.Properties.Status.eq(2)).list();
        assertEquals(1, rows.size());
        assertEquals("m1", rows.get(0).getMessageId());
        assertEquals(320, rows.get(0).getWidth());
        assertEquals("s1", rows.get(0).getStickerId());
    }
}
