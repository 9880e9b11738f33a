package com.eltaza.mail;

import android.app.Activity;
import android.content.Context;
import android.os.Environment;

import com.eltaza.util.FileManager;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.net.ServerSocket;
import java.net.URL;
import java.net.URLClassLoader;
import java.util.Properties;

import javax.mail.Multipart;
import javax.mail.Session;
import javax.mail.internet.MimeMessage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * Mail rules against a real SMTP server (GreenMail). Also the one place where the mail
 * tests set up JavaMail's process-wide default Session (see {@link #startSmtp()}).
 */
@RunWith(RobolectricTestRunner.class)
public class SendMailTest {

    private static final String PORT_PROPERTY = "wrm.test.smtp.port";

    private Smtp smtp;

    /**
     * Starts GreenMail and makes sure JavaMail's default Session points at it. The default Session
     * is process-wide and keeps the properties of its first creation, so the port is chosen once
     * per JVM (kept in a system property) and every mail test goes through here. GreenMail itself
     * asks for a default Session without an authenticator, which the app's session (with one)
     * refuses, so GreenMail runs with its own copy of JavaMail in a class loader of its own.
     */
    public static Smtp startSmtp() throws Exception {
        String port = System.getProperty(PORT_PROPERTY);
        if (port == null) {
            ServerSocket socket = new ServerSocket(0);
            port = String.valueOf(socket.getLocalPort());
            socket.close();
            System.setProperty(PORT_PROPERTY, port);
        }
        Properties properties = new Properties();
        properties.put("mail.smtp.host", "127.0.0.1");
        properties.put("mail.smtp.port", port);
        properties.put("mail.smtp.auth", "true");
        properties.put("mail.smtp.connectiontimeout", "5000");
        properties.put("mail.smtp.timeout", "5000");
        Session.getDefaultInstance(properties, new VerifyAccount("MAIL_USER", "MAIL_PASSWORD"));
        return new Smtp(Integer.parseInt(port));
    }

    /** A GreenMail SMTP server on loopback, loaded apart from the app's JavaMail. */
    public static class Smtp {
        private final Object greenMail;

        Smtp(int port) throws Exception {
            ClassLoader loader = new URLClassLoader(new URL[]{jarOf("com/icegreen/greenmail/util/GreenMail.class"),
                    jarOf("javax/mail/Session.class"), jarOf("javax/activation/DataHandler.class"),
                    jarOf("org/slf4j/Logger.class")}, (ClassLoader) ClassLoader.class.getMethod("getPlatformClassLoader").invoke(null));
            Class<?> setupClass = loader.loadClass("com.icegreen.greenmail.util.ServerSetup");
            Object setup = setupClass.getConstructor(int.class, String.class, String.class).newInstance(port, "127.0.0.1", "smtp");
            greenMail = loader.loadClass("com.icegreen.greenmail.util.GreenMail").getConstructor(setupClass).newInstance(setup);
            greenMail.getClass().getMethod("setUser", String.class, String.class, String.class)
                    .invoke(greenMail, "sender@mail.example", "MAIL_USER", "MAIL_PASSWORD");
            Thread thread = Thread.currentThread();
            ClassLoader previous = thread.getContextClassLoader();
            thread.setContextClassLoader(loader);
            try {
                greenMail.getClass().getMethod("start").invoke(greenMail);
            } finally {
                thread.setContextClassLoader(previous);
            }
        }

        public void stop() throws Exception {
            greenMail.getClass().getMethod("stop").invoke(greenMail);
        }

        /** Waits until count mails arrived, then returns them all, parsed by the test's JavaMail. */
        public MimeMessage[] waitForMails(int count) throws Exception {
            greenMail.getClass().getMethod("waitForIncomingEmail", long.class, int.class).invoke(greenMail, 10000L, count);
            Object[] received = (Object[]) greenMail.getClass().getMethod("getReceivedMessages").invoke(greenMail);
            MimeMessage[] messages = new MimeMessage[received.length];
            for (int i = 0; i < received.length; i++) {
                ByteArrayOutputStream out = new ByteArrayOutputStream();
                received[i].getClass().getMethod("writeTo", OutputStream.class).invoke(received[i], out);
                messages[i] = new MimeMessage(Session.getInstance(new Properties()), new ByteArrayInputStream(out.toByteArray()));
            }
            return messages;
        }

        private static URL jarOf(String resource) throws Exception {
            String url = SendMailTest.class.getClassLoader().getResource(resource).toString();
            return new URL(url.substring("jar:".length(), url.indexOf("!/")));
        }
    }

    /** The crash log file the app reads, filled with text (external storage mounted). */
    public static File writeCrashLog(Context context, String text) throws Exception {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        File log = new FileManager(context).getFileLogs();
        FileOutputStream out = new FileOutputStream(log);
        out.write(text.getBytes("UTF-8"));
        out.close();
        return log;
    }

    @After
    public void tearDown() throws Exception {
        if (smtp != null) {
            smtp.stop();
        }
    }

    @Test
    public void crashLogIsKeptWhenSendFailsAndNoLogSendsNothing() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        File log = writeCrashLog(activity, "java.lang.IllegalStateException: boom");
        assertEquals(new File(Environment.getExternalStorageDirectory(), activity.getPackageName() + "/logs/crash.txt"), log);
        smtp = startSmtp();
        smtp.stop();
        new SendMail(activity).sendException();
        assertTrue("a failed send keeps the log", log.length() > 0);

        smtp = startSmtp();
        new FileOutputStream(log).close();
        new SendMail(activity).sendException();
        assertEquals("an empty log sends nothing", 0, smtp.waitForMails(0).length);
    }

    @Test
    public void sendHtmlMailSendsItsHtmlPart() throws Exception {
        smtp = startSmtp();
        MailBean bean = new MailBean();
        bean.setMailServerHost("smtp.163.com");
        bean.setMailServerPort("25");
        bean.setValidate(true);
        bean.setUserName("MAIL_USER");
        bean.setUserPwd("MAIL_PASSWORD");
        bean.setFromAddress("sender@mail.example");
        bean.setToAddress("recipient@mail.example");
        bean.setMailTheme("报告");
        bean.setMailContent("<p>车辆 <b>粤B0001</b></p>");
        assertTrue(new MailSender().sendHtmlMail(bean));

        MimeMessage[] received = smtp.waitForMails(1);
        assertEquals(1, received.length);
        assertEquals("报告", received[0].getSubject());
        Multipart multipart = (Multipart) received[0].getContent();
        assertEquals(1, multipart.getCount());
        assertTrue(multipart.getBodyPart(0).isMimeType("text/html"));
        assertEquals("<p>车辆 <b>粤B0001</b></p>", multipart.getBodyPart(0).getContent());
    }
}
