package com.welvavik.products.inigma_sdk_pro.sdk_pro.engine;

import android.app.Activity;
import android.os.Build;

/**@class CEngine
 * i-Nigma core decoding wrapper
 */
public class CEngine
{
	/**@var DECODE_QRCODE
	 * Decoding flag for QR Codes
	 */
	public static final int DECODE_QRCODE       = 0x0001;
	/**@var DECODE_DATAMATRIX
	 * Decoding flag for DataMatrix
	 */
	public static final int DECODE_DATAMATRIX   = 0x0002;
	/**@var DECODE_EAN8
	 * Decoding flag for EAN8
	 */
	public static final int DECODE_EAN8         = 0x0004;
	/**@var DECODE_EAN13
	 * Decoding flag for EAN13
	 */
	public static final int DECODE_EAN13        = 0x0008;
	/**@var DECODE_EAN128
	 * Decoding flag for EAN128
	 */
	public static final int DECODE_EAN128       = 0x0010;
	/**@var DECODE_EAN39
	 * Decoding flag for EAN39
	 */
	public static final int DECODE_EAN39        = 0x0020;
	/**@var DECODE_PDF417
	 * Decoding flag for PDF417
	 */
	public static final int DECODE_PDF417       = 0x0040;
	/**@var DECODE_NW7
	 * Decoding flag for NW7
	 */
	public static final int DECODE_NW7          = 0x0080;
	/**@var DECODE_I2OF5
	 * Decoding flag for Interleaved 2 of 5
	 */
	public static final int DECODE_I2OF5        = 0x0100;
	/**@var DECODE_GS1
	 * Decoding flag for GS1 datamatrix (including GS1-Datamatrix, GS1 QR-Code).
	 */
	public static final int DECODE_GS1          = 0x0200;
	/**@var DECODE_MICRO_QR
	 * Decoding flag for Micro QR.
	 */
	public static final int DECODE_MICRO_QR     = 0x0400;
	/**@var DECODE_INVERSE_BLACK_AND_WHITE
	 * Decoding flag for inversed/negative barcode (swaps black and white).
	 */
	public static final int DECODE_INVERSE_BLACK_AND_WHITE  = 0x8000;
	/**@var PARAM_TWO_OF_5_MIN_CODELENGTH
	 * Options for min Two of 5 barcode length
	 */
	public static final int PARAM_TWO_OF_5_MIN_CODELENGTH  = 0x0011;
	/**@var PARAM_TWO_OF_5_MAX_CODELENGTH
	 * Options for max Two of 5 barcode length
	 */
	public static final int PARAM_TWO_OF_5_MAX_CODELENGTH  = 0x0012;
	/**@var PARAM_TWO_OF_5_CHECKSUM_DIGIT
	 * Options for Two of 5 checksum digit
	 */
	public static final int PARAM_TWO_OF_5_CHECKSUM_DIGIT  = 0x0010;
	/**@var TYPE_NONE
	 * No barcode detected.
	 */
	public static final int TYPE_NONE = 0;
	/**@var TYPE_QRCODE
	 * QR Code barcode
	 */
	public static final int TYPE_QRCODE     =1;
	/**@var TYPE_DATAMATRIX
	 * DataMatrix barcode
	 */
	public static final int TYPE_DATAMATRIX =2;
	/**@var TYPE_EAN8
	 * EAN8 barcode
	 */
	public static final int TYPE_EAN8       =3;
	/**@var TYPE_EAN13
	 * EAN13 barcode
	 */
	public static final int TYPE_EAN13      =4;
	/**@var TYPE_EAN128
	 * EAN128 barcode
	 */
	public static final int TYPE_EAN128     =5;
	/**@var TYPE_EAN39
	 * EAN39 barcode
	 */
	public static final int TYPE_EAN39      =6;
	/**@var TYPE_PDF417
	 * PDF417 barcode
	 */
	public static final int TYPE_PDF417     =7;
	/**@var TYPE_NW7
	 * NW7 barcode
	 */
	public static final int TYPE_NW7        =8;
	/**@var TYPE_I2OF5
	 * Interleaved 2 of 5 barcode
	 */
	public static final int TYPE_I2OF5      =9;
	/**@var TYPE_GS1
	 * GS1 datamatrix including GS1-DataMatrix, GS1-QR Code
	 */
	public static final int TYPE_GS1        =10;
	/**@var TYPE_MICRO_QR
	 *  Micro QR barcode
	 */
	public static final int TYPE_MICRO_QR   =11;
	/**@var LICENSE_NOT_VALID
	 *  License enterred is not valid
	 */
	public static final int LICENSE_NOT_VALID=0;
	/**@var LICENSE_TEMPORARILY_VALID
	 * Evaluation or temporarily valid license applied.
	 */
	public static final int LICENSE_TEMPORARILY_VALID=1;
	/**@var LICENSE_VALID
	 * Valid license applied
	 */
	public static final int LICENSE_VALID=2;
	
