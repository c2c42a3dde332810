/**
 * <p>
 * Fixed Point decimal data type and operations.
 * </p>
 */
public class FixedDecimal{

    /**
     * Marker value for undefined results.
     */
    private final static FixedDecimal UNDEFINED = new FixedDecimal(-93242);

    /**
     * Iteration steps in the square root calculation.
     */
    private final static int NUM_STEPS = 5;

    /**
     * sqrt 3
     */
    private final static FixedDecimal CONST_SQRT3 = new FixedDecimal(
                                                            1732050807568877294L,
                                                            -18);

    /**
     * pi constant
     */
    public final static FixedDecimal PI = new FixedDecimal(
                                                    3141592653589793238L,
                                                    -18);


    /**
     * zero constant
     */
    public final static FixedDecimal ZERO = new FixedDecimal();


    /**
     * 1 constant
     */
    private final static FixedDecimal ONE = new FixedDecimal(1);

    /**
     * PI / 2
     */
    public final static FixedDecimal HALF_PI = new FixedDecimal();

    /**
     * PI / 4
     */
    private final static FixedDecimal QUARTER_PI = new FixedDecimal();

    /**
     * PI / 6
     */
    private final static FixedDecimal SIXTH_PI = new FixedDecimal();

    /**
     * PI / 12
     */
    private final static FixedDecimal TWELFTH_PI = new FixedDecimal();

    /**
     * 2 * PI
     */
    public final static FixedDecimal TWO_PI = new FixedDecimal();

    /**
     * 4 * PI
     */
    private final static FixedDecimal FOUR_PI = new FixedDecimal();

    /**
     * 180 / PI, converts radians to degrees.
     */
    public final static FixedDecimal DEGREES_PER_RADIAN = new FixedDecimal();

    /**
     * Coefficients used in arcTangent
     */
    private final static FixedDecimal ATAN_NUMERATOR_SLOPE = new FixedDecimal(
                                                            -4115687552195160250L,
                                                            -19);
    private final static FixedDecimal ATAN_NUMERATOR_OFFSET = new FixedDecimal(
                                                            -1009127254279002558L,
                                                            -18);
    private final static FixedDecimal ATAN_DENOMINATOR_LINEAR = new FixedDecimal(
                                                            8190115685708184144L,
                                                            -19);
    private final static FixedDecimal ATAN_DENOMINATOR_OFFSET = new FixedDecimal(
                                                            1009127254279002558L,
                                                            -18);

    /**
     * Limits used to keep mantissas in range during addition and division
     */
    private final static long MILLION = 1000000L;
    private final static long NEG_MILLION = -1000000;
    private final static long MIN_MANTISSA = -9223372036854775808L;

    /**
     * underlying fields
     */
    protected long mantissa;
    protected long exponent;


    /**
     * Initialize derived constants.
     */
    static{
        // Work out HALF_PI, QUARTER_PI, SIXTH_PI, TWELFTH_PI, TWO_PI, FOUR_PI and DEGREES_PER_RADIAN
        FixedDecimal work1 = new FixedDecimal();
        FixedDecimal work2 = new FixedDecimal();
        FixedDecimal work3 = new FixedDecimal();
        FixedDecimal work4 = new FixedDecimal();

        // PI/2 goes into work1 first; each later step divides an already derived constant, so the
        // order of these lines matters.
        PI.divideLongBy(2, work1, work2);
        HALF_PI.copyFrom(work1);
        HALF_PI.divideLongBy(2, work1, work2);
        QUARTER_PI.copyFrom(work1);
        // Divides HALF_PI (PI/2) by 3, giving PI/6.
        HALF_PI.divideLongBy(3, work1, work2);
        SIXTH_PI.copyFrom(work1);
        // Halves SIXTH_PI (PI/6), giving PI/12, so SIXTH_PI must already be set.
        SIXTH_PI.divideLongBy(2, work1, work2);
        TWELFTH_PI.copyFrom(work1);
        PI.multiplyByLong(2, work1, work2, work3, work4);
        TWO_PI.copyFrom(work1);
        PI.multiplyByLong(4, work1, work2, work3, work4);
        FOUR_PI.copyFrom(work1);
        // Reuses work1 as the numerator 180; divide reads its mantissa before writing the quotient
        // back into it.
        work1.setMantissa(180);
        work1.divide(PI, work1);
        DEGREES_PER_RADIAN.copyFrom(work1);
    }

