import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/** Panel combining a clock face, a timestamp list and a zone label.
 */
public class ConverterPanel
extends FocusContainer
{
    private static final int MODE_EXTENDED = 4;
    private static final int MODE_TWO_ITEMS = 2;
    private static final int MODE_ONE = 1;
    private static final int MODE_NONE = 0;
    private static final int MODE_SINGLE = 1;
    private static final int MODE_MAIN = 1;

    /** Constructs the panel with a clock face, a timestamp list
     * and a zone label.
     * @param format The timestamp list style.
     **/
    public ConverterPanel(MainCanvas content, Image image, boolean dateFixed, int format, boolean dualMode)
    {
        super(content);
        
        this.currentZone = new CustomTimeZone(0, "");
        this.currentZone.copyFrom(CustomTimeZone.getHome());
        
        // create clock widget
        header = new AnalogClock(dateFixed);
        header.setFaceImage(image);
        header.setHandWidth(1, 1);
        // In dual mode the second hand gets width 2, where otherwise it gets 1.
        if (dualMode) 
        {
            header.setHandWidth(2, 2);
        }
        else
        {
            header.setHandWidth(2, 1);
        }
        header.setHandWidth(4, 2);
        this.addChild(header);
        
        // create timestamp list widget
        this.itemList = new TimestampItem(dateFixed, format);
        this.addChild(this.itemList);

        // create zone label component
        textBox = new LabelItem();
        // The zone label keeps its characters only for format 3, which is also the style whose
        // paintContent draws extra text beside it.
        if (format != 3) 
        {
            textBox.setChars(null);
        }
        this.addChild(textBox);
    } 

    public void updateLayout()
    {
        AppContext settings = AppContext.settings;
        int[] layoutValues = settings.layoutValues;
        
        switch (itemList.getStyle())
        {
        case 2:

            // set clock position 
            header.setPosition(layoutValues[5] ,
                    layoutValues[6]);
            
            // load hand lengths 
            header.loadHandLengths(7);
            header.layoutClock();
            
            // set timestamps layout
            itemList.applyStyle();

            this.textBox.setText(settings.getText(36));
            this.textBox.setMargins(1, 0);
            this.textBox.setBounds(
                    layoutValues[32], 
                    layoutValues[33], 
                    layoutValues[34], 
                    layoutValues[35]);
            
            break;
            
        case 3:
            
            // set clock widget
            header.setPosition(
                    layoutValues[93] ,
                    layoutValues[94]);
            
            header.loadHandLengths(95);
            header.layoutClock();
            
            // set timestamp list
            itemList.applyStyle();
            
            this.textBox.setText(settings.getText(124));
            this.textBox.setMargins(1, 0);
            this.textBox.setBounds(
                    layoutValues[120], 
                    layoutValues[121], 
                    layoutValues[122], 
                    layoutValues[123]);
           
            break;
            
        default:
            
            // set clock widget
            header.setPosition(
                    layoutValues[54] ,
                    layoutValues[55]);

            header.loadHandLengths(56);
            header.layoutClock();
            
            // set timestamp list
            itemList.applyStyle();
            
            textBox.setText(settings.getText(85));
            textBox.setMargins(1, 0);
            textBox.setBounds(
                    layoutValues[81], 
                    layoutValues[82], 
                    layoutValues[83], 
                    layoutValues[84]);
            
            break;
        }
    }
    
    
    public boolean handleInput(Object source, long time, int flags)
    {
        // Without the jump flag the time is set outright; with it the time is updated instead.
        if ((flags & ClockThread.FLAG_JUMP) == 0)
        {
            itemList.setTime(time);
            header.setTime(time);
        } 
        else 
        {
            itemList.updateTime(time);
            header.updateTime(time);
        }
        
        itemList.refresh();
        header.refresh();
        
        return true;
    }

    /** Applies new model data to the timestamp list and the clock.
     * @param localeBucket The model to apply.
     */
    public final synchronized void setData(ItemModel localeBucket, long timeValue)
    {
        itemList.applyLocale(localeBucket, timeValue);
        header.applyLocale(localeBucket, timeValue);
    }

    public final void setActive(boolean value)
    {
        itemList.setTimeFixed(value);
        header.setTimeFixed(value);
    }
    
    /** Updates component zones.
     * Applies found zone descriptor data and redraws layout.
     * @param base An index into global list of known zones,
     * used when value is null.
     * @param value The zone record to apply, may be null.
     * @param timeValue The time value to show.
     */
    public synchronized void setRecord(int base, TimeZoneRule value, long timeValue)
    {
        // A null value falls back to the global zone at base. currentRecord still keeps the null,
        // and an invalid base leaves the label empty while the previous zone is still used.
        TimeZoneRule result = value;
        
        // remember the record as given
        currentRecord = value;
        
        if ((result == null) && (base >= 0))
        {
            try
            {
                // pick record by base index
                result = (TimeZoneRule)AppContext
                        .settings.getZones().elementAt(base);
            }
            catch (Exception e)
            {
                result = null; 
            }
        }
        
        // update inner info components with new timezone data
        if (result != null)
        {
            currentZone = result.applyTo(currentZone);
            this.textBox.setText(new String(result.name));
        }
        else
        {
            this.textBox.setText((String)null);
        }

        // update active inner timezone
        itemList.setTimeZone(currentZone, timeValue);
        header.setTimeZone(currentZone, timeValue);
        setEnabled(true);
    }
    
    public final TimeZoneRule getCurrentRecord()
    {
        return currentRecord;
    }
    
    protected void paintContent(Graphics graphics, Rect area)
    {
        // Style 3 draws settings text to the right of the label before the children are painted.
        if (itemList.getStyle() == 3)
        {
            Rect rect = this.textBox.bounds;
            AppContext.settings.drawText(graphics, rect.x + rect.width, rect.y);
        }
        
        super.paintContent(graphics, area);
    }
    
    /** Item describing current record. */
    private TimeZoneRule currentRecord;
    
    private CustomTimeZone currentZone;

    /** Clock panel instance.*/
    protected final AnalogClock header;
    
    /** Timezone list component. */
    protected final TimestampItem itemList;
    
    protected final LabelItem textBox;
}