	/**@interface Observer
	 * Decoding results callback interface
	 */
	public interface Observer{
		/**@method OnDecodingResults(int nType, int nMode, byte[] image_data=null)
		 * Decoding results callback method
		 * @param nType Type of the barcode (QRCODE, DATAMATRIX etc.)
		 * @param image_data Decoded barcode in raw format. It can be binary data or not, so would better to keep in byte array to avoid misinterpretation.
		 * @param nMode Additional info regarding FNC processing for GS1 bars. See MODE_ in class CEngine.
		 * */
		public void OnDecodingResults(int nType, int nMode, byte[] image_data);
	}
	/**@var MODE_FCN1
	 *  FNC1 processing mode for GS1 bars.
	 */
	public static final int MODE_FCN1  = 1;
	/**@var MODE_FCN2
	 *  FNC2 processing mode for GS1 bars.
	 */
    public static final int MODE_FCN2  = 2;
    /**@var MODE_NONE
	 *  None mode in all other cases
	 */
	public static final int MODE_NONE  = 0;
	
	
	/**
	 * State of the most recent DecodeSymbol call. All four result fields are reset at the start of
	 * each accepted frame, so a frame that yields nothing never reports the previous barcode.
	 */
	byte[]  m_Result          =   null;
	int     m_nUserDecodingFlags  =   0;
	int 	m_DecodedType		  =   TYPE_NONE;
	int		m_DecodedMode		  =	  MODE_NONE;
	int		m_nDecodedVersion	  =   0;
	
    /**
     * Notify calls this on whatever thread called DecodeSymbol. Null means results are only
     * available through the getters.
     */
    Observer observer = null;
    
    /** @fn SetObserver(Observer observer=null)
     * Sets the user observer
     * @param observer User callback object or null to remove observer
     */
    public void SetObserver(Observer observer){
    	this.observer=observer;
    }
    
    /**@fn CEngine(Activity activity, Observer observer=null)
     * Constructor of the object
     * @param observer User callback object
     */
    public CEngine(Activity activity, Observer observer){
    	// The observer is stored before Init, so it is in place even if native initialisation
    	// throws. That exception is swallowed and the object is still constructed.
    	this.observer=observer;
		try{
			Init(activity);
		}catch(Throwable e){}
	}
    
    /**@fn Destroy()
     * Destroy the decoding functionality
     */
    public void Destroy(){
		try{
			UnInit();
		}catch(Throwable e){}
	}
    
    /**@fn DecodeSymbol(byte[] framedata,int width, int height)
     * Decodes one barcode from preview data and notifies the observer
     * @param framedata Frame data as byte buffer
     * @param width framedata width
     * @param height framedata height
     * @return False if framedata is null or smaller than width*height, otherwise true.
     */
    public boolean DecodeSymbol(byte[] framedata,int width, int height)
    {
        boolean bResult = false;
    	// The frame must hold at least width*height bytes. For example, a 640x480 frame needs at
    	// least 307200. A rejected frame changes no state and does not notify the observer.
    	if(framedata!=null && framedata.length>=width*height){
			m_Result=null;
			m_DecodedType=TYPE_NONE;
			m_DecodedMode=MODE_NONE;
			m_nDecodedVersion=0;
			int nDecodeResult = 0;

			// On API level 8 or lower, one device, matched by manufacturer and model prefix, gets
			// width and height swapped before decoding. The buffer itself is passed unchanged.
			boolean bRotate = false;
			try{
				if(Build.VERSION.SDK_INT<=Build.VERSION_CODES.FROYO){//Android 2.2 Samsung Galaxy Tab
					String manuf = Build.MANUFACTURER.trim();
					manuf=manuf.toUpperCase();
					String model = Build.MODEL.trim();
					model=model.toUpperCase();
					if(manuf.startsWith("SAMSUNG")&&model.startsWith("GT-P1000"))
						bRotate=true;
					else
						bRotate=false;
				}
			}catch(Throwable e){}
			try
			{
				if(bRotate)
					nDecodeResult = Decode(framedata,height,width);
				else
					nDecodeResult = Decode(framedata,width,height);
				// A non-negative return is used as the byte length of the result array. A negative
				// return leaves m_Result null and the type TYPE_NONE.
				if(nDecodeResult>=0)
				{
					m_Result = new byte[nDecodeResult];
					// If filling the result fails, m_Result keeps a zero-filled array of that
					// length while the type stays TYPE_NONE. Check the type before trusting the
					// bytes.
					if(!GetResults(m_Result)){
					}else{//Found
						m_nDecodedVersion = GetSymbolVersion();
						m_DecodedType = GetSymbolType();
						m_DecodedMode = GetSymbolMode();
					}
				}
			}catch(Throwable e){
				// Any native failure drops the partial result, so the observer gets null data.
				try{m_Result=null;}catch(Throwable e1){}
		     }
			// The observer is notified for every accepted frame, including frames with no barcode,
			// which report TYPE_NONE.
			Notify();
			// True only means the frame was accepted, not that a barcode was found.
			bResult = true;
		}
        return bResult;
    }
    /**@fn Stop()
     * Stops decoding
     */
    public void Stop(){
		try{
			StopSession();
		}catch(Throwable e){}
	}
    /**@fn Start(int nDecodeFlags)
     * Starts decoding with the given flags.
     * @param nDecodeFlags Decoding flags
     */
    public boolean Start(int nDecodeFlags){
		boolean bResult=false;
		try{
			// Returns false if the native call throws.
			bResult=StartSession(nDecodeFlags);
		}catch(Throwable e){}
		return bResult;
	}
    /**@fn SetLicense(byte[] data)
     * Sets (updates) license
     * @param data Byte array with license itself 
     */
    public boolean SetLicense(byte[] data){
		boolean bResult=false;
		try{
			// Native code always receives a non-null array. A null license is passed as an empty
			// one.
			if(data==null)
				data=new byte[0];
			SetLicenseData(data);
			// Only LICENSE_VALID returns true. A temporarily valid license returns false even
			// though it was applied.
			if(GetLicenseStatus()==LICENSE_VALID)
				bResult=true;
		}catch(Throwable e){}
		return bResult;
	}
    /**@fn RevokeLicense()
     * Revokes the license
     */
    public void RevokeLicense(){
		try{
			// An empty license array is what revokes the license.
			byte[] data=new byte[0];
			SetLicenseData(data);
		}catch(Throwable e){}
	}
    