    /**
     * Sets the target to the value of PI.
     */
    public final static void setToPi(FixedDecimal target){
        target.copyFrom(PI);
    }

    /**
     * Empty default constructor.  Sets value to zero.
     */
    public FixedDecimal(){
        super();
        reset();
    }

    /**
     * Construct a decimal with just a mantissa, the exponent is zero.
     * Example.
     * new Decimal( 123 ) eqauls 123.0
     *
     */
    public FixedDecimal(long mantissa){

        setMantissa(mantissa);
    }

    /**
     * Construct a decimal using an exacty mantissa and exponent.
     */
    public FixedDecimal(long mantissa, long exponent){
        setValue(mantissa, exponent);
    }

    /**
     * Constructs a new Decimal containing the same values as the Decimal
     * supplied.
     *
     * @param source Decimal to original values from.
     */
    public FixedDecimal(FixedDecimal source){
        copyFrom(source);
    }


    /**
     * Set this value to 0.  This resets both the mantissa and exponent
     * to zero.
     */
    public void reset(){
        this.exponent = 0L;
        this.mantissa = 0L;
    }


    /**
     * Sets the value of this decimal to a large int value.
     *
     * @param value - Value to set the decimal to.
     */
    public void setMantissa(long value){
        this.mantissa = value;
        this.exponent = 0;
    }

    /**
     * Sets the exacty value of the decimal from a mantissa and exponent.
     *
     * @param mantissa - The mantissa, i.e. the unadjusted digits without
     * exponent indicated.
     * @param exponent - The exponent indicates where I should place the
     * decimal point.
     *
     */
    public void setValue(long mantissa, long exponent){

        this.mantissa = mantissa;
        // Zero always gets exponent 0, so equal zeros compare field by field and print as "0".
        this.exponent = (mantissa == 0L) ? 0L : exponent;
    }

    /**
     * Copies the state of the supplied digit.
     */
    public void copyFrom(FixedDecimal source){
        this.mantissa = source.mantissa;
        this.exponent = source.exponent;
    }

    /**
     * Get long value of this decimal, truncating any fractional part.
     *
     * @return Integer value of the decimal.
     */
    public long toLong(){

        long exponent = this.exponent;
        long mantissa = this.mantissa;

        // Shift the decimal point until the exponent is zero.
        if(mantissa != 0){
            // Truncates toward zero, one digit per step: mantissa 12345 with exponent -2 gives
            // 123.
            if(exponent < 0){
                do{
                    mantissa /= 10L;
                    exponent++;
                }while(exponent != 0);
            }else if(exponent > 0){
                // Large positive exponents can overflow the long with no check.
                do{
                    mantissa *= 10L;
                    exponent--;
                }while(exponent != 0);
            }
        }

        return mantissa;
    }

    /**
     * String representation of the value in this Decimal.
     *
     * @return String value of decimal.
     */
    public String toString(){
        return toStringWith(new FixedDecimal(), new FixedDecimal());
    }

    /**
     * String representation of the value in this Decimal.  This method
     * uses some work/scratchpads objects so as not to create so much
     * garbage.
     *
     * @param work1 Work object one.
     * @param work2 Work object 2.
     *
     * @return String value of decimal.
     */
    public String toStringWith(FixedDecimal work1, FixedDecimal work2){

        // Compares by value to the marker, so any value equal to -93242 prints as "*".
        if(isDifferenceZero(UNDEFINED, work1, work2)){
            return "*";
        }

        String s = (new Long(this.mantissa).toString());
        int length = s.length();
        boolean isNegative = false;

        // Knock off minus sign if we have one.
        if(this.mantissa < 0L){
            isNegative = true;
            s = s.substring(1, length);
            length--;
        }

        if(this.mantissa != 0){
            // Move the point left
            if(this.exponent < 0){
                // Example: mantissa -1234, exponent -2 gives "12.34" plus the sign, so "-12.34";
                // with exponent -6 it pads to "-0.001234".
                int exponentAsInt = (int)Math.abs(this.exponent);
                if(exponentAsInt < length){
                    s = s.substring(0, length - exponentAsInt)
                            + "."
                            + s.substring(length - exponentAsInt);
                }else{
                    for(int i = 0; i < exponentAsInt - length; i ++){
                        s = "0" + s;
                    }
                    s = "0." + s;
                }
                if(isNegative){
                    s = "-" + s;
                }
            }else{
                // Move point right ( i.e. add zeros )
                for(int i = 0; i < this.exponent; i ++){
                    s += "0";
                }

                if(isNegative){
                    s = "-" + s;
                }
            }
        }

        return s;
    }

