/*
 * Form that shows an optional logo image above a status text, with commands whose set depends on
 * whether the application is currently counting. refreshStatus rebuilds the text and commands and
 * must be called before the form shows the current count.
 */
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.ImageItem;
import javax.microedition.lcdui.StringItem;

public class LogoForm 
extends Form 
implements CommandListener 
{
    public static boolean enabled = false;
    private static String logoName = "logo_transparent";
    
    /** Logo image */
    private Image logo;
    
    StringItem statusItem = new StringItem("", "");
    
    Command extraCommand = new Command(AppContext.getString(132), Command.OK, 1);
    Command okCommand = new Command(AppContext.getString(133), Command.OK, 1);
    
    Command menuCommand = new Command(AppContext.getString(123), Command.OK, 1);
    Command cancelCommand = new Command(AppContext.getString(34), Command.CANCEL, 1);

    
    Displayable previousScreen;
    
    public LogoForm()
    {
        super("");
        
        // If the image cannot be loaded, the form holds only the status item.
        logo = AppContext.loadImage(logoName);
        
        if (this.logo != null)
        {
            ImageItem imageItem = new ImageItem("", logo, 
                    ImageItem.LAYOUT_CENTER | ImageItem.LAYOUT_NEWLINE_AFTER,
                    null);

            this.append(imageItem);
        }

        this.append(statusItem);
    }
    
    /**
     * The OK command is always added; the extra command is added while counting and removed
     * otherwise, so repeated calls keep the command set in step with the current mode.
     */
    public void refreshStatus()
    {
        String text = "";
        this.addCommand(okCommand);
        
        if (AppContext.instance.isCounting(AppContext.instance.countMode, AppContext.instance.countValue))
        {
            this.addCommand(extraCommand);
            
            text = "\n" + AppContext.getString(134);

            // substitute the count for the %x placeholder
            int idx = text.indexOf("%x");
            
            String leftText = text.substring(0, idx);
            String rightText;
            
            if (AppContext.instance.countMode == 1)
            {
                leftText += String.valueOf(AppContext.instance.countValue - AppContext.instance.countStart);
            }
        
            else
            {
                int value = AppContext.instance.countValue - AppContext.instance.countOrigin;
                if (value < 0)
                {
                    value = 0;
                }
                leftText += String.valueOf(value);
            }
            rightText = text.substring(idx + 2);
        
            // compose final message text
            text = leftText + rightText;
        }
        else
        {
            this.removeCommand(extraCommand);
            text = AppContext.getString(140);
        }
        
        statusItem.setText(text);
        this.setCommandListener(this);
    }
    
    public void commandAction(Command command, Displayable displayable) 
    {
    }

    public static void showForm(Displayable previous) 
    {
    }
    
    public void onReturn(Displayable forwardScreen) 
    {
    }
}
