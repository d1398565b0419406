package de.cynezo.maren.furnishing.client2.android;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.Color;
import android.net.Uri;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.util.AttributeSet;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import de.cynezo.maren.furnishing.client2.android.util.Logging;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.DataInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * The info screen which is shown the first time the user has upgraded to a newer version of the app. It shows a
 * sequence of pages in a web view; one of them offers to send the paper marker PDF for printing.
 */
public final class StartupInfoScreen extends RelativeLayout
{
    /* Currently 3 pages are displayed. The pages and their order are defined by this array. */
    private static final PAGE[] _pageSequence =
    {
        PAGE.WEEKENDLABS_INFO,
        PAGE.WHATS_NEW,
        PAGE.MARKER
    };

    private static final int _numPages = _pageSequence.length;

    // the page we are displaying - count starts with zero
    private int pageCount = 0;
    // index of the last page
    private static final int _maxPageCount = _numPages - 1;

    // the button to switch to the next input template
    private ImageView btn_forward;
    // the button to switch to the previous template
    private ImageView btn_back;
    // the button which takes the user into the app
    private ImageView btn_done;
    // the footer text showing the page number
    private TextView footer;

    private WebView wv;

    // the creator will set this field. It is used to dismiss the dialog
    Dialog _enclosingDialog;

    // the resources we need for localization etc.
    private Resources _resources;

    private Intent emailIntent;

    // the handler to send messages from JavaScript to the main thread
    private Handler mHandler = new Handler();

    /**
     * Default constructor
     * 
     * @param pContext
     */
    public StartupInfoScreen(Context pContext)
    {
        super(pContext);
        init(pContext);
    }

    /**
     * Constructor
     * 
     * @param pContext
     * @param pAttributeSet
     */
    public StartupInfoScreen(Context pContext, AttributeSet pAttributeSet)
    {
        super(pContext, pAttributeSet);
        init(pContext);
    }

    /**
     * Loads the page into the webview and modifies the footer. A negative page number closes the dialog.
     * 
     * @param pPageNumber
     */
    public void loadPage(int pPageNumber)
    {
        // The value is stored before the check, so after a negative number dismisses the dialog,
        // getPageNumber returns that negative number.
        pageCount = pPageNumber;
        if (pageCount < 0)
        {
            wv.destroy(); // Might cause problems when the activity is started the next time and an instance of
                          // StartupInfoScreen is reused having a destroyed webview.
            _enclosingDialog.dismiss();
        }
        else
        {
            final boolean isLastPage = (pageCount == _maxPageCount);
            // invisible when this is the first output, otherwise visible
            btn_back.setVisibility(pageCount == 0 ? View.GONE : View.VISIBLE);
            // invisible when this is the last output, otherwise visible
            btn_forward.setVisibility(isLastPage ? View.GONE : View.VISIBLE);
            // only visible when this is the last output
            btn_done.setVisibility(isLastPage ? View.VISIBLE : View.GONE);
            // pageCount indexes _pageSequence, so it must stay between 0 and _maxPageCount.
            // Forward is hidden on the last page and back on the first, so clicks alone keep it in
            // range.
            _pageSequence[pageCount].showPage(wv, footer, pageCount, _resources);
        }
    }

    /**
     * Getter for the page we are displaying
     * 
     * @return number of the page we actually are displaying.
     */
    public int getPageNumber()
    {
        return pageCount;
    }

    private void init(Context pContext)
    {
        // The resources come from Views, not from pContext.
        _resources = Views._resources;
        if (Logging.isEnabledFor(MainActivity._LOG_TAG, 4))
        {
            Logging.log(MainActivity._LOG_TAG, 4, "Tutorial init");
        }

    }

    /*
     * (non-Javadoc)
     * 
     * @see android.view.View#onFinishInflate()
     */
    @Override
    protected void onFinishInflate()
    {
        // These ids must exist in the inflated layout, since every view found here is used without
        // a null check.
        btn_forward = (ImageView) findViewById(R.id.UpdateInfoButton_Forward);

        btn_back = (ImageView) findViewById(R.id.UpdateInfoButton_Back);
        // since we are on the first page
        btn_back.setVisibility(View.GONE);

        btn_done = (ImageView) findViewById(R.id.UpdateInfoButton_Done);

        footer = (TextView) findViewById(R.id.UpdateInfoText_Footer);

        wv = (WebView) findViewById(R.id.Browser);
        // transparent background instead of the default one
        wv.setBackgroundColor(Color.TRANSPARENT);

        // JavaScript is used by the pages
        wv.getSettings().setJavaScriptEnabled(true);

        wv.setWebViewClient(new Callback());

        // The asset pages reach JavaScriptInterface under the name "demo", e.g.
        // demo.clickOnMarker().
        wv.addJavascriptInterface(new JavaScriptInterface(), "demo");

        // to get rid off that irritating scroll bar
        wv.setScrollBarStyle(WebView.SCROLLBARS_OUTSIDE_OVERLAY);
        // and to get rid of the fading out again
        wv.setScrollbarFadingEnabled(false);

        emailIntent = new Intent(Intent.ACTION_SEND);

        // assign event handlers
        initOnClickListener();

        // empty the webview, just to be on the safe side
        wv.loadData("", "text/plain", "UTF-8");

        // Overview mode together with a wide viewport zooms the page out so its full width fits
        // the view.
        final WebSettings settings = wv.getSettings();
        settings.setLoadWithOverviewMode(true);
        settings.setUseWideViewPort(true);
    }