    /**
     * Parse a string of numeric characters and return the local
     * Decimal equivalent.
     *
     * @param ba Array of bytes to parse the decimal from.  The
     * array of bytes should be formatted like a float,
     * e.g. 10.0 or 10 or 10.198771
     *
     * @return New decimal equal to the provided value.
     */
    public static FixedDecimal parse(byte[] ba){

        FixedDecimal result = new FixedDecimal();

        // A null array gives zero. Parsing stops at the first byte that is not a digit or the
        // first dot, and a leading minus sign stops it at once.
        if( (ba != null)){

            int exponent = 0;
            long manTemp = 0L;
            boolean isDecimal = false;

            char tChar;
            for(int i = 0; i < ba.length; i ++){
                tChar = (char)ba[i];
                if(tChar >= '0' && tChar <= '9'){
                    // No overflow check; more than about 18 digits wrap the mantissa.
                    manTemp = manTemp * 10L
                            + (tChar - '0');
                    exponent -= (isDecimal ? 1
                            : 0);
                }else if(tChar == '.' && !isDecimal){

                    // If it's a decimal we will need to adjust the
                    // exponent, we don't put it into the manTemp string.
                    isDecimal = true;
                }else{
                    break;
                }
            }
            result.setValue(manTemp, exponent);
        }

        return result;
    }

    /**
     * Add the supplied Decimal to this object.
     *
     * @param operand Operand to add to this value.
     * @param sum To hold addition result.
     */
    public void add(FixedDecimal operand, FixedDecimal sum){

        // A zero operand returns this unchanged without aligning exponents.
        if( (operand.mantissa == 0L)){
            sum.copyFrom(this);
            return;
        }
        long exponent1 = this.exponent;
        long mantissa1 = this.mantissa;
        long exponent2 = operand.exponent;
        long mantissa2 = operand.mantissa;

        // Make two exponents equal
        if(exponent1 > exponent2){
            do{
                if( (mantissa1 <= NEG_MILLION || mantissa1 >= MILLION)){
                    mantissa2 /= 10L;
                    exponent2++;
                }else{
                    mantissa1 *= 10L;
                    exponent1--;
                }
            }while(exponent1 != exponent2);
        }else{
            while(exponent1 != exponent2){
                if( (mantissa2 <= NEG_MILLION || mantissa2 >= MILLION)){
                    mantissa1 /= 10L;
                    exponent1++;
                }else{
                    mantissa2 *= 10L;
                    exponent2--;
                }
            }
        }

        // 'Normalise' if we are in danger of overflowing.
        if( (mantissa1 > 0L && (mantissa2 > (Long.MAX_VALUE - mantissa1)))
                || (mantissa1 < 0L && (mantissa2 < (MIN_MANTISSA - mantissa1)))){
            mantissa1 /= 10L;
            exponent1++;
            mantissa2 /= 10L;
            exponent2++;
        }

        // We can't cope with positive overflow.
        if( (mantissa1 > 0L && (mantissa2 > (Long.MAX_VALUE - mantissa1)))){
            sum.copyFrom(UNDEFINED);
            return;
        }

        // We can't cope with negative overflow.
        if( (mantissa1 < 0L && (mantissa2 < (MIN_MANTISSA - mantissa1)))){
            sum.copyFrom(UNDEFINED);
            return;
        }

        // The exponents are equal here, so either one can be used.
        sum.setValue((mantissa1 + mantissa2), exponent1);
    }

