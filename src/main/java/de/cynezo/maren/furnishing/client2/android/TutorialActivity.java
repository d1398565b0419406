/*
 * Shows the app's tutorial as a series of HTML pages inside a dialog. Each page loads an HTML
 * template from the assets, fills in a localized text, and updates a footer that shows the page
 * number and the total. One of two page sequences is picked by the gesture view's interaction
 * mode. The back and forward buttons move `pageCount` through that sequence, and going back from
 * the first page or pressing done closes the dialog. Page JavaScript can call the `demo` bridge,
 * which writes the marker PDF to storage and offers it through a send chooser.
 */
package de.cynezo.maren.furnishing.client2.android;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.net.Uri;
import android.os.Handler;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import de.cynezo.maren.furnishing.client2.android.GestureView.InteractionMode;
import de.cynezo.maren.furnishing.client2.android.util.Logging;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.DataInputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;

/**
 * RelativeLayout showing the tutorial pages
 * 
 */

public final class TutorialActivity extends RelativeLayout {

	/** enum for different TutorialActivity Pages containing required inputs */
	private static enum PAGE {

		/**
		 * Each page holds an asset URL, a footer format string id and a content string id. Only
		 * the file name of the URL is used when the template is read.
		 */
		PRINT_MARKER("file:///android_asset/tutorial/1.html", R.string.tutorialFooter1, R.string.TutorialText_Page1),

		CALIBRATE("file:///android_asset/tutorial/2.html", R.string.tutorialFooter6, R.string.TutorialText_Page2),

		CAPTURE("file:///android_asset/tutorial/3.html", R.string.tutorialFooter2, R.string.TutorialText_Page3),

		CAPTURE_FPM("file:///android_asset/tutorial/3_fpm.html", R.string.tutorialFooter2, R.string.TutorialText_Page3fpm),

		EDIT("file:///android_asset/tutorial/4.html", R.string.tutorialFooter3, R.string.TutorialText_Page4),

		EDIT_FPM("file:///android_asset/tutorial/4_fpm.html", R.string.tutorialFooter3, R.string.TutorialText_Page4fpm),

		IBR("file:///android_asset/tutorial/5.html", R.string.tutorialFooter7, R.string.TutorialText_Page5),

		PLACEMENT_REF("file:///android_asset/tutorial/6.html", R.string.tutorialFooter4, R.string.TutorialText_Page6),

		PLACEMENT_OBJ("file:///android_asset/tutorial/7.html", R.string.tutorialFooter5, R.string.TutorialText_Page7);

		private final String _url;

		private final int _footerTextId;

		private final int _contentStringId;

		private PAGE(String pUrl, int pFooterId, int pContentStringId) {
			_url = pUrl;
			_footerTextId = pFooterId;
			_contentStringId = pContentStringId;
		}

		/**
		 * `%CONTENT%` is matched as a regular expression and replaced with the localized text, so
		 * `$` and backslashes in that text act as replacement syntax. The base URL lets relative
		 * references in the template resolve inside assets/tutorial. If the template can't be
		 * read, the WebView keeps its old content but the footer still changes. The footer
		 * receives a 1-based page index and the total: page 0 becomes 1 of 7.
		 */
		void showPage(WebView pWebView, TextView pFooter, int pPageCount, Resources pResources) {
			String htmlTemplate = TutorialActivity.htmlToString(_url, pResources);
			if(htmlTemplate != null){
				String newHtml = htmlTemplate.replaceAll("%CONTENT%", pResources.getString(_contentStringId));
				pWebView.loadDataWithBaseURL("file:///android_asset/tutorial/", newHtml, "text/html", "utf-8", null);
			}
			pFooter.setText(pResources.getString(_footerTextId, 
					pPageCount +1,
					_numPages));
		}

	}



	/**
	 * The two sequences have the same length and differ only at indexes 2 and 3, where the
	 * vertex-based mode uses the fpm pages.
	 */
	private static final TutorialActivity.PAGE[]

			_pageSequence = { 
			PAGE.PRINT_MARKER, 
			PAGE.CALIBRATE, 
			PAGE.CAPTURE, 
			PAGE.EDIT, 
			PAGE.IBR, 
			PAGE.PLACEMENT_REF,
			PAGE.PLACEMENT_OBJ
	};




	private static final TutorialActivity.PAGE[]

			_pageSequenceFpm = { 
			PAGE.PRINT_MARKER, 
			PAGE.CALIBRATE, 
			PAGE.CAPTURE_FPM, 
			PAGE.EDIT_FPM, 
			PAGE.IBR, 
			PAGE.PLACEMENT_REF,
			PAGE.PLACEMENT_OBJ
	};
	/**
	 * This is computed once, at class initialization, from the interaction mode at that moment.
	 * Both arrays hold 7 pages, so the result is 7.
	 */
	private static final int 
			_numPages = Views._gestureView._interactionMode == InteractionMode.VERTEX_BASED 
				 ? _pageSequenceFpm.length 
				 : _pageSequence.length;

