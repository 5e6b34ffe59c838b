/*
 * Represents a decimal number as an unsigned, most-significant-first array of 32-bit words plus a
 * sign flag and a power-of-ten scale, so the value is the magnitude divided by 10^scale. Addition,
 * subtraction and multiplication work word by word, in place, on either a fresh object or (in the
 * *Assign methods) the receiver, after aligning scales by multiplying or dividing the magnitude by
 * powers of ten. Division, integer division and modulo go through double and come back through the
 * fromDouble search, falling back to DoubleNumber. Other Number types enter through a per-class
 * Converter table; a class without a converter makes the operation fall back to DoubleNumber.
 * Conversions to primitives, text and comparisons take fast paths for one- or two-word magnitudes
 * and otherwise rebuild a BigDecimal from toByteArray.
 */
package com.inet.report.formula.number;

import static java.lang.System.arraycopy;

import com.inet.report.formula.FormulaException;
import com.inet.report.i18n.ReportErrorCode;

import java.math.BigDecimal;
import java.math.BigInteger;
import java.util.HashMap;

import javax.annotation.Nullable;

/**
 * Decimal number implementation backed by an unsigned int magnitude, a sign and a decimal scale, similar to BigDecimal.
 */
class ScaledDecimal extends FormulaNumber implements Cloneable {

    /**
     * Mask that reads an int word as unsigned once it is widened to long.
     */
    private static final long LONG_MASK = 0xffffffffL;

    /**
     * Magnitude, most significant word first, each word unsigned. Zero is the empty array or
     * all-zero words, and subtraction or division can leave leading zero words that the readers
     * skip or tolerate.
     */
    private int[] value;

    /**
     * Number of decimal digits after the point. A negative scale means trailing zeros, so
     * magnitude 5 with scale -2 stands for 500.
     */
    private int scale;

    /**
     * Sign flag. The constructors, subtractMagnitudes and setScale keep zero positive, which lets
     * isZero, equals and compareValue test the sign first.
     */
    private boolean positive;

    /**
     * Currency marker carried into results; multiplyInPlace rejects a product of two currency
     * operands.
     */
    private boolean currency;

    /**
     * Read only by isLastDigitOdd during division. Any value other than ROUND_HALF_UP makes exact
     * ties round to an even quotient.
     */
    private byte roundingMode;

    /**
     * Integer.MIN_VALUE means the hash has not been computed; every mutating arithmetic method
     * resets it to that.
     */
    private int hashCache = Integer.MIN_VALUE;

    /**
     * For Integer.MIN_VALUE the negation stays 0x80000000, which read as an unsigned word is 2^31,
     * the correct magnitude.
     */
    private ScaledDecimal(int intValue) {
        if (intValue == 0) {
            positive = true;
            this.value = EMPTY_MAGNITUDE;
        } else {
            this.value = new int[1];
            if (intValue < 0) {
                this.value[0] = -intValue;
                positive = false;
            } else {
                this.value[0] = intValue;
                positive = true;
            }
        }
    }

    private ScaledDecimal(long longValue) {
        setValue(longValue);
    }

    /**
     * For example, (12345, 2) stands for 123.45.
     */
    private ScaledDecimal(long longValue, int scale) {
        setValue(longValue);
        this.scale = scale;
    }

    /**
     * Takes the unscaled value as two's-complement bytes and copies the scale unchanged.
     */
    private ScaledDecimal(final BigDecimal bigDecimal) {
        setFromTwosComplement(bigDecimal.unscaledValue().toByteArray());
        this.scale = bigDecimal.scale();
    }

    /**
     * Splits the absolute value into a high and a low word and keeps a single word when the high
     * word is zero.
     */
    private void setValue(long longValue) {
        if (longValue == 0) {
            positive = true;
            value = EMPTY_MAGNITUDE;
            return;
        }
        int high;
        int low;

        // Long.MIN_VALUE cannot be negated in a long; its magnitude 2^63 is a high word holding
        // only the top bit.
        if (longValue == Long.MIN_VALUE) {
            high = 0x80000000;
            low = 0;
            positive = false;
        } else if (longValue < 0) {
            // For example, -5 gives -longValue = 5, a high word of 0 and a low word of 5, so the
            // magnitude is the single word {5}.
            high = (int)(-longValue >> 32);
            low = (int)-longValue;
            positive = false;
        } else {
            high = (int)(longValue >> 32);
            low = (int)longValue;
            positive = true;
        }
        if (high == 0) {
            this.value = new int[1];
            this.value[0] = low;
        } else {
            this.value = new int[2];
            this.value[0] = high;
            this.value[1] = low;
        }
    }

    /**
     * Reads big-endian two's-complement bytes, as BigInteger.toByteArray yields them. A negative
     * input is negated in place first, so the caller's array is changed.
     */
    private void setFromTwosComplement(byte[] val) {
        int length = val.length;
        // Rounds the byte count up to whole words; for example, 5 bytes need 2 words.
        int[] mag = new int[(length + 3) / 4];

        if (val[0] < 0) {
            negateBytes(val);
            positive = false;
        } else {
            positive = true;
        }

        for (int i = mag.length - 1; i >= 0; i--) {
            int word = 0;
            int shift = 0;
            // Packs bytes from the least significant end, 4 per word, so only the most significant
            // word can receive fewer than 4 bytes.
            for (int j = 0; j < 4 && 0 < length; j++) {
                length--;
                int curByte = val[length] & 0xFF;
                word |= (curByte << shift);
                shift += 8;
            }
            mag[i] = word;
        }
        this.value = mag;
    }

