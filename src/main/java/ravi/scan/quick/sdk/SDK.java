package ravi.scan.quick.sdk;

import android.Manifest;
import android.app.Activity;
import android.content.pm.PackageManager;
import android.graphics.Rect;
import android.view.SurfaceHolder;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.welvavik.products.inigma_sdk_pro.sdk_pro.engine.CEngine;

/**
 * '한개'의 프리뷰에 대한 바코드 스캔 작업을 지원한다.
 * 
 * <li>내부 상태에 대한 접근은 static 동기화 객체(sync)로 동기화 처리된다.
 *
 */
public class SDK implements CCamera.Observer, PreviewView.Observer, CEngine.Observer, WatchDog.Observer
{
	//스캔 타임아웃 처리에 사용된다. (모든 인스턴스가 공유한다.)
	static WatchDog wd = new WatchDog();

	//UI 스레드 실행 및 컨텍스트로 사용되는 액티비티
	Activity activity = null;

	//스캔 결과에 대한 observer (callback 용도로 사용됨)
	private Observer observer;

	//프리뷰를 담는 레이아웃
	FrameLayout layout = null;
	
	//프리뷰
	PreviewView preview = null;
	
	//라이센스 파일 이름
	final String LICENSE_FILE_NAME = "licensekey.dat";

	//스캔 타임아웃(초단위)
	int m_nTimeoutInSeconds = 45;
	
	//엔진 (디코딩을 담당한다.)
	CEngine m_pEngine = null;
	
	//스캔을 하는 도중인지 아닌지 체크하기 위해.  
	boolean m_bScanning = false;

	//카메라를 접근하여 프레임 얻기를 담당.
	CCamera m_pCamera = null;
	
	//스캐너 기능중 특수한 경우에서만 사용되는 플래그값들
	public enum DecodeParameters
	{
		TWO_OF_5_CHECKSUM_DIGIT,
		TWO_OF_5_MIN_CODELENGTH,
		TWO_OF_5_MAX_CODELENGTH
	}
	
	//동기화 처리용
	public static Object sync = new Object();

	//SDK에서 발생한 이벤트를 수신하는 리스너
	public interface Observer
	{
		//바코드가 성공적으로 인식되었을때, 각 변수의 의미에 대해알아보려면 Type_xxxx / Mode_xxxx 변수를 참고하시오.
		public void OnDecode ( int type, int mode, byte [] content );
		
		//에러가 발생된 경우 (에러에 대한 식별은 Error_xxxxx 변수를 참고하시오)
		void OnError(int code);
		
		/***
		 * 바코드에 대한 타입 정보를 구분
		 */

		//알수 없는 바코드
		int Type_Unknown		= 0;
		//EAN_8 바코드 포멧에 대한 결과물 
		int Type_EAN8			= 1;
		//EAN_13 바코드 포멧에 대한 결과물
		int Type_EAN13			= 2;
		//EAN_128 바코드 포멧에 대한 결과물 
		int Type_EAN128			= 3;
		//QR code 바코드 포멧에 대한 결과물
		int Type_QR				= 4;
		//Data Matrix 바코드 포멧에 대한 결과물
		int Type_DataMatrix		= 5;
		//EAN_39 바코드 포멧에 대한 결과물
		int Type_EAN39			= 6;
		//PDF(417) 바코드 포멧에 대한 결과물
		int Type_PDF417			= 7;
		//NW7 바코드 포멧에 대한 결과물
		int Type_NW7			= 8;
		//InterLeaved 2-of-5 바코드 포멧에 대한 결과물
		int Type_I2OF5			= 9;
		//GS1 바코드 포멧에 대한 결과물
		int Type_GS1			= 10;
		//MicroQR 바코드 포멧에 대한 결과물
		int Type_MICRO_QR		= 11;
		
		/***
		 * 인식 결과의 모드 정보
		 */
		