    /**
     * Subtract another decimal from this Decimal.
     *
     * @param operand Number to subtract from this.
     * @param result To hold result of subtraction.
     */
    public void subtract(FixedDecimal operand, FixedDecimal result, FixedDecimal w1){
        // Negates in the work object so the operand itself is not changed; negating Long.MIN_VALUE
        // gives itself back.
        w1.setValue(-operand.mantissa, operand.exponent);
        this.add(w1, result);
    }

    /**
     * Multiply this digit by a long.
     *
     * @param operand Long to multiply this value by.
     * @param product To store product.
     * @param operandDigit Working object
     * @param workDigit1 Working object.
     * @param workDigit2 Workincg object.
     */
    public void multiplyByLong(long operand, FixedDecimal product,
                               FixedDecimal operandDigit, FixedDecimal workDigit1, FixedDecimal workDigit2){
        operandDigit.setValue(operand, 0L);
        this.multiply(operandDigit, product, workDigit1, workDigit2);
    }

    /**
     * Multiply this value by another Decimal.
     *
     * @param operand Operand to multiply this value with.
     * @param product To hold the product result.
     * @param workDigit1 Working object.
     * @param workDigit2 Working object.
     */
    public void multiply(FixedDecimal operand, FixedDecimal product,
                         FixedDecimal workDigit1, FixedDecimal workDigit2){

        // check the operand is not 1, if this is the case we
        // can short circuit the multiply.  This is a very quick
        // check.
        if(operand.isDifferenceZero(ONE, workDigit1, workDigit2)){
            product.copyFrom(this);
            return;
        }

        long opMantissa = operand.mantissa;

        if( (this.mantissa == 0L || opMantissa == 0L)){
            product.copyFrom(ZERO);
            return;
        }

        long ex1 = operand.exponent;
        // This value is scaled in copies, so the receiver itself is never changed.
        long mantissa0 = this.mantissa;
        long ex0 = this.exponent;
        long opMantissa1 = Math.abs(opMantissa);
        long opMantissa2 = Math.abs(mantissa0);

        // Only the mantissa with the larger size is cut down, until the product fits in a long.
        if(opMantissa1 > opMantissa2){
            long maxMan = (Long.MAX_VALUE / opMantissa2);
            while(maxMan < Math.abs(opMantissa)){

                // Scale down to avoid overflow
                opMantissa /= 10;
                ex1++;
            }
        }else{
            long maxMan = (Long.MAX_VALUE / opMantissa1);
            while(maxMan < Math.abs(mantissa0)){

                // Scale down to avoid overflow
                mantissa0 /= 10L;
                ex0++;
            }
        }

        // product may be this or operand; every input is read before this write.
        product.setValue((mantissa0 * opMantissa),
                (ex0 + ex1));
    }

    /**
     * Long division, dividing this value by another value.
     *
     * @param operand Decimal value to divide
     * @param quotient The division result.
     */
    public void divide(FixedDecimal operand, FixedDecimal quotient){

        long mantissa1 = this.mantissa;
        long mantissa2 = operand.mantissa;

        // If we are dividing zero, or if the denominator is 0 we
        // can short circuit division.
        if( (mantissa1 == 0L)){
            quotient.copyFrom(ZERO);
            return;
        }

        if( (mantissa2 == 0L)){
            quotient.copyFrom(UNDEFINED);
            return;
        }

        long ex1 = this.exponent;
        long ex2 = operand.exponent;
        long quotientMantissa = 0L;

        // Schoolbook long division: each pass adds one quotient digit and scales the remainder by
        // 10, or the divisor down by 10 once the remainder reaches one million. It stops when the
        // quotient goes past plus or minus one million, so results keep about 7 significant
        // digits.
        do{
            // Add as many quotients as possible without over using
            // the result.
            quotientMantissa += mantissa1 / mantissa2;
            // Java's % takes the dividend's sign, so negative operands still reduce toward zero.
            mantissa1 %= mantissa2;

            // Stop once the quotient leaves the safe range or the
            // remainder is zero.
            if( (mantissa1 == 0L)
                    || (quotientMantissa < NEG_MILLION)
                    || (quotientMantissa > MILLION)){
                break;
            }

            // Shift to get as high a places as possible
            if( (mantissa1 < NEG_MILLION || mantissa1 > MILLION)){
                mantissa2 /= 10;
                ex2++;
            }else{
                mantissa1 *= 10;
                ex1--;
            }

            quotientMantissa *= 10;

        }while(true);

        // Example: 1/3 builds 3333333 with exponent -7, about 0.3333333.
        quotient.setValue(quotientMantissa, ( (ex1 - ex2)));
        quotient.normalize();
    }

