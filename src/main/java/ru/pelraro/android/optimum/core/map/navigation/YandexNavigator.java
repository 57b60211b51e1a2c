package ru.pelraro.android.optimum.core.map.navigation;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.util.Base64;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.security.KeyFactory;
import java.security.PrivateKey;
import java.security.Signature;
import java.security.SignatureException;
import java.security.spec.PKCS8EncodedKeySpec;

import ru.pelraro.android.optimum.logic.R;
import ru.pelraro.android.optimum.logic.log.Logger;

/**
 * Builds yandexnavi routes, adding a client id and an RSA signature for app versions that require
 * signed requests.
 */
class YandexNavigator extends AbstractNavigator {

	private static final String TAG = "YandexNavigator";

	YandexNavigator() {
        super("ru.yandex.yandexnavi", R.string.navigator_yandex);
    }

    @Override
    public Intent getIntent(Context context, double latitude, double longitude) throws Exception {
		Uri uri;

		try {
			// NameNotFoundException is not caught here and passes straight out to the caller.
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

	private Uri createUri(Context context, double latitude, double longitude)
			throws IOException, SignatureException, PackageManager.NameNotFoundException {
		// The key is read even when the installed version does not need a signature.
		String key = readKey(context);

		Uri.Builder builder = new Uri.Builder();
		builder.scheme("yandexnavi")
				.authority("build_route_on_map")
				.appendQueryParameter("lat_to", String.valueOf(latitude))
				.appendQueryParameter("lon_to", String.valueOf(longitude));

		if (shouldUseNewApi(context)) {
			// The signature covers the URI built so far, including the client parameter, so
			// parameters must be added before this point and none after it.
			builder.appendQueryParameter("client", "<client-id>")
					.appendQueryParameter("signature", createSignature(key, builder.build().toString()));
		}

		return builder.build();
	}

	/**
	 * Reads the raw key resource line by line, ending each line with the platform line separator.
	 */
	private static String readKey(Context context) throws IOException {
		String newLine = System.getProperty("line.separator");
		BufferedReader reader = new BufferedReader(new InputStreamReader(context.getResources().openRawResource(R.raw.key)));
		StringBuilder result = new StringBuilder();
		try {
			String line;

			line = reader.readLine();
			while (line != null) {
				result.append(line).append(newLine);
				line = reader.readLine();
			}
		} catch (IOException e) {
			throw new IOException(context.getString(R.string.yandex_navigator_key_error));
		} finally {
			try {
				reader.close();
			} catch (IOException e) {
				Logger.warn(TAG, "Cannot close reader");
			}
		}

		return result.toString();
	}

	private static String createSignature(String privateKey, String data) throws SignatureException {
		// Strips PEM header and footer lines and all whitespace, leaving only the Base64 body of a
		// PKCS8 key.
		privateKey = privateKey.replaceAll("-----[\\w\\s]+ PRIVATE KEY-----", "")
				.replaceAll("\\s", "");
		try {
			byte[] privateKeyDER = Base64.decode(privateKey, Base64.DEFAULT);
			KeyFactory keyFactory = KeyFactory.getInstance("RSA");
			PKCS8EncodedKeySpec pkcs8KeySpec = new PKCS8EncodedKeySpec(privateKeyDER);
			PrivateKey rsaKey = keyFactory.generatePrivate(pkcs8KeySpec);

			Signature signature = Signature.getInstance("SHA256withRSA");
			signature.initSign(rsaKey);
			// Uses the platform default charset; URI text is ASCII here, so it signs the same
			// bytes either way.
			signature.update(data.getBytes());
			byte[] cipherData = signature.sign();
			return Base64.encodeToString(cipherData, Base64.NO_WRAP);
		} catch (Exception e) {
			// Any decoding, key or signing failure is reported as a single SignatureException
			// without its cause.
			throw new SignatureException("Error calculating cipher data");
		}
	}

	private boolean shouldUseNewApi(Context context) throws PackageManager.NameNotFoundException {
		// Signed requests are used only for versions 2.40 and newer of the 2.x line.
		PackageManager packageManager = context.getPackageManager();
		PackageInfo packageInfo;
		try {
			packageInfo = packageManager.getPackageInfo(getPackageName(), 0);
		} catch (PackageManager.NameNotFoundException e) {
			Logger.error(TAG, "Call isInstalled(Context) method for checking application exists", e);
			throw e;
		}
		// Expects a versionName with at least two numeric parts; for example 2.45.1 gives major 2
		// and minor 45 and enables signing, while 3.0 does not.
		String[] version = packageInfo.versionName.split("\\.");
		int major = Integer.parseInt(version[0]), minor = Integer.parseInt(version[1]);

		return major == 2 && minor >= 40;
	}
}
