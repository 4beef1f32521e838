/*
 * Big-endian DataInputStream with readers for the padded color layout, length-prefixed byte
 * arrays, UTF-8 strings, bitmaps, little-endian ints and rectangles. Its color and rectangle
 * readers mirror what WBDataOutputStream writes.
 */
package com.norravo.sdk;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Rect;

import java.io.DataInputStream;
import java.io.EOFException;
import java.io.InputStream;
import java.util.Arrays;

final class WBDataInputStream extends DataInputStream {
	public WBDataInputStream( InputStream in ){
		super( in );
	}
	
	public int readColor() throws Exception{
		// Reads 11 bytes in which each channel appears twice and the first copy is kept; for
		// example, 00 80 80 FF FF 00 00 00 00 00 00 gives ARGB 0x80FF0000.
		readByte();
		int alpha = readByte() & 0xff;
		readByte();
		int red = readByte() & 0xff;
		readByte();
		int green = readByte() &0xff;
		readByte();
		int blue = readByte() & 0xff;
		readByte();
		readShort();
		return Color.argb(alpha, red, green, blue);
	}
	
	String readString() throws Exception {
		byte[] datas = readBytes(false);
		if( datas == null )
			return "";
		return new String( datas, "UTF-8");
	}
	
	byte[] readBytes() throws Exception{
		return readBytes( false );
	}
	
	byte[] readBytes( boolean isLittleEndian) throws Exception{
		int len;
		if( isLittleEndian )
			len = readLittleEndianInt();
		else
			len = readInt();
		if( len<=0 )
			return null;
		// 按实际收到的数据逐步扩充缓冲区
		byte[] datas = new byte[Math.min(len, 8192)];
		int total = 0;
		// Example: len 20000 reads into 8192 bytes, grows to 16384, then to 20000, so the result
		// length always equals len.
		while( total < len ){
			if( total == datas.length )
				datas = Arrays.copyOf( datas, (int)Math.min( (long)len, datas.length * 2L ) );
			int n = read( datas, total, datas.length - total );
			if( n < 0 )
				throw new EOFException();
			total += n;
		}
		return datas;
	}
	
	Bitmap readBitmap( boolean isLittleEndian ) throws Exception{
		byte[] dat = readBytes(isLittleEndian);
		try{
			// Non-positive lengths give null data, and the exception this raises here is caught
			// and logged, so the method returns null for them too.
			if( dat.length >= 4e7/2 ) // 限制最大约20M
				return null;
			return BitmapFactory.decodeByteArray( dat, 0, dat.length);
		}catch( Exception e){
			CRLog.i("readBitmap ex:"+e);
			return null;
		}
	}
	
	int readLittleEndianInt() throws Exception{
		int tmp = readByte() & 0xff;
		tmp = tmp | (readByte()&0xff)<<8;
		tmp = tmp | (readByte()&0xff)<<16;
		tmp = tmp | (readByte()&0xff)<<24;
		return tmp;
	}
	
	Rect readRect() throws Exception{
		int left = readShort();
		int top = readShort();
		int width = readShort();
		int height = readShort();
		return new Rect( left, top, left+width, top+height );
	}
}
