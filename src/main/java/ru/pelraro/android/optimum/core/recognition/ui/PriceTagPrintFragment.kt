/*
 * Shows a non-cancelable progress dialog, reads a list of price tags and a printer name from the
 * arguments, and prints each tag as a ZPL label over Bluetooth on a background AsyncTask. The task
 * finds a paired device whose name matches that string, opens a connection, writes the labels one
 * by one with a pause after each, and then closes the connection. When the task ends,
 * closeFragment passes RESULT_OK or the default 0 to the target fragment and removes this
 * fragment. Because the instance is retained, the running flag stops a recreated activity from
 * starting a second print.
 */
package ru.pelraro.android.optimum.core.recognition.ui

import android.app.Activity
import android.bluetooth.BluetoothAdapter
import android.content.Context
import android.os.AsyncTask
import android.os.Bundle
import android.widget.Toast

import androidx.fragment.app.Fragment

import com.zebra.sdk.comm.Connection
import com.zebra.sdk.comm.ConnectionException
import com.zebra.sdk.printer.ZebraPrinterLanguageUnknownException

import java.math.BigDecimal

import ru.pelraro.android.optimum.core.R
import ru.pelraro.android.optimum.core.recognition.print.BluetoothConnectionQuickClose
import ru.pelraro.android.optimum.core.recognition.ui.RecognitionProgressDialog
import ru.pelraro.android.optimum.logic.prefs.SettingsManager

class PriceTagPrintFragment : Fragment() {

    /**
     * Recreated on every onActivityCreated and cleared in onDetach, so the dialog belongs to the
     * current activity's context.
     */
    private var _progress: RecognitionProgressDialog? = null
    /**
     * Set before the task starts and cleared in closeFragment and onDestroy; while it is true,
     * reattaching to a new activity only shows the dialog again.
     */
    private var running = false
    /**
     * Stays 0 unless the print succeeds, in which case onPostExecute sets Activity.RESULT_OK
     * before closeFragment reports it.
     */
    private var resultCode = 0

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The retained instance keeps running, resultCode and the inner AsyncPrint across
        // configuration changes, so onPostExecute still reaches this fragment.
        retainInstance = true
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        // Shown even when a print is already running, so after a rotation the new activity shows
        // the progress again.
        showProgressDialog()

