/*
 * Generates a PDF of price tags and opens it in an external viewer, from a retained fragment that
 * shows no view of its own. getInstance packs the tag list into the arguments. onActivityCreated
 * shows a progress dialog, builds an off-screen WebView and starts AsyncPrint, which builds the
 * HTML on a background thread and loads it into that WebView. When the page finishes loading,
 * savePdf writes the PDF and openPdf launches a chooser; closeFragment then removes the fragment.
 * The running flag, shared by these steps, stops a recreated activity from starting a second
 * generation while one is in progress.
 */
package ru.pelraro.android.optimum.core.recognition.ui

import android.annotation.SuppressLint
import android.content.Intent
import android.graphics.Color
import android.net.Uri
import android.os.AsyncTask
import android.os.Build
import android.os.Bundle
import android.print.PdfConverter
import android.print.PrintAttributes
import android.text.TextUtils
import android.view.View
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.Toast

import androidx.core.content.FileProvider
import androidx.fragment.app.Fragment

import java.io.File

import ru.pelraro.android.optimum.core.R
import ru.pelraro.android.optimum.core.log.Logger
import ru.pelraro.android.optimum.core.recognition.ui.RecognitionProgressDialog
import ru.pelraro.android.optimum.logic.prefs.PathManager

class PriceTagsPDFPrintFragment: Fragment() {

    /**
     * The dialog belongs to the current activity. It is replaced on each onActivityCreated and
     * dropped on detach, so it never outlives the activity that showed it.
     */
    private var _progress: RecognitionProgressDialog? = null
    /**
     * Set from the start of generation until closeFragment or onDestroy. It is checked so that a
     * retained instance reattaching after a configuration change only shows the dialog again.
     */
    private var running = false;

    companion object {

        const val TAG = "PriceTagsPDFPrintFragment"
        const val EXTRA_LIST = "extra_list"

        /**
         * The list is stored with putSerializable, so its PriceTag elements must be serializable
         * whenever the arguments bundle is saved.
         */
        @JvmStatic fun getInstance(list: ArrayList<PriceTag>): Fragment {
            val fragment = PriceTagsPDFPrintFragment();

            val bundle = Bundle();
            bundle.putSerializable(EXTRA_LIST, list)
            fragment.arguments = bundle;

            return fragment;
        }
    }

