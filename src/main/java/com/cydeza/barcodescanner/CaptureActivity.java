/*
 * Reads EAN-13 and EAN-8 barcodes from the camera preview one frame at a time and builds a list of
 * the product names they match. The camera is opened in onResume and released in onPause. Once the
 * preview surface has a size, restartScan starts the preview and asks for a single frame.
 * onPreviewFrame then asks for another frame when decoding fails, or freezes the image when it
 * succeeds. A known code adds its name and resumes scanning 1.5 s later through the restart
 * runnable. An unknown code opens a dialog, and the name typed there is stored before scanning
 * resumes. The finish button returns the whole list.
 */
package com.cydeza.barcodescanner;

import java.io.IOException;
import java.util.ArrayList;
import java.util.EnumMap;
import java.util.EnumSet;
import java.util.Map;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.hardware.Camera;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.cydeza.barcodescanner.database.BarCodeDatabaseManager;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.ReaderException;
import com.google.zxing.common.HybridBinarizer;

/**
 * Pantalla del escáner: lee códigos EAN de la cámara y devuelve los nombres de los productos
 * leídos en el extra PRODUCT_LIST.
 */
public class CaptureActivity extends Activity implements Camera.PreviewCallback, SurfaceHolder.Callback {

	/**
	 * Base de datos de los productos conocidos (código EAN y nombre); la abre SplashActivity.
	 */
	public static BarCodeDatabaseManager databaseScanned;

	/**
	 * Opened in every onResume and released in every onPause, so it is only usable between the
	 * two.
	 */
	Camera camera;
	/**
	 * Names are kept in reading order, and a product scanned twice is listed twice because nothing
	 * here filters duplicates.
	 */
	ArrayList<String> productList = new ArrayList<String>();
	/**
	 * One reader serves every frame, and decodeWithState keeps the hints set in onCreate instead
	 * of resetting them on each call.
	 */
	MultiFormatReader reader = new MultiFormatReader();
	/**
	 * scanning also posts the delayed restart, so removing callbacks from this view cancels a
	 * restart that is still pending.
	 */
	View scanning, layoutChecked;
	/**
	 * Kept as a single instance so that onPause can remove exactly the runnable that
	 * onPreviewFrame posted.
	 */
	Runnable restart = new Runnable() {
		public void run() {
			restartScan();
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Las barras se leen en horizontal sobre la imagen del sensor, que es apaisada.
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
		setContentView(R.layout.capture);
		scanning = findViewById(R.id.scanning);
		layoutChecked = findViewById(R.id.layout_checked);
		((SurfaceView) findViewById(R.id.preview_view)).getHolder().addCallback(this);

		// With only these two formats as hints, a frame is never reported as any other barcode
		// type.
		Map<DecodeHintType, Object> hints = new EnumMap<DecodeHintType, Object>(DecodeHintType.class);
		hints.put(DecodeHintType.POSSIBLE_FORMATS, EnumSet.of(BarcodeFormat.EAN_13, BarcodeFormat.EAN_8));
		reader.setHints(hints);

		findViewById(R.id.finish_scan).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// The list is returned as it stands, and it is empty when nothing was scanned.
				setResult(RESULT_OK, new Intent().putStringArrayListExtra("PRODUCT_LIST", productList));
				finish();
			}
		});
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Opened here rather than in onCreate because onPause releases it, and surfaceChanged and
		// restartScan both use this instance.
		camera = Camera.open();
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Cancels a pending restart first, so a delayed restartScan never runs against the
		// released camera.
		scanning.removeCallbacks(restart);
		camera.release();
	}

	public void surfaceCreated(SurfaceHolder holder) {
	}

	public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
		try {
			camera.setPreviewDisplay(holder);
		} catch (IOException e) {
			// Without a display the preview cannot run, so the screen closes without setting a
			// result.
			finish();
			return;
		}
		restartScan();
	}

	public void surfaceDestroyed(SurfaceHolder holder) {
	}

	/**
	 * Vuelve a mostrar la vista previa y espera el siguiente código.
	 */
	public void restartScan() {
		layoutChecked.setVisibility(View.GONE);
		scanning.setVisibility(View.VISIBLE);
		// A one-shot callback delivers only the next frame, so every later frame has to be
		// requested again.
		camera.startPreview();
		camera.setOneShotPreviewCallback(this);
	}

	public void onPreviewFrame(byte[] data, Camera camera) {
		Camera.Size size = camera.getParameters().getPreviewSize();
		// The crop covers the whole frame and is not flipped; the default NV21 preview format
		// begins with the Y plane that this source reads.
		PlanarYUVLuminanceSource source = new PlanarYUVLuminanceSource(data, size.width, size.height,
				0, 0, size.width, size.height, false);
		String code;
		try {
			code = reader.decodeWithState(new BinaryBitmap(new HybridBinarizer(source))).getText();
		} catch (ReaderException e) {
			// A frame with no readable code just requests the next one while the preview keeps
			// running.
			camera.setOneShotPreviewCallback(this);
			return;
		}
		// La imagen queda fija con el código leído hasta que se reanuda el escaneo.
		camera.stopPreview();
		scanning.setVisibility(View.GONE);
		// An empty name means the code is not in the database.
		String name = databaseScanned.getScannedProductName(code);
		if (name.length() > 0) {
			addProduct(name);
			// Waits 1500 ms so the confirmation stays on screen before the next scan starts.
			scanning.postDelayed(restart, 1500);
		} else {
			// The preview stays stopped until the dialog's answer calls restartScan.
			askProductName(code);
		}
	}

	/**
	 * Pide el nombre de un código desconocido; el nombre se guarda y se añade a la lista.
	 */
	void askProductName(final String code) {
		final Dialog dialog = new Dialog(this, R.style.FullHeightDialog);
		dialog.setContentView(R.layout.dialog_keyboard);
		final EditTextView productName = (EditTextView) dialog.findViewById(R.id.NewProductName);
		productName.setEditParams(dialog, this);
		productName.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				// A blank entry leaves the dialog open, and returning true consumes the action
				// either way.
				String name = productName.getText().toString().trim();
				if (name.length() == 0)
					return true;
				dialog.dismiss();
				// Sin fecha: getLastEanProductDate sólo cuenta los productos que vienen del servidor.
				databaseScanned.addScannedProduct(name, code, null);
				addProduct(name);
				// Unlike a known code, the scan resumes here at once, with no delay.
				restartScan();
				return true;
			}
		});
		dialog.show();
	}

	void addProduct(String name) {
		productList.add(name);
		layoutChecked.setVisibility(View.VISIBLE);
		// Each beep has its own player, released once it finishes, so quick successive reads never
		// share one player.
		MediaPlayer beep = MediaPlayer.create(this, R.raw.beep);
		beep.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
			public void onCompletion(MediaPlayer mp) {
				mp.release();
			}
		});
		beep.start();
		// Inflated with no parent because it becomes the toast's own view.
		View added = getLayoutInflater().inflate(R.layout.item_added, null);
		((TextView) added.findViewById(R.id.itemAdded)).setText(getString(R.string.add_scanned_product, name));
		Toast toast = new Toast(this);
		toast.setView(added);
		toast.show();
	}
}
