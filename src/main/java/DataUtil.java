/*
 * Converts between epoch milliseconds and the yyyy-MM-ddTHH:mm:ss text form, fetches an HTTP GET
 * body, percent-encodes URL parts and writes text files. fetchUrl does not return its outcome; it
 * leaves it in the static response and errorMessage fields, so callers read them right after the
 * call. saveBackup and saveLog build a file name from formatDateTime, with ':' replaced, and hand
 * it to writeFile, which creates any missing folders first.
 */
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Calendar;
import java.util.Date;

import javax.microedition.io.Connector;
import javax.microedition.io.HttpConnection;
import javax.microedition.io.file.FileConnection;

public class DataUtil {
	public DataUtil() {
	}

	private static Calendar calendar = Calendar.getInstance();

	/**
	 * Accepts fields separated by '-', 'T', ':' or blanks, as formatDateTime writes them, and
	 * reads them as local time. Any failure in the date part returns 0, including a null or short
	 * string.
	 */
	public static long parseDateTime( String dateTime )
	{
		long retVal = 0;
		try {
			String[] fields = StringUtil.split( dateTime.replace( 'T', ' ').replace( '-', ' ').replace( ':', ' '), ' ');
			int year = Integer.parseInt( fields[ 0 ] );
			// Calendar months start at 0, so text month 3 is stored as 2.
			int month = Integer.parseInt( fields[ 1 ] ) - 1;
			int day = Integer.parseInt( fields[ 2 ]);
			int hour;
			int minute;
			int second;
			// If fields 3 to 5 are missing or are not numbers, all three become 0, giving midnight
			// rather than a partial time.
			try {
				hour = Integer.parseInt( fields[ 3 ]);
				minute = Integer.parseInt( fields[ 4 ]);
				second = Integer.parseInt( fields[ 5 ]);
			} catch ( Exception e ) {
				hour = 0;
				minute = 0;
				second = 0;
			}
			Calendar cal = Calendar.getInstance();
			cal.set( Calendar.YEAR, year);
			cal.set( Calendar.MONTH, month);
			cal.set( Calendar.DAY_OF_MONTH, day);
			cal.set( Calendar.HOUR_OF_DAY, hour);
			cal.set( Calendar.MINUTE, minute);
			cal.set( Calendar.SECOND, second);
			// Otherwise the current milliseconds from getInstance would stay in the result.
			cal.set( Calendar.MILLISECOND, 0 );
			retVal = cal.getTime().getTime();
 } catch ( Exception e ) {
		}
		return retVal;
	}

	/**
	 * Writes the pattern parseDateTime reads, so the two round-trip to the second. If formatting
	 * throws, the exception text is returned instead.
	 */
	public static String formatDateTime( Date d )
	{
		String retVal = "";
		try {
			Calendar cal = Calendar.getInstance();
			cal.setTime( d );
			String month = "0" + ( cal.get( Calendar.MONTH ) + 1 );
			String day = "0" + cal.get( Calendar.DAY_OF_MONTH );
			String hour = "0" + cal.get( Calendar.HOUR_OF_DAY );
			String minute = "0" + cal.get( Calendar.MINUTE );
			String second = "0" + cal.get( Calendar.SECOND );
			// The '0' prefix plus the last two characters pads each part: 7 gives "07", while 12,
			// as "012", gives "12".
			month = month.substring( month.length() - 2 );
			day = day.substring( day.length() - 2 );
			hour = hour.substring( hour.length() - 2 );
			minute = minute.substring( minute.length() - 2 );
			second = second.substring( second.length() - 2 );
			retVal += cal.get( Calendar.YEAR) + "-" + month + "-" + day;
			retVal += "T" + hour + ":" + minute + ":" + second;
		} catch ( Exception e ) {
			retVal += e;
		}
		return retVal;
	}
   
    /**
     * Outcome of the last fetchUrl, shared by all callers. On success response holds the body and
     * errorMessage is null; on failure errorMessage starts with "ERROR: " and response is empty.
     */
    public static String response = null, errorMessage = null;
    
    
	/** Blanks are percent-encoded, as a URL (http or file) needs; no other character is escaped. */
	public static String encodeBlanks(String url) {
		StringBuffer encoded = new StringBuffer();
		for (int i = 0; i < url.length(); i++) {
			if (url.charAt(i) == ' ') encoded.append("%20");
			else encoded.append(url.charAt(i));
		}
		return encoded.toString();
	}

