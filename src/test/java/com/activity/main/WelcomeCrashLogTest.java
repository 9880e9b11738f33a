/*
 * Checks that starting WelcomeActivity mails a crash log already on disk to a local SMTP server
 * and deletes the file afterwards. The log is written before the activity is built so that startup
 * finds it. tearDown stops the SMTP server and resets the singletons.
 */
package com.activity.main;

import com.eltaza.AppTestSupport;
import com.eltaza.mail.SendMailTest;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;

import javax.mail.internet.MimeMessage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * At start WelcomeActivity mails a stored crash log and deletes it once sent.
 */
@RunWith(RobolectricTestRunner.class)
public class WelcomeCrashLogTest {

    private SendMailTest.Smtp smtp;

    @After
    public void tearDown() throws Exception {
        smtp.stop();
        AppTestSupport.resetSingletons();
    }

    @Test
    public void startMailsCrashLogAndDeletesIt() throws Exception {
        final File log = SendMailTest.writeCrashLog(RuntimeEnvironment.getApplication(),
                "java.lang.NullPointerException: at com.activity.main.MonitorActivity");
        smtp = SendMailTest.startSmtp();

        Robolectric.buildActivity(WelcomeActivity.class).setup();

        // waitForMails(1) blocks until one message arrives; the subject and body checks tie it to
        // the package name and the exact log text written above.
        MimeMessage[] mails = smtp.waitForMails(1);
        assertEquals(1, mails.length);
        assertEquals("Exception_Android_车辆监控", mails[0].getSubject());
        String body = mails[0].getContent().toString();
        assertTrue(body, body.contains("软件包名:com.eltaza.wrm"));
        assertTrue(body, body.contains("java.lang.NullPointerException: at com.activity.main.MonitorActivity"));
        // The file is deleted only after sending, possibly later than the mail arrives, so the
        // test polls for up to 5 seconds.
        AppTestSupport.waitFor(() -> !log.exists(), 5000);
    }
}
