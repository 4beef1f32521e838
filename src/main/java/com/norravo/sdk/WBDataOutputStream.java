/*
 * Big-endian DataOutputStream that writes colors in an 11-byte padded layout, with each channel
 * twice, and rectangles as four shorts: left, top, width and height. WBDataInputStream reads both
 * back.
 */
package com.norravo.sdk;

import android.graphics.Color;
import android.graphics.Rect;

import java.io.DataOutputStream;
import java.io.OutputStream;

final class WBDataOutputStream extends DataOutputStream {
	public WBDataOutputStream( OutputStream out ){
		super(out);
	}
	
	public void writeColor( int color ) throws Exception{
		writeByte(0); // windows 下 alpha 一个字符 位的颜色一个short 4个颜色偏移
		writeByte( Color.alpha( color ) );
		writeByte( Color.alpha( color ) );
		writeByte( Color.red( color ) );
		writeByte( Color.red( color ) );
		writeByte( Color.green( color ) );
		writeByte( Color.green( color ) );
		writeByte( Color.blue( color ) );
		writeByte( Color.blue( color ) );
		writeShort( 0 );//对齐
	}
	
	void writeRect( Rect rect ) throws Exception{
		// writeShort cuts each value to 16 bits.
		writeShort( rect.left );
		writeShort( rect.top );
		writeShort( rect.right-rect.left );
		writeShort( rect.bottom-rect.top ) ;
	}
}
