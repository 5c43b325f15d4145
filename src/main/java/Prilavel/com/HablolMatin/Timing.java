/*
 * Draws the sleep-time dialog and changes sleepTime in steps of 5. drawSleepDialog turns sleepTime
 * into a step n = sleepTime / 5, places a marker along a track from it, then draws a title and a
 * value label through textScreen. adjustSleepTime takes key codes and reports whether the value
 * changed.
 */
package Prilavel.com.HablolMatin;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class Timing {
	/**
	 * Starts at 10, and adjustSleepTime keeps it between 10 and 100 in steps of 5.
	 */
	public static byte sleepTime = 10;

    public static void drawSleepDialog( final Graphics graphics ) {
        int n = sleepTime / 5;
        System.out.println( new StringBuffer( " SLEEP_TIME " )
                      .append( sleepTime ).toString( ) );
        System.out.println( new StringBuffer( " _sleep " )
                      .append( n ).toString( ) );
        // The box is 90 pixels high, centred, and narrower than the screen by four times
        // fontFamily. A second outline is drawn inset by 2 pixels.
        int w = AppConfig.screenWidth - ( AppConfig.fontFamily << 2 );
        graphics.setColor( ScrollPanel.colorFront );
        graphics.fillRoundRect(
             ((AppConfig.screenWidth - w) / 2),
             (( AppConfig.screenHeight - 90) / 2) ,
              w, 90, 15, 15 );
        graphics.setColor( ScrollPanel.colorBack );
        graphics.drawRoundRect( ( ( AppConfig.screenWidth - w)
             / 2 ) + 2, ( ( AppConfig.screenHeight - 90 ) / 2 ) + 2,
             w - 4, 90 - 4, 15, 15 );

        Image markerImage = AppConfig.mainApp.noteScreen.getCellImage();
        int d1 = markerImage.getWidth( );
        int h = markerImage.getHeight( ) >> 1;
        int l = AppConfig.screenWidth - 40 - ( markerImage.getWidth( ) << 1 );

        // The track is split into 18 gaps, one for each step of n from 2 to 20. sleepTime 10 gives
        // n 2 and an offset of 0, while sleepTime 100 gives n 20 and an offset of 18 gaps.
        int _gap = l / 18;
        int _w = ( _gap * 18 ) + markerImage.getWidth( );
        graphics.setColor( ScrollPanel.colorBack );
        int _x = ( AppConfig.screenWidth - _w ) / 2;
        int _y = ( ( AppConfig.screenHeight - 90 ) / 2 ) +
              45;
        graphics.fillRect( _x, _y, _w, 2 );
        // The clip is half the marker's height, and the image is drawn h pixels higher than the
        // clip, so only its lower half shows. setClip then restores the full screen.
        graphics.clipRect( _x + ( _gap * ( n - 2 ) ),
                     _y - h + ( h >> 1 ) + 1,
                     d1, h );
        graphics.drawImage( markerImage, _x + ( _gap * ( n - 2 ) ),
                      _y - ( h << 1 ) + ( h >> 1 ) + 1,
                      0 );
        graphics.setClip( 0, 0, AppConfig.screenWidth,
                    AppConfig.screenHeight );
        byte dtxt[] = { 21, 11, 4, -33, 61, 21, 1, 23, -33, 54, 13, 102, 41,-33,  21, 6, 112, -33 };
        byte st1[];
        // The label number is n / 2, which is sleepTime / 10 truncated. An odd n adds a two-byte
        // prefix before it; for example, sleepTime 25 gives n 5, so the number is 2 with the
        // prefix.
        if( n % 2 == 0 ) {
            st1 = ByteCodec.encodeNumber( n / 2, true );
        }
        else {
            byte t[] = ByteCodec.encodeNumber( n / 2, true );
            byte t2[] = new byte[t.length + 2];
            t2[0] = -70;
            t2[1] = -51;
            System.arraycopy( t, 0, t2, 2, t.length );
            st1 = t2;
        }
        byte t1[] = { -57, -33 };
        byte t3[] = { -33, 44, 1, 24, 33, 113, -33, -58 };
        // t4 joins the opening bytes, the number and the closing bytes into one label.
        byte t4[] = new byte[t1.length + st1.length + t3.length];
        System.arraycopy( t1, 0, t4, 0, t1.length );
        System.arraycopy( st1, 0, t4, t1.length, st1.length );
        System.arraycopy( t3, 0, t4, t1.length + st1.length, t3.length );
        short len1 = ByteCodec.measureWidth(dtxt, 0, dtxt.length );
        int x = ( AppConfig.screenWidth - len1 ) / 2;
        AppConfig.mainApp.textScreen.setGraphics( graphics );
        AppConfig.mainApp.textScreen.setMaxLines( 1 );
        AppConfig.mainApp.textScreen.setStartIndex( len1 );
        AppConfig.mainApp.textScreen.setText( dtxt );
        AppConfig.mainApp.textScreen.layoutText( );
        // The title is placed one line above the box, and the value label one line above the
        // track.
        FontTextRenderer.setDisplayParams(x, ( ( AppConfig.screenHeight - 90 ) / 2 )
            - AppConfig.mainApp.textScreen.lineHeight );
        AppConfig.mainApp.textScreen.draw( );
        short len2 = ByteCodec.measureWidth(t4, 0, t4.length);
        int x2 = ( AppConfig.screenWidth - len2) / 2;
        AppConfig.mainApp.textScreen.setStartIndex( len2 );
        AppConfig.mainApp.textScreen.setText( t4 );
        AppConfig.mainApp.textScreen.layoutText( );
        FontTextRenderer.setDisplayParams( x2, _y -
            AppConfig.mainApp.textScreen.lineHeight );
        AppConfig.mainApp.textScreen.draw( );
    }

    /**
     * Code -4 raises sleepTime by 5 and -3 lowers it by 5, within 10 to 100. It returns true only
     * when the value changed, and false for any other code or at a limit.
     */
    public static boolean adjustSleepTime( final int i ) {
        if(i == -4){
            if( sleepTime < 100 ){
                sleepTime += 5;
                return true;
            }
        }else{
            if(i == -3){
                if( sleepTime > 10 ){
                    sleepTime -= 5;
                    return true;
                }
            }
        }
        return false;
    }
}
