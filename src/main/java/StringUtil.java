import javax.microedition.lcdui.Font;

/**
 * Utilidades para separar cadenas por un separador y partir texto en lineas.
 */
public final class StringUtil
{
    /*----------------------------------------------------------------------------*/
    /** Returns a List of substrings separated by a separator char */
    public static String[] split( String str, char sep )
    {
        // "a||b" gives {"a","","b"}; a trailing separator yields a trailing empty string; a string
        // without the separator comes back as a one-element array holding the same string.
        int groupStart = 0;
        char[] tempChars = str.toCharArray();

        CommandSet parts = null;

        for ( int i = 0; i < tempChars.length; ++i )
        {
            if ( tempChars[ i ] == sep )
            {
                // The list is created only once a separator is found.
                if ( parts == null ) parts = new CommandSet();
                String part = new String( tempChars, groupStart, i - groupStart );
                parts.add( part );
                groupStart = i + 1;
            }
        }
        if ( parts == null ) return new String[]{ str };

        String part = new String( tempChars, groupStart, tempChars.length - groupStart );
        parts.add( part );

        return (String[])parts.toArray( new String[ parts.size() ] );
    } //public static String[] split( String str, char sep )

    /*----------------------------------------------------------------------------*/
    public static String[] wrapText( String value, Font font, int firstLineWidth, int lineWidth )
    {
        /// If no wrapping is desired, return the whole
        if ( firstLineWidth <= 0 || lineWidth <= 0 ) return new String[]{ value };

        /// Determine if value uses manual line breaks
        boolean useLineBreak = ( value.indexOf( '\n' ) != -1 );

        /// String is shorter than the maximum wrapping width and newline feeds were not requested
        int i;
        int w = font.stringWidth( value );

        // firstLineWidth limits the first line only; every later line uses lineWidth. A zero or
        // negative width disables wrapping.
        if ( w <= firstLineWidth && !useLineBreak ) return new String[]{ value };

        char[] charArray = null;

        CommandSet lines = new CommandSet();

        /*--------------------------------------------------------*/
        /// Line wrap when not using line breaks
        if ( !useLineBreak )
        {
            wrapLine( value, font, w, firstLineWidth, lineWidth, lines );
        }
        else
        {
            int startPos = 0;

            charArray = value.toCharArray();

            char c = ' ';

            for ( i = 0; i < charArray.length; ++i )
            {
                c = charArray[ i ];

                // Each '\n' closes a segment; any other final character belongs to the last segment.
                if ( c != '\n' && i != charArray.length - 1 ) continue;

                String line = null;
                if ( c != '\n' ) line = new String( charArray, startPos, i + 1 - startPos );
                else line = new String( charArray, startPos, i - startPos );

                w = font.stringWidth( line );

                if ( w <= firstLineWidth )
                {
                    lines.add( line );
                }
                else
                {
                    wrapLine( line, font, w, firstLineWidth, lineWidth, lines );
                }

                startPos = i + 1;
                // Only the first segment gets firstLineWidth.
                firstLineWidth = lineWidth;
            } //for ( i = 0; i < charArray.length; ++i )
            // A trailing newline adds an empty last line.
            if ( c == '\n' ) lines.add( "" );
        } //else

        return (String[])lines.toArray( new String[ lines.size()] );
    }

    /*----------------------------------------------------------------------------*/
    public static void wrapLine( String value, Font font, int valueWidth, int firstLineWidth, int lineWidth, CommandSet lines )
    {
        int i, startPos, lastSpacePos, w, lastSpaceWidth;
        char[] charArray = value.toCharArray();

        startPos = 0;
        lastSpacePos = -1;
        lastSpaceWidth = 0;
        w = 0;

        for ( i = 0; i < charArray.length; ++i )
        {
            // Width is accumulated character by character until it reaches the limit.
            w += font.charWidth( charArray[ i ] );
            if ( charArray[ i ] == '\n' )
            {
                lines.add( new String( charArray, startPos, i - startPos ) );
                lastSpacePos = -1;
                startPos = i + 1;
                w = 0;
                firstLineWidth = lineWidth;
                i = startPos;
            }
            else if ( w >= firstLineWidth && i > 0 )
            {
                // With no space on the line, the word is broken mid-word just before the
                // overflowing character.
                if ( lastSpacePos == -1 )
                {
                    System.out.println( "value=" + value + ", i=" + i + ", startPos=" + startPos );
                    lines.add( new String( charArray, startPos, i - startPos ) );
                    startPos = i;
                    w = font.charWidth( charArray[ i ] );
                }
                else
                {
                    /// Remove the width of everything after the last space
                    w -= lastSpaceWidth;
                    lines.add( new String( charArray, startPos, lastSpacePos - startPos ) );
                    startPos = lastSpacePos + 1;
                    lastSpacePos = -1;
                }
                firstLineWidth = lineWidth;
            }
            else if ( charArray[ i ] == ' ' || charArray[ i ] == '\t' )
            {
                lastSpacePos = i;
                lastSpaceWidth = w;
            }
        } //for ( i = 0; i < charArray.length; ++i )
        // The remainder is always added, even when it is empty.
        lines.add( new String( charArray, startPos, charArray.length - startPos ) );

    }
}
