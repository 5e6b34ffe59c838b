package com.inet.font.truetype;

import com.inet.font.FontFamily;
import com.inet.font.FontFamilyRegistry;
import com.inet.font.cache.FontKeys;
import com.inet.font.layout.FontLayoutCache;
import com.inet.font.layout.UnicodeFontLayout;
import com.inet.font.unicode.CharBlock;
import com.inet.font.unicode.UnicodeCharBlock;
import com.inet.logging.LogManager;

import java.io.Serializable;
import java.util.Comparator;
import java.util.List;
import java.util.Map;

import javax.annotation.Nullable;

/**
 * Resolves a fallback font for a unicode character.
 */
public class FallbackFontResolver implements Serializable
{

    public enum OutputMode
    {
        JAVA,
        PDF,
        PS
    }

    /**
     * Excluded from serialization, unlike the other fields.
     */
    private transient FontLayoutCache layoutCache;

    private Map                     fontMap;

    private com.inet.font.FontProvider             fontSource;

    private OutputMode              outputMode;

    /**
     * Create a new instance.
     * 
     * @param layoutCache the font layout cache
     * @param fontMap map containing the fonts
     * @param fontSource the font source to get fonts by name and style
     * @param outputMode the output mode
     */
    public FallbackFontResolver( FontLayoutCache layoutCache, Map fontMap, com.inet.font.FontProvider fontSource,
                          OutputMode outputMode )
    {
        this.layoutCache = layoutCache;
        this.fontMap = fontMap;
        this.fontSource = fontSource;
        this.outputMode = outputMode;

    }

    /**
     * @param unicode the Unicode character to find the fallback font for.
     * @param font the orignal font was used
     * @param fontSize the Fontsize for which the font will be used.
     * @param fontStyle the Font-Style for which the font will be used.
     * @return a UnicodeFontLayout containing the font and some internal data. Returns null when not font could be
     * found.
     */
    @Nullable
    UnicodeFontLayout createFallbackFont( int unicode, TrueTypeFont font, int fontSize,
                                                    int fontStyle )
    {
        // The third argument is the style parameter of createFontForChar.
        TrueTypeFont fontForChar = createFontForChar( unicode, font, fontStyle );
        if( fontForChar != null )
        {
            // Layouts are shared per fallback font name, size and style, so repeated fallbacks for
            // the same font reuse one layout.
            UnicodeFontLayout fontLayout = (UnicodeFontLayout)layoutCache.getLayout( fontForChar.getFontName(), fontSize, fontStyle );
            if( fontLayout == null )
            {
                fontLayout = new UnicodeFontLayout( fontForChar, fontForChar.getFontName(), fontSize, fontStyle );
                // Registered so the next lookup with the same name, size and style finds it.
                layoutCache.addLayout( fontLayout );
            }
            return fontLayout;
        }
        return null;
    }

    /**
     * @return the map with the already loaded fonts
     */
    public Map getFontMap()
    {
        return fontMap;
    }

    /**
     * @return get the cache used for this resolver.
     */
    public FontLayoutCache getLayoutCache()
    {
        return layoutCache;
    }

    /**
     * Declaration order matters: findFallbackFamily passes values(), so this order is the priority
     * order, with layout type first and used/not yet used last.
     */
    private static enum FontSortCriterion
    {
        SORT_BY_LAYOUT_TYPE,
        SORT_BY_FONTFAMILY_TYPE,
        SORT_BY_RANK,
        SORT_BY_STYLE,
        SORT_BY_USED_OR_NOT_YET_USED
    }

    /**
     * Create a comparator for fonts sorting them according to some criteria.
     * 
     * @param type - The font type we require for the result
     * @param fontStyle - the font style needed.
     * @param fontMap the Font map
     * @param criteria a list of criterias in order of priority - highes priority first.
     * @return a Comparator for sorting fonts
     */
    private static Comparator<FontFamily> createFontFamilyComparator( String type,
                                                                     int fontStyle, final Map fontMap,
                                                                     FontSortCriterion... criteria )
    {

        return new FontFamilyComparator( type, fontStyle, fontMap, criteria );
    }

    /**
     * Criteria are checked in the given order and the first one that separates the two families
     * decides. The result is 0 only when every criterion ties. A negative result means the first
     * argument is preferred.
     */
    private static class FontFamilyComparator implements Comparator
    {

        private FontSortCriterion[] sortCriteria;

        private String              fontFamilyClass;

        private int                 fontStyle;

        private Map                 fontMap;