    /*
     * (non-Javadoc)
     * 
     * @see android.view.View#onMeasure(int, int)
     */
    @Override
    protected void onMeasure(int pWidthMeasureSpec, int pHeightMeasureSpec)
    {
        final int width = MeasureSpec.getSize(pWidthMeasureSpec);
        final int height = MeasureSpec.getSize(pHeightMeasureSpec);
        setMeasuredDimension(width, height);
        super.onMeasure(pWidthMeasureSpec, pHeightMeasureSpec);

        // The first page is not loaded by the constructor or onFinishInflate but here, once the
        // view is measured. It runs on every measure pass while pageCount is 0.
        if (pageCount == 0)
        {
            _pageSequence[0].showPage(wv, footer, pageCount, _resources);
        }
    }

    /**
     * Assigns the click listeners to the navigation buttons.
     */
    private void initOnClickListener()
    {
        // used for buttonBack and buttonForward
        final View.OnClickListener onClickListener = new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                if (v == btn_back)
                {
                    pageCount--;
                }
                else
                {
                    pageCount++;
                }
                // A count below zero dismisses the dialog inside loadPage.
                loadPage(pageCount);
            }
        };

        btn_back.setOnClickListener(onClickListener);
        btn_forward.setOnClickListener(onClickListener);

        btn_done.setOnClickListener(new View.OnClickListener()
        {

            @Override
            public void onClick(View v)
            {
                // Done tears down the web view and the dialog first, then clears the preference so
                // the screen is not shown again.
                wv.destroy();
                _enclosingDialog.dismiss();
                // update the preferences so that this info screen is not shown again
                final SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(Views._mainActivity);
                final String showUpdateInfoScreenKey = Views._resources.getString(R.string.showUpdateInfoScreenPreferencesKey);
                SharedPreferences.Editor prefEditor = sharedPreferences.edit();
                prefEditor.putBoolean(showUpdateInfoScreenKey, false);
                // commit writes the preference synchronously before convertOldModelFiles runs.
                prefEditor.commit();
                // inform main activity that the info screen has been clicked away
                Views._mainActivity.convertOldModelFiles();
            }
        });
    }

    /*************************************************************************************************************
     * enums & internal classes
     ************************************************************************************************************/

    /** Specifies the different pages we can show. */
    private enum PAGE
    {
        WEEKENDLABS_INFO("file:///android_asset/tutorial/startUp1.html", R.string.updateInfoFooter1,
                R.string.StartUp_Page1),
        WHATS_NEW("file:///android_asset/tutorial/startUp2.html", R.string.updateInfoFooter2, R.string.StartUp_Page2),
        MARKER("file:///android_asset/tutorial/startUp3.html", R.string.updateInfoFooter3, R.string.StartUp_Page3);

        private final String _url;
        private final int _footerTextId;
        private final int _contentStringId;

        /**
         * 
         * @param pUrl
         * @param pFooterId
         * @param pContentStringId
         */
        PAGE(String pUrl, int pFooterId, int pContentStringId)
        {
            _url = pUrl;
            _footerTextId = pFooterId;
            _contentStringId = pContentStringId;
        }

        /**
         * Displays the page the enum refers to within the web view.
         * 
         * @param pWebView
         *            The webview the content should be set.
         * @param pFooter
         *            The footer.
         * @param pPageCount
         *            The current page number.
         * @param pResources
         *            Access to the string resources (localization).
         */
        void showPage(WebView pWebView, TextView pFooter, int pPageCount, Resources pResources)
        {
            // replace the content
            final String htmlTemplate = TutorialActivity.htmlToString(_url, pResources);
            if (htmlTemplate != null)
            {
                // replaceAll treats its second argument as a regex replacement, so a '$' or '\' in
                // the localized content string is read as a group reference or an escape, not as
                // plain text.
                String newHtml = htmlTemplate.replaceAll("%CONTENT%", pResources.getString(_contentStringId));
                pWebView.loadDataWithBaseURL("file:///android_asset/tutorial/", newHtml, "text/html", "utf-8", null);
            }
            // replace the footer
            pFooter.setText(pResources.getString(_footerTextId, pPageCount + 1, StartupInfoScreen._numPages));   
        }   
    }

    private class Callback extends WebViewClient
    {
        // opens http links from the page in an external viewer
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) 
        {
            if (url != null && url.startsWith("http://")) 
            {
                Views._mainActivity.startActivityForResult(new Intent(Intent.ACTION_VIEW, Uri.parse(url)), 20);
                _enclosingDialog.dismiss();

                return true;
            }
            else
            {
                return false;
            }
        }

        @Override
        public void onPageFinished(WebView view, String url)
        {
            if (Logging.isEnabledFor(MainActivity._LOG_TAG, 4))
            {
                Logging.log(MainActivity._LOG_TAG, 4, "finished loading " + url + " height:"
                        + view.getContentHeight());
            }
        }
    }

    /**
     * The interface is used by web site to manage the request to print the marker.
     */
    final class JavaScriptInterface
    {
        public void clickOnMarker()
        {
            // The page's JavaScript calls this method off the main thread. mHandler was created
            // with the view, so posting to it moves the dialog and intent work onto the UI thread.
            mHandler.post(new Runnable()
            {
                @Override
                public void run()
                {
                    // gets the file containing the marker PDF
                    final String path = extractMarkerPDF();
                    if (path == null)
                    {
                        Views._mainActivity.showMessage(Views._resources.getString(R.string.accessFailedAlertMessage));
                        return;
                    }
                    final String fp = "file://" + path;
                    Logging.log(MainActivity._LOG_TAG, 4, "PDF: " + fp);

                    final Resources resources = Views._resources;

                    // The same intent is reused on every marker click, and each put replaces that
                    // extra's earlier value.
                    emailIntent.setType("application/pdf");
                    emailIntent.putExtra(android.content.Intent.EXTRA_SUBJECT,
                            resources.getString(R.string.printMarkerMailSubject));
                    emailIntent.putExtra(android.content.Intent.EXTRA_TEXT,
                            resources.getString(R.string.printMarkerMailText));
                    emailIntent.putExtra(android.content.Intent.EXTRA_STREAM, Uri.parse(fp));

                    Views._mainActivity.startActivityForResult(Intent.createChooser(emailIntent, resources.getString(R.string.printMarkerMailActivityTitle)), 20);
                    _enclosingDialog.dismiss();
                }
            });
        }
    }

    /**
     * Copies the marker PDF from the raw folder into the volumes folder under a human readable file name.
     * 
     * @return The file name the file has been stored with or null in case of a failure.
     */
    private String extractMarkerPDF()
    {
        InputStream input = null;
        OutputStream output = null;
        String result = null;
        final Resources resources = Views._resources;
        final String markerFilePath = Views._mainActivity.getSaveLoadModelVolumesDir().getAbsolutePath() + '/'
                + MainActivity.formatFileName(resources.getString(R.string.markerFileName));

        try
        {
            input = new BufferedInputStream(new DataInputStream(resources.openRawResource(R.raw.marker_160mm)));
            final File _markerFile = new File(markerFilePath);

            // Deleting and recreating means the copy always starts from a new, empty file.
            if (_markerFile.exists())
            {
                // remove the file, just to be on the safe side
                _markerFile.delete();
            }
            // create a new output file for the marker
            _markerFile.createNewFile();

            byte[] buf = new byte[4096];
            int len;
            output = new BufferedOutputStream(new FileOutputStream(_markerFile));
            // read returns -1 at end of stream and never 0 with this non-empty buffer, so the loop
            // stops only after all bytes are copied.
            while ((len = input.read(buf)) > 0)
            {
                output.write(buf, 0, len);
            }
            // Closing writes out the buffered bytes, so a failure here fails the copy.
            output.close();

            // The path is set only after the whole copy succeeded. Any exception leaves result
            // null.
            result = markerFilePath;
        }
        catch (Exception e)
        {
            if (Logging.isEnabledFor(MainActivity._LOG_TAG, 6))
            {
                Logging.log(MainActivity._LOG_TAG, 6, "Failed extracting marker PDF: " + e);
            }
        }
        // close the streams
        finally
        {
            // Each stream is closed in its own try, so a failure closing the input still lets the
            // output be closed. The output is already closed unless the copy failed.
            if (input != null)
            {
                try
                {
                    input.close();
                }
                catch (Exception io)
                {
                    // ignore this one :-)
                }
            }

            if (output != null)
            {
                try
                {
                    output.close();
                }
                catch (Exception io)
                {
                    // ignore this one :-)
                }
            }
        }
        return result;
    }
}