		//FUNC 없음
		int Mode_NOFUNC			= 0;
		//FUNC1
		int Mode_FUNC1			= 1;
		//FUNC2
		int Mode_FUNC2			= 2;

		/***
		 * 에러에 대한 정보
		 */
		
		//에러가 아닌 경우
		int Error_NoError				= 0;
		//카메라를 열수 없는 경우
		int Error_CameraCanNotBeOpened	= -1;
		//임의의 시간 동안 스캔이 성공되지 않은 경우 ( 타임아웃 현상 발생 )
		int Error_ScaningTimeouted		= -2;
		//보안 에러 (권한 없음.)
		int Error_SecurityError			= -4;
		//일반 오류
		int Error_GeneralError			= -5;
		//API 사용에 대한 오류
		int Error_APIError				= -6;
	}
	
	
	/**
	 * SDK 인스턴스 생성자
	 * @param activity : UI 스레드 실행 및 컨텍스트로 사용할 액티비티
	 * @param observer : 이벤트를 수신할 리스너
	 */
	public SDK ( Activity activity, Observer observer )
	{
		this.activity = activity;
		this.observer = observer;
		m_pEngine = new CEngine(activity, this);
		
		// The license is read from the file on every construction and handed to the engine before
		// any scan.
		byte [] licensedata = LoadLicense();
		
		//기존에 저장된 라이센스 정보를 읽어들여 엔진에 전달한다.
		m_pEngine.SetLicense(licensedata);
	}
	
	/**
	 * SDK 인스턴스 종료화 
	 */
	public void Close()
	{
		//스캐닝을 중단한다. 
		Stop();
		
		//내부 변수(context)를 해제한다. (null이 참조되게 한다.)
		activity = null;
		// Listener threads started after this point find observer null.
		observer = null;
		
		//엔진을 해제한다.
		if ( m_pEngine != null )
		{
			m_pEngine.Destroy();
			m_pEngine = null;
		}
	}

	/**
	 * 스캐닝을 수행 중인지 아닌지를 판별한다.
	 * @return : 스캐닝을 하고 있다면 true, 스캐닝을 하지 않고 있다면 false
	 */
	public boolean IsScanning ()
	{
		synchronized ( sync )
		{
			return m_bScanning;
		}
	}
	
	/**
	 * 스캐닝을 시작한다.
	 * @param previewrect : 카메라의 프리뷰창의 좌표를 지정한다.
	 * @param DecodingFlags : 디코딩의 어떤 기능을 사용할지에 대한 플래그 (bit or) 
	 * @param FlashMode : 플래시 모드 (OFF, ON, AUTO)
	 * @param TimeoutInSeconds : 타임아웃 시간 (초단위)
	 * @return : null이 아닌 정상적인 값이 리턴되는 경우 해당값을 액티비티의 화면에 붙여야 한다.
	 */
	public ViewGroup StartScanning ( Rect previewrect, int DecodingFlags, int FlashMode, int TimeoutInSeconds )
	{
		synchronized ( sync )
		{
			try
			{
				//이미 스캔 중인 경우 에러 처리 (멀티 스캔 방지)
				if ( m_bScanning )
				{
					// Error() runs Stop(), so a second start call also ends the scan already
					// running. The sync lock is reentrant, so Stop() can take it again here.
					Error (Observer.Error_APIError);
					return null;
				}
	
				//권한 검사
				if ( CheckPermissions () == false )
				{
					Error (Observer.Error_SecurityError);
					return null;
				}
				
				//스캔 시작
				Start ( previewrect, DecodingFlags, FlashMode, TimeoutInSeconds );
				
			}
			catch ( Throwable ee )
			{
				Error (Observer.Error_GeneralError);
				return null;
			}
			
			//레이아웃 리턴
			return m_bScanning ? layout : null;
		}
	}
	
	/***
	 * 각 기능별 플래그 값 (Decode~로 시작하는 값..) 
	 */
	
