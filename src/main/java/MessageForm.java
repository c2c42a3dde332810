/*
 * Form that only sets its title from the constructor; the displayable argument is not kept, and
 * its command handler and showDialog do nothing.
 */
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;

public class MessageForm extends Form implements CommandListener {
    static boolean initialized = false;

    public MessageForm(String s, Displayable displayable) {
        super(s);
    }

    public void commandAction(Command command, Displayable displayable) {
    }

    public static void showDialog(Displayable displayable) {
    }
}