    /**
     * Aligns scales before adding. A smaller-scaled argument is scaled on a clone of its words, so
     * the argument is never changed, while a larger-scaled argument rescales the receiver instead.
     * Example: (15, 1) + (225, 2) rescales the receiver to 150 at scale 2, then adds to get 375,
     * which is 3.75.
     */
    private ScaledDecimal addInPlace(final ScaledDecimal addNumber) {
        hashCache = Integer.MIN_VALUE;
        if (addNumber.scale < scale) {
            int[] scaledValue = addNumber.value.clone();
            scaledValue = scaleArray(scaledValue, scale - addNumber.scale);
            addSigned(addNumber.positive, scaledValue);
        } else if (addNumber.scale > scale) {
            setScale(addNumber.scale);
            addSigned(addNumber.positive, addNumber.value);
        } else {
            addSigned(addNumber.positive, addNumber.value);
        }
        return this;
    }

    /**
     * Makes the receiver hold the longer magnitude so that the word loops in addMagnitudes and
     * subtractMagnitudes never run past it. The signs are swapped along with the arrays. The clone
     * keeps the other operand's array from being written.
     */
    private void addSigned(boolean positive2, int[] value2) {
        if (value2.length > this.value.length) {
            int[] temp = value2.clone();
            value2 = this.value;
            this.value = temp;

            boolean temp2 = positive;
            positive = positive2;
            positive2 = temp2;
        }

        // Unlike signs subtract magnitudes and like signs add them. The result keeps the sign of
        // the longer operand unless subtractMagnitudes flips it.
        if (positive != positive2) {
            subtractMagnitudes(value2);
        } else {
            addMagnitudes(value2);
        }
    }

    /**
     * Adds from the least significant word upward. The high 32 bits of each long sum carry into
     * the next word. Requires valueNumber to be no longer than value.
     */
    private void addMagnitudes(int[] valueNumber) {

        long sum = 0;
        int xIndex = value.length;
        int yIndex = valueNumber.length;

        // Add common parts of both numbers
        while (yIndex > 0) {
            long x = value[--xIndex] & LONG_MASK;
            long y = valueNumber[--yIndex] & LONG_MASK;
            sum = x + y + (sum >>> 32);
            value[xIndex] = (int)sum;
        }

        // Add remainder of the longer number
        boolean carry = (sum >>> 32) != 0;
        while (xIndex > 0 && carry) {
            // A word that wraps to 0 on increment keeps the carry going. For example, {0xFFFFFFFF,
            // 0xFFFFFFFF} + {1} leaves both words 0, and a 1 is then prepended to give {1, 0, 0}.
            carry = (value[--xIndex] = value[xIndex] + 1) == 0;
        }

        if (carry) {
            // Roll the carry all the way through
            value = prependInt(value, 1);
        }
    }

    /**
     * Returns a new array one word longer, with value1 as the new most significant word.
     */
    private static int[] prependInt(final int[] x, final int value1) {
        int[] v1 = new int[x.length + 1];
        v1[0] = value1;
        System.arraycopy(x, 0, v1, 1, x.length);
        return v1;
    }

    /**
     * Subtraction is done as addition of the subtrahend with its sign flipped, after the same
     * scale alignment as addInPlace.
     */
    private ScaledDecimal subtractInPlace(ScaledDecimal subtraheNumber) {
        hashCache = Integer.MIN_VALUE;
        if (subtraheNumber.scale < scale) {
            // Scaled on a copy so the argument keeps its value, as in addInPlace.
            subtraheNumber = subtraheNumber.copy();
            subtraheNumber.setScale(scale);
        } else if (subtraheNumber.scale > scale) {
            setScale(subtraheNumber.scale);
        }
        addSigned(!subtraheNumber.positive, subtraheNumber.value);

        return this;
    }

    /**
     * The arithmetic shift of the signed long carries a borrow of -1 into the next word. A borrow
     * left over at the top means the subtrahend was larger, and the words hold the result in two's
     * complement.
     */
    private void subtractMagnitudes(int[] valueNumber) {
        long sum = 0;
        int xIndex = value.length;
        int yIndex = valueNumber.length;

        // Subtract common parts of both numbers
        while (yIndex > 0) {
            long x = value[--xIndex] & LONG_MASK;
            long y = valueNumber[--yIndex] & LONG_MASK;
            sum = x - y + (sum >> 32);
            value[xIndex] = (int)sum;
        }

        // Subtract remainder of the longer number
        boolean carry = (sum >> 32) != 0;
        while (xIndex > 0 && carry) {
            carry = (value[--xIndex] = value[xIndex] - 1) == -1;
        }

        // Example: {1} minus {3} leaves the word 0xFFFFFFFE with a borrow. Negating the last word
        // gives 2, and the sign flips, so the result is 2 with the opposite sign.
        if (carry) {
            // Result negativ: => flip sign and flip value(-i)
            positive = !positive;
            int intLength = value.length;
            for (int i = 0; i < intLength; i++) {
                // Two's-complement negation: every word is inverted, and the last word is negated,
                // which is the same as inverting it and adding 1.
                value[i] = (i == intLength - 1) ? -value[i] : ~value[i];
            }
            // carry the +1 of the negation past zero low words
            for (int i = intLength - 1; i > 0 && value[i] == 0; i--) {
                value[i - 1]++;
            }
        } else if (!positive) {
            boolean isAllZero = true;
            for (int i = 0; i < value.length; i++) {
                if (value[i] != 0) {
                    isAllZero = false;
                    break;
                }
            }
            if (isAllZero) {
                positive = true;
            }
        }
    }

