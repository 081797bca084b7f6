/*
 * Exercises PushService's message builders and posting methods, and PushDemo, against a local
 * PushServer stub on port 8141 that records each request it handles as a text line in its received
 * list. One stub is started before all tests and stopped after them, so counts taken with count()
 * accumulate across the whole class run. For that reason the assertions match prefixes that carry
 * test-specific bodies, recipients or accounts. Posting tests check how often an access token is
 * requested for each publisher, and builder tests check the fields each build method fills in from
 * the configured setting and from the supplied files.
 */
package com.garnedor.mp.push.service;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import cn.hutool.setting.Setting;

import com.garnedor.mp.im.model.ArticleBean;
import com.garnedor.mp.im.model.ArticleMsgBean;
import com.garnedor.mp.im.model.AutoReplyMsgBean;
import com.garnedor.mp.im.model.BaseMsgBean;
import com.garnedor.mp.im.model.EventMsgBean;
import com.garnedor.mp.im.model.FileMsgBean;
import com.garnedor.mp.im.model.ImgMsgBean;
import com.garnedor.mp.im.model.LocationMsgBean;
import com.garnedor.mp.im.model.MentionMsgBean;
import com.garnedor.mp.im.model.NoticeMsgBean;
import com.garnedor.mp.im.model.ProblemBean;
import com.garnedor.mp.im.model.TextMsgBean;
import com.garnedor.mp.im.model.VCardMsgBean;
import com.garnedor.mp.im.model.VoiceMsgBean;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.imageio.ImageIO;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import stubs.PushServer;

/**
 * 经推送服务器替身（本机 8141，mp_push.setting 所指）测试 PushService 与 PushDemo
 */
class PushServiceTest {

    /**
     * Shared by every test; its received lines and tokenSeconds persist between tests, so any test
     * that changes tokenSeconds must restore it.
     */
    private static PushServer server;
    /**
     * A new PushService per test instance; token reuse across tests, as asserted in the demo test,
     * therefore cannot depend on this instance alone.
     */
    private final PushService pushService = new PushService();

    @TempDir
    Path dir;

    @BeforeAll
    static void start() throws Exception {
        server = new PushServer(8141);
    }

    @AfterAll
    static void stop() {
        server.stop();
    }

    /**
     * Counts the recorded request lines that start with the prefix, over everything the stub has
     * received since the class started.
     */
    private static long count(String prefix) {
        return server.received.stream().filter(line -> line.startsWith(prefix)).count();
    }

    /**
     * Writes the bytes to a file in the per-test temporary directory and returns it, giving the
     * builders real files with chosen sizes.
     */
    private File file(String name, byte[] data) throws Exception {
        return Files.write(dir.resolve(name), data).toFile();
    }

    @Test
    void demoSendsFiveArticleMessagesWithOneToken() {
        // System.out is swapped for a UTF-8 buffer so the demo's console output can be searched
        // for the per-iteration lines; the finally block restores it even if main throws.
        PrintStream out = System.out;
        ByteArrayOutputStream printed = new ByteArrayOutputStream();
        System.setOut(new PrintStream(printed, true, StandardCharsets.UTF_8));
        // Points the demo at the stub; the property is cleared afterwards so it cannot leak into
        // later tests.
        System.setProperty("push.server", "127.0.0.1:8141");
        try {
            PushDemo.main(new String[0]);
        } finally {
            System.setOut(out);
            System.clearProperty("push.server");
        }
        String text = printed.toString(StandardCharsets.UTF_8);
        for (int i = 0; i < 5; i++) {
            assertTrue(text.contains("第" + i + "次发送"));
        }
        // Five article messages reach the stub but only one token line is counted for the
        // configured publisher over the whole run, so the demo reuses one token for all five sends
        // and shares it with any earlier test.
        assertEquals(5, count("message ARTICLES to YOUR_RECEIVER_ID: 测试标题"));
        assertEquals(1, count("token YOUR_PUBPLAT_ID"));
    }

    @Test
    void postMessageWithConfiguredPublisherAndCachedToken() {
        // Two posts are made: the first to u1 and u2, whose recipients are recorded joined with a
        // comma, and a second to check that the token is not fetched again.
        TextMsgBean bean = pushService.buildTextMsgBean("你好");
        assertTrue(pushService.postMessage(bean, List.of("u1", "u2")));
        assertTrue(pushService.postMessage(pushService.buildTextMsgBean("再见"), List.of("u3")));
        assertEquals(1, count("message TEXT to u1,u2: 你好"));
        // Posting stamps the configured company id and name onto the bean itself, so the bean is
        // changed by postMessage.
        assertEquals("YOUR_COMPANY_ID", bean.getCompID());
        assertEquals("示例单位", bean.getCompName());
        // Bounded rather than fixed because the count covers the whole class run, and the demo
        // test may already have caused the single fetch.
        assertTrue(count("token YOUR_PUBPLAT_ID") <= 1);
    }

