/*
 * Turns a payment document into a QR code image. init reads the document id from the arguments,
 * loads the payment document as the document's master, and takes the QR format string from its
 * payment type. Each {name} placeholder in that string is replaced by the value of the storage
 * variable of the same name. The finished text is encoded as a 400x400 UTF-8 QR bitmap and exposed
 * through qrBitmap.
 */
package ru.pelraro.android.optimum.core.data

import android.graphics.Bitmap
import android.os.Bundle
import com.google.zxing.BarcodeFormat
import com.google.zxing.EncodeHintType
import com.journeyapps.barcodescanner.BarcodeEncoder
import java.util.Hashtable
import ru.pelraro.android.optimum.baseui.loaders.InitableImpl
import ru.pelraro.android.optimum.core.log.Logger
import ru.pelraro.android.optimum.core.print.storage.StorageFactory
import ru.pelraro.android.optimum.logic.docs.Document
import ru.pelraro.android.optimum.logic.docs.Documents
import ru.pelraro.android.optimum.logic.docs.ItemsDocument
import ru.pelraro.android.optimum.printing.printing.form.Form
import ru.pelraro.android.optimum.printing.printing.storage.Value

class PaymentQRData : InitableImpl() {

    var qrBitmap: Bitmap? = null
        private set

    override fun init(args: Bundle?) {
        if (args == null) {
            Logger.error(TAG, "No extras was passed!")
            return
        }
        // The extra is required: when it is missing, the non-null cast fails before the try block
        // below.
        val documentId = args.getSerializable(EXTRA_PAYMENT_DOCID) as Document.ID
        val document = Documents.createDocument(documentId)
        val paymentDocument = document.master() as ItemsDocument
        var url = paymentDocument.paymentType().qrFormat

        val storage = StorageFactory.createStorage(
            document,
            this.context,
            Form.Languages.RU.toString()
        )

        // Each match captures the name inside the braces. For "pay?s={Sum}", the variable "Sum" is
        // read as a string and "{Sum}" is replaced with its text.
        val variables = PATTERN.toRegex().findAll(url)
        variables.forEach { patternResult ->
            val variableAsValue =
                storage.getVariable(patternResult.groupValues[1], Value.Type.String).toString()
            url = url.replace(patternResult.value, variableAsValue)
        }

        // Encoding errors are logged only, and qrBitmap keeps its previous value, which is null on
        // the first run.
        try {
            val widthHeight = 400
            val hintMap = Hashtable<EncodeHintType, Any>()
            hintMap[EncodeHintType.CHARACTER_SET] = "UTF-8"
            val barcodeEncoder = BarcodeEncoder()
            this.qrBitmap = barcodeEncoder.encodeBitmap(
                url, BarcodeFormat.QR_CODE,
                widthHeight, widthHeight, hintMap
            )
        } catch (ex: Exception) {
            Logger.error(TAG, "Failed creating QR", ex)
        }
    }

    companion object {
        private const val TAG = "PaymentQRActivity"
        private const val PATTERN = """\{([a-zA-Z0-9]+)\}"""

        const val EXTRA_PAYMENT_DOCID = "extra_payment_docid"
        const val EXTRA_PAYMENT_SUM = "extra_payment_sum"
    }
}