        private FontFamilyComparator( String type, int fontStyle, final Map fontMap,
                                      FontSortCriterion[] criteria )
        {
            this.fontFamilyClass = type;
            this.fontStyle = fontStyle;
            this.sortCriteria = criteria;
            this.fontMap = fontMap;
        }

        public int compareFamilies( final FontFamily first, final FontFamily second )
        {
            for( FontSortCriterion criterion : sortCriteria )
            {
                switch( criterion )
                {
                    case SORT_BY_LAYOUT_TYPE:
                        /*
                         * Prefer fonts that are not Type1 fonts
                         */
                        if( first.isType1() != second.isType1() )
                        {
                            if( !first.isType1() )
                            {
                                return -1;
                            }
                            else
                            {
                                return 1;
                            }
                        }
                        break;
                    case SORT_BY_RANK:
                        // A lower rank is preferred: rank 2 against rank 5 gives -3, so first wins.
                        int rankDiff = first.getFontRank() - second.getFontRank();
                        if( rankDiff != 0 )
                        {
                            return rankDiff;
                        }
                        break;
                    case SORT_BY_USED_OR_NOT_YET_USED:
                        /*
                         * Prefer fonts of which an instance already exists.
                         */
                        String firstKey = FontKeys.createKey( first.getName(), fontStyle );
                        // The key uses the requested style, so a family that is loaded only in
                        // another style counts as not yet used.
                        Object firstFont = fontMap.get( firstKey );
                        String secondKey = FontKeys.createKey( second.getName(), fontStyle );
                        Object secondFont = fontMap.get( secondKey );
                        if( firstFont != null )
                        {
                            if( secondFont == null )
                            {
                                return -1;
                            }
                        }
                        else if( secondFont != null )
                        {
                            return 1;
                        }
                        break;
                    case SORT_BY_STYLE:
                        /*
                         * Prefer fonts which have the requested style
                         */
                        if( first.getStyle() == fontStyle )
                        {
                            if( second.getStyle() != fontStyle )
                            {
                                return -1;
                            }
                        }
                        else if( second.getStyle() == fontStyle )
                        {
                            return 1;
                        }
                        break;
                    case SORT_BY_FONTFAMILY_TYPE:
                        if( first.getFontType() == fontFamilyClass )
                        {
                            if( second.getFontType() != fontFamilyClass )
                            {
                                return -1;
                            }
                        }
                        else if( second.getFontType() == fontFamilyClass )
                        {
                            return 1;
                        }
                        break;
                    default:
                        break;
                }
            }
            return 0;
        }

        /**
         * Raw Comparator entry point; arguments that are not FontFamily throw ClassCastException.
         */
        @Override
        public int compare( Object o1, Object o2 )
        {
            return compareFamilies( (FontFamily)o1, (FontFamily)o2 );
        }

    }

    @Nullable
    public TrueTypeFont getFont( String fontFamily, int style )
    {
        // Only successful loads are cached, so a family that fails to load is retried on every
        // call.
        String lookup = FontKeys.createKey( fontFamily, style );
        TrueTypeFont font = (TrueTypeFont)getFontMap().get( lookup );
        if( font == null )
        {
            font = FontLoader.loadFont( fontFamily, style, fontSource,
                                                             true, getFontMap() );
            if( font != null )
            {
                getFontMap().put( lookup, font );
            }
        }
        return font;
    }