    @Test
    void postMessageAsAnotherPublisherFallsBackToConfiguredServer() throws Exception {
        // Posts as a second publisher with explicit credentials and company, so its token is
        // counted separately from the configured one.
        TextMsgBean bean = pushService.buildTextMsgBean("另一发布者", BaseMsgBean.Mode.CHAT, "r1", "接收者");
        // The stub issues two-second tokens for this test, so the sleep below can outlast one.
        server.tokenSeconds = 2;
        try {
            // The last argument is empty here and null in the next call; both posts still reach
            // the stub on the configured port.
            assertTrue(pushService.postMessage(bean, List.of("u9"), "YOUR_OTHER_PUBPLAT_ID", "YOUR_OTHER_APP_KEY", "C2", "公司二", ""));
            assertTrue(pushService.postMessage(bean, List.of("u9"), "YOUR_OTHER_PUBPLAT_ID", "YOUR_OTHER_APP_KEY", "C3", "公司三", null));
            // The bean keeps the company passed to the most recent post, C3, overwriting C2 from
            // the first.
            assertEquals("C3", bean.getCompID());
            assertEquals("公司三", bean.getCompName());
            assertEquals(2, count("message TEXT to u9: 另一发布者"));
            // One token for two posts shows the second publisher's token is cached as well.
            assertEquals(1, count("token YOUR_OTHER_PUBPLAT_ID"));
            // 2100 ms is past the two-second token lifetime, so the next post must request a fresh
            // token, raising the count from 1 to 2.
            Thread.sleep(2100);
            assertTrue(pushService.postMessage(bean, List.of("u9"), "YOUR_OTHER_PUBPLAT_ID", "YOUR_OTHER_APP_KEY", "C3", "公司三", null));
            assertEquals(2, count("token YOUR_OTHER_PUBPLAT_ID"));
        } finally {
            // Restores the stub's default token lifetime for the tests that follow.
            server.tokenSeconds = 7200;
        }
    }

    @Test
    void postMessageRefusesNullBeanAndUnknownAccount() {
        // A null bean is rejected with false before anything reaches the stub.
        assertFalse(pushService.postMessage(null, List.of("u1")));
        TextMsgBean bean = pushService.buildTextMsgBean("不应送达");
        // The stub refuses the token for the unknown account; the call is repeated to show a
        // refused token is not remembered, since each attempt asks again and the refusal count
        // reaches 2.
        assertFalse(pushService.postMessage(bean, List.of("u1"), "NOBODY", "WRONG", "C", "公司", null));
        assertFalse(pushService.postMessage(bean, List.of("u1"), "NOBODY", "WRONG", "C", "公司", null));
        assertEquals(2, count("token refused NOBODY"));
        // With no token, no message is sent.
        assertEquals(0, count("message TEXT to u1: 不应送达"));
    }

    @Test
    void postEventMessageUsesConfiguredCompany() {
        // The event bean takes the given mode and the fixed sender admin/system with event type
        // BLANK.
        EventMsgBean event = pushService.buildEventMsgBean(BaseMsgBean.Mode.GROUPCHAT);
        assertEquals(BaseMsgBean.Mode.GROUPCHAT, event.getMode());
        assertEquals("admin", event.getSenderCode());
        assertEquals("system", event.getSenderResource());
        assertEquals(EventMsgBean.EventType.BLANK, event.getEventType());
        assertTrue(pushService.postEventMessage(event, List.of("a", "b")));
        // The recorded line names the configured company, which postEventMessage supplies without
        // arguments.
        assertEquals(1, count("event BLANK of YOUR_COMPANY_ID to a,b"));
    }