    /**
     * Divide this value by a long.
     *
     * @param operand Long value to divide this decimal by.
     * @param quotient Division result.
     * @param divisor Working object.
     */
    public void divideLongBy(long operand, FixedDecimal quotient,
                             FixedDecimal divisor){
        divisor.setValue(operand, 0L);
        this.divide(divisor, quotient);
    }


    /**
     * Strips trailing zeros from the mantissa.
     */
    protected void normalize(){
        if(mantissa == 0){
            return;
        }
        // Only called when the mantissa is non-zero, so the loop ends.
        while(mantissa % 10L == 0L){
            mantissa /= 10L;
            exponent++;
        }
    }


    /**
     * difference with sign
     *
     * @param operand
     * @return true if result is greater than zero.
     */
    public boolean isDifferencePositive(FixedDecimal operand, FixedDecimal w1,
                                        FixedDecimal w2){

        // Sign of this - operand; UNDEFINED counts as positive because its mantissa is negative.
        w1.setValue(-operand.mantissa, operand.exponent);
        this.add(w1, w2);
        return w2.mantissa > 0L;
    }
    
    /**
     *  comparing the doubles
     *
     * @param target value to compare to
     * @return true if result smaller.
     */
    public boolean isLessThanLong(long target, FixedDecimal w1, FixedDecimal w2,
                                FixedDecimal w3){
        w1.setValue(target, 0L);
        return this.isLessThan(w1, w2, w3);
    }

    /**
     * comparing the doubles. Note that tempResult is overwritten here.
     *
     * @param operand double to compare to
     * @param tempResult for storing the difference between the two doubl es
     */
    public boolean isLessThan(FixedDecimal operand, FixedDecimal tempResult,
                              FixedDecimal workOperand){
        this.subtract(operand, tempResult, workOperand);
        // Overwrites tempResult and workOperand with the difference and the negated operand.
        return (tempResult.mantissa < 0);
    }


    /**
     * Difference equal zero.
     *
     * @param operand operand to compare this instance double to
     * @return whether the double and the operand are equal
     */
    public boolean isDifferenceZero(FixedDecimal operand, FixedDecimal w1,
                                    FixedDecimal w2){
        w1.setValue(-operand.mantissa, operand.exponent);
        this.add(w1, w2);
        return (w2.mantissa == 0L);
    }


    /**
     * Change sign of double instance
     *
     * @param negate receives the negated value
     */
    public void negateInto(FixedDecimal negate){
        negate.setValue(-mantissa, exponent);
    }


    /**
     * Round the this value to a long.
     */
    public long roundToLong(FixedDecimal temp, FixedDecimal tempResult){

        // Adds half a unit with the sign of the value, so halves round away from zero: 2.5 gives 3
        // and -2.5 gives -3.
        if(mantissa > 0){
            temp.setValue(5, -1);
        }else{
            temp.setValue((long)-5, -1);
        }

        // temp is both operand and sum; add reads its fields before it writes the sum.
        add(temp, temp);

        long result = temp.toLong();

        return result;
    }