    /**
     * At most one operand may be a currency value; the result is currency if either operand is.
     */
    private ScaledDecimal multiplyInPlace(ScaledDecimal multiplyNumber) throws FormulaException {
        hashCache = Integer.MIN_VALUE;
        if (currency) {
            if (multiplyNumber.currency) {
                throw FormulaException.create(ReportErrorCode.CurrencyMultiply, null);
            }
        } else {
            currency = multiplyNumber.currency;
        }

        // A zero product is never negative.
        boolean zeroProduct = isZero() || multiplyNumber.isZero();

        // fast mult with int
        if (multiplyNumber.value.length == 1) {
            multiplySmall(multiplyNumber.value[0] & LONG_MASK);
            scale += multiplyNumber.scale;
            positive = zeroProduct || (positive ^ !multiplyNumber.positive);
            return this;
        }

        // Multi-word multiplier: a fresh accumulator is built at the summed scale. Each word of
        // the multiplier, from least significant upward, multiplies a copy of the receiver. The
        // receiver then gets a zero word appended, shifting it 32 bits up for the next word. The
        // accumulator is the returned object, and the receiver's magnitude is left extended.
        ScaledDecimal result = new ScaledDecimal(0, scale += multiplyNumber.scale);

        for (int xIndex = multiplyNumber.value.length - 1; xIndex >= 0; xIndex--) {
            ScaledDecimal product = this.copy();
            product.multiplySmall(multiplyNumber.value[xIndex] & LONG_MASK);
            if (xIndex != 0) {
                int[] newvalue = new int[value.length + 1];
                arraycopy(value, 0, newvalue, 0, value.length);
                value = newvalue;
            }
            result.addSigned(true, product.value);
        }
        result.positive = zeroProduct || !(positive ^ multiplyNumber.positive);
        result.currency = currency;

        return result;
    }

    /**
     * Multiplies the magnitude by an unsigned factor below 2^32. The array may be replaced by a
     * longer one.
     */
    private void multiplySmall(final long factor) {
        value = multiplyArray(value, factor);
    }

    /**
     * The product can exceed the signed long range, but masking after the shift still yields the
     * exact high 32 bits as the carry. The caller must use the returned array, because it is
     * longer whenever a carry is left over.
     */
    private static int[] multiplyArray(int[] value, final long factor) {
        long carry = 0;

        for (int xIndex = value.length - 1; xIndex >= 0; xIndex--) {
            long product = (value[xIndex] & LONG_MASK) * factor + carry;
            value[xIndex] = (int)product;
            carry = (product >> 32) & LONG_MASK;
        }

        if (carry > 0) {
            value = prependInt(value, (int)carry);
        }
        return value;
    }

    /**
     * Decides exact ties in divideArray. Under ROUND_HALF_UP every tie rounds up; otherwise only
     * an odd quotient rounds up, which gives ties to even, since parity does not depend on the
     * base.
     */
    private boolean isLastDigitOdd(final int[] value) {
        if (roundingMode == BigDecimal.ROUND_HALF_UP) {
            return true;
        }
        return ((value[value.length - 1] & 1) == 1);
    }

    /**
     * Long division from the most significant word, with each remainder shifted 32 bits into the
     * next step. Callers pass divisors up to 10^9, so each intermediate fits in a long. The
     * quotient is written into the given array.
     */
    private int[] divideArray(final int[] value, final int divisor) {
        // no division needed
        if (divisor == 1) {
            return value;
        }

        final int length = value.length;
        long remainder = 0;
        for (int index = 0; index < length; index++) {
            long div = (value[index] & LONG_MASK) + remainder;
            value[index] = (int)(div / divisor);
            remainder = (div % divisor) << 32;
        }
        long div = remainder / divisor;
        // remainder / divisor is the leftover fraction scaled to 2^32, so 2^31 is exactly one half.
        // Above half rounds up; exactly half rounds up under half-up, or when the quotient is odd.
        // For example 7 / 2 leaves a quotient of 3 and a fraction of exactly 2^31, so it becomes
        // 4.
        if (div > 1L << 31 || (div == 1L << 31 && isLastDigitOdd(value))) {
            boolean carry = true;
            // Adds one to the quotient, carrying through words that wrap to 0.
            for (int xIndex = length - 1; xIndex >= 0 && carry; xIndex--) {
                carry = ++value[xIndex] == 0;
            }
        }
        // Removes at most one leading zero word per call.
        if (length > 1 && value[0] == 0) {
            int[] temp = new int[length - 1];
            arraycopy(value, 1, temp, 0, length - 1);
            return temp;
        }
        return value;
    }

    /**
     * Raising the scale multiplies exactly; lowering it divides with rounding under roundingMode.
     * Example: (125, 2) set to scale 1 divides by 10, giving 12 with an exact half. That stays 12
     * (1.2) under ties to even, and becomes 13 (1.3) under half-up.
     */
    private void setScale(final int scale) {
        value = scaleArray(value, scale - this.scale);
        this.scale = scale;
        // A negative number rounded away to zero becomes a positive zero.
        if (!positive) {
            int index = 0;
            while (index < value.length && value[index] == 0) {
                index++;
            }
            positive = index == value.length;
        }
    }