    @Test
    void textBeanGetsSharedFieldsAndDefaults() {
        // Checks the fields every build method shares, using the text builder as the example.
        TextMsgBean bean = pushService.buildTextMsgBean("正文");
        assertEquals(BaseMsgBean.MsgType.TEXT, bean.getMsgType());
        assertEquals("正文", bean.getBody());
        // The message id is an upper-case UUID string with hyphens.
        assertTrue(bean.getMsgID().matches("[0-9A-F]{8}-[0-9A-F]{4}-[0-9A-F]{4}-[0-9A-F]{4}-[0-9A-F]{12}"));
        // The time is formatted as year-month-day hour:minute:second with a space between date and
        // time.
        assertTrue(bean.getMsgTime().matches("\\d{4}-\\d{2}-\\d{2} \\d{2}:\\d{2}:\\d{2}"));
        assertEquals("admin", bean.getSenderCode());
        assertEquals("系统", bean.getSenderName());
        assertEquals("system", bean.getResource());
        assertEquals(BaseMsgBean.Status.RECEIVEING, bean.getStatus());
        // Without an explicit mode the bean is addressed to the configured public platform; the
        // two-argument builder on the last line overrides the mode.
        assertEquals(BaseMsgBean.Mode.PUBPLAT, bean.getMode());
        assertEquals("YOUR_PUBPLAT_ID", bean.getReceiverCode());
        assertEquals("示例公众号", bean.getReceiverName());
        assertEquals(BaseMsgBean.Mode.CHAT, pushService.buildTextMsgBean("x", BaseMsgBean.Mode.CHAT).getMode());
    }

    @Test
    void imageBeanReadsSizeAndDimensions() throws Exception {
        File png = dir.resolve("pic.png").toFile();
        // A 40 by 30 blank image written as PNG; its compressed file is under 1024 bytes.
        ImageIO.write(new BufferedImage(40, 30, BufferedImage.TYPE_INT_RGB), "png", png);
        ImgMsgBean bean = pushService.buildImgMsgBean(png);
        assertEquals(BaseMsgBean.MsgType.IMAGE, bean.getMsgType());
        assertTrue(bean.getFileID().length() > 0);
        assertEquals("pic.png", bean.getFileName());
        // Size is whole kilobytes rounded down as a string, so a PNG under 1024 bytes gives "0".
        assertEquals("0", bean.getFileSize());
        assertEquals(40, bean.getWidth());
        assertEquals(30, bean.getHeight());

        // 3000 zero bytes named .png: 3000 / 1024 truncates to "2", and because the bytes are not
        // an image, width and height stay 0 instead of failing.
        ImgMsgBean notImage = pushService.buildImgMsgBean(file("note.png", new byte[3000]), BaseMsgBean.Mode.CHAT);
        assertEquals("2", notImage.getFileSize());
        assertEquals(0, notImage.getWidth());
        assertEquals(0, notImage.getHeight());
    }

    @Test
    void fileBeanTypedFromExtensionAndNullWithoutId() throws Exception {
        // The upper-case PDF extension still maps to FileType.PDF.
        File pdf = file("report.PDF", new byte[1536]);
        FileMsgBean bean = pushService.buildFileMsgBean(pdf);
        assertEquals(BaseMsgBean.MsgType.FILETYPE, bean.getMsgType());
        assertTrue(bean.getFileID().length() > 0);
        assertEquals("report.PDF", bean.getBody());
        // File size here is a float in kilobytes: 1536 / 1024 = 1.5.
        assertEquals(1.5f, bean.getFileSize());
        assertEquals(FileMsgBean.FileStatus.UPLOADING, bean.getFileStatus());
        assertEquals(FileMsgBean.FileType.PDF, bean.getFileType());

        // Reads PushService's private static SETTING by reflection and swaps the file-storage
        // account so the stub refuses the upload.
        Field field = PushService.class.getDeclaredField("SETTING");
        field.setAccessible(true);
        Setting setting = (Setting) field.get(null);
        String account = setting.get("efsAccount");
        setting.set("efsAccount", "WRONG_ACCOUNT");
        try {
            // A refused upload makes buildFileMsgBean return null rather than a bean without a
            // file id.
            assertNull(pushService.buildFileMsgBean(pdf));
            assertEquals(1, count("file refused WRONG_ACCOUNT"));
        } finally {
            // SETTING is static and shared by all tests, so the original account must be put back
            // even when an assertion fails.
            setting.set("efsAccount", account);
        }
    }

    @Test
    void articleMessageStampsArticlesAndTakesFirstTitle() throws Exception {
        // With an image file the article gets an uploaded file id; with null the id is an empty
        // string, not null.
        ArticleBean withImage = pushService.buildArticle("标题一", "副", file("cover.jpg", new byte[10]), "http://a", ArticleBean.LinkType.HYBRID, "b1", "0");
        ArticleBean plain = pushService.buildArticle("标题二", "副", null, "http://b", ArticleBean.LinkType.HYBRID, null, "1");
        assertTrue(withImage.getFileID().length() > 0);
        assertEquals("", plain.getFileID());
        ArticleMsgBean msg = pushService.buildArticleMsgBean(Arrays.asList(withImage, plain));
        assertEquals(BaseMsgBean.MsgType.ARTICLES, msg.getMsgType());
        // The message body is the first article's title, and every article is stamped with the
        // message id.
        assertEquals("标题一", msg.getBody());
        assertEquals(msg.getMsgID(), plain.getArticleMsgId());
        // An empty article list gives a message with a null body.
        assertNull(pushService.buildArticleMsgBean(new ArrayList<>(), BaseMsgBean.Mode.CHAT).getBody());
    }