	/**
	 * EAN-8 bar code
	 */
	public static final int Decode_EAN8 = 1;
	
	/**
	 * EAN-13 bar code
	 */
	public static final int Decode_EAN13 = 2;
	
	/**
	 * EAN-128 bar code
	 */
	public static final int Decode_EAN128 = 4;
	
	/**
	 * QR code
	 */
	public static final int Decode_QR = 8;
	
	/**
	 * DataMatrix
	 */
	public static final int Decode_DataMatrix = 16;
	
	/**
	 * EAN-39
	 */
	public static final int Decode_EAN39 = 32;

	/**
	 * PDF(417)
	 */
	public static final int Decode_PDF = 64;

	/**
	 * NW(7)
	 */
	public static final int Decode_NW7 = 128;

	/**
	 * InterLeaved 2-of-5
	 */
	public static final int Decode_I2OF5 = 256;

	/**
	 * GS1
	 */
	public static final int Decode_GS1 = 512;

	/**
	 * MicroQR
	 */
	public static final int Decode_MICRO_QR = 1024;

	/**
	 * Black on white
	 */
	public static final int Decode_BlackOnWhite = 4096;
	
	/***
	 * 각 카메라 플래시 모드 값.
	 */
	
	/**
	 * 플래시 끄기 (OFF)
	 */
	public static final int Flash_Off = 0; 
	
	/**
	 * 플래시 켜기 (ON)
	 */
	public static final int Flash_On = 1; 

	/**
	 * 플래시 자동 (AUTO)
	 */
	public static final int Flash_Auto = 2; 
	

	/**
	 * 권한 검사를 수행한다.
	 * @return 권한이 모두 있으면 true, 권한이 없으면 false
	 */
	boolean CheckPermissions ()
	{
		//전화 상태, 인터넷, 카메라 권한
		boolean bHavePhoneState = (activity.checkCallingOrSelfPermission( Manifest.permission.READ_PHONE_STATE ) == PackageManager.PERMISSION_GRANTED);
		// Phone state, internet and camera must all be granted. If any one is missing, the start
		// fails with Error_SecurityError.
		boolean bHaveInternet = (activity.checkCallingOrSelfPermission( Manifest.permission.INTERNET ) == PackageManager.PERMISSION_GRANTED);
		boolean bHaveCamera = (activity.checkCallingOrSelfPermission( Manifest.permission.CAMERA ) == PackageManager.PERMISSION_GRANTED);
		
		if ( bHavePhoneState == false || bHaveInternet == false || bHaveCamera == false )
			return false;
		else
			return true;
	}
	
