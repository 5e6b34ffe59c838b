package com.inet.report.util;

import java.text.DateFormat;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.text.Format;
import java.text.NumberFormat;
import java.util.Currency;
import java.util.HashSet;
import java.util.Locale;
import java.util.TimeZone;

/**
 * Format factory. Create the formats for the values in the report.
 */
public class FormatFactory {

    /**
     * Zeros for the values.
     */
    private static final char[] zeroDigits =
    {'0', '\u0660', '\u06f0', '\u0966', '\u09e6', '\u0a66', '\u0ae6', '\u0b66', '\u0be6', '\u0c66', '\u0ce6',
     '\u0d66', '\u0e50', '\u0ed0', '\u0f20', '\u1040', '\u1369', '\u17e0', '\u1810'};

    /**
     * @param locale the locale
     * @param dateOrder date order from the user config
     * @param yearType year type config from the user config
     * @param monthType month type config from the user config
     * @param dayType day type type config from the user config
     * @param dayOfWeekType dayOfWeek type config from the user config
     * @param dateWindowsDefaultType date format type config from the user config
     * @param eraType era type config from the user config
     * @param calendarType calendar type config for the formatter from the user config
     * @param datePrefix prefix before the date value
     * @param dateFirstSeparator first separator in the date format
     * @param dateSecondSeparator second separator in the date format
     * @param dateSufix sufix after the date value
     * @param weekSep a separator dayOfWeek and day in the date value
     * @param dayOfWeekPosition place for the dayOfWeek in the date
     * @param dayOfWeekEnclosure enclosure symbols around the dayOfWeek for the date value
     * @param numeralLanguage numeral language option (index of the zero digit, other values use the locale)
     * @param timezone the timezone, if null, does not change the timezone
     * @return the format
     */
    public static DateFormat createDateFormat( Locale locale, int dateOrder, int yearType, int monthType, int dayType,
            int dayOfWeekType, int dateWindowsDefaultType, int eraType, int calendarType, String datePrefix,
            String dateFirstSeparator, String dateSecondSeparator, String dateSufix, String weekSep,
            int dayOfWeekPosition, int dayOfWeekEnclosure, int numeralLanguage, TimeZone timezone )
    {
        DateFormat format;

        // Only 0, 1 and 3 pick a locale style. 2 and every other value build a CustomDateFormat
        // from the separate date parts.
        switch( dateWindowsDefaultType )
        {
            case 0:
                format = DateFormat.getDateInstance( DateFormat.FULL, locale );
                break;
            case 1:
                format = DateFormat.getDateInstance( DateFormat.SHORT, locale );
                break;
            case 3:
                format = DateFormat.getDateInstance( DateFormat.MEDIUM, locale );
                break;
            default:
                format = new CustomDateFormat( dateOrder, yearType, monthType, dayType, dayOfWeekType, eraType,
                        calendarType, datePrefix, dateFirstSeparator, dateSecondSeparator, dateSufix, weekSep,
                        dayOfWeekPosition, dayOfWeekEnclosure, locale, getZeroDigit( locale, numeralLanguage ) );
        }

        // This applies to the locale styles too, so their day and year digits follow the numeral
        // language. If no digit is chosen, the locale's own digits stay.
        setZeroDigit( format.getNumberFormat(), locale, numeralLanguage );
        // A null timezone keeps the zone the format was created with.
        if( timezone != null ) {
            format.setTimeZone( timezone );
        }

        return format;
    }

    /**
     * @param locale the locale
     * @param defaultTimeFormat the style of the time
     * @param timeBase time base (12 hours or 24)
     * @param amPmOrder order of am and pm text in the string
     * @param hourType type for the hour
     * @param minuteType type for the minute
     * @param secondType type for the second
     * @param hourMinuteSeperator separator string between hours and minutes
     * @param minuteSecondSeperator separator string between minutes and seconds
     * @param amString string to use for am time (as defined by user)
     * @param pmString string to use for pm time (as defined by user)
     * @param numeralLanguage numeral language option (index of the zero digit, other values use the locale)
     * @param timezone the timezone, if null, does not change the timezone
     * @return the format
     */
    public static DateFormat createTimeFormat( Locale locale, int defaultTimeFormat, int timeBase, int amPmOrder,
            int hourType, int minuteType, int secondType, String hourMinuteSeperator, String minuteSecondSeperator,
            String amString, String pmString, int numeralLanguage, TimeZone timezone )
    {
        DateFormat format;

        // Only 2 builds the custom time format from the separate parts. Every other value uses a
        // locale time style.
        if( defaultTimeFormat == 2 )
        {
            format = new CustomTimeFormat( timeBase, amPmOrder, hourType, minuteType, secondType, hourMinuteSeperator,
                    minuteSecondSeperator, amString, pmString, getZeroDigit( locale, numeralLanguage ) );
        } else
        {
            int style;
            switch( defaultTimeFormat )
            {
                // Time type 0 maps to LONG, not FULL as in the date format.
                case 0:
                    style = DateFormat.LONG;
                    break;
                case 1:
                    style = DateFormat.SHORT;
                    break;
                case 3:
                    style = DateFormat.MEDIUM;
                    break;
                // Unknown types fall back to MEDIUM, the same as type 3.
                default:
                    style = DateFormat.MEDIUM;

            }
            format = DateFormat.getTimeInstance( style, locale );
        }

        // The digit for the custom format was already passed in. This call covers the locale
        // styles.
        setZeroDigit( format.getNumberFormat(), locale, numeralLanguage );
        if( timezone != null ) {
            format.setTimeZone( timezone );
        }
        return format;
    }