    @Test
    void vCardBeanCarriesEveryField() {
        // All ten values, including the integer recommend type, are copied unchanged into the
        // card.
        VCardMsgBean card = pushService.buildVCardMsgBean("u1", "张三", "123", "a@b.c", "经理", "部门", "公司", 2, "来源", "img");
        assertEquals(BaseMsgBean.MsgType.VCARD, card.getMsgType());
        assertEquals(Arrays.asList("u1", "张三", "123", "a@b.c", "经理", "部门", "公司", 2, "来源", "img"),
                Arrays.asList(card.getUserId(), card.getUserName(), card.getPhoneNum(), card.getEmail(), card.getPositon(),
                        card.getOrganiseName(), card.getCompanyName(), card.getRecommendType(), card.getFromName(), card.getImageData()));
    }

    @Test
    void locationBeanUploadsThumbnail() throws Exception {
        // The thumbnail is uploaded during building: 4096 bytes gives a size of "4" and status
        // UPLOADSUCCESS.
        LocationMsgBean bean = pushService.buildLocationMsgBean("描述", "地点", "30.1", "120.2", file("map.png", new byte[4096]));
        assertEquals(BaseMsgBean.MsgType.LOCATION, bean.getMsgType());
        assertTrue(bean.getThumbnailId().length() > 0);
        assertEquals("map.png", bean.getThumbnailName());
        assertEquals("4", bean.getFileSize());
        assertEquals(LocationMsgBean.FileStatus.UPLOADSUCCESS, bean.getFileStatus());
        assertEquals("30.1", bean.getLatitude());
    }

    @Test
    void voiceBeanLengthFromAmrFrames() throws Exception {
        // A minimal AMR file: the 6-byte "#!AMR\n" header followed by ten 32-byte frames, each
        // starting with the header byte 0x3C.
        byte[] amr = new byte[6 + 10 * 32];
        System.arraycopy("#!AMR\n".getBytes(StandardCharsets.US_ASCII), 0, amr, 0, 6);
        for (int frame = 0; frame < 10; frame++) {
            amr[6 + frame * 32] = 0x3C;
        }
        VoiceMsgBean bean = pushService.buildVoiceMsgBean(file("voice.amr", amr));
        assertEquals(BaseMsgBean.MsgType.AUDIO, bean.getMsgType());
        // Ten frames give a length of 200, that is, 20 per frame, matching the 20 ms frame
        // duration of AMR.
        assertEquals(200, bean.getLength());
        assertTrue(bean.getFileID().length() > 0);
        assertEquals(VoiceMsgBean.FileStatus.UPLOADSUCCESS, bean.getFileStatus());
    }

    @Test
    void mentionAndNoticeBeans() {
        MentionMsgBean mention = pushService.buildMentionMsgBean("m1");
        assertEquals(BaseMsgBean.MsgType.MENTION, mention.getMsgType());
        assertEquals("m1", mention.getMentionId());
        // A notice takes the group code as receiver, with event type BLANK.
        NoticeMsgBean notice = pushService.buildNoticeMsgBean(BaseMsgBean.Mode.GROUPCHAT, "g1", "群");
        assertEquals(BaseMsgBean.MsgType.NOTICE, notice.getMsgType());
        assertEquals(NoticeMsgBean.EventType.BLANK, notice.getEventType());
        assertEquals("g1", notice.getReceiverCode());
    }

    @Test
    void autoReplyNumbersProblemsAndKeepsReceiverNameAndCode() {
        // Problems are built first and numbered when they are attached to the auto-reply.
        List<ProblemBean> problems = List.of(pushService.buildProblemBean("o1", "问题一", "http://1"),
                pushService.buildProblemBean("o2", "问题二", "http://2"));
        AutoReplyMsgBean bean = pushService.buildAutoReplyMsgBean("内容", problems, "李四", "lisi");
        assertEquals(BaseMsgBean.MsgType.AUTOREPLY, bean.getMsgType());
        assertEquals("李四", bean.getMsgReceiverName());
        assertEquals("lisi", bean.getMsgReceiverCode());
        // Show order is zero-based: the second problem gets "1".
        assertEquals("1", problems.get(1).getShowOrder());
        // Each problem's bid is set to the auto-reply message id, and the receiver name and code
        // are kept on the message.
        assertEquals(bean.getMsgID(), problems.get(0).getBid());
        assertEquals("问题二", bean.getProblems().get(1).getDescribe());
    }
}
