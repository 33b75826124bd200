/*
 * Wraps a native barcode-decoding library, loaded when the class initializes, behind public Java
 * methods that call their native counterparts inside try/catch and return 0, false or null when a
 * native call throws. A decode runs through DecodeSymbol: it checks the buffer, resets the stored
 * result fields, calls Decode, fills a result array sized to the returned length, reads type, mode
 * and version, then notifies the observer. The getters only read those fields, so they reflect the
 * most recent DecodeSymbol call. Dump and uploadBuffer send a frame over HTTP as hex text.
 */
package com.welvavik.products.inigma_sdk_pro.sdk_pro.engine;

import android.app.Activity;
import android.os.Build;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class CEngine{
	/**
	 * Each flag is a distinct power of two, so several can be ORed into one value, e.g.
	 * DECODE_QRCODE|DECODE_EAN13 = 9; Start passes such a value on to StartSession.
	 */
	public static final int DECODE_QRCODE =				0x00000001;	//1
	public static final int DECODE_DATAMATRIX =			0x00000002;	//2
	public static final int DECODE_EAN8 =				0x00000004;	//4
	public static final int DECODE_EAN13 =				0x00000008;	//8
	public static final int DECODE_EAN128 =				0x00000010;	//16
	public static final int DECODE_EAN39 =				0x00000020;	//32
	public static final int DECODE_PDF417 =				0x00000040;	//64
	public static final int DECODE_NW7 =				0x00000080;	//128
	public static final int DECODE_I2OF5 =				0x00000100;	//256
	public static final int DECODE_GS1 =				0x00000200;	//512
	public static final int DECODE_MICRO_QR =			0x00000400;	//1024
	public static final int DECODE_INVERSE_BLACK_AND_WHITE = 0x00008000;
	
	/**
	 * Sequential codes rather than bit flags; TYPE_NONE is what GetDecodedType reports before any
	 * decode and after a frame with no result.
	 */
	public static final int TYPE_NONE =			0;
	public static final int TYPE_QRCODE =		1;
	public static final int TYPE_DATAMATRIX =	2;
	public static final int TYPE_EAN8 =			3;
	public static final int TYPE_EAN13 =		4;
	public static final int TYPE_EAN128 =		5;
	public static final int TYPE_EAN39 =		6;
	public static final int TYPE_PDF417 =		7;
	public static final int TYPE_NW7 =			8;
	public static final int TYPE_I2OF5 =		9;
	public static final int TYPE_GS1 =			10;
	public static final int TYPE_MICRO_QR =		11;
	
	
	public static final int PARAM_TWO_OF_5_MIN_CODELENGTH =		17;
	public static final int PARAM_TWO_OF_5_MAX_CODELENGTH =		18;
	public static final int PARAM_TWO_OF_5_CHECKSUM_DIGIT =		16;
	
	public static final int MODE_NONE =			0;
	public static final int MODE_FCN1 =			1;
	public static final int MODE_FCN2 =			2;
	
	public static final int LICENSE_NOT_VALID =			0;
	public static final int LICENSE_TEMPORARILY_VALID =	1;
	public static final int LICENSE_VALID =				2;
	
	/**
	 * Null before any decode, when Decode returns a negative length, or after an exception; if
	 * GetResults(byte[]) returns false, the array stays allocated while type, mode and version
	 * keep their reset values.
	 */
	byte[] m_Result = null;
	int m_nUserDecodingFlags = 0;
	
	int m_DecodedType = 0;
	int m_DecodedMode = 0;
	 
	int m_nDecodedVersion = 0;
	 
	Observer observer = null;

	/** Receives the outcome of every decoding attempt. */
	public interface Observer{
		void OnDecodingResults(int resultType, int resultMode, byte[] data);
	}
	
	 
	native void Init(Activity activity);
	native void UnInit();
	 
	/**
	 * A failing Init is swallowed, so the object is still built and later native calls may throw
	 * inside their own catches.
	 */
	public CEngine(Activity activity, Observer newobserver){
		observer = newobserver;
		 
		try{
			Init(activity);
		}catch(Throwable tr){
			 
		}
		
		 
	}

	public void SetObserver(Observer newobserver){
		observer = newobserver;
	}
	 
	/**
	 * Returns the native status, meant to match the LICENSE_* constants, or 0 (LICENSE_NOT_VALID)
	 * if the call throws.
	 */
	public int CheckLicense(){
		try{
			return GetLicenseStatus();
		}catch(Throwable tr){
			
		}
		return 0;
	}
	native void SetLicenseData(byte[] rawdata);
	
	/**
	 * Null is replaced with an empty array so the native side always receives an array; the result
	 * is true only for status 2 (LICENSE_VALID), so a temporarily valid license yields false.
	 */
	public boolean SetLicense(byte[] rawdata){
		 
		try{
			if(rawdata==null) rawdata = new byte[0];
			
			SetLicenseData(rawdata);
			
			if(GetLicenseStatus()==2)
				return true;
		}catch(Throwable tr){
			 
		}
		
		return false;
	}
	 
	native boolean StartSession(int flags);
	
	 
	public boolean Start(int flags){
		boolean res = false;
		try{
			res = StartSession(flags);
		}catch(Throwable tr){
			
		}
		return res;
	}
	
	native void StopSession();
	
	 
	public void Stop(){
		try{
			StopSession();
		}catch(Throwable tr){
			
		}
	}
	
	
	native void SetDecodeParameter(int param, int value);
	
	public void SetParameters(int param, int value){
		try{
			SetDecodeParameter(param,value);
		}catch(Throwable tr){
			 
		}
	}

	native int Decode(byte[] pixeldata, int width, int height);

	/**
	 * Returns false only when the buffer is null or shorter than width*height (a 640x480 frame
	 * needs at least 307200 bytes); otherwise it returns true even if nothing was decoded, so
	 * callers must check GetDecodedType or GetResults.
	 */
	public boolean DecodeSymbol(byte[] pixeldata, int width, int height){
		
		if(pixeldata==null || pixeldata.length < width*height){
			return false;
		}
	
		// Reset before decoding so values from an earlier frame never reach the observer.
		m_Result = null;
		m_DecodedType = TYPE_NONE;
		m_DecodedMode = MODE_NONE;
		
		m_nDecodedVersion = 0;
		
		boolean rotated = false;
		
		try{
			
			// Samsung GT-P1000 on SDK 8 or lower gets width and height swapped
			if(Build.VERSION.SDK_INT<= 8){
				String m = Build.MANUFACTURER.trim().toUpperCase();
				String b = Build.MODEL.trim().toUpperCase();
				if(m.startsWith("SAMSUNG")){
					if(b.startsWith("GT-P1000")){
						rotated = true;
					}					
				}
			}
			
		}catch(Throwable tr){}
		
		try{
			int decodedlength = 0;
			// Only the dimensions passed to Decode are swapped; the pixel buffer itself is not
			// reordered.
			if(rotated){
				decodedlength = Decode(pixeldata, height, width);
			}else{
				decodedlength = Decode(pixeldata, width, height);
			}
			 
			// A non-negative length sizes the array that GetResults(byte[]) then fills; a length
			// of 0 gives an empty array.
			if(decodedlength>=0){
				m_Result = new byte[decodedlength];
				if(GetResults(m_Result)){
					m_nDecodedVersion = GetSymbolVersion();
					m_DecodedType = GetSymbolType();
					m_DecodedMode = GetSymbolMode();
				}
			}
			 
		}catch(Throwable tr){
			m_Result = null;;
		}
		 
		// Runs after every call that passed the length check, including failures, so the observer
		// then receives TYPE_NONE and possibly null data.
		Notify();
		
		return true;
	}
	
	public void Destroy(){
		try{
			UnInit();
		}catch(Throwable tr){
			 
		}
		
	}
	
	public int GetDecodedType(){
		return m_DecodedType;
	}
	
	public int GetDecodedVersion(){
		return m_nDecodedVersion;
	}
	
	native int GetSymbolVersion();
	
	native String GetEngineVersion();
	
	public String GetVersion(){
		String result = null;
		try{
			result = GetEngineVersion();
		}catch(Throwable tr){
			 
		}
		return result;
	}
	
	native String GetLicenseRequest();
	
	public String GetLicenseRequestData(){
		String result = null;
		try{
			result = GetLicenseRequest();
		}catch(Throwable tr){
			 
		}
		return result;
	}
	
	native int GetSymbolType();
	
	native boolean GetResults(byte[] data);
	
	public byte[] GetResults(){
		return m_Result;
	}
	
	public int GetDecodedMode(){
		return m_DecodedMode;
		
	}
	
	native int GetSymbolMode();
	
	native int GetLicenseStatus();
	
	/**
	 * Uses the same native setter as SetLicense, with empty license data.
	 */
	public void RevokeLicense(){
		try{
			byte[] revocationinfo = {};
			SetLicenseData(revocationinfo);
		}catch(Throwable tr){}
	}
	
	/**
	 * Exceptions thrown by the observer are swallowed so DecodeSymbol still returns true.
	 */
	void Notify(){
		try{
			 
			if(observer!=null)
				observer.OnDecodingResults(m_DecodedType, m_DecodedMode, m_Result);
			 
		}catch(Throwable tr){
			 
		}
	}
	
	/**
	 * The shared counter gives each call a new name, e.g. the first 640x480 frame is named
	 * "SI-0_640x480-8b.fbm".
	 */
	void Dump(byte[] pixeldata, int width, int height) {
		String name = "SI-" + dumpnumber++ + "_" + width + "x" + height + "-8b.fbm";
		uploadBuffer(pixeldata, name, "Android", width, height);
	}
	static int dumpnumber = 0;
	/**
	 * Maps 0–9 to '0'–'9' and 10–15 to 'A'–'F', e.g. 11 gives 'B'; any other value gives a space.
	 */
	static char B2C(byte b) {
		char c = ' ';
		if (b >= 0 && b <= 9)
			c = (char) (b + '0');
		else if (b >= 0xa && b <= 0xf)
			c = (char) (b + 'A' - 10);
		return c;
	}
	/**
	 * Same mapping as B2C but as a byte; values outside 0–15 are returned unchanged.
	 */
	private static byte Hex_2b(byte b) {
		if (b >= 0 && b <= 9)
			b += '0';
		else if (b >= 0xa && b <= 0xf)
			b += ('A' - 10);

		return b;
	}
	/**
	 * The body is an 8-digit zero-padded length, a 4-digit name length, the name, a 4-digit
	 * signature length, the signature, then two hex characters per pixel. It returns false only
	 * for a null buffer; network errors are printed and rc stays true.
	 */
	private static boolean uploadBuffer(byte buf[], String szName, String szSig, int Width, int Height) {
		boolean rc = true;
		int length = 0;
		if (buf == null)
		{
			rc = false;
		}
		else {
			length = Width * Height;

			if (szName == null)
			szName = "";
			if (szSig == null)
			szSig = "";
			try {
				HttpURLConnection conn = (HttpURLConnection) ((new URL("http://bp.upload.example/fax/jpgnamehex.asp")).openConnection());
				conn.setDoOutput(true);
				conn.setRequestMethod("POST");

				OutputStream os = conn.getOutputStream();
				// For a 640x480 frame with a 19-character name and "Android": 614400+4+19+4+7 =
				// 614434; the 8-digit length field itself is not counted.
				int outbuf_length = (length << 1) + 4 + szName.length() + 4 + szSig.length();
				byte[] outbuf = new byte[length << 1];
				System.out.println("write buf: len="+outbuf_length);
				String wstr = String.valueOf(outbuf_length);
				// When the number has 8 or more digits, l is zero or negative and no padding is
				// written.
				int l = (8 - wstr.length());//write length of buffer
				for (int i = 0; i < l; ++i) {
					os.write("0".getBytes());
				}
				os.write(wstr.getBytes());
				wstr = String.valueOf(szName.length());//write length of name
				l = (4 - wstr.length());//write length of name
				for (int i = 0; i < l; ++i) {
					os.write("0".getBytes());
				}
				os.write(wstr.getBytes());
				os.write(szName.getBytes(), 0, szName.length());//write name itself

				wstr = String.valueOf(szSig.length());//write length of sig
				l = (4 - wstr.length());//write length of sig
				for (int i = 0; i < l; ++i) {
					os.write("0".getBytes());
				}
				os.write(wstr.getBytes());
				os.write(szSig.getBytes(), 0, szSig.length());//write sig itself

				int bi = 0;
				int bi2 = 0;

				// Masking with 0x0f after the shift removes sign extension, so byte 0xA7 becomes
				// 'A' then '7'.
				for (int xy = 0; xy < (length); xy++) {
					byte b8 = buf[bi++];
					outbuf[bi2++] = Hex_2b((byte) ((b8 >> (0x4)) & 0x0f));
					outbuf[bi2++] = Hex_2b((byte) ((b8 >> (0x0)) & 0x0f));
				}

				os.write(outbuf);
				os.flush();
				// Requesting the response stream makes the connection complete the request.
				conn.getInputStream();
				os.close();
		} catch (Throwable tr) {
			System.out.println(tr);
		}
	}
	 return rc;
	}
	 
	static{		
		// Runs once when the class is initialized, before any native method can be called; a
		// failure here is thrown at class initialization and is not caught by the methods' try
		// blocks.
		System.loadLibrary("i_nigma_sdk_pro");
	}
	
}