	/** Percent-encodes a query value as UTF-8 bytes, so that '&', '=', '%' or '#' in it stay data. */
	public static String encodeValue(String value) {
		StringBuffer sb = new StringBuffer();
		try {
			byte[] b = value.getBytes("UTF-8");
			for (int i = 0; i < b.length; i++) {
				// Masking with 0xFF maps the signed byte to 0..255, so both nibbles index the hex
				// digits. '&' becomes "%26", and 'é', bytes C3 A9, becomes "%C3%A9".
				char ch = (char) (b[i] & 0xFF);
				if ((ch >= 'A' && ch <= 'Z') || (ch >= 'a' && ch <= 'z') || (ch >= '0' && ch <= '9') || "-_.~".indexOf(ch) > -1) {
					sb.append(ch);
				} else {
					sb.append('%').append("0123456789ABCDEF".charAt(ch >> 4)).append("0123456789ABCDEF".charAt(ch & 0xF));
				}
			}
		} catch (Exception e) {
			System.out.println("Error encode " + e);
		}
		return sb.toString();
	}

	/**
	 * The body is decoded with the platform default charset. Request failures go to errorMessage
	 * and are not thrown; only an IOException from a close leaves the method.
	 */
	public static void fetchUrl( String url ) throws IOException {
        System.err.println( "LeeWS url: " + url );
        HttpConnection connection = null;
        InputStream inputStream = null;
        errorMessage = null;
        response = "";
        try {
            connection = (HttpConnection) Connector.open(encodeBlanks(url));
            connection.setRequestMethod(HttpConnection.GET);
            inputStream = connection.openInputStream();
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            int ch;
            while ((ch = inputStream.read()) != -1) baos.write(ch);
            baos.close();
            response = new String( baos.toByteArray() );
        } catch (Exception e) {
            errorMessage = "ERROR: " +  e.toString();
            System.out.println( "Error LeeWS "+ e.toString() );
            // The finally block still runs after this return, so the stream and connection are
            // closed on failure too.
            return;
        } finally {         
            if (inputStream   != null) inputStream.close();
            if (connection    != null) connection.close();            
        }
	}
            
        /**
         * Names come from the current second, so two calls in the same second write one file and
         * the later text replaces the earlier.
         */
        public static void saveBackup( String str ) {
        try {
            String fileName = formatDateTime( new Date() );
            fileName = fileName.replace( ':', '_');
            
            fileName += ".txt";

        writeFile( "file:///c:/Other/Bak/" +fileName, str );
                
        } catch ( Exception e ) {
        System.out.println( e.toString() );
        }	        
        }
        
        /**
         * The blank in "ELog " becomes %20 inside writeFile.
         */
        public static void saveLog( String str ) {
        try {
            String fileName =  "ELog " + formatDateTime( new Date() );
            fileName = fileName.replace( ':', '_');
            
            fileName += ".txt";

        writeFile( "file:///c:/Other/" +fileName, str );
                
        } catch ( Exception e ) {
        System.out.println( e.toString() );
        }	        
        }
        
	/**
	 * Writes str as UTF-8 to the file URL (JSR-75), replacing any earlier content. Missing
	 * folders of the path are created first. Errors are only logged.
	 */
	public static void writeFile(String filename, String str) {
		FileConnection file = null;
		OutputStream out = null;
		try {
			String path = encodeBlanks(filename);
			// Skips the root ("file:///c:/"), then opens each folder of the path in turn.
			int slash = path.indexOf('/', "file:///".length());
			while ((slash = path.indexOf('/', slash + 1)) != -1) {
				FileConnection dir = (FileConnection) Connector.open(path.substring(0, slash + 1), Connector.READ_WRITE);
				try {
					if (!dir.exists()) dir.mkdir();
				} finally {
					dir.close();
				}
			}
			file = (FileConnection) Connector.open(path, Connector.READ_WRITE);
			// Truncating keeps a shorter new text from leaving a tail of the old content.
			if (file.exists()) file.truncate(0);
			else file.create();
			out = file.openOutputStream();
			out.write(str.getBytes("UTF-8"));
			out.flush();
		} catch (Exception e) {
			System.out.println("Error writeFile " + filename + ": " + e.toString());
		} finally {
			// Separate try blocks let the connection close even when closing the stream fails.
			try {
				if (out != null) out.close();
			} catch (Exception e) {
				System.out.println("Error writeFile close: " + e.toString());
			}
			try {
				if (file != null) file.close();
			} catch (Exception e) {
				System.out.println("Error writeFile close: " + e.toString());
			}
		}
	}      
}