	/**
	 * 스캐닝을 시작한다.
	 * @param previewrect
	 * @param DecodingFlags
	 * @param FlashMode
	 * @param TimeoutInSeconds
	 */
	void Start ( Rect previewrect, int DecodingFlags, int FlashMode, int TimeoutInSeconds )
	{
		//실제 엔진에 전달하는 플래그값 (SDK의 플래그에서 엔진 플래그로 변환)
		int engineflags = 0;
		
		//디코딩 방식을 조정한다.					
		if ( (DecodingFlags & Decode_EAN8) != 0 )
			engineflags |= CEngine.DECODE_EAN8;
		// Engine bits differ from SDK bits. For example, Decode_QR | Decode_EAN13 (8 | 2 = 10)
		// becomes engine 0x1 | 0x8 = 0x9. SDK bits with no branch here, such as 2048, are dropped.
		// If the engine fails to start, Error_GeneralError is reported and m_bScanning stays false.
		if ( (DecodingFlags & Decode_EAN13) != 0 )
			engineflags |= CEngine.DECODE_EAN13;
		if ( (DecodingFlags & Decode_EAN128) != 0 )
			engineflags |= CEngine.DECODE_EAN128;
		if ( (DecodingFlags & Decode_QR) != 0 )
			engineflags |= CEngine.DECODE_QRCODE;
		if ( (DecodingFlags & Decode_DataMatrix) != 0 )
			engineflags |= CEngine.DECODE_DATAMATRIX;
		if ( (DecodingFlags & Decode_EAN39) != 0 )
			engineflags |= CEngine.DECODE_EAN39;
		if ( (DecodingFlags & Decode_PDF) != 0 )
			engineflags |= CEngine.DECODE_PDF417;
		if ( (DecodingFlags & Decode_NW7) != 0 )
			engineflags |= CEngine.DECODE_NW7;
		if ( (DecodingFlags & Decode_I2OF5) != 0 )
			engineflags |= CEngine.DECODE_I2OF5;
		if ( (DecodingFlags & Decode_GS1) != 0 )
			engineflags |= CEngine.DECODE_GS1;
		if ( (DecodingFlags & Decode_MICRO_QR) != 0 )
			engineflags |= CEngine.DECODE_MICRO_QR;
		if ( (DecodingFlags & Decode_BlackOnWhite) != 0 )
			engineflags |= CEngine.DECODE_INVERSE_BLACK_AND_WHITE;
		
		//엔진을 시작한다.
		if ( m_pEngine.Start(engineflags) )
		{
			//타임아웃 값을 지정한 값으로 설정한다.
			this.m_nTimeoutInSeconds = TimeoutInSeconds;
			
			//프리뷰를 생성한다.
			LayoutStart ( previewrect );
	
			//프리뷰를 시작한다.
			StartPreview (FlashMode);
			
			//타이머 (타임아웃 관리용) 을 시작한다. 특정 시간 안에 바코드가 인식되지 않은 경우 타임아웃 에러가 발생한다.
			wd.Start ( m_nTimeoutInSeconds, this );
			
			//스캔 중임을 플래그에 설정한다.
			m_bScanning = true;
		}
		else
			Error ( Observer.Error_GeneralError );
	}

	/**
	 * 스캐닝을 중단한다.
	 */
	public void Stop ()
	{
		try
		{
			// The flag is cleared before the timer stops, so a concurrent OnTimeout finds it false
			// and reports nothing. The engine stops at once. The camera stops later on the UI
			// thread, because StopPreview only posts its work.
			synchronized ( sync )
			{
				//스캐닝이 중단됨
				m_bScanning = false;

				//타임아웃 타이머 중지
				wd.Stop();
			
				//프리뷰 중지
				StopPreview ();
				
				//엔진 중지
				m_pEngine.Stop();
			}
		}
		catch ( Throwable e) { }
		// This runs even when the stop steps threw.
		System.gc();
	}

	/**
	 * 오토포커스를 실행시킨다.
	 */
	public void AutoFocus()
	{
		synchronized ( sync )
		{
			// When not scanning, this reports Error_APIError, which also runs Stop(). The focus
			// call below still runs if a camera object exists.
			if ( m_bScanning == false )
				Error (Observer.Error_APIError);
			
			if ( m_pCamera != null )
				m_pCamera.PerformAutoFocus ();
		}
	}
	
	/**
	 * 프리뷰에서 이미지 프레임(들)을 얻기 시작한다. (내부적으로만 사용된다.) ( UI 스레드로 실행된다. )
	 * @param FlashMode
	 */
	void StartPreview (final int FlashMode )
	{
		final Runnable r = new Runnable()
		{
			public void run()
			{
				try
				{
					// Fields are read when the runnable runs, not when it is posted, so it acts on
					// whatever preview and camera are current then.
					if ( preview != null )
					{
						//프리뷰를 보여준다.
						preview.setVisibility ( View.VISIBLE );
		
						//카메라에 대한 설정을 조절한다.
						if ( m_pCamera != null )
						{
							m_pCamera.SetFlashMode ( FlashMode );
		
							//카메라의 스캐닝을 시작한다.
							m_pCamera.Start ();
						}
					}
				}
				catch ( Throwable e ) { }
			}
		};
		// runOnUiThread runs this at once on the UI thread, and otherwise queues it.
		activity.runOnUiThread(r);
	}

