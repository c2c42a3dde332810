/*
 * Draws a world map split into a lit half and a dark half. The sun's declination and hour angle
 * are worked out from the current local date and time with FixedDecimal arithmetic. Each map
 * column then gets a terminator latitude, and the column is filled from one image above that row
 * and the other image below it, all in an off-screen buffer that paint shows. requestUpdate starts
 * a thread on run, which claims the worker slot and calls redraw. The dirty and paused flags, read
 * under the object lock, let any caller stop a redraw between columns; the stopped redraw then
 * restores the plain day map and marks itself dirty for the next request. redraw and its helpers
 * create no FixedDecimal; they write into fields allocated once and passed down as scratch, so the
 * compute methods overwrite their arguments.
 */
import java.util.Calendar;
import java.util.Date;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class DayNightMap
    implements Runnable
{
    /**
     * Source images. The map size, and so every pixel computation, comes from dayMap.
     */
    Image dayMap;
    Image nightMap;
    /**
     * Off-screen image that redraw writes column by column and paint copies to the screen.
     */
    Image buffer;
    /**
     * Reused by each redraw: set to the current epoch time, then to that time plus the zone offset
     * before the calendar fields are read.
     */
    Date now = new Date();
    /**
     * Gives the offset in milliseconds that redraw adds to the current time, so the date and hour
     * fed to the sun formulas are local ones.
     */
    CustomTimeZone zone = new CustomTimeZone();
    /**
     * At most one listener; attachListener refuses a second until detachListener clears this one.
     */
    SunPosition listener = null;

    // Constants that we might want to customise
    static final int FULL_CIRCLE = 360;
    static final int HALF_CIRCLE = FULL_CIRCLE/2;
    /**
     * Sentinel for "no value yet" in the column sweep. It lies far below any pixel coordinate, so
     * the first column always passes the x2 > oldX + 1 test.
     */
    static final int UNSET = -999;
    /**
     * requestUpdate starts a redraw once this many milliseconds have passed since lastUpdate, even
     * if nothing marked the map dirty.
     */
    static final int REFRESH_INTERVAL_MS = 600000; // Every ten minutes

    private static final int TICK_STEP = 6;

    private int width;
    private int height;
    private int[] xPoints;
    private int[] yPoints;
    private int phase = 0;
 
    // Canvas
    private boolean dirty = false;
    /**
     * While set, consumeDirty and isReady report false and isBusy reports true, so a running
     * redraw stops at its next column.
     */
    private boolean paused = false;
    /**
     * Added to every draw position in paint and drawCity, so the map can sit anywhere in the
     * canvas.
     */
    private int offsetX = 0;
    private int offsetY = 0;

    /**
     * Pi divided by 180, set once in the constructor; every degree value is multiplied by it
     * before sin, cos or tan.
     */
    FixedDecimal radiansPerDegree;
    /**
     * Results of a redraw, passed down by run as output registers. sunAnomaly is reused as the
     * time of day in hours, and sunRise holds the hour angle at noon.
     */
    FixedDecimal sunDeclination = new FixedDecimal();
    FixedDecimal sunHourAngle = new FixedDecimal();
    FixedDecimal sunAnomaly = new FixedDecimal();
    FixedDecimal sunRise = new FixedDecimal();
    FixedDecimal sunSet = new FixedDecimal();

    /**
     * Scratch registers that redraw hands to the compute methods; their values do not survive
     * between calls.
     */
    FixedDecimal temp1 = new FixedDecimal();
    FixedDecimal temp2 = new FixedDecimal();
    FixedDecimal temp3 = new FixedDecimal();
    FixedDecimal temp4 = new FixedDecimal();
    FixedDecimal temp5 = new FixedDecimal();
    FixedDecimal temp6 = new FixedDecimal();
    FixedDecimal temp7 = new FixedDecimal();
    FixedDecimal temp8 = new FixedDecimal();
    FixedDecimal temp9 = new FixedDecimal();

    /**
     * Epoch milliseconds of the last started or finished redraw; reset sets it to 0 so the
     * interval test in requestUpdate passes.
     */
    long lastUpdate = 0;
    /**
     * Thread that currently owns the redraw, or null. run sets and clears it under the lock, and
     * stopThread clears it before joining.
     */
    Thread worker = null;

    public DayNightMap() 
    {
        // Scratch needed by divideLongBy; it is only used to build radiansPerDegree.
        FixedDecimal v = new FixedDecimal();

        // Degrees to radians factor
        radiansPerDegree = new FixedDecimal();
        FixedDecimal.setToPi(radiansPerDegree);
        // Divides pi by 180 in place, giving about 0.01745 per degree.
        radiansPerDegree.divideLongBy(HALF_CIRCLE, radiansPerDegree, v);

        dayMap = AppContext.loadImage("mapDay");
        nightMap = AppContext.loadImage("mapNight");

        width = dayMap.getWidth();
        height = dayMap.getHeight();
    
        buffer = Image.createImage(width, height);
        // Until the first redraw finishes, the buffer shows the plain day map.
        buffer.getGraphics().drawImage(dayMap, 0, 0, Graphics.LEFT|Graphics.TOP);

    }

    /**
     * Sets the y offset of the image in the canvas.
     * @param offset the offset in pixels
     */
    void setOffsetY(int offset){
        offsetY = offset;
    }

    /**
     * Sets the x offset of the image in the canvas.
     * @param offset the offset in pixels
     */
    void setOffsetX(int offset){
        offsetX = offset;
    }

    /**
     * Gets the width of the paintable map.
     * @return the width in pixels
     */
    int getWidth(){
        return width;
    }

    /**
     * Gets the height of the paintable map.
     * @return the height in pixels
     */
    int getHeight(){
        return height;
    }

    /**
     * Signal that the map should be not updated.
     * 
     */
    public synchronized void pause(){
        paused = true;
    }

    /**
     * Signal that the map may be updated again.
     * 
     */
    public synchronized void resume(){
        paused = false;
    }


    /**
     * Sets the image dirty.
     * 
     */
    public synchronized void markDirty(){
        dirty = true;
    }


    /**
     * Return true if the image should be redrawn, and reset the 
     * dirty flag.
     * 
     */
    protected synchronized boolean consumeDirty(){
        if(dirty && !paused){
            dirty = false;
            return true;
        }else{
            return false;
        }
    }


    /**
     * Return true if the image should be redrawn, but not
     * reset the dirty flag.
     * 
     */
    protected synchronized boolean isReady(){
        return (dirty && !paused);
    }

    /**
     * Return true if no more images should be drawn.
     * 
     */
    protected synchronized boolean isBusy(){
        return (dirty || paused);
    }


    /**
     * Latitude is in arc minutes, 180*60 per half circle, with north up. Example for height 100:
     * lat 0 gives 50, lat 5400 gives 50 - 100*5400/10800 = 0, and lat -5400 gives 100. The result
     * can fall outside the map, which drawCity clamps.
     */
    public int latToY(int lat){
        return height/2 - (height*lat)/(HALF_CIRCLE*60);
    }

    /**
     * Longitude is in arc minutes, with 360*60 across the full width and 0 at the centre. For
     * width 200: lon 0 gives 100, lon 10800 gives 200, and lon -10800 gives 0.
     */
    public int lonToX(int lon){
        return width/2 + (width*lon)/((HALF_CIRCLE*60)*2);
    }

    /**
     * Leaves the sun's declination in the longitude argument. Month is 1-based. zenith, xn, RA,
     * diff, t1 and t2 are overwritten as scratch, and timeInHours is only read.
     */
    public void computeDeclination(int day, int month, int year,
                                FixedDecimal timeInHours,
                                FixedDecimal longitude,
                                FixedDecimal zenith, FixedDecimal xn,
                                FixedDecimal RA, FixedDecimal diff,
                                FixedDecimal t1, FixedDecimal t2
        ){
        long jj, d0;

        /* Day number */
        d0 = (365 * year) + day + (31 * month) - 46;
        // The day count needs a month correction: January and February add (year-1)/4, while later
        // months subtract (4*month+23)/10, which is 3 for March and 5 for July.
        if(month < 3){
            d0 = d0 + (year - 1) / 4;
        }else{
            d0 = d0 - ((4 * month + 23) / 10) + year / 4;
        }

        // The shifted day count is split into a whole part, jj, and a fractional part, zenith,
        // which the constants below then combine with the hour of day.
        longitude.setMantissa(d0 - 693960);
        longitude.divideLongBy(1461, longitude, t1);
        jj = longitude.toLong();

        zenith.setValue(jj, 0);
        longitude.subtract(zenith, zenith, t1);

        xn.setValue(144002509, -5);
        zenith.multiply(xn, zenith, t1, t2);

        xn.setValue(307572, -7);
        xn.multiplyByLong(jj, xn, RA, t1, t2);
        zenith.add(xn, longitude);

        // Adds the fraction of the day, hours/24 times a constant plus a constant, to the running
        // angle held in longitude.
        timeInHours.divideLongBy(24, zenith, t1);
        xn.setValue(9856645, -7);
        zenith.multiply(xn, zenith, t1, t2);

        xn.setValue(3566498973L, -7);
        zenith.add(xn, zenith);
        longitude.add(zenith, longitude);

        // Two periodic terms are added: one scaled by a sine of the angle, and one made of a sine
        // divided by 50.
        zenith.setValue(191233, -5);
        xn.setValue(9999825, -7);
        xn.multiply(longitude, xn, t1, t2);
        xn.multiply(radiansPerDegree, xn, t1, t2);
        FixedDecimal.sin(xn, xn, t1, t2);
        zenith.multiply(xn, zenith, t1, t2);
        longitude.add(zenith, longitude);

        zenith.setValue(1999965, -6);
        zenith.multiply(longitude, zenith, t1, t2);
        zenith.multiply(radiansPerDegree, zenith, t1, t2);
        FixedDecimal.sin(zenith, zenith, t1, t2);
        zenith.divideLongBy(50, zenith, t1);
        longitude.add(zenith, longitude);

        zenith.setValue(28255462, -5);
        longitude.add(zenith, longitude);

        // Reduce to a single turn
        longitude.divideLongBy(FULL_CIRCLE, longitude, t1);
        zenith.setMantissa(longitude.toLong());
        longitude.subtract(zenith, longitude, t1);
        longitude.multiplyByLong(FULL_CIRCLE, longitude, RA, t1, t2);

        /* Obliquity of the ecliptic */
        zenith.setMantissa(year - 2000);
        zenith.divideLongBy(100, zenith, t1);
        xn.setValue(2343929111L, -8);
        RA.setValue(59, -5);
        diff.setValue(1813, -6);
        diff.multiply(zenith, diff, t1, t2);
        RA.subtract(diff, RA, t1);
        RA.multiply(zenith, RA, t1, t2);
        diff.setValue(468150, -4);
        RA.add(diff, RA);
        RA.multiply(zenith, RA, t1, t2);
        RA.divideLongBy(3600, RA, t1);
        xn.subtract(RA, xn, t1);

        // The radian angle is saved in diff before sin overwrites longitude, because the zero-sine
        // branch needs it again.
        longitude.multiply(radiansPerDegree, longitude, t1, t2);
        diff.copyFrom(longitude);
        FixedDecimal.sin(longitude, longitude, t1, t2);
        // A zero sine takes the other branch: the saved angle is folded by adjustHalfDay and left
        // as the result, with no arctangent.
        if(longitude.isDifferenceZero(FixedDecimal.ZERO, t1, t2)){
            longitude.copyFrom(diff);
            adjustHalfDay(longitude, diff, t1, t2);
        } else {
            // The sine of the declination is sin(angle) times sin(the value in xn), which is then
            // turned into an angle through the arctangent identity below.
            xn.multiply(radiansPerDegree, xn, t1, t2);
            FixedDecimal.sin(xn, xn, t1, t2);
            longitude.multiply(xn, longitude, t1, t2);

            /* Declination from its sine: atan(s / sqrt(1 - s*s)) */
            zenith.setMantissa(1);
            xn.copyFrom(longitude);
            xn.multiply(xn, xn, t1, t2);
            zenith.subtract(xn, zenith, t1);
            FixedDecimal.sqrt(zenith, zenith, xn, RA, diff, t1, t2);
            longitude.divide(zenith, longitude);

            FixedDecimal.arcTangent(longitude, longitude, zenith, xn, RA, diff, t1, t2);

            // A small constant is added to the arctangent result before it is returned.
            zenith.setValue(75, -5);
            longitude.add(zenith, longitude);
        }
    }

    /**
     * Leaves the sun's hour angle in the argument named solarDeclianation. t0 keeps the day
     * fraction, hours/24, which is needed at the end; t1 to t5 are scratch.
     */
    public void computeHourAngle(int day, int month, int year,
                         FixedDecimal timeInHours,
                         FixedDecimal solarDeclianation,
                         FixedDecimal t0, FixedDecimal t1,
                         FixedDecimal t2, FixedDecimal t3,
                         FixedDecimal t4, FixedDecimal t5){
                         
        long d;

        /* Day number */
        d = (365 * year) + day + (31 * month) - 46;
        if(month < 3){
            d = d + (year - 1) / 4;
        }else{
            d = d - (((4 * month) + 23) / 10) + year / 4;
        }

        /* Fractional portion of current UTC calendar day */
        timeInHours.divideLongBy(24, t0, t4);
        t1.setMantissa(d);
        t0.add(t1, t2);
        t1.setValue(722449, 0);
        // After this subtraction, solarDeclianation holds the day count plus the day fraction,
        // offset by a fixed day number. It is used as the working register for the angle n until
        // the final copy.
        t2.subtract(t1, solarDeclianation, t4);

        /* Angle n used by the periodic terms below */
        t1.setValue(98564734, -8);
        solarDeclianation.multiply(t1, solarDeclianation, t4, t5);
        t1.setValue(279306, -3);
        solarDeclianation.add(t1, solarDeclianation);
        solarDeclianation.multiply(radiansPerDegree, solarDeclianation, t4, t5);

        // sin(n)
        t2.setValue(-10455, -2);
        FixedDecimal.sin(solarDeclianation, t3, t4, t5);
        t2.multiply(t3, t1, t4, t5);

        // cos(n)
        t2.setValue(429266, -3);
        FixedDecimal.cos(solarDeclianation, t3, t4, t5);
        t2.multiply(t3, t2, t4, t5);
        t1.subtract(t2, t1, t4);

        // sin(2n)
        t2.setValue(59563, -2);
        t3.setValue(2, 0);
        // multiply puts n times t3 into t3, so t3 must be set to the multiplier on the line
        // before.
        solarDeclianation.multiply(t3, t3, t4, t5);
        FixedDecimal.sin(t3, t3, t4, t5);
        t2.multiply(t3, t2, t4, t5);
        t1.add(t2, t1);

        // cos(2n)
        t2.setValue(2283, -3);
        t3.setValue(2, 0);
        solarDeclianation.multiply(t3, t3, t4, t5);
        FixedDecimal.cos(t3, t3, t4, t5);
        t2.multiply(t3, t2, t4, t5);
        t1.subtract(t2, t1, t4);

        // sin(3n)
        t2.setValue(46, -1);
        t3.setValue(3, 0);
        solarDeclianation.multiply(t3, t3, t4, t5);
        FixedDecimal.sin(t3, t3, t4, t5);
        t2.multiply(t3, t2, t4, t5);
        t1.add(t2, t1);

        // cos(3n)
        t2.setValue(187333, -4);
        t3.setValue(3, 0);
        solarDeclianation.multiply(t3, t3, t4, t5);
        FixedDecimal.cos(t3, t3, t4, t5);
        t2.multiply(t3, t2, t4, t5);
        t1.add(t2, t1);

        // sin(4n)
        t2.setValue(132, -1);
        t3.setValue(4, 0);
        solarDeclianation.multiply(t3, t3, t4, t5);
        FixedDecimal.sin(t3, t3, t4, t5);
        t2.multiply(t3, t2, t4, t5);
        t1.subtract(t2, t1, t4);

        // cos(5n)
        t3.setValue(5, 0);
        solarDeclianation.multiply(t3, t2, t4, t5);
        FixedDecimal.cos(t2, t2, t4, t5);
        t1.subtract(t2, t1, t4);

        // sin(5n)
        t3.setValue(5, 0);
        solarDeclianation.multiply(t3, t2, t4, t5);
        FixedDecimal.sin(t2, t2, t4, t5);
        t2.divideLongBy(3, t2, t4);
        t1.subtract(t2, t1, t4);

        // sin(6n)
        t2.setValue(5, -1);
        t3.setValue(6, 0);
        solarDeclianation.multiply(t3, t3, t4, t5);
        FixedDecimal.sin(t3, t3, t4, t5);
        t2.multiply(t3, t2, t4, t5);
        t1.add(t2, t1);

        t2.setValue(231, -3);
        t1.add(t2, t1);
        t1.divideLongBy(240, t1, t4); // 240 seconds of time per degree

        // The day fraction becomes degrees by (t0 + 0.5) * 360. At 12:00, t0 is 0.5, which gives
        // 360 before the correction is added.
        t2.setValue(5, -1);
        t0.add(t2, t2);
        t3.setMantissa(360);
        t3.multiply(t2, t2, t4, t5);
        t1.add(t2, t1);

        t2.setMantissa(360);
        // Only one turn is removed, and only when the sum is above 360, so a value of 365 becomes
        // 5.
        if(t1.isDifferencePositive(t2, t4, t5)){
            t1.subtract(t2, t1, t4);
        }

        solarDeclianation.copyFrom(t1);
    }

    /**
     * Returns the terminator latitude, rounded, for the meridian longitudeStep degrees from the
     * reference. t1 to t7 are scratch. At a step of 90 the cosine is 0, so the latitude is atan(0)
     * = 0.
     */
    public long computeTerminatorLatitude(int longitudeStep,
                                FixedDecimal declination,
                                FixedDecimal latitude,
                                FixedDecimal t1, FixedDecimal t2,
                                FixedDecimal t3, FixedDecimal t4,
                                FixedDecimal t5, FixedDecimal t6,
                                FixedDecimal t7){

        radiansPerDegree.multiply(declination, t3, t6, t7);
        t5.copyFrom(t3);
        FixedDecimal.tan(t3, t3, t1, t4, t6, t7);

        // A zero tangent, from zero declination, would make the division below meaningless. The
        // angle is folded by adjustHalfDay instead and used as the divisor.
        if(t3.isDifferenceZero(FixedDecimal.ZERO, t6, t7)){
            adjustHalfDay(t5, t4, t6, t7);

            t3.copyFrom(t5);
            t1.copyFrom(t5);
        }
        // longitudeStep comes from the sweep. It is scaled by the degree-to-radian
        // factor, and its cosine drives the terminator latitude for that meridian.
        radiansPerDegree.multiplyByLong(longitudeStep, t4, t1, t6, t7);

        // atan(-cos(angle) / tan(declination))
        FixedDecimal.cos(t4, t4, t6, t7);
        t4.divide(t3, t1);
        t1.negateInto(t1);
        FixedDecimal.arcTangent(t1, latitude, t2, t3, t4, t5, t6, t7);

        return latitude.roundToLong(t6, t7);
    }


    /**
     * Changes number in place; w1 to w3 are scratch. Example: about 2 radians is about 114
     * degrees, which falls in 90..180, so number becomes PI - 2, about 1.14.
     */
    private static final void adjustHalfDay(FixedDecimal number,
                                            FixedDecimal w1,
                                            FixedDecimal w2,
                                            FixedDecimal w3
                                            ){
        // The whole-number part of number times DEGREES_PER_RADIAN is used modulo 360. A negative
        // remainder is moved into 0..359. Values of 90..180 are reflected about PI, and values above 180 have
        // TWO_PI subtracted. Values below 90 are left as they are.
        number.multiply(FixedDecimal.DEGREES_PER_RADIAN, w1, w2, w3);
        int way = (int)(w1.toLong()%FULL_CIRCLE);

        if(way < 0){
            way += FULL_CIRCLE;
        }
        if(way >= 90){
            if(way <= HALF_CIRCLE){
                FixedDecimal.PI.subtract(number, number, w3);
            }else{
                number.subtract(FixedDecimal.TWO_PI, number, w3);
            }
        }
    }

    /**
     * Recomputes the sun position for the current local time and redraws the whole buffer. It
     * returns early, with the buffer reset to the day map, if isBusy turns true between columns.
     */
    protected void redraw(FixedDecimal sunDeclination,
                          FixedDecimal sunHourAngle,
                          FixedDecimal sunAnomaly,
                          FixedDecimal sunRise,
                          FixedDecimal sunSet,
                          FixedDecimal temp1,
                          FixedDecimal temp2,
                          FixedDecimal temp3,
                          FixedDecimal temp4,
                          FixedDecimal temp5,
                          FixedDecimal temp6,
                          FixedDecimal temp7,
                          FixedDecimal temp8,
                          FixedDecimal temp9
        ){

        int extremeSunEvent;
        int x1, x2, y2, oldX, oldY;

        int h2 = height>>1;

        Calendar calendar = Calendar.getInstance();
        long now_ms;
        long ms_per_day = 24L*60*60*1000;
        int time_per_day, time_offset;

        /* Local Time Now */
        now_ms = System.currentTimeMillis();
        // Milliseconds since the epoch day boundary, folded into 0..ms_per_day if the remainder
        // comes out negative.
        time_per_day = (int)(now_ms - (now_ms / ms_per_day) * ms_per_day);
        if(time_per_day < 0){
            time_per_day = (int)(time_per_day + ms_per_day);
        }
        now.setTime(now_ms);
        calendar.setTime(now);

        /* get time zone offset for today, this time */
        time_offset = zone.getOffset(1,
            calendar.get(Calendar.YEAR),
            calendar.get(Calendar.MONTH),
            calendar.get(Calendar.DAY_OF_MONTH),
            calendar.get(Calendar.DAY_OF_WEEK),
            time_per_day);

        // Correct by the time zone offset        
        now.setTime(now_ms+time_offset);
        calendar.setTime(now);

        int calendarDays = calendar.get(Calendar.DAY_OF_MONTH);
        int calendarMonth = calendar.get(Calendar.MONTH);
        int calendarYear = calendar.get(Calendar.YEAR);
        int time = 3600*calendar.get(Calendar.HOUR_OF_DAY)
            + 60*calendar.get(Calendar.MINUTE)
            + calendar.get(Calendar.SECOND);
        // Aliases sunAnomaly: the time of day goes into that field, and it is the timeInHours
        // passed to both compute methods. Example: 13:30:00 is 48600 seconds, and 48600/3600 gives
        // 13.5.
        FixedDecimal timeInHours = sunAnomaly;

        timeInHours.setValue(time, 0);
        timeInHours.divideLongBy(3600, timeInHours, temp8);


        // Sun declination
        computeDeclination(calendarDays, calendarMonth+1, 
            calendarYear,
            timeInHours, sunDeclination, 
            temp3, temp4, temp5, temp6,
            temp8, temp9);

        computeHourAngle(calendarDays, calendarMonth+1, 
            calendarYear,
            timeInHours, sunHourAngle, 
            temp3, temp4, temp5, temp6,
            temp8, temp9);

        // Same at noon
        temp2.setValue(12, 0);
        computeHourAngle(calendarDays, calendarMonth+1, 
            calendarYear,
            temp2, sunRise, 
            temp3, temp4, temp5, temp6,
            temp8, temp9);

        temp2.setValue(5, 1);
        if(sunRise.isDifferencePositive(temp2, temp8, temp9)){
            temp2.setValue(360, 0);
            sunRise.subtract(temp2, sunRise, temp8);
        }

        sunRise.multiplyByLong(4, sunSet, temp2, temp8, temp9);
        temp2.setValue(sunSet.toLong(), 0);
        sunSet.subtract(temp2, temp1, temp8);
        if(temp1.isLessThanLong(0, temp2, temp8, temp9)){
            temp1.negateInto(temp1);
        }
        temp2.setValue(60, 0);
        temp1.multiply(temp2, temp3, temp8, temp9);

        int xSubSolar = (int)temp3.roundToLong(temp8, temp9);

        // Sunlit part of the globe
        x1 = HALF_CIRCLE - (int)sunHourAngle.roundToLong(temp8, temp9);

        if(x1 < 0)
            x1 += FULL_CIRCLE;
        if(x1 > FULL_CIRCLE)
            x1 -= FULL_CIRCLE;

        int ySubSolar = h2 - (int)sunDeclination.roundToLong(temp8, temp9);
        temp2.setValue(0, 0);
        // Strictly positive declination gives 1, and zero or below gives -1.
        extremeSunEvent = sunDeclination.isDifferencePositive(temp2, temp8, temp9)?1:-1;
        /* 
         * Do the sun and the background image have the same orientation?
         */
        Graphics g = buffer.getGraphics();
        Image img1, img2;
        // The sign of the value in sunDeclination decides which hemisphere is lit, and so which
        // image lies above the terminator line. If it is zero or negative, the night map goes on
        // top.
        if(extremeSunEvent > 0){
            img1 = dayMap;
            img2 = nightMap;
        }else{
            img1 = nightMap;
            img2 = dayMap;
        }

        // The sentinels mean no column has been drawn yet and no first latitude has been kept.
        oldX = oldY = UNSET;
        int yBase = UNSET;

        // x1 + ii runs 0..359, so each map degree is visited once, and ii is the meridian offset
        // passed on. With x1 = 100, ii goes from -100 to 259.
        for(int ii = -x1; 
            (x1 + ii < 2*HALF_CIRCLE);
            ii++){
            // A pause, or a new markDirty from reset or another run, stops the sweep. The buffer
            // goes back to the day map, and dirty is set again so the next requestUpdate starts a
            // full redraw.
            if(isBusy()){
                buffer.getGraphics().drawImage(dayMap, 0, 0, Graphics.LEFT|Graphics.TOP);
                markDirty();
                return;
            }
            x2 = ((x1+ii) * width) / FULL_CIRCLE;
            // A column is computed only when it is at least two pixels past the last one. On a
            // 240-pixel map, degrees land on columns 0, 0, 1, 2, 2, 3 and so on, so every second
            // column is computed and the skipped column is filled by the interpolation below.
            if(x2 > oldX + 1){
                oldX = x2;
                // The cast binds to the returned latitude, and the result is then scaled as
                // degrees to rows. On a 120-row map, 45 gives 30 rows from the equator.
                y2 = (int)computeTerminatorLatitude(ii,
                                          sunDeclination,
                                          temp2, temp3, temp4, temp5,
                                          temp6, temp7, temp8, temp9
                    ) * height / HALF_CIRCLE;
                if(yBase == UNSET)
                    yBase = y2;

                // Drawing a whole image through a one-pixel-wide clip copies just that column:
                // img2 from the terminator row down, and img1 above it.
                int yTop = h2-y2;
                g.setClip(x2, yTop, 1, height-1-yTop);
                g.drawImage(img2, 0, 0, Graphics.LEFT|Graphics.TOP);
                g.setClip(x2, 0, 1, h2-y2);
                g.drawImage(img1, 0, 0, Graphics.LEFT|Graphics.TOP);

                // Interpolation
                if(oldY > UNSET){
                    int my = h2-((oldY+y2)/2);
                    g.setClip(x2 - 1, my, 1, height-1-my);
                    g.drawImage(img2, 0, 0, Graphics.LEFT|Graphics.TOP);
                    g.setClip(x2 - 1, 0, 1, h2-((oldY+y2)/2));
                    g.drawImage(img1, 0, 0, Graphics.LEFT|Graphics.TOP);
                }
                oldY = y2;

                // The listener is told after each drawn column, so the screen can follow the
                // sweep.
                if(listener != null){
                    fireStart();
                }
            }
        }
        // The rightmost pixel column is never reached by the sweep. It takes the average of the
        // first and last rows so the edge joins up across the map's wrap.
        int yEdge = h2-((yBase+oldY)>>1);
        int edgeHeight = height-1-yEdge;

        g.setClip(dayMap.getWidth()-1, yEdge, 1, edgeHeight);
        g.drawImage(img2, 0, 0, Graphics.LEFT|Graphics.TOP);
        g.setClip(dayMap.getWidth()-1, 0, 1, yEdge);
        g.drawImage(img1, 0, 0, Graphics.LEFT|Graphics.TOP);

        if (listener!=null)
            fireDone();
    }

    private int sampleSegments(boolean reverse,
                                int x1, int halfCircle, int h2,
                                int[] xPoints, int[] yPoints,
                                int interval,
                                FixedDecimal sunDeclination,
                                FixedDecimal sunHourAngle,
                                FixedDecimal sunAnomaly,
                                FixedDecimal sunRise,
                                FixedDecimal sunSet,
                                FixedDecimal temp1,
                                FixedDecimal temp2,
                                FixedDecimal temp3,
                                FixedDecimal temp4
                                ){
        int x2, yLatitude, jj;
        int xBoundary = UNSET, yBoundary = UNSET, yFirstEvent = UNSET;

        xPoints[0] = 0;
        if(reverse){
            yPoints[0] = height;
        }else{
            yPoints[0] = 0;
        }
        jj = 1;
        for(int ii = -x1; 
            (x1 + ii < 2*halfCircle);
            ii += interval){
            if(isBusy())
                return -1;
            x2 = ((x1+ii) * width) / FULL_CIRCLE;
            if(x2 > xBoundary + 1){
                xBoundary = x2;
                yLatitude = (int)computeTerminatorLatitude(ii,
                                                 sunDeclination,
                                                 sunHourAngle,
                                                 sunAnomaly,
                                                 sunRise,
                                                 sunSet,
                                                 temp1, temp2, temp3, temp4
                    ) * height / HALF_CIRCLE;
                if(yFirstEvent == UNSET)
                    yFirstEvent = yLatitude;
                xPoints[jj] = xBoundary;
                yPoints[jj] = h2-yLatitude;
                jj++;
                yBoundary = yLatitude;
            }
        }

        // Close the polygon along the right edge
        xPoints[jj] = width;
        yPoints[jj] = h2-((yFirstEvent+yBoundary)/2);
        jj++;

        xPoints[jj] = width;
        yPoints[jj] = yPoints[0];

        return jj + 1;
    }

    /** 
     * Redraws the content of the map.
     * 
     */
    public void paint(Graphics graphics) {

      // Only copies the buffer; all sun computation happens on the worker thread in redraw.
      graphics.drawImage(buffer, offsetX, offsetY, Graphics.LEFT|Graphics.TOP);
    }


    /** 
     * Draws a landmark legend on a city
     * 
     */
    public void drawCity(Graphics graphics, int index){
        if(index == -1)
            return;


        // The index is the position of the rule in the table. The rule's longitude and latitude
        // are in arc minutes, and -1 means no city is selected.
        TimeZoneRule rule = ((TimeZoneRule)AppContext.instance.getZoneList().elementAt(index));

        // Converts the rule's arc-minute coordinates to pixels, which may fall outside the map
        // before the clamping below.
        int x = lonToX(rule.longitude);
        int y = latToY(rule.latitude);

        // The horizontal arm's ends are taken before x is clamped, so for a point off the left
        // edge the arm starts from the unclamped position and is then cut at 0.
        int xRight = x, xLeft = x;
        if(x < 0) x=0;
        if(y < 0) y=0;
        if(x >= getWidth()) x=getWidth()-1;
        if(y >= getHeight()) y=getHeight()-1;
        // Draws a white cross reaching 6 pixels each way from the point, cut at the map edges and
        // shifted by the canvas offset.
        graphics.setColor(0xffffff);
        xLeft -= 6; if(xLeft < 0) xLeft=0;
        xRight += 6; if(xRight >= getWidth()) xRight=getWidth()-1;
        graphics.drawLine(xLeft + offsetX, y + offsetY, xRight + offsetX, y + offsetY);
        int yBottom = y, yTop = y;
        yTop -= 6; if(yTop < 0) yTop=0;
        yBottom += 6; if(yBottom >= getHeight()) yBottom=getHeight()-1;
        graphics.drawLine(x + offsetX, yTop+offsetY, x + offsetX, yBottom+offsetY);
    }


/**
 * Adds a SunPosition listener.
 * @param listener a SunPosition listener.
 * @return true if the listener was added.
 */
     public synchronized boolean attachListener(SunPosition listener) {
            // Attaching calls repaintView at once, so the new listener shows the current buffer.
            if (this.listener == null) {
                this.listener = listener;
                this.listener.repaintView();
                return true;
            } else {
                return false;
            }
    }

    /** 
        Removes listener.
    */
    public synchronized void detachListener(){
            listener = null;
    }

    /** 
        Notifies the listener while the radiansPerDegree position is being drawn.
    */
    protected synchronized void fireStart() {
        if (listener != null) {
            listener.repaintView();
        }
    }

    /** 
        Notifies the listener when the radiansPerDegree position has been drawn.
    */
    protected synchronized void fireDone() {
        if (listener != null) {
            listener.repaintScreen();
        }
    }

    /**
     * Stops current painting and allows a new one.
     * 
     */
    public void reset(){
        // Clears the pause, sets dirty so a running redraw stops at its next column, and zeroes
        // lastUpdate so the next requestUpdate starts a new one.
        resume();
        markDirty();
        lastUpdate = 0;
    }
            
    public void stopThread(){
        // Pausing first makes the running redraw see isBusy and return. Clearing worker before
        // join means run will not set lastUpdate, and the map stays paused until resume or reset.
        pause();
        if(worker != null){
            Thread t = worker;
            worker = null;
            try {
                t.join();
                t = null;
            } catch(Exception oops){}
        }
    }

    public boolean requestUpdate(Object source, long now, int level){
        boolean ok = false;
        // Math.abs makes a clock that has moved back by the interval count as elapsed too.
        if ((isReady() || Math.abs(now - lastUpdate) >= REFRESH_INTERVAL_MS) && !paused) {
            // Dirty must be cleared before the new thread starts, or its first isBusy check would
            // end the redraw at once.
            consumeDirty();
            lastUpdate = now;
            (new Thread(this)).start();
            ok = true;
        }
        return ok;
    }

    public void run(){
        // Each request starts its own thread; only the one that finds worker empty draws.
        boolean alreadyRunning = false;
        Thread ts = Thread.currentThread();
        synchronized(this){
            if(worker == null){
                worker = ts;
            }else{
                // The request is kept: the dirty mark makes the running redraw give up, and the
                // next requestUpdate starts a full one.
                alreadyRunning = true;
                markDirty();
            }
        }
        if(!alreadyRunning){
            redraw(sunDeclination,
                   sunHourAngle,
                   sunAnomaly,
                   sunRise,
                   sunSet,
                   temp1,
                   temp2,
                   temp3,
                   temp4,
                   temp5,
                   temp6,
                   temp7,
                   temp8,
                   temp9
                );
        }
        synchronized(this){
            // Only the owning thread releases the slot and stamps lastUpdate, so a thread that
            // stopThread has cleared leaves both alone.
            if(worker == ts){
                worker = null;
                lastUpdate = System.currentTimeMillis();
            }
        }
    }
}
