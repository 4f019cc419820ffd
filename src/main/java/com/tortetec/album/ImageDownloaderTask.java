/*
 * Fetches a thumbnail for an ImageView in the background. doInBackground takes a URL and a file
 * name, probes the URL with a custom=1&cmd=4001 query, then downloads and decodes the image. It
 * writes the image as a JPEG into the local thumbnail folder under that name. onPostExecute sets
 * the bitmap on the view if the view still exists, or the placeholder when the result is null or
 * the task was cancelled.
 */
package com.tortetec.album;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.util.Log;
import android.widget.ImageView;

import com.tortetec.Lenovo.R;
import com.tortetec.util.Util;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.ref.WeakReference;
import java.net.HttpURLConnection;
import java.net.URL;

import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;

public class ImageDownloaderTask extends AsyncTask<String, Void, Bitmap> {

	/**
	 * A weak reference lets a discarded view be garbage-collected while the download runs, and
	 * onPostExecute skips the update if the view is gone.
	 */
	private final WeakReference<ImageView> imageViewReference;

	public ImageDownloaderTask(ImageView imageView) {
		imageViewReference = new WeakReference<ImageView>(imageView);
	}

	@Override
	protected Bitmap doInBackground(String... params) {
		Util.checkLocalFolder();
		// params must hold the URL first and the file name second. Fewer than two entries throws
		// ArrayIndexOutOfBoundsException.
		return downloadBitmap(params[0], params[1]);
	}

	@Override
	protected void onPostExecute(Bitmap bitmap) {
		// Any exception while setting the image is swallowed, and the view keeps its previous
		// content.
		try {
			if (isCancelled()) {
				bitmap = null;
			}
			if (imageViewReference != null) {
				ImageView imageView = imageViewReference.get();
				if (imageView != null) {
					if (bitmap != null) {

						imageView.setImageBitmap(bitmap);
					} else {
						Drawable placeholder =
								imageView.getContext().getResources().getDrawable(R.drawable.placeholder);
						imageView.setImageDrawable(placeholder);
					}
				}
			}	
		} catch (Exception e) {
		}
		
	}

	private Bitmap downloadBitmap(String url, String name) {

		File file = new File(Util.local_thumbnail_path, name);
		Bitmap bitmap = null;
		// When the probe reply contains "xml", the plain URL is fetched. Otherwise the same
		// cmd=4001 query is fetched again and its body is decoded as the image.
		boolean checkThumnail = checkThumbnailGetAble(url);
		if (checkThumnail) {
			HttpURLConnection urlConnection = null;
			try {
				URL uri = new URL(url);
				urlConnection = (HttpURLConnection) uri.openConnection();
				int statusCode = urlConnection.getResponseCode();
				// A non-200 status returns null before any file is written.
				if (statusCode != HttpURLConnection.HTTP_OK) {
					return null;
				}

				InputStream inputStream = urlConnection.getInputStream();
				if (inputStream != null) {
					// decodeStream returns null for data it cannot decode; compress then throws,
					// the empty file is deleted and the result is null.
					bitmap = BitmapFactory.decodeStream(inputStream);

					OutputStream outputStream = new FileOutputStream(file);
					try {
						bitmap.compress(Bitmap.CompressFormat.JPEG, 100, outputStream);
					} catch (Exception e) {
						file.delete();
					}
					outputStream.flush();
					outputStream.close();
					return bitmap;
				}
			} catch (Exception e) {
				// The connection is disconnected here and again in finally, and the method then
				// falls through to the final null.
				if (urlConnection != null) {
					urlConnection.disconnect();
				}
				Log.e("ImageDownloader", "Error downloading image from " + url);
			} finally {
				if (urlConnection != null) {
					urlConnection.disconnect();
				}
			}
		} else {
			HttpClient client = new DefaultHttpClient();
			InputStream is = null;
			HttpGet hg = new HttpGet(url + "?custom=1&cmd=4001");
			try {
				HttpResponse response = client.execute(hg);
				is = response.getEntity().getContent();
				OutputStream outputStream = new FileOutputStream(file);
				if (is != null) {
					bitmap = BitmapFactory.decodeStream(is);
					try {
						bitmap.compress(Bitmap.CompressFormat.JPEG, 100, outputStream);
					} catch (Exception e) {
						file.delete();
					}

					outputStream.flush();
					outputStream.close();
					is.close();
					return bitmap;
				}
			} catch (ClientProtocolException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}

		return null;
	}

	/**
	 * Runs as a separate request before the download, so each thumbnail costs two HTTP round
	 * trips. Any reply whose text contains "xml" counts as true, and an I/O failure gives false.
	 */
	private boolean checkThumbnailGetAble(String url) {
		String result = "";
		HttpGet get = new HttpGet(url + "?custom=1&cmd=4001");
		HttpClient client = new DefaultHttpClient();
		try {
			HttpResponse response = client.execute(get);
			result = EntityUtils.toString(response.getEntity(), "UTF-8");
			if (result.contains("xml")) {
				return true;
			} else {
				return false;
			}

		} catch (IOException e) {
			e.printStackTrace();
		}
		return false;
	}
}
