/*
 * Runs the app under Robolectric as a single JUnit test and turns it into a phone driven by text:
 * each line read from standard input is a command word plus an argument, handed to a PhoneHost
 * method, with the outcome printed as one line. main runs that test through JUnitCore so it can be
 * started as a program. The server is started once before run, and run launches LandActivity
 * before it reads any input. After each command the host's log is printed and cleared, so every
 * entry appears under the command that caused it. show prints the screen text and also saves a PNG
 * of the root view whenever that view has a size.
 */
package com.brirovan.firstsmile;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;

/**
 * The start command's host: runs the app under Robolectric from its launcher, with the hosts pointed at the stand-in
 * server, and acts as the phone's screen on standard input and output, one command a line, until end of input.
 * Commands: show | tap ID-or-TEXT | type ID TEXT | menu | menu ID-or-TITLE | back | wait | close | launch | outbox | open [URL] | help
 * | link [N] | push | share [FILE...] | network on|off | signin PROVIDER EMAIL NAME
 * | hold ID-or-TEXT | date YYYY-MM-DD | time HH:MM | swipe left|right|up|down (a view ID#N: the Nth visible one with that id)
 * | allow | deny | photo [FILE] | video FILE | pick N|cancel | contact NAME EMAIL | account EMAIL | touch ID-or-TEXT X Y
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Phone {
    /**
     * Printed once at start-up and for any command word the switch does not know; "help" has no
     * case of its own, so it reaches the default branch.
     */
    static final String HELP = "commands: show | tap ID-or-TEXT | type ID TEXT | menu | menu ID-or-TITLE | back | wait"
            + " | close (close every screen) | launch (start from the launcher again) | outbox | open [URL] | help"
            + " | link [N] (the Nth link of the page open printed) | push | share [FILE...] | network on|off | signin PROVIDER EMAIL NAME"
            + " | hold ID-or-TEXT | date YYYY-MM-DD | time HH:MM | swipe left|right|up|down (ID#N: the Nth visible view with that id)"
            + " | allow | deny (the permission prompt) | photo [FILE] | video FILE (onto the phone) | pick N|cancel (the picker's Nth"
            + " newest photo, or cancelled) | contact NAME EMAIL | account EMAIL (a Google account)"
            + " | touch ID-or-TEXT X Y (X, Y: fractions of its width and height)";

    /**
     * The exit status is 0 only when the run test passed, so a script driving the session can tell
     * a failed session apart.
     */
    public static void main(String[] args) {
        Result r = new JUnitCore().run(Phone.class);
        for (org.junit.runner.notification.Failure f : r.getFailures()) {
            System.out.println(f.getTrace());
        }
        System.exit(r.wasSuccessful() ? 0 : 1);
    }

    /**
     * JUnit runs this before run, so the server is already listening, and its port printed, when
     * the app is launched.
     */
    @BeforeClass
    public static void startServer() {
        System.out.println("stand-in server at http://127.0.0.1:" + PhoneHost.startServer().port());
    }

    @Test
    public void run() throws Exception {
        PhoneHost phone = new PhoneHost();
        phone.launch(LandActivity.class);
        System.out.println(HELP);
        show(phone);
        // UTF-8 is named explicitly so that text for the type command does not depend on the
        // platform's default charset.
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in, "UTF-8"));
        String line;
        // The session ends only at end of input; blank lines are skipped without output.
        while ((line = in.readLine()) != null) {
            line = line.trim();
            if (line.isEmpty()) {
                continue;
            }
            System.out.println("> " + line);
            // The line splits into at most two parts: "type txtEditFlex The upload took long."
            // gives the command "type" and the argument "txtEditFlex The upload took long.", which
            // type splits again into the field id and its text.
            String[] w = line.split(" ", 2);
            String arg = w.length > 1 ? w[1].trim() : "";
            try {
                switch (w[0]) {
                    case "show": show(phone); break;
                    case "tap":
                        // The notification is tried only when no view matched, because || stops at
                        // the first true result.
                        System.out.println(phone.tap(arg) || phone.tapNotification(arg) ? "tapped" : "no view " + arg);
                        break;
                    case "type": {
                        String[] a = arg.split(" ", 2);
                        System.out.println(phone.type(a[0], a.length > 1 ? a[1] : "") ? "typed" : "no field " + a[0]);
                        break;
                    }
                    case "menu":
                        if (arg.isEmpty()) {
                            System.out.print(phone.menu());
                        } else {
                            System.out.println(phone.pickMenu(arg) ? "picked" : "no menu item " + arg);
                        }
                        break;
                    case "back": phone.back(); System.out.println("back"); break;
                    case "wait": phone.settle(); System.out.println("settled"); break;
                    case "close": phone.closeAll(); System.out.println("closed"); break;
                    case "launch": phone.launch(LandActivity.class); show(phone); break;
                    // With no argument, the first link of the newest mail is used; with an empty
                    // outbox or no link in that mail, openLink receives "".
                    case "open": System.out.println(phone.openLink(arg.isEmpty() ? newestLink() : arg)); break;
                    // A non-numeric argument throws NumberFormatException, which the catch below
                    // prints as an error.
                    case "link": System.out.println(phone.followLink(arg.isEmpty() ? 1 : Integer.parseInt(arg))); break;
                    case "outbox":
                        for (String mail : PhoneHost.server.outbox()) {
                            System.out.println(mail);
                        }
                        break;
                    case "push": System.out.println(phone.push() + " push messages delivered"); break;
                    case "share": {
                        java.util.List<File> files = new java.util.ArrayList<>();
                        // Files are split on runs of spaces, so file paths cannot contain spaces;
                        // with no argument, share receives an empty array.
                        for (String f : arg.isEmpty() ? new String[0] : arg.split(" +")) {
                            files.add(new File(f));
                        }
                        System.out.println(phone.share(files.toArray(new File[0])));
                        break;
                    }
                    case "network":
                        // Any other value only prints the usage, leaving the network as it was.
                        if (!arg.equals("on") && !arg.equals("off")) {
                            System.out.println("network on|off");
                            break;
                        }
                        phone.network(arg.equals("on"));
                        System.out.println("network " + arg);
                        break;
                    case "signin": {
                        String[] a = arg.split(" ", 3);
                        if (a.length < 3) {
                            System.out.println("signin PROVIDER EMAIL NAME");
                            break;
                        }
                        phone.signIn(a[0], a[1], a[2]);
                        System.out.println("signed in at " + a[0] + "; its button now signs in " + a[1]);
                        break;
                    }
                    case "hold": System.out.println(phone.hold(arg) ? "held" : "no view " + arg); break;
                    case "date": {
                        // Input without all three parts throws ArrayIndexOutOfBoundsException,
                        // which is reported by the catch below like any other error.
                        String[] d = arg.split("-");
                        System.out.println(phone.date(Integer.parseInt(d[0]), Integer.parseInt(d[1]), Integer.parseInt(d[2]))
                                ? "set" : "no date picker");
                        break;
                    }
                    case "time": {
                        String[] t = arg.split(":");
                        System.out.println(phone.time(Integer.parseInt(t[0]), Integer.parseInt(t[1])) ? "set" : "no time picker");
                        break;
                    }
                    case "swipe": System.out.println(phone.swipe(arg) ? "swiped" : "nothing to swipe"); break;
                    case "allow": case "deny":
                        // answerPrompt returns false when no permission prompt is open, which is
                        // printed as "no prompt".
                        System.out.println(phone.answerPrompt(w[0].equals("allow")) ? (w[0].equals("allow") ? "allowed" : "denied") : "no prompt");
                        break;
                    case "photo": case "video":
                        // photo may omit the file, in which case putMedia receives null; video
                        // always needs one.
                        if (w[0].equals("video") && arg.isEmpty()) {
                            System.out.println("video FILE");
                            break;
                        }
                        try {
                            System.out.println("on the phone: "
                                    + PhoneHost.putMedia(arg.isEmpty() ? null : new File(arg), w[0].equals("video")));
                        } catch (java.io.IOException e) {
                            System.out.println("error: " + e);
                        }
                        break;
                    case "pick":
                        // 0 stands for a cancelled picker; any other number is stored as given.
                        phone.pickNth = arg.equals("cancel") ? 0 : Integer.parseInt(arg);
                        System.out.println(phone.pickNth == 0 ? "the picker is cancelled" : "the picker picks photo " + arg);
                        break;
                    case "touch": {
                        // The greedy first group takes everything before the last two words, so
                        // the id or text may contain spaces: "touch Send feedback 0.5 0.5" gives
                        // "Send feedback", 0.5 and 0.5.
                        java.util.regex.Matcher m = java.util.regex.Pattern.compile("(.+) (\\S+) (\\S+)").matcher(arg);
                        System.out.println(!m.matches() ? "touch ID-or-TEXT X Y" : phone.touch(m.group(1),
                                Float.parseFloat(m.group(2)), Float.parseFloat(m.group(3))) ? "touched" : "no view " + m.group(1));
                        break;
                    }
                    case "account": phone.addGoogleAccount(arg); System.out.println("Google account on the phone: " + arg); break;
                    case "contact": {
                        // The email is the last word and the name is everything before it; with no
                        // space, at is -1, so the name becomes "" and the whole argument is the
                        // email.
                        int at = arg.lastIndexOf(' ');
                        PhoneHost.addContact(arg.substring(0, Math.max(at, 0)), arg.substring(at + 1));
                        System.out.println("in the address book: " + arg);
                        break;
                    }
                    default: System.out.println(HELP);
                }
            } catch (Exception e) {
                System.out.println("error: " + e);
            }
            for (String l : phone.log) {
                System.out.println("  (" + l + ")");
            }
            phone.log.clear();
        }
    }

    /** The first link of the newest mail in the stand-in's outbox. */
    static String newestLink() {
        // The last mail in the outbox is taken as the newest; the pattern runs from http or https
        // up to the next whitespace, so trailing punctuation stays in the link.
        java.util.List<String> mails = PhoneHost.server.outbox();
        java.util.regex.Matcher m = java.util.regex.Pattern.compile("https?://\\S+")
                .matcher(mails.isEmpty() ? "" : mails.get(mails.size() - 1));
        return m.find() ? m.group() : "";
    }

    /**
     * Numbers the saved pictures across the whole session (screen-1.png, screen-2.png, and so on)
     * and is never reset.
     */
    static int shots;

    static void show(PhoneHost phone) {
        System.out.print(phone.screen());
        System.out.print(phone.notifications());
        System.out.print(phone.beside());
        View root = phone.root();
        // No picture is taken when there is no root view or it has not been laid out, since
        // createBitmap rejects a width or height of 0.
        if (root == null || root.getWidth() == 0 || root.getHeight() == 0) {
            return;
        }
        try {
            Bitmap bm = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
            // Draws the view hierarchy into the bitmap; with the class's NATIVE graphics mode the
            // drawing produces real pixels.
            root.draw(new Canvas(bm));
            // The folder comes from the system property phone.pictures, or target when it is
            // unset.
            File f = new File(System.getProperty("phone.pictures", "target"), "screen-" + (++shots) + ".png");
            try (OutputStream out = new FileOutputStream(f)) {
                bm.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
            System.out.println("(picture: " + f.getPath() + ")");
        } catch (Exception | LinkageError e) {
            System.out.println("(no picture: " + e + ")");
        }
    }
}