        if (!running) {
            arguments?.run {
                // Inside run the receiver is the Bundle, so context resolves to the fragment's
                // context; when it is null, onActivityCreated returns with running still false.
                val context = context ?: return

                running = true

                val list = getSerializable(EXTRA_LIST) as ArrayList<PriceTag>
                // An empty list ends the flow at once with a toast, and the result code stays 0.
                if (list.isEmpty()) {
                    Toast.makeText(context, R.string.price_control_print_empty, Toast.LENGTH_SHORT).show()
                    closeFragment()
                    return
                }

                // A missing value becomes the empty string, which AsyncPrint then compares against
                // the names of paired devices.
                val address = getString(EXTRA_ADDRESS) ?: ""

                AsyncPrint(address, list).execute()
            }
        }
    }

    private fun showProgressDialog() {
        _progress?.dismiss()

        _progress = RecognitionProgressDialog(context).apply {
            setCancelable(false)
            setProgressVisible(false)
            setMessage(getString(R.string.print_price_tag))
        }.also { it.show() }
    }

    override fun onDetach() {
        super.onDetach()
        _progress?.dismiss()
        _progress = null
    }

    override fun onDestroy() {
        super.onDestroy()
        _progress?.run {
            if (isShowing) {
                dismiss()
            }
        }
        running = false
    }

    /**
     * name holds the string passed as the address argument; doInBackground matches it against
     * bonded device names and takes the device address from the match.
     */
    private inner class AsyncPrint(private val name: String, private val list: ArrayList<PriceTag>) :
        AsyncTask<Void, Void, Boolean>() {

        override fun doInBackground(vararg params: Void?): Boolean {
            val btAdapter = BluetoothAdapter.getDefaultAdapter()
            // If Bluetooth is off, it is switched on and the thread waits a fixed two seconds
            // before reading the bonded devices.
            if (!btAdapter.isEnabled) {
                btAdapter.enable()
                Thread.sleep(2000) //wait to enable bluetooth
            }

            // When no paired device has the given name, the chain yields null and the elvis
            // returns false without sending anything.
            return btAdapter.bondedDevices
                .find { it.name == name } //find printer in paired
                ?.address //get address
                ?.let {
                    var result = false

                    //try to print label(s)
                    val printerConnection = BluetoothConnectionQuickClose(it)
                    try {
                        // A failed open throws ConnectionException, which the outer catch logs,
                        // and close still runs in finally.
                        printerConnection.open()
                        try {
                            list.forEach { priceTag ->
                                sendLabel(printerConnection, priceTag)
                            }
                            // Success means every label was written without a
                            // ZebraPrinterLanguageUnknownException; a ConnectionException inside
                            // sendLabel reaches the outer catch, so a failed label leaves the
                            // result false.
                            result = true
                        } catch (e: ZebraPrinterLanguageUnknownException) {
                            e.printStackTrace()
                        }
                    } catch (e: ConnectionException) {
                        e.printStackTrace()
                    } finally {
                        try {
                            // Errors on close are only logged and do not change result.
                            printerConnection.close()
                        } catch (e: ConnectionException) {
                            e.printStackTrace()
                        }
                    }

                    result
                } ?: false
        }

        /**
         * Runs on the main thread after doInBackground; a false result leaves resultCode at 0, and
         * the fragment closes either way.
         */
        override fun onPostExecute(result: Boolean) {
            if (result) {
                resultCode = Activity.RESULT_OK
            }
            closeFragment()
        }

        private fun sendLabel(printerConnection: Connection, priceTag: PriceTag) {
            try {
                create(priceTag)
                    .toByteArray()
                    .also { printerConnection.write(it) }
                // Each label is followed by a two-second pause on the worker thread, so five tags
                // take at least ten seconds.
                Thread.sleep(2000)
            } catch (e: ConnectionException) {
                throw e
            }
        }

        /**
         * Tags with a non-null priceAction get the two-price layout, and all others get the
         * single-price layout.
         */
        private fun create(priceTag: PriceTag): String {
            val priceAction = priceTag.priceAction
            return if (priceAction == null)
                createZpl(priceTag)
            else
                createActionZpl(priceTag, priceAction)
        }

        /**
         * The template sets a label width of 463 dots and UTF-8 encoding (^CI28) so Cyrillic text
         * prints; the name wraps in a block up to 7 lines, and the integer part of the price is
         * right-aligned at x=400 with the decimal part to its right.
         */
        private fun createZpl(priceTag: PriceTag): String {
            return """
            ^XA
            ^PW463
            ^CI28
            
            ^CF0,30
            ^FO5,5^FB420,7^FD${priceTag.name}^FS
            
            ^CF0,120
            ^FO400,150,1^FD${priceTag.price.integerPart}^FS
            ^CF0,40
            ^FO400,150^FD${priceTag.price.decimalPart}^FS
            ^CF0,20
            ^FO400,190^FB55,2 ^FDР/шт^FS
            ^FO400,200^GB10,2,2,^FS
            ^FO400,225^FB50,2,,C ^FD*^FS
            
            ^FO440,250,1^BC,30,n^FD1234567890^FS
            ^CF0,15
            ^FO440,285,1^FDАРТИКУЛ^FS
            
            ^XZ
        """.trimIndent()
        }

        /**
         * ^LH moves the label home between sections: priceAction is printed small beside the "без
         * акции" caption, a framed box from x=350 holds a graphic and a caption, and
         * priceTag.price is printed in large type from home 300,160.
         */
        private fun createActionZpl(priceTag: PriceTag, priceAction: BigDecimal): String {
            return """
                ^XA
                ^PW463
                ^CI28
    
                ^CF0,27
                ^FO5,5^FB240,7,-5^FD${priceTag.name}^FS
    
                ^CF0,20
                ^FO245,5^FDбез акции^FS
                ^LH300
                ^CF0,40
                ^FO0,30,1^FD${priceAction.integerPart}^FS
                ^CF0,20
                ^FO0,30^FD${priceAction.decimalPart}^FS
                ^FO0,47^FDР/шт^FS
                ^FO0,57^GB10,2,2,^FS
    
                ^LH350
                ^FO0,5^GB100,280,2,,3^FS
                ^FO0,50^GFA,1300,1300,13,,:::::::::::::R0F,P03FE,O03FF8I01FC,N01FFCI0IFE,N07FF800JF8,N0FFE007IFC,M03FF801IFE,M07FF007IF8,L01FFC01IFC,L03FF807FFC,L07FF01FFC,L0FFC03FC,K01FFCO018,K03FFEO03C,K03IFO07E,K07IFCN0FE,K0JFEM03FF,J01KF8L07FF8,J01KFEK01IF8,J03IFE3F8J0JFC,J03IFE0FFI07JFC,J07IFE07OFE,J07IFE01OFE,J07IFC00PF,J0JFC003OF,::I01JFC003OF8,:I01JF8003OF8,I01JF8007I07KF8,I03JF8M0KFC,I03JF8M07JFC,I03JF8M01JFC,I03JFO0JFC,I03JFO07IFC,:I03JFO03IFC,I03JFO01IFC,I03IFE007FK01IFC,I03IFE07FFCJ01IFC,I01IFE1JFK0IF8,I01IFE7JF8J0IF8,I01OFCJ0IF8,:J0OFEJ0IF,:::J07NFEJ0FFE,J07NFCI01FFE,J03NFCI01FFC,J03NF8I01FFC,J01NFJ03FF8,J01MFEJ03FF8,K0MFCJ07FF,K0MF8J0FFE,K07KFCK0FFE,K03F1FFEK01FFC,K01FO03FF8,L0FO07FF,L06O0FFE,L02N01FFC,U07FF8,U0IF,T03FFC,S01IF8,S07FFE,R03IF8,Q07IFE,P07IFE,Q03FC,,:::::::::::::^FS
                ^CF0,18
                ^FO5,170^FB90,5,,C^FDЦена за\&1 шт. со скидкой по выручай карте^FS
    
                ^LH300, 160
                ^CF0,120
                ^FO0,0,1^FD${priceTag.price.integerPart}^FS
                ^CF0,40
                ^FO0,0^FD${priceTag.price.decimalPart}^FS
                ^CF0,20
                ^FO0,40^FB55,2 ^FDР/шт^FS
                ^FO0,50^GB10,2,2,^FS
                ^FO0,75^FB50,2,,C ^FD*^FS
    
                ^LH0
                ^FO50,100^BC,30,n^FD1234567890^FS
                ^CF0,15
                ^FO440,135,1^FDАРТИКУЛ^FS
                ^LH0,0
    
                ^XZ
        """.trimIndent()
        }
    }

    /**
     * Dismisses the dialog and reports resultCode with targetRequestCode; with no target fragment
     * it returns early and this fragment is not removed.
     */
    private fun closeFragment() {
        running = false
        _progress?.dismiss()

        val targetFragment = targetFragment ?: return
        targetFragment.onActivityResult(targetRequestCode, resultCode, null)
        targetFragment.fragmentManager?.beginTransaction()
            ?.apply {
                remove(this@PriceTagPrintFragment)
            }
            ?.commitAllowingStateLoss()
    }

    companion object {

        private const val EXTRA_LIST = "extra_list"
        private const val EXTRA_ADDRESS = "extra_address"

        const val TAG = "PriceTagPrintFragment"

        /**
         * Wraps a single tag in a one-element list and delegates to the list overload.
         */
        @JvmStatic
        fun getInstance(address: String, priceTag: PriceTag): Fragment =
            getInstance(address, ArrayList<PriceTag>().apply { add(priceTag) })

        @JvmStatic
        fun getInstance(address: String, list: ArrayList<PriceTag>): Fragment {
            val fragment = PriceTagPrintFragment()
            val bundle = Bundle().apply {
                // The list is stored as a Serializable, so its PriceTag elements must be
                // serializable when the bundle is saved.
                putSerializable(EXTRA_LIST, list)
                putString(EXTRA_ADDRESS, address)
            }

            fragment.arguments = bundle
            return fragment
        }

        /**
         * Returns the stored printer setting, or "" when it is null, empty or equal to the not_set
         * string, so callers see one empty value for every unset case.
         */
        @JvmStatic
        fun getPrinterAddress(context: Context) =
            SettingsManager(context)
                .priceTagPrinterAddressBluetooth
                .let {
                    if (it != null && it.isNotEmpty() && it != context.getString(R.string.not_set)) {
                        it
                    } else {
                        ""
                    }
                }
    }
}