    /**
     * Create the number or currency format out of the parameter and local.
     * 
     * @param locale the locale
     * @param numberFormatType the type of number
     * @param suppressIfZero suppress output if it is zero
     * @param negativeType format the negative number
     * @param useThousendSeperators true, if separators for thousands should be used
     * @param useLeadingZero true, if leading zero should be used
     * @param nDecimalPlaces number of decimal places
     * @param roundingDigits number of rounding digits
     * @param roundingMode rounding mode or 0
     * @param currencySymbolType type of the currency symbol
     * @param currencyPosition the position of the currency symbol
     * @param thousandSeperatorsSymbol a separator for thousands
     * @param decimalSeperatorsSymbol a separator for decimals
     * @param currencySymbol value for the currency symbol
     * @param currencySeparator separator value for the currency
     * @param valueType the type of the value
     * @param useOneCurrencySymbolPerPage use common currency symbol on a page if it has the same value
     * @param showZeroAs a string that is used if the value is zero
     * @param reverseSign if <code>true</code> the sign is reversed before it is formatted
     * @param numeralLanguage numeral language option (index of the zero digit, other values use the locale)
     * @return a number format with defined parameters
     */
    public static Format createNumberFormat( Locale locale, int numberFormatType, boolean suppressIfZero,
            int negativeType, boolean useThousendSeperators, boolean useLeadingZero, int nDecimalPlaces,
            int roundingDigits, int roundingMode, int currencySymbolType, boolean useOneCurrencySymbolPerPage,
            int currencyPosition, String thousandSeperatorsSymbol, String decimalSeperatorsSymbol,
            String currencySymbol, String currencySeparator, int valueType, String showZeroAs, boolean reverseSign,
            int numeralLanguage )
    {
        NumberFormat format;
        // Type 2 returns directly, so the currency override and the locale formats below never
        // apply to it.
        if( numberFormatType == 2 )
        {
            return new CustomNumberFormat( suppressIfZero, negativeType, useThousendSeperators, useLeadingZero,
                    nDecimalPlaces, roundingDigits, roundingMode, currencySymbolType, currencyPosition,
                    thousandSeperatorsSymbol, decimalSeperatorsSymbol, currencySymbol, currencySeparator, showZeroAs,
                    reverseSign, getZeroDigit( locale, numeralLanguage ) );
        }
        // Any currency symbol type other than 0 turns every type except integer (3) and percent
        // (5) into currency (6). For example, type 4 with symbol type 1 becomes 6.
        if( currencySymbolType != 0
                && numberFormatType != 3 && numberFormatType != 5 )
        {
            numberFormatType = 6;
        }
        switch( numberFormatType )
        {
            case 3:
                format = NumberFormat.getIntegerInstance( locale );
                break;
            case 4:
                format = NumberFormat.getNumberInstance( locale );
                format.setMinimumFractionDigits( nDecimalPlaces );
                format.setMaximumFractionDigits( nDecimalPlaces );
                break;
            case 5:
                format = NumberFormat.getPercentInstance( locale );
                format.setMinimumFractionDigits( nDecimalPlaces );
                format.setMaximumFractionDigits( nDecimalPlaces );
                currencySymbolType = 0;
                break;
            case 6:
                format = NumberFormat.getCurrencyInstance( locale );
                // This branch is reached only when the caller asked for type 6 with symbol type 0.
                // The currency format is then swapped for a plain number format without a symbol.
                if( currencySymbolType == 0 )
                {
                    // Set decimal places separately
                    NumberFormat numberFormat = NumberFormat.getNumberInstance( locale );
                    Currency currency = format.getCurrency();
                    if( currency != null )
                    {
                        // A request for 2 decimal places is read as "use the currency's own
                        // precision". For example, a currency with 0 default digits prints no
                        // decimals.
                        if( nDecimalPlaces == 2 )
                        {
                            int currencyDefaultDecimalPlaces = currency.getDefaultFractionDigits();
                            // Currency returns -1 when no default fraction digits apply. That case
                            // is treated as 2.
                            if( currencyDefaultDecimalPlaces == -1 )
                            {
                                currencyDefaultDecimalPlaces = 2;
                            }
                            int currencyDecimalPlaces = format.getMinimumFractionDigits();

                            // If the locale currency format fixes its digit count, the currency
                            // default is used as both min and max. Otherwise the minimum is the
                            // smaller of the two and the maximum is the currency default.
                            if( currencyDecimalPlaces == format.getMaximumFractionDigits() )
                            {
                                numberFormat.setMinimumFractionDigits( currencyDefaultDecimalPlaces );
                                numberFormat.setMaximumFractionDigits( currencyDefaultDecimalPlaces );
                            } else
                            {
                                numberFormat.setMinimumFractionDigits( Math.min( currencyDefaultDecimalPlaces,
                                        currencyDecimalPlaces ) );
                                numberFormat.setMaximumFractionDigits( currencyDefaultDecimalPlaces );
                            }
                        } else
                        {
                            numberFormat.setMinimumFractionDigits( nDecimalPlaces );
                            numberFormat.setMaximumFractionDigits( nDecimalPlaces );
                        }
                        format = numberFormat;
                    } else
                    {
                        // Without a Currency the locale currency format is kept, symbol included,
                        // with exactly 2 decimals.
                        format.setMinimumFractionDigits( 2 );
                        format.setMaximumFractionDigits( 2 );
                    }
                } else
                {
                    format.setMinimumFractionDigits( nDecimalPlaces );
                    format.setMaximumFractionDigits( nDecimalPlaces );
                }
                break;
            default:
                format = NumberFormat.getNumberInstance( locale );
        }

        // As for the date and time formats, the digits follow the numeral language. If no digit is
        // chosen, the locale's own digits stay.
        setZeroDigit( format, locale, numeralLanguage );
        // Only what the pattern and the symbols hold carries over to the result. The locale
        // factories must return a DecimalFormat, otherwise the cast throws ClassCastException.
        return new CustomNumberFormat( ( (DecimalFormat)format ).toPattern(),
                ( (DecimalFormat)format ).getDecimalFormatSymbols() );

    }