	/**
	 * 프리뷰에서 이미지를 얻는 작업을 중단한다. (내부적으로만 사용된다.) ( UI 스레드로 실행된다. )
	 */
	void StopPreview ()
	{
		// Taken now, so a scan started before the task runs keeps its own camera and preview.
		final CCamera camera = m_pCamera;
		final PreviewView view = preview;
		final Runnable r = new Runnable ()
		{
			public void run()
			{
				try
				{
					//프리뷰를 중단한다.
					if ( camera != null )
						camera.Stop ();
	
					if ( view != null )
						view.setVisibility ( View.GONE );
				}
				catch ( Throwable e ) { }
			}
		};
		activity.runOnUiThread(r);
	}

	/**
	 * 카메라를 띄운다.
	 * 
	 * @param previewrect
	 */
	void LayoutStart ( Rect previewrect )
	{
		//레이아웃을 만든다.
		layout = new FrameLayout (activity);
		
		//프리뷰를 얹는다.
		preview = new PreviewView (activity, this);
		// Every successful Start replaces layout, preview and camera with new objects. The caller
		// must attach the returned layout again.
		layout.addView(preview);
		
		//카메라를 생성하고, 프리뷰 영역을 설정한다. 
		m_pCamera = new CCamera(this);
		m_pCamera.SetPreviewRect ( previewrect );
	}
	
	
	
	/**
	 * SDK 버전을 리턴한다.
	 */
	public int Version ()
	{
		synchronized( sync )
		{
			// This constant is returned as is.
			return 313;
		}
	}

	/**
	 * ( 특정 조건하게 사용된다. )
	 * 바코드 판독 기능의 특수한 경우에 대한 설정
	 * @param param
	 * @param value
	 */
	public void SetParameters ( DecodeParameters param, int value )
	{
		synchronized( sync )
		{
			//파라메터를 엔진에서 사용하는 값으로 변환
			int engineparam = 0;
			switch ( param )
			{
				// Each enum constant maps to a fixed engine parameter id. A constant with no case
				// here would send 0.
				case TWO_OF_5_CHECKSUM_DIGIT : engineparam = CEngine.PARAM_TWO_OF_5_CHECKSUM_DIGIT; break;
				case TWO_OF_5_MIN_CODELENGTH : engineparam = CEngine.PARAM_TWO_OF_5_MIN_CODELENGTH; break;
				case TWO_OF_5_MAX_CODELENGTH : engineparam = CEngine.PARAM_TWO_OF_5_MAX_CODELENGTH; break;
			}
			
			//엔진 해당 기능에 대한 값을 설정
			m_pEngine.SetParameters (engineparam, value);
		}
	}
	

	/**
	 ****************************************************************************************************************************
	 * 
	 * Observer Functions (스캔이 성공한 경우, 에러가 발생한 경우 이벤트 발생)
	 * 
	 ****************************************************************************************************************************
	 */
	