    /**
     * Round rounds digit to places digits after comma.
     *
     * @param places The number of digits after decimal to round to.
     */
    public void roundTo(int places){

        FixedDecimal temp;

        // Same half-unit rounding as roundToLong, set one digit beyond the requested precision.
        if(this.mantissa > 0){
            temp = new FixedDecimal(5, -1
                    - places);
        }else{
            temp = new FixedDecimal((long)-5, -1
                    - places);
        }

        // Align the exponents of this value and the rounding term.
        if(this.exponent > temp.exponent){
            do{
                // Scales this up while it has fewer than 9 digits; after that the rounding term
                // loses digits instead.
                if(Math.abs(mantissa) < 100000000){
                    this.mantissa *= 10;
                    this.exponent--;
                }else{
                    temp.mantissa /= 10;
                    temp.exponent++;
                }
            }while(exponent != temp.exponent);
        }

        this.add(temp, this);

        // Drop digits beyond the requested precision.
        if(exponent < 0){
            // Truncates after the half unit is added, which gives round-half-away-from-zero.
            while(exponent < ( -places)){
                this.mantissa /= 10;
                this.exponent++;
            }
        }

        // normalize
        while( (mantissa != 0 && mantissa % 10 == 0L)){
            this.mantissa /= 10;
            this.exponent++;
        }
    }



    /**
     * Table of the sine of each whole degree from 0 to 90, expressed in
     * millionths.
     */
    private static long[] SIN_TABLE;
    static{
        // The table covers 0 to 90 degrees only; the other quadrants come from symmetry below.
        SIN_TABLE = new long[]{0, 17452, 34899, 52336, 69756, 87156, 104528,
                121869, 139173, 156434, 173648, 190809, 207912, 224951, 241922,
                258819, 275637, 292372, 309017, 325568, 342020, 358368, 374607,
                390731, 406737, 422618, 438371, 453990, 469472, 484810, 500000,
                515038, 529919, 544639, 559193, 573576, 587785, 601815, 615661,
                629320, 642788, 656059, 669131, 681998, 694658, 707107, 719340,
                731354, 743145, 754710, 766044, 777146, 788011, 798636, 809017,
                819152, 829038, 838671, 848048, 857167, 866025, 874620, 882948,
                891007, 898794, 906308, 913545, 920505, 927184, 933580, 939693,
                945519, 951057, 956305, 961262, 965926, 970296, 974370, 978148,
                981627, 984808, 987688, 990268, 992546, 994522, 996195, 997564,
                998630, 999391, 999848, 1000000,};
    }

    /**
     * Get the sine for the supplied angle.
     *
     * @param angle - angle in radians to get sine of
     * @param result get the sine in, work objects.
     * @param w1 Work object 1
     * @param w2 Work object 2
     */
    public static void sin(FixedDecimal angle, FixedDecimal result,
                                  FixedDecimal w1, FixedDecimal w2){

        // Converts radians to degrees with DEGREES_PER_RADIAN, then truncates to a whole degree, so
        // the output has one-degree resolution.
        angle.multiply(DEGREES_PER_RADIAN, result, w1, w2);

        // Now get a normalized angle in 0-359.
        int degrees = (int)(result.toLong()
                % 360);
        // Java's % keeps the sign, so negative angles are moved into 0..359 here.
        if(degrees < 0){
            degrees += 360;
        }

        // Look up the sine using the symmetry of the quadrants.
        try{
            if(degrees >= 0 && degrees <= 359){

                if(degrees < 90){
                    result.setValue(SIN_TABLE[degrees], -6L);
                }else if(degrees < 180){
                    result.setValue(SIN_TABLE[180 - degrees], -6L);
                }else if(degrees < 270){
                    result.setValue(( -SIN_TABLE[degrees - 180]), -6L);
                }else{
                    result.setValue(( -SIN_TABLE[360 - degrees]), -6L);
                }
            }else{
                result.setValue(0, 0);
            }
        }catch(Exception ae){
            result.copyFrom(UNDEFINED);
        }
    }

    /**
     * Cosine of an angle.
     *
     * @param angle Angle in radians to get cosine for.
     * @param result - Holds result of cosine.
     * @param w1 Work object
     * @param w2 Work object.
     */
    public static void cos(FixedDecimal angle, FixedDecimal result,
                                  FixedDecimal w1, FixedDecimal w2){
        // sin(a + PI/2) equals cos(a).
        angle.add(HALF_PI, result);
        sin(result, result, w1, w2);
    }