    /**
     * Multiplies or divides by 10^|scaleDiff| in chunks of at most 10^9, so each factor fits in an
     * int. For example, a diff of 12 multiplies by 10^9 and then by 1000. A diff of 0 takes the
     * division branch with divisor 1, which returns v unchanged.
     */
    private int[] scaleArray(int[] v, final int scaleDiff) {
        int scaleFactor = 1;
        if (scaleDiff > 0) {
            for (int i = scaleDiff; i > 0; i--) {
                scaleFactor *= 10;
                if (scaleFactor == 1000 * 1000 * 1000) { // 10^9
                    v = multiplyArray(v, scaleFactor);
                    scaleFactor = 1;
                }
            }
            v = multiplyArray(v, scaleFactor);
        } else {
            for (int i = scaleDiff; i < 0; i++) {
                scaleFactor *= 10;
                if (scaleFactor == 1000 * 1000 * 1000) { // 10^9
                    v = divideArray(v, scaleFactor);
                    scaleFactor = 1;
                }
            }
            v = divideArray(v, scaleFactor);
        }

        return v;
    }

    /**
     * Two's-complement negation over big-endian bytes, done in place: every byte is inverted and
     * the last one is negated.
     */
    private static void negateBytes(final byte[] byteArray) {
        // Negate value via twos complement
        final int last = byteArray.length - 1;
        for (int i = 0; i <= last; i++) {
            byteArray[i] = (byte)((i == last) ? -byteArray[i] : ~byteArray[i]);
        }

        // Propagates the +1 of the negation into higher bytes while the lower byte came out zero.
        for (int i = last; byteArray[i] == 0;) {
            byteArray[--i]++;
        }
    }

    /**
     * Builds big-endian two's-complement bytes for the BigInteger(byte[]) constructor. Leading
     * zero words are skipped, and zero becomes a single zero byte.
     */
    private byte[] toByteArray() {
        int start;
        int index;
        for (index = 0; index < value.length && value[index] == 0; index++) {
            // skip leading zeros
        }
        if (index == value.length) {
            return new byte[1];
        }
        int keep;
        start = 0;
        // When the top word has its high bit set, zero bytes are reserved in front so that the
        // bytes still read as a positive number before any negation.
        if (value[index] < 0) {
            keep = 4;
            start = 4;
        } else {
            keep = 0;
        }

        // length rounded to next 4 boundary
        byte[] result = new byte[keep + (value.length - index) * 4];
        int i = start;
        for (int last = value.length - 1; index <= last; index++) {
            final int bite = value[index];
            result[i++] = (byte)(bite >> 24);
            result[i++] = (byte)(bite >> 16);
            result[i++] = (byte)(bite >> 8);
            result[i++] = (byte)bite;
        }
        if (!positive) {
            negateBytes(result);
        }
        return result;
    }

    /**
     * @see java.math.BigDecimal#intValue()
     */
    @Override
    public int intValue() {
        // The narrowing cast keeps only the low 32 bits of longValue.
        return (int)longValue();
    }

    /**
     * @see java.math.BigDecimal#longValue()
     */
    @Override
    public long longValue() {
        if (isZero()) {
            return 0;
        }
        // Leading zero words, as a subtraction can leave them, are skipped.
        int first = 0;
        while (first < value.length - 1 && value[first] == 0) {
            first++;
        }
        int length = value.length - first;
        // Fast paths for scale 0..7. They apply only when the magnitude provably fits a positive
        // int or long (top word > 0). Everything else is truncated to scale 0 and retried.
        if (scale >= 0 && scale <= MAX_POWER_INDEX) {
            // Example: magnitude 12345 at scale 2 divides by 100.0 in double to get 123.45, which
            // the cast truncates to 123, or -123 when negative.
            if (length == 1 && value[first] > 0) {
                return (long)(value[first] / POWERS_OF_TEN[scale] * (positive ? 1 : -1));
            }
            if (length == 1) {
                return (long)((value[first] & LONG_MASK) / POWERS_OF_TEN[scale] * (positive ? 1 : -1));
            }
            if (length == 2 && value[first] > 0) {
                return (((long)value[first] << 32) | (value[first + 1] & LONG_MASK))
                    / (long)POWERS_OF_TEN[scale] * (positive ? 1 : -1);
            }
        }
        // Truncates toward zero with BigDecimal at scale 0 and then reruns the fast paths. A
        // negative scale also goes this way, because rescaling to 0 multiplies the magnitude out.
        // At scale 0, a magnitude that does not fit saturates to Long.MAX_VALUE or Long.MIN_VALUE.
        if (scale != 0) {
            return setScaleWithRounding(0, BigDecimal.ROUND_DOWN).longValue();
        }
        return positive ? Long.MAX_VALUE : Long.MIN_VALUE;
    }

    /**
     * @see java.math.BigDecimal#floatValue()
     */
    @Override
    public float floatValue() {
        if (isZero()) {
            return 0;
        }
        float result;
        // Fast path for magnitudes up to 63 bits; larger ones go through BigDecimal.
        if (value.length == 1) {
            result = (value[0] & LONG_MASK);
        } else if (value.length == 2 && value[0] > 0) {
            result = ((long)value[0] << 32) | (value[1] & LONG_MASK);
        } else {
            return new BigDecimal(new BigInteger(toByteArray()), scale).floatValue();
        }
        // Applies the scale in chunks of 10^7, and multiplies for a negative scale. Example: 5 at
        // scale -3 is multiplied by 10^7, leaving exp 4, and then divided by 10^4, which gives
        // 5000.
        int exp = scale;
        while (exp >= MAX_FLOAT_POWER_INDEX) {
            result = (float)(result / MAX_FLOAT_POWER_VALUE);
            exp -= MAX_FLOAT_POWER_INDEX;
        }
        while (exp < 0) {
            result = (float)(result * MAX_FLOAT_POWER_VALUE);
            exp += MAX_FLOAT_POWER_INDEX;
        }
        result /= POWERS_OF_TEN_FLOAT[exp];
        return (positive ? result : -result);
    }

