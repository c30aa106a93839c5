/*
 * Maps CEngine's session flags onto ZXing formats and hints, with BoofCV as a second pass for
 * Micro QR, and keeps the outcome of the last Decode in fields that GetResults and the symbol
 * getters read. Decode clears that outcome first, so after a failed call GetResults gives false
 * and the type, mode and version getters give their none or zero values. Decoding needs a prior
 * StartSession, since with flags at 0, as at start or after StopSession, no format is tried and
 * Decode gives -1. GetLicenseRequest needs a prior Init, as it reads the stored activity.
 */
package com.welvavik.products.inigma_sdk_pro.sdk_pro.engine;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.EnumMap;
import java.util.List;
import java.util.Map;
import java.util.stream.IntStream;

import android.app.Activity;
import android.provider.Settings;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.internal.DoNotInstrument;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.ReaderException;
import com.google.zxing.Result;
import com.google.zxing.ResultMetadataType;
import com.google.zxing.common.HybridBinarizer;

import boofcv.abst.fiducial.MicroQrCodeDetector;
import boofcv.alg.fiducial.microqr.MicroQrCode;
import boofcv.factory.fiducial.FactoryFiducial;
import boofcv.struct.image.GrayU8;

/**
 * STAND-IN for the native decoding library behind CEngine (i_nigma_sdk_pro), which can't be had.
 * A Robolectric shadow, registered in robolectric.properties, that does the work of CEngine's
 * native methods: it decodes with ZXing and, for Micro QR, with BoofCV. No licence key exists
 * and none is made: the licence is never valid.
 */
@Implements(CEngine.class)
@DoNotInstrument
public class ShadowCEngine {

	static final int[] FLAGS = { CEngine.DECODE_QRCODE, CEngine.DECODE_DATAMATRIX, CEngine.DECODE_EAN8,
			CEngine.DECODE_EAN13, CEngine.DECODE_EAN128, CEngine.DECODE_EAN39, CEngine.DECODE_PDF417,
			CEngine.DECODE_NW7, CEngine.DECODE_I2OF5 };
	static final BarcodeFormat[] FORMATS = { BarcodeFormat.QR_CODE, BarcodeFormat.DATA_MATRIX, BarcodeFormat.EAN_8,
			BarcodeFormat.EAN_13, BarcodeFormat.CODE_128, BarcodeFormat.CODE_39, BarcodeFormat.PDF_417,
			BarcodeFormat.CODABAR, BarcodeFormat.ITF };
	static final int[] TYPES = { CEngine.TYPE_QRCODE, CEngine.TYPE_DATAMATRIX, CEngine.TYPE_EAN8,
			CEngine.TYPE_EAN13, CEngine.TYPE_EAN128, CEngine.TYPE_EAN39, CEngine.TYPE_PDF417,
			CEngine.TYPE_NW7, CEngine.TYPE_I2OF5 };

	Activity activity = null;
	int flags = 0;
	int checksumdigit = 0;
	int minlength = 0;
	int maxlength = 0;

	byte[] result = null;
	int type = CEngine.TYPE_NONE;
	int mode = CEngine.MODE_NONE;
	int version = 0;

	@Implementation
	protected static void __staticInitializer__() {
		// in place of System.loadLibrary
	}

	@Implementation
	protected void Init(Activity app) {
		activity = app;
	}

	@Implementation
	protected void UnInit() {
		activity = null;
	}

	@Implementation
	protected void SetLicenseData(byte[] data) {
		// no key is valid here
	}

	@Implementation
	protected int GetLicenseStatus() {
		return CEngine.LICENSE_NOT_VALID;
	}

	@Implementation
	protected String GetLicenseRequest() {
		return activity.getPackageName() + ":"
				+ Settings.Secure.getString(activity.getContentResolver(), Settings.Secure.ANDROID_ID);
	}

	@Implementation
	protected boolean StartSession(int flags) {
		this.flags = flags;
		return true;
	}

	@Implementation
	protected void StopSession() {
		flags = 0;
	}

	@Implementation
	protected String GetEngineVersion() {
		return "CEngine stand-in, decoding with ZXing and BoofCV";
	}

	@Implementation
	protected void SetDecodeParameter(int param, int value) {
		switch (param) {
		case CEngine.PARAM_TWO_OF_5_CHECKSUM_DIGIT:
			checksumdigit = value;
			break;
		case CEngine.PARAM_TWO_OF_5_MIN_CODELENGTH:
			minlength = value;
			break;
		case CEngine.PARAM_TWO_OF_5_MAX_CODELENGTH:
			maxlength = value;
			break;
		}
	}