    /**
     * Set the zero digit for the number format depends on the local and the user config.
     * 
     * @param numberFormat number format
     * @param locale the locale
     * @param numeralLanguage numeral language option (index of the zero digit, other values use the locale)
     */
    public static void setZeroDigit( NumberFormat numberFormat, Locale locale, int numeralLanguage )
    {
        // A null format is ignored, so callers can pass getNumberFormat() unchecked.
        if( numberFormat == null )
        {
            return;
        }

        char lzeroDigit = getNumeralZeroDigit( locale, numeralLanguage );
        // 0 means no digit was chosen, so the locale's digits are left as they are.
        if( lzeroDigit != 0 )
        {
            DecimalFormat format = (DecimalFormat)numberFormat;
            DecimalFormatSymbols symbols = format.getDecimalFormatSymbols();
            // The symbols are written back to the format so the change takes effect. When the
            // digit already matches, nothing is rebuilt.
            if( lzeroDigit != symbols.getZeroDigit() )
            {
                symbols.setZeroDigit( lzeroDigit );
                format.setDecimalFormatSymbols( symbols );
            }
        }
    }

    /**
     * Get the zero digit for the local and user configuration. If config to use the digit from the locale is used, and
     * no digit is found in the locale, latin zero is used.
     * 
     * @param locale the locale
     * @param numeralLanguage numeral language option (index of the zero digit, other values use the locale)
     * @return the zero digit
     */
    public static char getZeroDigit( Locale locale, int numeralLanguage )
    {
        char lzeroDigit = getNumeralZeroDigit( locale, numeralLanguage );
        // The custom formats always need a real digit, so "no choice" falls back to the Latin
        // zero.
        if( lzeroDigit == 0 )
        {
            lzeroDigit = '0'; //latin number 0
        }
        return lzeroDigit;
    }