    /**
     * @see java.math.BigDecimal#doubleValue()
     */
    @Override
    public double doubleValue() {
        if (isZero()) {
            return 0;
        }
        double result;
        // Same scheme as floatValue, using double and chunks of 10^7.
        if (value.length == 1) {
            result = (value[0] & LONG_MASK);
        } else if (value.length == 2 && value[0] > 0) {
            result = ((long)value[0] << 32) | (value[1] & LONG_MASK);
        } else {
            return new BigDecimal(new BigInteger(toByteArray()), scale).doubleValue();
        }
        int exp = scale;
        while (exp >= MAX_POWER_INDEX) {
            result /= MAX_POWER_VALUE;
            exp -= MAX_POWER_INDEX;
        }
        while (exp < 0) {
            result *= MAX_POWER_VALUE;
            exp += MAX_POWER_INDEX;
        }
        result /= POWERS_OF_TEN[exp];
        return (positive ? result : -result);
    }

    /**
     * @see java.math.BigDecimal#toString()
     */
    @Override
    public String toString() {
        // Writes the magnitude's digits, then places the point, padding with zeros. Example: 5 at
        // scale 3 is padded to "0005", and the point goes before the last 3 digits, giving
        // "0.005".
        StringBuilder sb = new StringBuilder();
        if (isZero()) {
            sb.append('0');
        } else if (value.length == 1 && value[0] > 0) {
            sb.append(Integer.toString(value[0]));
        } else if (value.length == 1) {
            sb.append(Long.toString(value[0] & LONG_MASK));
        } else if (value.length == 2 && value[0] > 0) {
            sb.append(Long.toString(((long)value[0] << 32) | (value[1] & LONG_MASK)));
        } else {
            return new BigDecimal(new BigInteger(toByteArray()), scale).toString();
        }
        // Adjust scale
        if (scale > 0) {
            while (sb.length() <= scale) {
                sb.insert(0, '0');
            }
            sb.insert(sb.length() - scale, '.');
        }
        // negative scale as exponent
        if (scale < 0 && (sb.length() != 1 || sb.charAt(0) != '0')) {
            sb.append(".0E").append(-scale);
        }
        // Zero is kept positive, so "-0" is never produced.
        if (!positive) {
            sb.insert(0, '-');
        }

        return sb.toString();
    }

    /**
     * @see java.math.BigDecimal#equals(Object)
     */
    @Override
    public boolean equals(Object xx) {
        // Currency is not compared, and a difference in scale alone does not make numbers unequal.
        if (!(xx instanceof ScaledDecimal)) {
            return false;
        }
        ScaledDecimal x = (ScaledDecimal)xx;
        // Comparing signs first is valid only because zero is always positive.
        if (positive != x.positive) {
            return false;
        }
        if (scale == x.scale) {
            // same scale
            int[] xVal = x.value;

            int xLength = value.length;
            int yLength = xVal.length;

            // Compares the common low-order words, then requires any extra high-order words to be
            // zero, so leading zero words do not matter.
            int minimumLength = Math.min(xLength, yLength);
            for (int index = 1; index <= minimumLength; index++) {
                if (value[xLength - index] != xVal[yLength - index]) {
                    return false;
                }
            }

            if (value.length > xVal.length) {
                for (int i = value.length - minimumLength; i > 0;) {
                    if (value[--i] != 0) {
                        return false;
                    }
                }
            } else if (value.length < xVal.length) {
                for (int i = xVal.length - minimumLength; i > 0;) {
                    if (xVal[--i] != 0) {
                        return false;
                    }
                }
            }
            return true;
        }

        // different scales: rescale the number with the smaller scale
        if (scale >= x.scale) {
            x = x.copy();
            x.setScale(scale);
            return equals(x);
        }
        ScaledDecimal y = this.copy();
        y.setScale(x.scale);
        return x.equals(y);
    }

    /**
     * @see java.math.BigDecimal#compareTo(BigDecimal)
     */
    public int compareValue(FormulaNumber xx) {
        // A number of another class is compared through doubleValue.
        if (xx.getClass() != ScaledDecimal.class) {
            return Double.compare(this.doubleValue(), xx.doubleValue());
        }
        ScaledDecimal x = (ScaledDecimal)xx;
        if (positive != x.positive) {
            return positive ? 1 : -1;
        }
        if (scale == x.scale) {
            // same scale
            final int[] xVal = x.value;

            int xLength = value.length;
            int yLength = xVal.length;

            long yValue;
            long xValue;
            int diffIndex;

            final int minimumLength = Math.min(xLength, yLength);

            // When one magnitude has extra nonzero high words it is larger, and for negative
            // numbers that reverses the order.
            if (xLength > yLength) {
                for (int i = xLength - minimumLength; i > 0;) {
                    if (value[--i] != 0) {
                        return positive ? 1 : -1;
                    }
                }
            } else if (xLength < yLength) {
                for (int i = yLength - minimumLength; i > 0;) {
                    if (xVal[--i] != 0) {
                        return positive ? -1 : 1;
                    }
                }
            }
            // compare the common parts starting at the most significant int
            for (int index = minimumLength; index > 0; index--) {
                yValue = value[xLength - index];
                xValue = xVal[yLength - index];
                if (yValue != xValue) {
                    // Words are compared as unsigned values; for negative numbers the result is
                    // negated.
                    int compare = Long.compare(yValue & LONG_MASK, xValue & LONG_MASK);
                    return positive ? compare : -compare;
                }
            }
            return 0;
        }

        // different scales: rescale the number with the smaller scale
        if (scale >= x.scale) {
            x = x.copy();
            x.setScale(scale);
            return compareValue(x);
        }
        ScaledDecimal y = this.copy();
        y.setScale(x.scale);
        // Compares the raised copy of this number against the original argument.
        return y.compareValue(xx);
    }

