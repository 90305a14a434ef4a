/*
 * The start program: runs the app the way its host does, under Robolectric with the device stand-in,
 * and lets a person use it with typed commands read from standard input or from the file named as the
 * first argument. After each command it prints the screen and what happened since the last one.
 */
package stub.device;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.InputStreamReader;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.RunWith;
import org.junit.runner.notification.Failure;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Run {

    static final String HELP = String.join("\n",
            "commands:",
            "  tap <text>            tap what shows this text (button, list row, tab, drawer entry, dialog button, menu item, suggestion)",
            "  hold <text>           long-press what shows this text",
            "  type <field> <text>   type into a field, named by its id, its hint or #n (the n-th unnamed field)",
            "  submit <text>         type into the search field (the action bar's, opened first) and submit",
            "  pick <option>         choose an option of a spinner",
            "  drawer                open the navigation drawer",
            "  back                  the back key",
            "  launch                tap the app's launcher icon (starts it again once it has closed)",
            "  push <message>        deliver a push message to the app, as GCM would",
            "  notification          tap the newest notification",
            "  online | offline      turn the device's network on or off",
            "  location <lat> <lon>  turn location on at that place;  location off",
            "  wait                  wait until pending network work has answered",
            "  shot <file.png>       save a screenshot",
            "  screen                print the screen again;  help;  quit");

    public static void main(String[] args) {
        System.setProperty("robolectric.usePreinstrumentedJars", "false");
        if (args.length > 0) {
            System.setProperty("stub.device.commands", args[0]);
        }
        int failures = 0;
        for (Failure f : JUnitCore.runClasses(Run.class).getFailures()) {
            System.out.println(f.getTrace());
            failures++;
        }
        System.exit(failures == 0 ? 0 : 1);
    }

    @Test
    public void session() throws Exception {
        String file = System.getProperty("stub.device.commands");
        BufferedReader in = new BufferedReader(file == null ? new InputStreamReader(System.in) : new FileReader(file));
        try (Device device = Device.boot()) {
            System.out.println(HELP);
            launch(device);
            String line;
            while (prompt() && (line = in.readLine()) != null) {
                line = line.trim();
                if (line.isEmpty() || line.startsWith("#")) {
                    continue;
                }
                if (file != null) {
                    System.out.println(line);
                }
                if (line.equals("quit")) {
                    break;
                }
                try {
                    if (!command(device, line)) {
                        continue;
                    }
                } catch (IllegalArgumentException e) {
                    System.out.println("! " + e.getMessage());
                    continue;
                }
                print(device);
            }
        }
    }

    private static boolean prompt() {
        System.out.print("> ");
        System.out.flush();
        return true;
    }

    private static boolean command(Device device, String line) throws Exception {
        int space = line.indexOf(' ');
        String verb = space < 0 ? line : line.substring(0, space);
        String rest = space < 0 ? "" : line.substring(space + 1).trim();
        switch (verb) {
            case "tap": device.tap(rest); break;
            case "hold": device.hold(rest); break;
            case "type": {
                int cut = rest.indexOf(' ');
                device.type(cut < 0 ? rest : rest.substring(0, cut), cut < 0 ? "" : rest.substring(cut + 1));
                break;
            }
            case "submit": device.submit(rest); break;
            case "pick": device.pick(rest); break;
            case "drawer": device.openDrawer(); break;
            case "back": device.back(); break;
            case "launch": launch(device); return false;
            case "push": device.push(rest); break;
            case "notification": device.openNotification(); break;
            case "online": device.setOnline(true); break;
            case "offline": device.setOnline(false); break;
            case "location": {
                String[] p = rest.split("\\s+");
                device.setLocation(rest.equals("off") ? null : new double[]{Double.parseDouble(p[0]), Double.parseDouble(p[1])});
                break;
            }
            case "wait": case "screen": device.settle(); break;
            case "shot": device.shot(rest); System.out.println("saved " + rest); return false;
            case "help": System.out.println(HELP); return false;
            default: throw new IllegalArgumentException("unknown command (help lists them)");
        }
        return true;
    }

    /** Prints the first screen as the launcher icon opens it, then the screen it settles on. */
    private static void launch(Device device) {
        device.tapLauncher();
        print(device);
        device.settle();
        print(device);
    }

    private static void print(Device device) {
        System.out.print(device.screen());
        for (String event : device.events()) {
            System.out.println("  * " + event);
        }
    }
}