	/**
	 * This is the index of the last page, 6. On that page the forward button is hidden and the
	 * done button is shown.
	 */
	private static final int _maxPageCount = _numPages - 1;


	private Resources _resources;

	/**
	 * It must be assigned before any button is pressed or the marker bridge is called, because all
	 * three close paths dismiss it.
	 */
	Dialog _enclosingDialog;

	/**
	 * This is the index into the active sequence and starts at the first page.
	 */
	private int pageCount = 0;

	private ImageView 
		btn_back, 
		btn_forward, 
		btn_done;

	private WebView wv;  


	/**
	 * The intent is created once in onFinishInflate and reused for every marker click.
	 */
	private Intent emailIntent;

	private LinearLayout markerPrint;

	private TextView footer;  
	// Handler für den JavaScript-Dialog, der Callback zu Activity braucht
	private Handler mHandler = new Handler();


	public TutorialActivity(Context pContext){
		super(pContext);
		init(pContext);
	}	


	public TutorialActivity(Context pContext, AttributeSet pAttributeSet)
	{
		super(pContext, pAttributeSet);
		init(pContext);
	}

	/**
	 * Only the shared resources are taken here, because the child views don't exist until
	 * onFinishInflate.
	 */
	private void init(Context pContext){

		_resources = Views._resources;

		if(Logging.isEnabledFor(MainActivity._LOG_TAG, Log.INFO))
			Logging.log(MainActivity._LOG_TAG, Log.INFO, "Tutorial init");

	}

	/**
	 * initialize all inflated views we need later
	 */
	@Override
	protected void onFinishInflate() {

		// initialize all buttons in the dialog
		btn_forward		 	= (ImageView) findViewById(R.id.TutorialButton_Forward);
		btn_back 			= (ImageView) findViewById(R.id.TutorialButton_Back);
		btn_done 			= (ImageView) findViewById(R.id.TutorialButton_Done);
		footer				= (TextView) findViewById(R.id.TutorialText_Footer);

		wv					= (WebView) findViewById(R.id.Browser);
		// A value of 0x0 is fully transparent, so the layout behind the WebView shows through.
		wv.setBackgroundColor(0x0);

		emailIntent = new Intent(Intent.ACTION_SEND);


		// This must run after the buttons are looked up, because the listeners compare against
		// those references.
		this.initOnClickListener();


		// JavaScript is needed so that the page scripts can reach the `demo` bridge registered
		// below.
		wv.getSettings().setJavaScriptEnabled(true);
		wv.setWebViewClient(new Callback());



		// untuned scaling for HTML data
		wv.addJavascriptInterface(new JavaScriptInterface(), "demo");
		// Overview mode together with a wide viewport scales the page to fit the view's width.
		wv.getSettings().setLoadWithOverviewMode(true);
		wv.getSettings().setUseWideViewPort(true);
		wv.setScrollBarStyle(View.SCROLLBARS_OUTSIDE_OVERLAY);
		wv.setScrollbarFadingEnabled(false);
		wv.loadData("", "text/plain", "UTF-8");

		// The first page is shown with `pageCount` 0, so its footer reads 1 of n.
		if(Views._gestureView._interactionMode == InteractionMode.VERTEX_BASED)
			_pageSequenceFpm[0].showPage(wv, footer, pageCount, _resources);
		else
			_pageSequence[0].showPage(wv, footer, pageCount, _resources);


	}

	protected static String htmlToString(String htmlUrl, Resources res){

		try 
		{
			File f = new File(htmlUrl);

			InputStream is = res.getAssets().open("tutorial/" + f.getName());

			BufferedReader br = new BufferedReader(new InputStreamReader(is,"UTF-8")); 
			String eachLine;
			StringBuffer sb = new StringBuffer();

			while ((eachLine = br.readLine()) != null) 
			{   
				sb.append(eachLine);
				sb.append("\n");
			}
			br.close();

			return sb.toString();

		}
		catch (FileNotFoundException e) 
		{
			e.printStackTrace();
		}
		catch (IOException e)
		{
			e.printStackTrace();
		}
		return null;

	}




	@Override
	public boolean onTouchEvent(MotionEvent event) {

		return super.onTouchEvent(event);

	}