    @Override
    public int hashCode() {
        // The hash is derived from floatValue rather than from the words or the scale, and is
        // cached until a mutation resets it.
        if (hashCache == Integer.MIN_VALUE) {
            hashCache = Float.floatToIntBits(floatValue());
        }
        return hashCache;
    }

    /**
     * Each digit after the point adds one to the scale and an exponent subtracts from it. Example:
     * "1.25e3" gives scale -3, then -1 after the two decimals, and digits 125, so 125 at scale -1
     * is 1250. Text that parseLong rejects is parsed with BigDecimal instead, and a
     * NumberFormatException from that propagates.
     */
    static ScaledDecimal parse(String text, boolean currency) {
        ScaledDecimal result;
        try {
            int scale = 0;
            String number = text;
            int index = text.indexOf('e');
            if (index < 0) {
                index = text.indexOf('E');
            }
            if (index >= 0) {
                scale = -Integer.parseInt(text.substring(index + 1));
                number = text.substring(0, index);
            }
            index = number.indexOf('.');
            if (index >= 0) {
                scale += number.length() - index - 1;
                number = number.replace(".", "");
            }
            result = new ScaledDecimal(Long.parseLong(number), scale);
        } catch (NumberFormatException e) {
            result = new ScaledDecimal(new BigDecimal(text));
        }
        result.currency = currency;
        return result;
    }

    /**
     * Looks up a converter by the exact runtime class, so subclasses find none, and unsupported
     * types give null. A ScaledDecimal argument comes back as the same instance; the arithmetic
     * methods test for this with an identity check.
     */
    @Nullable
    static ScaledDecimal fromNumber(Number constantValue) {
        Converter handler = TYPE_HANDLERS.get(constantValue.getClass());
        if (handler == null) {
            return null;
        }
        return (ScaledDecimal)handler.convert(constantValue);
    }

    /**
     * Tries scales 0 to 7 and takes the first at which value times 10^i converts to a long without
     * change. Example: 0.25 fails at scales 0 and 1 and succeeds at scale 2 as (25, 2). The result
     * is null outside the long range, for NaN or infinity, and for values with more than 7
     * decimals, such as 1/3.
     */
    @Nullable
    static ScaledDecimal fromDouble(double value, boolean currency) {
        if (value > Long.MAX_VALUE || value < Long.MIN_VALUE) {
            return null;
        }
        for (int i = 0; i < POWERS_OF_TEN.length; i++) {
            double toCheck = value * POWERS_OF_TEN[i];
            long cast = (long)toCheck;
            if (toCheck == cast) {
                ScaledDecimal result = new ScaledDecimal(cast, i);
                result.currency = currency;
                return result;
            }
        }
        return null;
    }

    private static final int[] EMPTY_MAGNITUDE = new int[0];

    /**
     * Powers 10^0 through 10^7. Index 7 bounds the longValue fast path, the chunk size in
     * doubleValue and the scales that fromDouble tries.
     */
    private static final double[] POWERS_OF_TEN = {

        1, 10, 100, 1000, 10000, 100000, 1000000, 10000000
    };

    private static final int MAX_POWER_INDEX = POWERS_OF_TEN.length - 1;

    private static final double MAX_POWER_VALUE = POWERS_OF_TEN[MAX_POWER_INDEX];

    private static final float[] POWERS_OF_TEN_FLOAT = {

        1, 10, 100, 1000, 10000, 100000, 1000000, 10000000
    };

    private static final int MAX_FLOAT_POWER_INDEX = POWERS_OF_TEN_FLOAT.length - 1;

    private static final double MAX_FLOAT_POWER_VALUE = POWERS_OF_TEN_FLOAT[MAX_FLOAT_POWER_INDEX];

    /**
     * The initializer runs when the field is still null, so getTypeHandlers builds the table once
     * during class initialization.
     */
    private static HashMap<Class<? extends Number>, Converter> TYPE_HANDLERS = getTypeHandlers();

