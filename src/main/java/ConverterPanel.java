import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/** Panel combining a clock face, a timestamp list and a zone label.
 */
public class ConverterPanel
extends FocusContainer
{
    /** Constructs the panel with a clock face, a timestamp list
     * and a zone label.
     * @param format The timestamp list style.
     **/
    public ConverterPanel(MainCanvas canvas, Image image, boolean showSeconds, int format, boolean dualMode)
    {
        super(canvas);
        
        this.currentZone = new CustomTimeZone(0, "");
        this.currentZone.copyFrom(CustomTimeZone.getHome());
        
        // create clock widget
        analogClock = new AnalogClock(showSeconds);
        analogClock.setFaceImage(image);
        analogClock.setHandWidth(1, 1);
        // In dual mode the minute hand gets width 2, where otherwise it gets 1.
        if (dualMode) 
        {
            analogClock.setHandWidth(2, 2);
        }
        else
        {
            analogClock.setHandWidth(2, 1);
        }
        analogClock.setHandWidth(4, 2);
        this.addChild(analogClock);
        
        // create timestamp list widget
        this.digitalClock = new TimestampItem(showSeconds, format);
        this.addChild(this.digitalClock);

        // create zone label component
        cityLabel = new LabelItem();
        // The zone label keeps its characters only for the medium style, which is also the style
        // whose paintContent draws extra text beside it.
        if (format != TimestampItem.STYLE_MEDIUM) 
        {
            cityLabel.setChars(null);
        }
        this.addChild(cityLabel);
    } 

    public void updateLayout()
    {
        AppContext settings = AppContext.instance;
        int[] layoutValues = settings.dims;
        
        switch (digitalClock.getStyle())
        {
        case TimestampItem.STYLE_SMALL:

            // set clock position 
            analogClock.setPosition(layoutValues[5] ,
                    layoutValues[6]);
            
            // load hand lengths 
            analogClock.loadHandLengths(7);
            analogClock.layoutClock();
            
            // set timestamps layout
            digitalClock.applyStyle();

            this.cityLabel.setText(settings.getString(36));
            this.cityLabel.setMargins(1, 0);
            this.cityLabel.setBounds(
                    layoutValues[32], 
                    layoutValues[33], 
                    layoutValues[34], 
                    layoutValues[35]);
            
            break;
            
        case TimestampItem.STYLE_MEDIUM:
            
            // set clock widget
            analogClock.setPosition(
                    layoutValues[93] ,
                    layoutValues[94]);
            
            analogClock.loadHandLengths(95);
            analogClock.layoutClock();
            
            // set timestamp list
            digitalClock.applyStyle();
            
            this.cityLabel.setText(settings.getString(124));
            this.cityLabel.setMargins(1, 0);
            this.cityLabel.setBounds(
                    layoutValues[120], 
                    layoutValues[121], 
                    layoutValues[122], 
                    layoutValues[123]);
           
            break;
            
        default:
            
            // set clock widget
            analogClock.setPosition(
                    layoutValues[54] ,
                    layoutValues[55]);

            analogClock.loadHandLengths(56);
            analogClock.layoutClock();
            
            // set timestamp list
            digitalClock.applyStyle();
            
            cityLabel.setText(settings.getString(85));
            cityLabel.setMargins(1, 0);
            cityLabel.setBounds(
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
            digitalClock.setTime(time);
            analogClock.setTime(time);
        } 
        else 
        {
            digitalClock.updateTime(time);
            analogClock.updateTime(time);
        }
        
        digitalClock.refresh();
        analogClock.refresh();
        
        return true;
    }

    /** Applies new model data to the timestamp list and the clock.
     * @param zone The model to apply.
     */
    public final synchronized void setData(ItemModel zone, long timeValue)
    {
        digitalClock.applyZone(zone, timeValue);
        analogClock.applyZone(zone, timeValue);
    }

    public final void setActive(boolean value)
    {
        digitalClock.setTimeFixed(value);
        analogClock.setTimeFixed(value);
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
                        .instance.getZoneList().elementAt(base);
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
            this.cityLabel.setText(new String(result.name));
        }
        else
        {
            this.cityLabel.setText((String)null);
        }

        // update active inner timezone
        digitalClock.setTimeZone(currentZone, timeValue);
        analogClock.setTimeZone(currentZone, timeValue);
        setEnabled(true);
    }
    
    public final TimeZoneRule getCurrentRecord()
    {
        return currentRecord;
    }
    
    protected void paintContent(Graphics graphics, Rect area)
    {
        // The medium style draws settings text to the right of the label before the children are
        // painted.
        if (digitalClock.getStyle() == TimestampItem.STYLE_MEDIUM)
        {
            Rect rect = this.cityLabel.bounds;
            AppContext.instance.drawText(graphics, rect.x + rect.width, rect.y);
        }
        
        super.paintContent(graphics, area);
    }
    
    /** Item describing current record. */
    private TimeZoneRule currentRecord;
    
    private CustomTimeZone currentZone;

    /** Clock panel instance.*/
    protected final AnalogClock analogClock;
    
    /** Digital time and date. */
    protected final TimestampItem digitalClock;
    
    protected final LabelItem cityLabel;
}