    /**
     * Find a family different from the current that is used as fallback for the specific character block. For
     * problematic fonts it is checked that the chosen character can be displayed in that font.
     * 
     * @param unicodeBlock to search for
     * @param fontType the type of the font to find (sans serif, serif, mono-spaced, ...)
     * @param fontName the current font name
     * @param fontStyle the style used (bold, italic, ...)
     * @param unicode the unicode id of the char we want to display.
     * @return the best matching family or null if none was found
     */
    @Nullable
    private FontFamily findFallbackFamily( CharBlock unicodeBlock, String fontType,
                                                           String fontName, int fontStyle, int unicode )
    {
        // Linear scan in registry order. A later family replaces the current choice only when it
        // compares strictly better, so on a tie the earlier family stays.
        List families = FontFamilyRegistry.getFamilies();
        FontFamily chosenFamily = null;
        for( int i = 0; i < families.size(); i++ )
        {
            FontFamily family = (FontFamily)families.get( i );
            if( family.isSymbolicFont() )
            {
                // symbolic fonts did not contain proper unicode
                continue;
            }
            // if the current name is null then we search for a font to specify. if the font is available we take it
            // if the current name is not null then we need a fallback for the character. So we must reject the current
            // font.
            if( fontName == null || !fontName.equals( family.getName() ) )
            {
                // Families without a block list are never chosen.
                List unicodeRanges = family.getUnicodeCharBlocks();
                if( unicodeRanges != null )
                {
                    if( unicodeRanges.contains( unicodeBlock ) )
                    {
                        if( chosenFamily != null )
                        {
                            // Uses every criterion in declaration order.
                            FontFamilyComparator comparator = (FontFamilyComparator)createFontFamilyComparator(
                                                                                                               fontType,
                                                                                                               fontStyle,
                                                                                                               fontMap,
                                                                                                               FontSortCriterion.values() );
                            if( comparator.compareFamilies( family, chosenFamily ) < 0 )
                            {
                                /*
                                 * Comparator says this font family is better
                                 */
                                if( family.getIsProblematic() )
                                {
                                    // we should check if that works as ttf
                                    String key = FontKeys.createKey( family.getName(), fontStyle );
                                    // The loaded font is stored in the shared map even if this
                                    // family is not chosen in the end.
                                    TrueTypeFont candidateFont = (TrueTypeFont)fontMap.get( key );
                                    if( candidateFont == null )
                                    {
                                        candidateFont = FontLoader.loadFont( family.getName(), fontStyle,
                                                                                     fontSource, true, null );
                                        fontMap.put( key, candidateFont );
                                    }
                                    // With a null fontName (findFamilyForChar) the display check
                                    // is skipped and the comparison alone decides. A font that
                                    // failed to load cannot display the character.
                                    if( fontName != null && ( candidateFont == null || !candidateFont.canDisplay( unicode ) ) )
                                    {
                                        // Keeps the previous choice; this family is not taken.
                                        continue;
                                    }
                                }
                                chosenFamily = family;
                            }
                        }
                        else
                        {
                            // The first family that covers the block is accepted without the
                            // problematic-font check. That check only applies when a later family
                            // would replace the choice.
                            chosenFamily = family;
                        }
                    }
                }
            }
        }
        return chosenFamily;
    }

    /**
     * Maps a code point to a loaded font of another family whose blocks cover it. The original
     * font's own family is always excluded.
     */
    private TrueTypeFont createFontForChar( int unicode, TrueTypeFont fontTTF,
                                                             int style )
    {
        TrueTypeFont font = null;
        String fontType = fontTTF.getFontType();
        if( fontType == null )
        {
            // A missing font type is only logged; the search continues with a null type.
            if( LogManager.getApplicationLogger().isDebug() )
            {
                LogManager.getApplicationLogger().debug(
                     "-------Font type for " + fontTTF.getFontName()
                         + " is not found" );
            }
        }
        CharBlock unicodeRange = UnicodeCharBlock.forCodePoint( unicode );

        FontFamily chosenFamily = findFallbackFamily( unicodeRange, fontType,
                                                             fontTTF.getFontName(), style, unicode );
        // Supplementary code points (above 0xFFFF, for example 0x1F600) get a second search
        // against the generic NON_PLAIN_0 block when no family claims their own block.
        if( chosenFamily == null && unicode > 0xFFFF )
        {
            chosenFamily = findFallbackFamily( UnicodeCharBlock.NON_PLAIN_0, fontType, fontTTF.getFontName(), style, unicode );
        }
        if( chosenFamily != null )
        {
            String lookup = FontKeys.createKey( chosenFamily.getName(), style );
            // Fonts are cached under family name plus style, so bold and plain of one family are
            // separate entries.
            font = (TrueTypeFont)fontMap.get( lookup );
            if( font == null )
            {
                font = FontLoader.loadFont( chosenFamily.getName(), style,
                                                                   fontSource, true, null );
                fontMap.put( lookup, font );
            }
        }
        return font;
    }

    /**
     * The source used to get fonts by name and style.
     * 
     * @return the font source
     */
    public Object getFontSource()
    {
        return fontSource;
    }

    /**
     * Find a family for the specific character block.
     * 
     * @param block to search for
     * @param fontType the type of the font to find (sans serif, serif, mono-spaced, ...)
     * @param fontStyle the style used (bold, italic, ...)
     * @return the best matching family or null if none was found
     */
    @Nullable
    public FontFamily findFamilyForChar( CharBlock block, String fontType, int fontStyle )
    {
        // A null fontName excludes no family and disables the canDisplay check, so the unicode
        // value 0 is never used.
        return findFallbackFamily( block, fontType, null, fontStyle, 0 );
    }

    /**
     * @return true if the fonts are used for Java output
     */
    public boolean isJavaOutput()
    {
        return outputMode == OutputMode.JAVA;
    }

}