    /**
     * Integer, Short and Byte convert exactly through intValue, Long through longValue, and
     * BigDecimal with its own scale. Double and Float go through fromDouble and can yield null.
     */
    static HashMap<Class<? extends Number>, Converter> getTypeHandlers() {
        if (TYPE_HANDLERS == null) {
            TYPE_HANDLERS = new HashMap<>();
            TYPE_HANDLERS.put(ScaledDecimal.class, new Converter() {

                @Override
                ScaledDecimal convert(Number number) {
                    return toScaled(number);
                }

                @Override
                FormulaNumber convertWithCurrency(Number number, boolean isCurrency) {
                    return toScaledWithCurrency(number, isCurrency);
                }

                ScaledDecimal toScaled(Number number) {
                    return (ScaledDecimal)number;
                }

                // Copies only when the currency flag has to change, so the shared argument is
                // never altered.
                ScaledDecimal toScaledWithCurrency(Number number, boolean isCurrency) {
                    ScaledDecimal scaledDecimal = (ScaledDecimal)number;
                    if (scaledDecimal.isCurrency() != isCurrency) {
                        scaledDecimal = scaledDecimal.copy();
                        scaledDecimal.currency = isCurrency;
                        return scaledDecimal;
                    }
                    return scaledDecimal;
                }

            });
            Converter handler = new Converter() {

                @Override
                ScaledDecimal convert(Number number) {
                    return toScaled(number);
                }

                @Override
                FormulaNumber convertWithCurrency(Number number, boolean isCurrency) {
                    return toScaledWithCurrency(number, isCurrency);
                }

                ScaledDecimal toScaled(Number number) {
                    return new ScaledDecimal(number.intValue());
                }

                ScaledDecimal toScaledWithCurrency(Number number, boolean isCurrency) {
                    ScaledDecimal scaledDecimal = new ScaledDecimal(number.intValue());
                    scaledDecimal.currency = isCurrency;
                    return scaledDecimal;
                }

            };
            TYPE_HANDLERS.put(Integer.class, handler);
            TYPE_HANDLERS.put(Short.class, handler);
            TYPE_HANDLERS.put(Byte.class, handler);
            TYPE_HANDLERS.put(Long.class, new Converter() {

                @Override
                ScaledDecimal convert(Number number) {
                    return toScaled(number);
                }

                @Override
                FormulaNumber convertWithCurrency(Number number, boolean isCurrency) {
                    return toScaledWithCurrency(number, isCurrency);
                }

                ScaledDecimal toScaled(Number number) {
                    return new ScaledDecimal(number.longValue());
                }

                ScaledDecimal toScaledWithCurrency(Number number, boolean isCurrency) {
                    ScaledDecimal scaledDecimal = new ScaledDecimal(number.longValue());
                    scaledDecimal.currency = isCurrency;
                    return scaledDecimal;
                }

            });
            handler = new Converter() {

                @Override
                ScaledDecimal convert(Number number) {
                    return toScaled(number);
                }

                @Override
                FormulaNumber convertWithCurrency(Number number, boolean isCurrency) {
                    return toScaledWithCurrency(number, isCurrency);
                }

                ScaledDecimal toScaled(Number number) {
                    return fromDouble(number.doubleValue(), false);
                }

                ScaledDecimal toScaledWithCurrency(Number number, boolean isCurrency) {
                    return fromDouble(number.doubleValue(), isCurrency);
                }

            };
            TYPE_HANDLERS.put(Double.class, handler);
            TYPE_HANDLERS.put(Float.class, handler);
            TYPE_HANDLERS.put(BigDecimal.class, new Converter() {

                @Override
                ScaledDecimal convert(Number number) {
                    return toScaled(number);
                }

                @Override
                FormulaNumber convertWithCurrency(Number number, boolean isCurrency) {
                    ScaledDecimal scaledDecimal = new ScaledDecimal((BigDecimal)number);
                    scaledDecimal.currency = isCurrency;
                    return scaledDecimal;
                }

                ScaledDecimal toScaled(Number number) {
                    return new ScaledDecimal((BigDecimal)number);
                }

            });
        }
        return TYPE_HANDLERS;
    }

    /**
     * The magnitude array is cloned, so in-place arithmetic on the copy leaves this number
     * unchanged.
     */
    public ScaledDecimal copy() {
        ScaledDecimal result = (ScaledDecimal)super.copyAsNumber();
        result.value = value.clone();
        // The copy is usually changed next, so its hash is computed afresh.
        result.hashCache = Integer.MIN_VALUE;
        return result;
    }

    @Override
    public FormulaNumber add(Number constantNumber) {
        ScaledDecimal constantScaledDecimal;
        if ((constantScaledDecimal = fromNumber(constantNumber)) == null) {
            return new DoubleNumber(doubleValue() + constantNumber.doubleValue(), currency);
        }
        // When the argument is itself a ScaledDecimal, a copy of this is added to so neither
        // operand changes. Otherwise the converted constant is a fresh object: it takes this
        // number's currency and receives the sum, while this is only read.
        if (constantScaledDecimal == constantNumber) {
            return this.copy().addInPlace(constantScaledDecimal);
        }

        constantScaledDecimal.currency = currency;
        return constantScaledDecimal.addInPlace(this);
    }

    @Override
    public boolean isCurrency() {
        return currency;
    }

    @Override
    public boolean isZero() {
        if (!positive) {
            return false;
        }
        for (int i = 0; i < value.length; i++) {
            if (value[i] != 0) {
                return false;
            }
        }
        return true;
    }

    @Override
    public FormulaNumber subtract(Number constantNumber) {
        ScaledDecimal constantScaledDecimal;
        if ((constantScaledDecimal = fromNumber(constantNumber)) == null) {
            return new DoubleNumber(doubleValue() - constantNumber.doubleValue(), currency);
        }
        if (constantScaledDecimal == constantNumber) {
            return this.copy().subtractInPlace(constantScaledDecimal);
        }

        // Computes (-constant) + this on the fresh constant, which equals this minus the constant.
        constantScaledDecimal.positive = !constantScaledDecimal.positive;
        constantScaledDecimal.currency = currency;
        return constantScaledDecimal.addInPlace(this);
    }

    @Override
    public FormulaNumber multiply(Number constantNumber) throws FormulaException {
        ScaledDecimal constantScaledDecimal;
        if ((constantScaledDecimal = fromNumber(constantNumber)) == null) {
            return new DoubleNumber(doubleValue() * constantNumber.doubleValue(), currency);
        }
        // Same ownership rule as add. Note that multiplyInPlace can return a different object from
        // its receiver.
        if (constantScaledDecimal == constantNumber) {
            return this.copy().multiplyInPlace(constantScaledDecimal);
        }

        return constantScaledDecimal.multiplyInPlace(this);
    }

    @Override
    public FormulaNumber divide(Number constantNumber) throws FormulaException {
        // The quotient is computed in double and kept as a ScaledDecimal only when fromDouble
        // finds an exact form with at most 7 decimals.
        double c1 = constantNumber.doubleValue();
        boolean currency2 = currency(constantNumber, c1);
        double dres = doubleValue() / c1;
        ScaledDecimal res = fromDouble(dres, currency2);
        if (res == null) {
            return new DoubleNumber(dres, currency2);
        }
        return res;

    }