	/**
	 * CEngine이 바코드에 대한 데이터를 인식한 경우의 콜백. (type 값이 0(Unknown)이면 바코드 스캔 실패함.) (Observer) 
	 */
	@Override
	public void OnDecodingResults(final int type, final int mode, final byte [] content )
	{
		// Type 0 or null content means no symbol in this frame. Asking for the next frame keeps
		// the loop going: frame, HandleFrame, DecodeSymbol, back here.
		if ( type != CEngine.TYPE_NONE && content != null )
		{
			// 카메라를 멈춘다.!
			Stop();
			
			// 별도 스레드에서 리스너를 호출한다.
			new Thread ()
			{
				// The listener runs on a new background thread, not the UI thread. Exceptions it
				// throws are swallowed.
				public void run()
				{
					try
					{
						/****************************************************************************************************************************
						 * 
						 * 엔진의 타입 값을 SDK의 Type 값으로 변환
						 * 
						 ****************************************************************************************************************************
						 */
						int decodedtype = Observer.Type_Unknown;
						switch ( type )
						{
							// Engine type numbers differ from SDK Type_ values. For example,
							// engine 3 maps to Type_EAN8 (1). Any unlisted number is reported as
							// Type_Unknown.
							case CEngine.TYPE_QRCODE : decodedtype = Observer.Type_QR; break;
							case CEngine.TYPE_DATAMATRIX : decodedtype = Observer.Type_DataMatrix; break;
							case CEngine.TYPE_EAN8 : decodedtype = Observer.Type_EAN8; break;
							case CEngine.TYPE_EAN13 : decodedtype = Observer.Type_EAN13; break;
							case CEngine.TYPE_EAN128 : decodedtype = Observer.Type_EAN128; break;
							case CEngine.TYPE_EAN39 : decodedtype = Observer.Type_EAN39; break;
							case CEngine.TYPE_PDF417 : decodedtype = Observer.Type_PDF417; break;
							case CEngine.TYPE_NW7 : decodedtype = Observer.Type_NW7; break;
							case CEngine.TYPE_I2OF5 : decodedtype = Observer.Type_I2OF5; break;
							case CEngine.TYPE_GS1 : decodedtype = Observer.Type_GS1; break;
							case CEngine.TYPE_MICRO_QR : decodedtype = Observer.Type_MICRO_QR; break;
						}

						/****************************************************************************************************************************
						 * 
						 * 엔진의 모드 값을 SDK의 Mode 값으로 변환
						 * 
						 ****************************************************************************************************************************
						 */
						int decodedmode = Observer.Mode_NOFUNC;
						switch ( mode )
						{
							// Any mode other than 1 or 2 is reported as Mode_NOFUNC.
							case CEngine.MODE_FCN1 : decodedmode = Observer.Mode_FUNC1; break;
							case CEngine.MODE_FCN2 : decodedmode = Observer.Mode_FUNC2; break;
						}
						
						//리스너 호출
						observer.OnDecode ( decodedtype, decodedmode, content );
					}
					catch ( Throwable e ) { }
				}
			}.start();
		}
		else
		{
			//카메라에서 다음 프레임을 얻기 준비를 한다. 
			//프레임을 얻으면 HandleFrame 함수에서 디코딩을 시도한다.
			if ( m_pCamera != null )
				m_pCamera.ObtainFrame ();
		}
	}

	/**
	 * WatchDog에서 타임아웃 이벤트가 발생한 경우 (타이머가 만료된 경우) 
	 */
	@Override
	public void OnTimeout ()
	{
		synchronized( sync )
		{
			// A timeout that arrives after Stop() has cleared the flag is ignored.
			if ( m_bScanning )
				Error ( Observer.Error_ScaningTimeouted );
		}
	}

	
	/**
	 * 스캔을 중단하고 에러를 발생시킨다.
	 * @param code : 에러 코드
	 */
	void Error ( final int code )
	{
		//카메라를 중단한다.
		Stop ();
		
		//백그라운드 스레드에서 리스너를 호출한다.
		new Thread ()
		{ 
			public void run ()
			{
				try
				{ 
					// If Close() has already cleared observer, the resulting exception is
					// swallowed and the error is dropped.
					observer.OnError(code); 
				} 
				catch (Throwable e) {}
			} 
		}.start();
	}
	
	/**
	 * 라이센스 정보 조회 ( 파일로부터 읽어들인다. ) 
	 * @return
	 */
	byte [] LoadLicense ()
	{
		return CFile.Load (activity, LICENSE_FILE_NAME);
	}
	
