/*
 * Builds a view intent that opens a route to the given coordinates in the Yandex navigator.
 * getIntent calls createUri. createUri reads a PEM private key from a raw resource and builds a
 * yandexnavi build_route_on_map link. When the installed navigator reports version 2.40 or later
 * within major version 2, it also appends a client id and an RSA-SHA256 signature of the link. IO
 * and signing failures are logged and rethrown as a plain Exception. A missing navigator package
 * propagates as NameNotFoundException.
 */
package ru.pelraro.android.optimum.logic.navigation;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import androidx.annotation.NonNull;
import android.util.Base64;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.security.KeyFactory;
import java.security.Signature;
import java.security.SignatureException;
import java.security.spec.PKCS8EncodedKeySpec;

import ru.pelraro.android.optimum.logic.R;
import ru.pelraro.android.optimum.logic.log.Logger;

class YandexNavigator extends AbstractNavigator {

	private final static String TAG = YandexNavigator.class.getSimpleName();

	YandexNavigator() {
		super("ru.yandex.yandexnavi", R.string.navigator_yandex);
	}

	@NonNull
	@Override
	public Intent getIntent(@NonNull Context context, double latitude,
			double longitude) throws Exception {
		Uri uri;
		// NameNotFoundException from createUri is not caught here and reaches the caller of
		// getIntent unchanged.
		try {
			uri = createUri(context, latitude, longitude);
		} catch (IOException e) {
			Logger.error(TAG, "Cannot create URI for building route");
			throw new Exception("Cannot create URI for building route");
		} catch (SignatureException e) {
			Logger.error(TAG, "Cannot create URI for building route");
			throw new Exception(e.getMessage());
		}
		return new Intent(Intent.ACTION_VIEW, uri);
	}

	private Uri createUri(@NonNull Context context, double latitude,
			double longitude) throws IOException, SignatureException,
			PackageManager.NameNotFoundException {

		// The key is read before the version check, so a failure to read it fails the intent even
		// when no signature will be added.
		String key = readKey(context);
		Uri.Builder uriBuilder = new Uri.Builder();
		uriBuilder.scheme("yandexnavi").authority("build_route_on_map")
				.appendQueryParameter("lat_to", String.valueOf(latitude))
				.appendQueryParameter("lon_to", String.valueOf(longitude));
		if (shouldUseNewApi(context)) {
			// The client parameter is appended before the signature argument is evaluated. The
			// signed string therefore already contains client=013, but not the signature itself.
			uriBuilder
					.appendQueryParameter("client", "013")
					.appendQueryParameter("signature",
							createSignature(key, uriBuilder.build().toString()));
		}
		return uriBuilder.build();
	}

	/**
	 * Rejoins the resource line by line with the platform line separator. A read failure becomes
	 * an IOException carrying a localized message. A failure to close the reader is only logged,
	 * so an already-read key is still returned.
	 */
	private static String readKey(@NonNull Context context) throws IOException {
		String lineSeparator = System.getProperty("line.separator");
		BufferedReader reader = new BufferedReader(new InputStreamReader(
				context.getResources().openRawResource(R.raw.key)));
		StringBuilder sb = new StringBuilder();
		try {
			try {
				String line = reader.readLine();
				while (line != null) {
					sb.append(line);
					sb.append(lineSeparator);
					line = reader.readLine();
				}
			} catch (IOException e) {
				throw new IOException(
						context.getString(R.string.yandex_navigator_key_error));
			}
		} finally {
			try {
				reader.close();
			} catch (IOException e) {
				Logger.warn(TAG, "Cannot close reader");
			}
		}
		return sb.toString();
	}

	private static String createSignature(@NonNull String key,
			@NonNull String data) throws SignatureException {
		// Strips PEM header and footer lines such as BEGIN/END PRIVATE KEY and then every
		// whitespace character, leaving only the Base64 body. That body is decoded as a PKCS#8 RSA
		// key.
		String cKey = key.replaceAll("-----[\\w\\s]+ PRIVATE KEY-----", "");
		cKey = cKey.replaceAll("\\s", "");
		try {
			byte[] keyBytes = Base64.decode(cKey, 0);
			KeyFactory keyFactory = KeyFactory.getInstance("RSA");
			PKCS8EncodedKeySpec encodedKeySpec = new PKCS8EncodedKeySpec(
					keyBytes);
			Signature signature = Signature.getInstance("SHA256withRSA");
			signature.initSign(keyFactory.generatePrivate(encodedKeySpec));
			// getBytes uses the platform default charset.
			signature.update(data.getBytes());
			byte[] signatureBytes = signature.sign();
			// NO_WRAP keeps the Base64 signature on one line before it is placed in the query
			// string.
			return Base64.encodeToString(signatureBytes, Base64.NO_WRAP);
		} catch (Exception e) {
			throw new SignatureException("Error calculating cipher data");
		}
	}

	private boolean shouldUseNewApi(@NonNull Context context)
			throws PackageManager.NameNotFoundException {
		PackageManager packageManager = context.getPackageManager();
		try {
			PackageInfo pi = packageManager.getPackageInfo(getPackageName(), 0);
			// The version name is split on dots: "2.45.1" gives major 2 and minor 45, so the
			// method returns true. "3.0" returns false because the major version must equal 2. A
			// name without a dot fails when reading index 1.
			String[] versionString = pi.versionName.split("\\.");
			int majorVersion = Integer.parseInt(versionString[0]);
			int minorVersion = Integer.parseInt(versionString[1]);
			return majorVersion == 2 && minorVersion >= 40;
		} catch (PackageManager.NameNotFoundException e) {
			Logger.error(
					TAG,
					"Call isInstalled(Context) method for checking application exists",
					e);
			// The lookup failure is logged and then rethrown so that createUri and getIntent fail
			// instead of guessing the version.
			throw e;
		}
	}
}