    @SuppressLint("SetJavaScriptEnabled")
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Keeps this instance, its running flag and the in-flight WebView work across activity
        // recreation instead of starting over.
        retainInstance = true;
    }

    @SuppressLint("SetJavaScriptEnabled")
    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)

        // Shown before the running check, so a reattached instance still shows progress in the new
        // activity.
        showProgressDialog()

        if(running){
            return;
        }

        val context = context ?: return;

        running = true

        // The WebView is never added to a layout; it exists only to render the HTML for printing.
        val webView = WebView(context);
        webView.clearCache(true)
        webView.setBackgroundColor(Color.TRANSPARENT)
        webView.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        // onPageFinished fires once the HTML from AsyncPrint has loaded. Whatever happens while
        // saving, the finally block removes the fragment, so the dialog does not stay up.
        webView.webViewClient = object: WebViewClient() {
            override fun onPageFinished(view: WebView?, url: String?) {
                try {
                    savePdf(webView)
                } catch (e: Exception) {
                    Toast.makeText(context, "Error: ${e.message}", Toast.LENGTH_SHORT).show()
                    Logger.error(TAG, "Error: ${e.message}")
                    e.printStackTrace()
                } finally {
                    closeFragment()
                }
            }
        }

        // Reads back the list that getInstance stored in the bundle.
        val list = arguments?.getSerializable(EXTRA_LIST) as ArrayList<PriceTag>;

        // An empty list gives nothing to print, so the user is told and the fragment closes
        // without starting AsyncPrint.
        if(list.isEmpty()){
            Toast.makeText(context, R.string.price_control_print_empty, Toast.LENGTH_SHORT).show();
            closeFragment();
            return;
        }

        val asyncPrint = AsyncPrint(webView, list);
        asyncPrint.execute();
    }

    /**
     * Any earlier dialog is dismissed first, so at most one is shown. The dialog cannot be
     * cancelled, so it stays until closeFragment, onDetach or onDestroy dismisses it.
     */
    private fun showProgressDialog(){
        _progress?.dismiss()

        val dialog = RecognitionProgressDialog(context);
        dialog.setCancelable(false)
        dialog.setProgressVisible(false)
        dialog.setMessage(getString(R.string.price_control_print_progress))
        dialog.show();

        _progress = dialog;
    }

    /**
     * The dialog is tied to the activity being left, so it is released here and created again in
     * the next onActivityCreated.
     */
    override fun onDetach() {
        super.onDetach()
        _progress?.dismiss()
        _progress = null;
    }

    override fun onDestroy() {
        super.onDestroy()

        _progress?.let {
            if(it.isShowing){
                it.dismiss();
            }
        }

        // With retainInstance set, onDestroy runs only on final destruction, not on a
        // configuration change, so the flag survives recreation.
        running = false;
    }

    /**
     * Writes the rendered page to PriceControl.pdf in the directory given by PathManager, creating
     * the directory if needed. An existing file is deleted so each run replaces the previous
     * output. The file is then handed to openPdf.
     */
    @SuppressLint("DefaultLocale")
    private fun savePdf(webView: WebView){
        val pdfPath = PathManager.getPdfPath();

        var file = File(pdfPath);
        if(!file.exists()){
            file.mkdirs();
        }

        var path = File(file, "PriceControl.pdf").absolutePath
        file = File(path);
        if(file.exists()){
            file.delete();
        }

        // Uses A4 at 600 dpi. Margins are given in mils, so 236 on each side is about 6 mm.
        val attributes = PrintAttributes.Builder()
            .setMediaSize(PrintAttributes.MediaSize.ISO_A4)
            .setResolution(PrintAttributes.Resolution("pdf", "pdf", 600, 600))
            .setMinMargins(PrintAttributes.Margins(236, 236, 236, 236))
            .build()

        val converter = PdfConverter(attributes, webView.context)
        // The name passed here is the print job's document name; the output directory and file
        // name come from the arguments to printNew.
        val adapter = webView.createPrintDocumentAdapter("OptimumPriceTagsPdf")
        converter.printNew(adapter, file.parentFile, file.name, null)

        openPdf(file);
    }
    /**
     * Does nothing if the fragment is no longer attached to a context.
     */
    private fun openPdf(pdf: File) {
        val context = context ?: return

        val uri = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            FileProvider.getUriForFile(context, context.packageName + ".provider", pdf)
        } else {
            Uri.fromFile(pdf)
        }

        // The read-URI grant lets the viewer open the content URI, and NO_HISTORY keeps the viewer
        // out of the back stack once the user leaves it.
        val intent = Intent(Intent.ACTION_VIEW)
        intent.setDataAndType(uri, "application/pdf")
            .setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
            .addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
            .addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY)

        // A handler is resolved before launching. If no exported activity can show PDFs, a toast
        // is shown instead of the chooser.
        val resInfo = intent.resolveActivityInfo(context.packageManager, intent.flags)


        if (resInfo != null && resInfo.exported) {
            context.startActivity(Intent.createChooser(intent, getString(R.string.price_control_print_title)))
        } else {
            Toast.makeText(context, R.string.price_control_print_error_no_pdf, Toast.LENGTH_LONG).show()
        }
    }

     /**
      * Ends the flow by dismissing the dialog, removing the fragment and clearing running.
      * commitAllowingStateLoss is used because this can run from the WebView callback after the
      * activity has saved its state, when a plain commit would throw.
      */
     fun closeFragment(){
         _progress?.dismiss();

         val fragmentManager = activity?.supportFragmentManager ?: return

         with(fragmentManager.beginTransaction()) {
             remove(this@PriceTagsPDFPrintFragment)
             commitAllowingStateLoss()
         }

         running = false;
     }

    /**
     * Builds the HTML in doInBackground, away from the main thread. onPostExecute then loads it on
     * the main thread, where the WebView may be used.
     */
    @SuppressLint("StaticFieldLeak")
    private inner class AsyncPrint(
        private val webView: WebView,
        private val list: ArrayList<PriceTag>) : AsyncTask<Void, Void, String>() {

        override fun doInBackground(vararg params: Void): String {
            var table = generateTable(list);
            return generateHtmlBase(table);
        }


        override fun onPostExecute(html: String) {
            // The assets base URL makes the relative image paths in the markup resolve to files
            // under the app's assets. Loading the data leads to onPageFinished, which saves the
            // PDF.
            webView.loadDataWithBaseURL("file:///android_asset/", html, "text/html", "utf-8", null);
        }

        /**
         * Wraps all rows in one table with collapsed borders. The print rules keep a row from
         * splitting across pages, so each tag stays whole.
         */
        private fun generateHtmlBase(table: String): String{
            return """
            <html>
            <head>
                <style>
                    table { page-break-inside:auto }
		            tr    { page-break-inside:avoid; page-break-after:auto }
                    td{
                        font-family: system-ui;
                        padding: 0 !important;
                        margin: 0 !important;
                        font-weight: bold;
                    }
                </style>
                
                <style type="text/css" media="print">
                @page
                {
                    size:  auto;   /* auto is the initial value */
                    margin: 10mm;  /* this affects the margin in the printer settings */
                }
        
                html
                {
                    background-color: #FFFFFF;
                    margin: 0px;  /* this affects the margin on the html before sending to printer */
                }
        
                body
                {
                    margin: 0mm; /* margin you want for the content */
                }
                </style>
            </head>
        
            <body>	
                <table style="border-collapse: collapse;">
                $table
                </table>
            </body>
            </html>
        """.trimIndent()
        }
        /**
         * Lays out two tags per row. Each cell is a fixed 277 by 139 px tag holding the name, the
         * price split into its integer and decimal parts, and the promotion zone from
         * getActionZone.
         */
        private fun generateTable(list: List<PriceTag>): String{
            if(list.isEmpty()){
                return "";
            }

            val sb = StringBuilder()

            // Folder, relative to the assets base URL, from which the tag images are loaded.
            val sd = "x5test";

            // Row i holds list items 2i and 2i+1, and getOrNull skips positions past the end. For
            // 3 tags, max is 1: row 0 gets items 0 and 1, and row 1 gets item 2 alone.
            val max = list.size / 2;
            for(i in 0..max){
                sb.append("<tr>");
                for(j in 0 until 2) {
                    val priceTag = list.getOrNull((i * 2) + j) ?: continue;
                    sb.append("""
                    <td style="vertical-align: top; border: 1px solid black;">
                    <table style="width:277px; height: 139px;">
                    <tr>
                        <td rowspan="2" style="font-size: 12; font-weight: bold; line-height: 1;">
                            ${priceTag.name?.let { TextUtils.htmlEncode(it) }}
                        </td>
                        ${getActionZone(sd, priceTag)}
                    </tr>
                    <tr>
                        <td style="font-size: 7; line-height: 1;">
                            описание
                        </td>
                    </tr>
                    <tr>
                        <td colspan="4">
                            <table style="float: right; line-height: 17px;">
                                <tr>
                                    <td rowspan="3" colspan="2" style="font-size: 50; text-align: right; font-weight: bold;">
                                        ${priceTag.price.integerPart}
                                    </td>
                                    <td colspan="2" style="font-size: 8; text-align: center; line-height: 1.5;">
                                        <span style="font-size: 17; font-weight: bold;">${priceTag.price.decimalPart}</span> <br> ₽/шт. <br>*
                                    </td>
                                </tr>
                            </table>
                        </td>
                    </tr>
                        
                    <tr>
                        <td colspan="4">
                            <img src="$sd/2.png" style="float: right; " />
                        </td>
                    </tr>
                    <tr>
					<td colspan="6" style="padding: 0px 5px 0px 0px !important; font-size: 8; text-align: right;">123/BOTTOM TEXT</td>
				</tr>
			    </table>
                </td>
                """.trimIndent())
                }
                sb.append("</tr>")
            }

            return  sb.toString();
        }

        /**
         * When the tag has a promotional price, returns the markup for it. The first cells fill
         * the rest of the name row; the string then closes that row and opens a new one with the
         * promotional integer and decimal parts. It must therefore be inserted between the name
         * cell and the row's closing tag, as generateTable does. Without a promotional price, only
         * an empty row's markup is returned.
         */
        private fun getActionZone(sd: String, priceTag: PriceTag): String{
            val priceAction = priceTag.priceAction

            if(priceAction != null){
                return """
                    <td colspan="3" style="width: 25px; white-space: nowrap; font-size: 8; text-align: center;">
                        без акции
                    </td>
                    <td rowspan="5" style="border-radius: 10px; border: 2px solid; width:60px; font-size: 7; text-align: center;">
                        <img src="$sd/5.png" style="width: 50px; height: 50px;"/>
                        Цена за 1 шт. со скидкой по выручай карте
                    </td>
                    </tr>
                    <tr>
                    <td style="width:25px; font-size: 17; font-weight: bold">
                        ${priceAction.integerPart}
                    </td>
                    <td style="width: 25px; white-space: nowrap; font-size: 7; text-align: center; line-height: 1;">
                        <span style="font-size: 8; font-weight: bold;">${priceAction.decimalPart}</span> <br> ₽/шт.
                    </td>
                """.trimIndent()
            }

            return "<tr>\n</tr>";

        }
    }
}