    @Override
    public FormulaNumber integerDivide(Number constantNumber) throws FormulaException {
        double c1 = constantNumber.doubleValue();
        // The dividend is rounded to a whole number first, with ties to even, and the quotient is
        // then truncated toward zero. Example: 7.5 integer-divided by 2 rounds to 8 and gives 4,
        // while 6.5 rounds to 6 and gives 3.
        double dres = Math.rint(doubleValue()) / c1;
        dres = dres < 0 ? Math.ceil(dres) : Math.floor(dres);
        boolean currency2 = currency(constantNumber, c1);
        ScaledDecimal res = fromDouble(dres, currency2);
        if (res == null) {
            return new DoubleNumber(dres, currency2);
        }
        return res;
    }

    @Override
    public FormulaNumber modulo(Number constantNumber) throws FormulaException {
        // Both operands are rounded to whole numbers, and the remainder keeps the dividend's sign.
        // Example: 7.4 mod 2.6 becomes 7 % 3, which is 1.
        double c1 = Math.rint(doubleValue());
        double c2 = Math.rint(constantNumber.doubleValue());

        double dres = c1 % c2;
        boolean currency2 = currency(constantNumber, c2);
        ScaledDecimal res = fromDouble(dres, currency2);
        if (res == null) {
            return new DoubleNumber(dres, currency2);
        }
        return res;
    }

    @Override
    public FormulaNumber negate() {
        // Zero is returned unchanged, so negation never makes a negative zero.
        if (isZero()) {
            return this;
        }
        ScaledDecimal result = copy();
        result.positive = !result.positive;
        return result;
    }

    /**
     * Returns this itself when the scale already matches. A negative target divides with half-up
     * rounding and then multiplies back to scale 0. Example: 1250 to scale -2 gives 12.5, which
     * rounds to 13, and the result is 1300 at scale 0. The copy is left in half-even mode.
     */
    public ScaledDecimal setScaleHalfUp(int scale) {
        if (this.scale == scale) {
            return this;
        }
        ScaledDecimal scaled = copy();
        scaled.roundingMode = BigDecimal.ROUND_HALF_UP;
        scaled.setScale(scale);
        if (scale < 0) {
            scaled.setScale(0);
        }
        scaled.roundingMode = BigDecimal.ROUND_HALF_EVEN;
        return scaled;
    }

    @Override
    public FormulaNumber setScale2(int scale, int roundMode) {
        return setScaleWithRounding(scale, roundMode);
    }

    /**
     * Half-up is handled by setScaleHalfUp; every other mode goes through BigDecimal.setScale. For
     * ROUND_UNNECESSARY, BigDecimal throws ArithmeticException when rounding would be needed.
     */
    public ScaledDecimal setScaleWithRounding(int scale, int roundMode) {
        if (this.scale == scale) {
            return this;
        }
        if (roundMode == BigDecimal.ROUND_HALF_UP) {
            return setScaleHalfUp(scale);
        }
        ScaledDecimal d = new ScaledDecimal(new BigDecimal(new BigInteger(this.toByteArray()), this.scale).setScale(
            scale,
            roundMode));
        d.currency = currency;
        return d;
    }

    @Override
    public FormulaNumber addAssign(Number constantNumber) {
        ScaledDecimal constantScaledDecimal;
        if ((constantScaledDecimal = fromNumber(constantNumber)) == null) {
            return new DoubleNumber(doubleValue() + constantNumber.doubleValue(), currency);
        }

        // Mutates this number when the argument converts. Otherwise a new DoubleNumber is returned
        // and this is left unchanged, so callers must use the return value.
        return addInPlace(constantScaledDecimal);
    }

    @Override
    public FormulaNumber multiplyAssign(Number constantNumber) throws FormulaException {
        ScaledDecimal constantScaledDecimal;
        if ((constantScaledDecimal = fromNumber(constantNumber)) == null) {
            return new DoubleNumber(doubleValue() * constantNumber.doubleValue(), currency);
        }

        // multiplyInPlace returns a separate object for multi-word multipliers, so only the
        // returned value is the product.
        return multiplyInPlace(constantScaledDecimal);
    }

    @Override
    public FormulaNumber divideAssign(Number constantNumber) throws FormulaException {
        double c1 = constantNumber.doubleValue();
        boolean currency2 = currency(constantNumber, c1);
        double dres = doubleValue() / c1;
        if (dres > Long.MAX_VALUE || dres < Long.MIN_VALUE) {
            return new DoubleNumber(dres, currency2);
        }
        // Same search as fromDouble, but the result is written into this number, together with the
        // currency and a reset hash.
        for (int i = 0; i < POWERS_OF_TEN.length; i++) {
            double toCheck = dres * POWERS_OF_TEN[i];
            long cast = (long)toCheck;
            if (toCheck == cast) {
                setValue(cast);
                this.scale = i;
                this.currency = currency2;
                this.hashCache = Integer.MIN_VALUE;
                return this;
            }
        }
        return new DoubleNumber(dres, currency2);
    }

    @Override
    public FormulaNumber copyAsNumber() {
        return copy();
    }

    @Override
    public int compareTo(Object o) {
        // Arguments that are not a FormulaNumber make the cast throw ClassCastException.
        return compareValue((FormulaNumber)o);
    }

    @Override
    public Object clone() throws CloneNotSupportedException {
        return copy();
    }

}