    /**
     * Get the tangent of an angle.
     *
     * @param angle Angle to get tangent for.
     * @param result Result for the tangent.
     * @param w1 Work object.
     * @param w2 Work object.
     * @param w3 Work object.
     * @param w4 Work object.
     */
    public static void tan(FixedDecimal angle, FixedDecimal result,
                           FixedDecimal w1, FixedDecimal w2, FixedDecimal w3,
                           FixedDecimal w4){

        w1.copyFrom(angle);
        cos(w1, w1, w2, w3);
        // Exact zero happens only at table angles 90 and 270 degrees.
        if(w1.mantissa == 0){
            result.copyFrom(UNDEFINED);
        }else{
            // angle is read again here, so w1 to w4 must not alias it.
            sin(angle, w2, w3, w4);
            w2.divide(w1, result);
        }
    }


    /**
     * Calculate the square root of x.
     *
     * @param result The result of the square root.
     * @param w1 work object.
     * @param w2 another work object.
     */
    public static void sqrt(FixedDecimal x, FixedDecimal result,
                            FixedDecimal w1, FixedDecimal w2, FixedDecimal w3,
                            FixedDecimal w4, FixedDecimal w5){

        final long x0 = 16L;

        int i = 0;
        boolean isLessThanOne = false;

        // Zero and negative inputs both give zero, not UNDEFINED.
        if(x.isLessThan(ZERO, w4, w5) || x.isDifferenceZero(ZERO, w4, w5)){
            result.copyFrom(ZERO);
            return;
        }

        // sqrt(1) is 1
        if(x.isDifferenceZero(ONE, w4, w5)){
            result.copyFrom(ONE);
            return;
        }

        // Invert values below one
        if(x.isLessThan(ONE, w4, w5)){
            ONE.divide(x, w1);
            isLessThanOne = true;
        }else{
            w1.copyFrom(x);
        }

        w2.setMantissa(x0);

        /*
         * Divide by 16 while the value is above 16, counting the steps
         */
        while(w1.isDifferencePositive(w2, w4, w5)){
            i++;
            w1.divideLongBy(x0, w1, w4);
        }

        w2.setMantissa(2);

        /*
         * Newton iteration
         */
        for(int j = NUM_STEPS; j > 0; j--){
            w1.divide(w2, w3);
            w2.add(w3, w2);
            w3.setValue(5, (long)-1);
            w2.multiply(w3, w2, w4, w5);
        }

        w3.setValue(4, 0);
        while(i > 0){
            i--;
            w2.multiply(w3, w2, w4, w5);
        }
        if(isLessThanOne){
            ONE.divide(w2, w2);
        }
        result.copyFrom(w2);
    }

    /**
     * Calculate arc tangent of x and return the result.
     *
     * @param x Input of the arc tangent.
     * @param result To hold the result.
     * @param w1 Work object
     * @param w2 Work object.
     * @param w3 Work object.
     * @param w4 Work object.
     * @param w5 Work object.
     * @param w6 Work object.
     */
    public static void arcTangent(FixedDecimal x, FixedDecimal result,
                                  FixedDecimal w1, FixedDecimal w2, FixedDecimal w3,
                                  FixedDecimal w4, FixedDecimal w5, FixedDecimal w6){
        // Work on the absolute value
        if(x.mantissa < 0){
            x.negateInto(w6);
        }else{
            w6.copyFrom(x);
        }

        // Numerator
        ATAN_NUMERATOR_SLOPE.multiply(w6, w5, w1, w4);
        w5.add(ATAN_NUMERATOR_OFFSET, w5);

        // Denominator
        w1.setValue(1, 0); // Werte Eins setzen
        ATAN_DENOMINATOR_LINEAR.multiply(w6, w2, w3, w4);
        w1.add(w2, w1);
        w1.multiply(w6, w1, w3, w4);
        w1.add(ATAN_DENOMINATOR_OFFSET, w1);

        w5.divide(w1, w5);
        w1.setValue(1, 0);
        // The rational fit uses the constants shown and is scaled by 90, giving degrees, not
        // radians.
        w5.add(w1, w5); // Eins auf Bruch

        // Scale by 90
        w1.setValue(90, 0);
        w5.multiply(w1, w5, w3, w4);

        if(x.mantissa < 0){
            w5.negateInto(w5);
        }

        result.copyFrom(w5);

    }

}