    /**
     * Get the zero digit for the local and user configuration.
     * 
     * @param locale the locale
     * @param numeralLanguage numeral language option (index of the zero digit, other values use the locale)
     * @return the zero digit or 0
     */
    private static char getNumeralZeroDigit( Locale locale, int numeralLanguage )
    {
        // Indexes 0 to 18 select from the table. Negative or larger values fall through to the
        // locale.
        if( numeralLanguage >= 0 && numeralLanguage < zeroDigits.length )
        {
            return zeroDigits[numeralLanguage];
        }
        // Only hi_IN (table index 3) and th_TH with variant TH (table index 12) pick a digit from
        // the locale. All other locales return 0.
        switch( locale.getLanguage() )
        {
            case "hi":
                if( "IN".equals( locale.getCountry() ) )
                {
                    return zeroDigits[3];
                }
                break;
            case "th":
                if( "TH".equals( locale.getCountry() ) && "TH".equals( locale.getVariant() ) )
                {
                    return zeroDigits[12];
                }
        }
        // 0 is the "no digit chosen" marker that the callers test for.
        return 0;
    }

    /**
     * Appends the value as decimal digits, padded with leading zeros to the given number of digits.
     *
     * @param appendHere the buffer to append the padded number to
     * @param value the value to append padded
     * @param zeroPad the number of digits; if not positive, the digit count of the value is added to it
     * @param charPad the character used for the digit zero
     * @return the appended buffer
     */
    static StringBuffer appendPaddedNumber( StringBuffer appendHere, int value, int zeroPad, char charPad )
    {
        // A non-positive zeroPad gets the digit count of the value added. For value 345, zeroPad 0
        // becomes 3 and zeroPad -1 becomes 2, giving "45". A value of 0 counts as one digit.
        if( zeroPad <= 0 )
        {
            int rest = value;
            do
            {
                zeroPad++;
                rest /= 10;
            } while( rest > 0 );
        }

        // divisor starts at 10^(zeroPad-1). For value 7 and zeroPad 3 it is 100, so the output is
        // "007".
        int divisor = 1;
        for( int pow = 1; pow < zeroPad; pow++ )
        {
            divisor *= 10; // Math.pow(10, pow)
        }

        // Digits above zeroPad are dropped. Value 1234 with zeroPad 2 gives "34".
        for( int pos = 0; pos < zeroPad; pos++ )
        {
            // Each digit is an offset from charPad, so charPad must be a zero whose nine following
            // chars are its digits in order.
            appendHere.append( (char)( ( ( value / divisor ) % 10 ) + charPad ) );
            divisor /= 10;
        }
        return appendHere;
    }

    /**
     * Names of getters that are excluded.
     */
    public static final HashSet<String> EXCLUDED_GETTER = new HashSet<String>();
    /**
     * Filled once when the class loads. Lookups compare exact, case-sensitive getter names.
     */
    static
    {
        EXCLUDED_GETTER.add( "getDateWindowsDefaultType" );
        EXCLUDED_GETTER.add( "getReverseSignForDisplay" );
        EXCLUDED_GETTER.add( "getLineSpacing" );
        EXCLUDED_GETTER.add( "getUseSystemDefaultFormat" );
        EXCLUDED_GETTER.add( "getUnderline" );
        EXCLUDED_GETTER.add( "getEndSection" );
        EXCLUDED_GETTER.add( "getX2" );
        EXCLUDED_GETTER.add( "getY2" );
        EXCLUDED_GETTER.add( "getX" );
        EXCLUDED_GETTER.add( "getY" );
        EXCLUDED_GETTER.add( "getWidth" );
        EXCLUDED_GETTER.add( "getHeight" );
        EXCLUDED_GETTER.add( "getText" );
        EXCLUDED_GETTER.add( "getField" );
        EXCLUDED_GETTER.add( "getImageKeyFormula" );
        EXCLUDED_GETTER.add( "getImageLocationFormula" );
        EXCLUDED_GETTER.add( "getRealReferencedObjectCount" );
        EXCLUDED_GETTER.add( "getReferencedObjectCount" );
        EXCLUDED_GETTER.add( "getReferencedObjects" );
        EXCLUDED_GETTER.add( "getType" );
        EXCLUDED_GETTER.add( "getTypeAsString" );
        EXCLUDED_GETTER.add( "isInCrossTab" );
        EXCLUDED_GETTER.add( "getHyperlinkType" );
        EXCLUDED_GETTER.add( "getPropertyFormulas" );
        EXCLUDED_GETTER.add( "getEngine" );
        EXCLUDED_GETTER.add( "getParent" );
        EXCLUDED_GETTER.add( "getParentParagraph" );
        EXCLUDED_GETTER.add( "getPartCount" );
        EXCLUDED_GETTER.add( "getPart" );
        EXCLUDED_GETTER.add( "getClass" );
        EXCLUDED_GETTER.add( "isDOMParser" );
    }
}