	/**
	 * Decodes the luminance (the first width*height bytes of an NV21 frame).
	 * @return the byte length of the result, or -1 when nothing is found
	 */
	@Implementation
	protected int Decode(byte[] frame, int width, int height) {
		result = null;
		type = CEngine.TYPE_NONE;
		mode = CEngine.MODE_NONE;
		version = 0;
		String text = DecodeZXing(frame, width, height);
		if (text == null && (flags & CEngine.DECODE_MICRO_QR) != 0)
			text = DecodeMicroQr(frame, width, height);
		if (text == null)
			return -1;
		result = text.getBytes(StandardCharsets.UTF_8);
		return result.length;
	}

	String DecodeZXing(byte[] frame, int width, int height) {
		// DECODE_GS1 also reads the first two, QR Code and Data Matrix, for their GS1 forms
		List<BarcodeFormat> formats = new ArrayList<>();
		for (int i = 0; i < FLAGS.length; i++)
			if ((flags & FLAGS[i]) != 0 || ((flags & CEngine.DECODE_GS1) != 0 && i < 2))
				formats.add(FORMATS[i]);
		if (formats.isEmpty())
			return null;

		Map<DecodeHintType, Object> hints = new EnumMap<>(DecodeHintType.class);
		hints.put(DecodeHintType.POSSIBLE_FORMATS, formats);
		hints.put(DecodeHintType.TRY_HARDER, Boolean.TRUE);
		if ((flags & CEngine.DECODE_INVERSE_BLACK_AND_WHITE) != 0)
			hints.put(DecodeHintType.ALSO_INVERTED, Boolean.TRUE);
		// ZXing reads Interleaved 2 of 5 codes of these lengths, and of any length above them
		if (minlength > 0)
			hints.put(DecodeHintType.ALLOWED_LENGTHS, IntStream.rangeClosed(minlength, Math.max(minlength, 14)).toArray());

		Result found;
		try {
			found = new MultiFormatReader().decode(new BinaryBitmap(new HybridBinarizer(
					new PlanarYUVLuminanceSource(frame, width, height, 0, 0, width, height, false))), hints);
		} catch (ReaderException e) {
			return null;
		}
		String text = found.getText();
		int index = Arrays.asList(FORMATS).indexOf(found.getBarcodeFormat());

		Object id = found.getResultMetadata() == null ? null : found.getResultMetadata().get(ResultMetadataType.SYMBOLOGY_IDENTIFIER);
		if ("]C1".equals(id) || "]d2".equals(id) || "]Q3".equals(id))
			mode = CEngine.MODE_FCN1;
		else if ("]C2".equals(id) || "]d3".equals(id) || "]Q5".equals(id))
			mode = CEngine.MODE_FCN2;
		// the FNC1 in first position is told by the mode, not sent as data
		if (mode == CEngine.MODE_FCN1 && text.startsWith("\u001d"))
			text = text.substring(1);

		if (index < 2 && (flags & CEngine.DECODE_GS1) != 0 && mode == CEngine.MODE_FCN1)
			type = CEngine.TYPE_GS1;
		else if ((flags & FLAGS[index]) != 0)
			type = TYPES[index];
		if (type == CEngine.TYPE_I2OF5
				&& ((maxlength > 0 && text.length() > maxlength) || (checksumdigit != 0 && !HasCheckDigit(text))))
			type = CEngine.TYPE_NONE;
		if (type == CEngine.TYPE_NONE)
			mode = CEngine.MODE_NONE;
		return type == CEngine.TYPE_NONE ? null : text;
	}

	/**
	 * The last digit is the check digit of those before it (weights 3 and 1 from the right).
	 */
	static boolean HasCheckDigit(String digits) {
		int sum = 0;
		for (int i = digits.length() - 2, weight = 3; i >= 0; i--, weight = 4 - weight)
			sum += (digits.charAt(i) - '0') * weight;
		return (10 - sum % 10) % 10 == digits.charAt(digits.length() - 1) - '0';
	}

	String DecodeMicroQr(byte[] frame, int width, int height) {
		GrayU8 gray = new GrayU8(width, height);
		System.arraycopy(frame, 0, gray.data, 0, width * height);
		MicroQrCodeDetector<GrayU8> detector = FactoryFiducial.microqr(null, GrayU8.class);
		detector.process(gray);
		if (detector.getDetections().isEmpty() && (flags & CEngine.DECODE_INVERSE_BLACK_AND_WHITE) != 0) {
			for (int i = 0; i < gray.data.length; i++)
				gray.data[i] = (byte) ~gray.data[i];
			detector.process(gray);
		}
		if (detector.getDetections().isEmpty())
			return null;
		MicroQrCode code = detector.getDetections().get(0);
		type = CEngine.TYPE_MICRO_QR;
		version = code.version;
		return code.message;
	}

	@Implementation
	protected boolean GetResults(byte[] out) {
		if (result == null)
			return false;
		System.arraycopy(result, 0, out, 0, result.length);
		return true;
	}

	@Implementation
	protected int GetSymbolVersion() {
		return version;
	}

	@Implementation
	protected int GetSymbolType() {
		return type;
	}

	@Implementation
	protected int GetSymbolMode() {
		return mode;
	}
}