	/**
	 * 라이센스 정보를 파일에 저장한다.
	 * @param content
	 */
	void SaveLicense ( byte [] content )
	{
		CFile.Save (activity, LICENSE_FILE_NAME, content);
	}
	
	/**
	 ****************************************************************************************************************************
	 * 
	 * Callback Functions (프리뷰 및 카메라 이벤트 처리)
	 * 
	 ****************************************************************************************************************************
	 */
	
	/**
	 * SurfaceHolder가 변경되었을 경우 이벤트에 대한 콜백
	 * @param holder
	 * @param width
	 * @param height
	 */
	@Override
	public void OnSurfaceChanged ( SurfaceHolder holder, int width, int height )
	{
		if ( m_pCamera != null )
		{
			// Every surface change is forwarded as a fresh SurfaceCreated with the new size.
			m_pCamera.SurfaceCreated ( holder, width, height );
		}
	}

	/**
	 * SurfaceHolder가 제거되었을 경우 이벤트에 대한 콜백
	 */
	@Override
	public void OnSurfaceDestroyed ()
	{
		if ( m_pCamera != null )
		{
			m_pCamera.SurfaceDestroyed ();
		}
	}
	

	/**
	 * 프리뷰 보이기 여부 설정
	 * @param previewmode : true일 경우 프리뷰를 보이고, false일 경우 숨긴다.
	 */
	@Override
	public void SetPreviewMode ( boolean previewmode )
	{
		//프리뷰를 보여준다.
		if ( preview != null )
			preview.setVisibility( previewmode ? View.VISIBLE : View.GONE );
	}

	/**
	 * 프리뷰의 위치를 설정한다.
	 */
	@Override
	public void SetPreviewRect ( final Rect rect )
	{
		final Runnable r = new Runnable()
		{
			public void run ()
			{
				try
				{
					//UI 스레드에서 실행한다.
					if ( preview != null )
						preview.layout ( rect.left, rect.top, rect.right, rect.bottom );
				}
				catch ( Throwable e ) { }
			}
		};
		activity.runOnUiThread (r);
	}
	
	/**
	 * 프리뷰가 보여지고 있는지 여부를 검사한다. (내부적으로 사용됨)
	 */
	@Override
	public boolean IsActive ()
	{
		// isShown() also needs every ancestor to be visible and the view to be attached to a
		// window.
		return ( preview != null && preview.isShown() );
	}

	/**
	 * 카메라 이벤트 수신
	 */
	@Override
    public void OnCameraEvent ( int event )
    {
		switch ( event )
		{
			//카메라를 사용할 수 없는 경우
			case 2 : Error ( Observer.Error_CameraCanNotBeOpened ); break;
			case 3 : Error ( Observer.Error_CameraCanNotBeOpened ); break;
			//프레임이 캡쳐된 경우
			case 4 : HandleFrame (); break;
		}
    }
	
	/**
	 * 프리뷰 창에서 이미지 프레임을 얻게된 경우. (내부적으로 사용됨)
	 */
	void HandleFrame ()
	{
		synchronized ( sync )
		{
			// After Stop() or Close(), frames can still arrive, and these null checks end them
			// quietly.
			if ( m_pCamera == null ) return;
			if ( m_pEngine == null ) return;

			//카메라로부터 프레임 데이터를 얻는다.
			byte[] framedata = m_pCamera.GetFrameData();
			int pw = m_pCamera.GetPreviewWidth();
			int ph = m_pCamera.GetPreviewHeight();
			
			//바코드 해독을 요청한다.
			//해독 결과는 엔진에서 OnDecodingResults()를 통해 전달된다.
			if ( m_pEngine.DecodeSymbol ( framedata, pw, ph ) == false )
			{
				//에러 처리
				if ( m_pCamera != null )
					m_pCamera.Stop ();
				
				// A failed decode request stops the camera and reports Error_GeneralError, which
				// also stops the engine and the timer.
				Error ( Observer.Error_GeneralError );
			}
		}
	}
}