	/**
	 * One listener serves both back and forward and tells them apart by comparing the view
	 * reference. Any view other than back counts as forward.
	 */
	private void initOnClickListener() {

		android.view.View.OnClickListener onClickListener =
				new OnClickListener() {

			@Override
			public void onClick(View pButton) {

				// Pressing back on page 0 gives -1, which closes the tutorial instead of showing a
				// page.
				if(pButton == btn_back)
					pageCount--;
				else
					pageCount++;

				if(pageCount < 0){
					// The WebView is destroyed before the dialog is dismissed, and the same
					// happens in the done handler.
					wv.destroy();
					_enclosingDialog.dismiss();
				}
				else{

					// The back button's visibility is never changed here. Only forward and done
					// are swapped, and going back from the last page brings forward back.
					boolean isLastPage = pageCount == _maxPageCount;

					btn_forward.setVisibility(   isLastPage ? View.GONE : View.VISIBLE   );
					btn_done.setVisibility(      isLastPage ? View.VISIBLE : View.GONE   );

					if(Views._gestureView._interactionMode == InteractionMode.VERTEX_BASED)
						_pageSequenceFpm[pageCount].showPage(wv, footer, pageCount, _resources);
					else
						_pageSequence[pageCount].showPage(wv, footer, pageCount, _resources);

				}
			}
		};


		btn_back.setOnClickListener(onClickListener);
		btn_forward.setOnClickListener(onClickListener);

		btn_done.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				wv.destroy();
				_enclosingDialog.dismiss();
			}
		});

	}



	/**
	 * Every link opens inside this same WebView instead of being handed to another app.
	 */
	private class Callback extends WebViewClient
	{  
		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url)
		{
			view.loadUrl(url);
			return(true);
		}

		@Override
		public void onPageFinished(WebView view, String url)
		{
			if(Logging.isEnabledFor(MainActivity._LOG_TAG, Log.INFO))
				Logging.log(MainActivity._LOG_TAG, Log.INFO, "finished loading " + url + " height:" + view.getContentHeight());
		}
	}


	/**
	 * The raw marker resource is copied into the model volumes directory under a name formatted by
	 * `MainActivity.formatFileName`. The method returns the absolute path, or null on any
	 * exception. An existing file is deleted and recreated, so an older copy is replaced.
	 */
	private String extractMarkerPDF() {

		Resources resources = Views._resources;
		String markerFileName = Views._mainActivity.getSaveLoadModelVolumesDir().getAbsolutePath() + '/' + MainActivity.formatFileName(resources.getString(R.string.markerFileName));

		InputStream is = null;
		OutputStream os = null;
		try {


			// Read marker PDF from raw resources :
			is = new BufferedInputStream(new DataInputStream(resources.openRawResource(R.raw.marker_160mm)));

			// Create target file :
			File tmp = new File(markerFileName);

			// delete it if it already exists
			if(tmp.exists())
				tmp.delete();
			tmp.createNewFile();

			// Write stream to target file :
			byte[] buffer = new byte[4096];
			os = new BufferedOutputStream(new FileOutputStream(tmp));

			int len;
			// `read` returns -1 at the end of the stream, and the loop also stops on a read of 0.
			while( (len= is.read(buffer)) > 0) {
				os.write(buffer, 0, len);
			}
			// closing flushes the buffered bytes, so a failure here fails the copy
			os.close();

		} catch (Exception e) {
			if(Logging.isEnabledFor(MainActivity._LOG_TAG, Log.ERROR))
				Logging.log(MainActivity._LOG_TAG, Log.ERROR, "Failed extracting marker PDF: " + e);
			return null;
		}
		finally {
			// Each stream closes on its own so a failure on one still closes the other; os is
			// already closed unless the copy failed.
			try {
				if (is != null)
					is.close();
			} catch (Exception e) {}
			try {
				if (os != null)
					os.close();
			} catch (Exception e) {}
		}

		return markerFileName;
	}


	/**
	 * This object is exposed to the page scripts as `demo`. Calls from the page arrive outside the
	 * UI thread, so `clickOnMarker` posts its work to `mHandler`, which is bound to the looper of
	 * the thread that built this view.
	 */
	final class JavaScriptInterface {

		public void clickOnMarker() {
			mHandler.post(new Runnable() {
				public void run() {

					String path = TutorialActivity.this.extractMarkerPDF();
					// When extraction fails, a message is shown and the dialog stays open.
					if (path == null) {
						Views._mainActivity.showMessage(Views._resources.getString(R.string.accessFailedAlertMessage));
						return;
					}
					String fp = "file://" + path;
					Logging.log(MainActivity._LOG_TAG, Log.INFO, "PDF: " + fp);

					Resources resources = Views._resources;

					emailIntent.setType("application/pdf");
					emailIntent.putExtra(android.content.Intent.EXTRA_SUBJECT,
							resources.getString(R.string.printMarkerMailSubject));
					emailIntent.putExtra(android.content.Intent.EXTRA_TEXT,
							resources.getString(R.string.printMarkerMailText));
					emailIntent.putExtra(Intent.EXTRA_STREAM, Uri.parse(fp));
					// The send intent is wrapped in a chooser and started for a result with
					// request code 10, using the file URI as the stream attachment.
					Views._mainActivity.startActivityForResult(
							Intent.createChooser(
									emailIntent, 
									resources.getString(R.string.printMarkerMailActivityTitle)), 
									10);
					
					//	dismisss dialog
					TutorialActivity.this._enclosingDialog.dismiss();
					
					// The analytics event is sent only after the chooser has started and the
					// dialog has been dismissed.
					MainActivity.sendAnalytics("Send Marker PDF clicked");

				}
			});
		}
	}


}