    /**
     * Exceptions thrown by the observer are swallowed, so DecodeSymbol always returns true after
     * notifying.
     */
    void Notify(){
		try{
			if(observer!=null){
				observer.OnDecodingResults(m_DecodedType, m_DecodedMode, m_Result);
			}
		}catch(Throwable e){}
	}
    /**@fn CheckLicense()
     * Checks license status
     * @return valid, invalid or temporarily valid license status
     */
    public int CheckLicense(){
		int nResult=0;
		try{
			// If the native call throws, 0 is returned, which equals LICENSE_NOT_VALID.
			nResult=GetLicenseStatus();
		}catch(Throwable e){}
		return nResult;
	}
    /**@fn GetLicenseRequestData()
     * Retrieves license request
     * @return License request data for a key request
     */
    public String GetLicenseRequestData(){
		// Null if the native call throws.
		String nResult=null;
		try{
			nResult=GetLicenseRequest();
		}catch(Throwable e){}
		return nResult;
	}
    /**@fn SetParameters(int param, int value)
     * Sets different parameters
     * @param param Which parameter to set
     * @param value Parameter value
     */
    public void SetParameters(int param, int value){
		try{
			SetDecodeParameter(param, value);
		}catch(Throwable e){}
	}
    /**@fn GetVersion()
     * Retrieves engine version
     * @return Engine version as string
     */
    public String GetVersion(){
		// Null if the native call throws.
		String sResult=null;
		try{
			sResult=GetEngineVersion();
		}catch(Throwable e){}
		return sResult;
	}
    /**@fn GetDecodedType()
     * Return the type of the most recently decoded barcode. If barcode type is not "TYPE_NONE" it means the @fn getResults() contain valid data.
     * @return barcode type.
     */
    public int GetDecodedType(){
    	return m_DecodedType;
    }
    /**@fn GetDecodedMode()
     * Return the FNC1 mode of the most recently decoded barcode.
     * @return barcode decoding mode.
     */
    public int GetDecodedMode(){
    	return m_DecodedMode;
    }
    /**@fn GetDecodedVersion()
     * Retrieves version of the most recently decoded barcode
     * @return 0 if version is not applicable or not supported.
     */
    public int GetDecodedVersion(){
    	return m_nDecodedVersion;
    }
    /**@fn GetResults()
     * Returns the content of the most recently decoded barcode in byte array.
     * @return byte array or null.
     */
    public byte[] GetResults()
    {
        // Returns the engine's own array, not a copy. The next DecodeSymbol replaces it rather
        // than overwriting it.
        return(m_Result);
    }
    
    native void Init(Activity app);// JNIEXPORT
    native void UnInit();//JNIEXPORT 
    native void SetLicenseData(byte[] data);// JNIEXPORT
    native int GetLicenseStatus();// JNIEXPORT
    native String GetLicenseRequest();// JNIEXPORT
    native boolean StartSession(int flags);// JNIEXPORT
    native void StopSession();// JNIEXPORT
	/**
	 * The return value sizes the buffer passed to GetResults(byte[]).
	 */
	native int Decode(byte[] frame,int width,int height);// JNIEXPORT
	native boolean GetResults(byte[] result);// JNIEXPORT
	native String GetEngineVersion();// JNIEXPORT
    native void SetDecodeParameter(int param,int value);// JNIEXPORT
    native int  GetSymbolVersion();// JNIEXPORT
    native int  GetSymbolType();// JNIEXPORT
    native int  GetSymbolMode();// JNIEXPORT
    
    static{
        // Loaded when the class initialises, before any native method can run. If the library is
        // missing, the class fails to load.
        System.loadLibrary("i_nigma_sdk_pro");
    }
}
