/*
 * Shows a bottom-anchored dialog for one product: its title, an optional picture, an optional
 * attribute line and a CODE_128 barcode drawn from a cached barcode string. The companion's show
 * packs the product id, name, client, distributor and date into the arguments. onCreate parses
 * them and prepares everything at once: the picture file and its pixel bounds, the attribute text
 * from the database, and the barcode bitmap sized from the display. onCreateView binds the views,
 * then a one-shot global-layout listener on the product image copies the prepared data into them,
 * so the picture can be scaled to the free space. Each part hides its view when its data is
 * absent.
 */
package ru.pelraro.android.optimum.core.dialogs

import android.content.Context
import android.content.res.Resources
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Point
import android.graphics.Rect
import android.os.Bundle
import android.view.Display
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.ViewTreeObserver
import android.view.WindowManager
import android.widget.ImageView
import android.widget.ScrollView
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.fragment.app.Fragment

import com.google.zxing.BarcodeFormat
import com.google.zxing.EncodeHintType
import com.google.zxing.MultiFormatWriter
import com.google.zxing.WriterException
import com.google.zxing.common.BitMatrix
import com.squareup.picasso.Callback
import com.squareup.picasso.Picasso

import java.io.File
import java.util.Date
import java.util.EnumMap

import kotlin.jvm.JvmStatic
import kotlin.math.max
import kotlin.math.min

import ru.pelraro.android.optimum.baseui.dialog.BaseDialogFragment
import ru.pelraro.android.optimum.common.token.ObjId
import ru.pelraro.android.optimum.core.R
import ru.pelraro.android.optimum.core.log.Logger
import ru.pelraro.android.optimum.core.util.BarcodeCache
import ru.pelraro.android.optimum.database.persistent.PersistentFacade
import ru.pelraro.android.optimum.logic.Attribute
import ru.pelraro.android.optimum.logic.ObjectImage
import ru.pelraro.android.optimum.logic.Persons
import ru.pelraro.android.optimum.logic.document.ProductContentInfo
import ru.pelraro.android.optimum.logic.persistent.DbOperations
import ru.pelraro.android.optimum.logic.recognition.PriceControlAction
import ru.pelraro.android.optimum.logic.util.DebugHelper

class ProductBarcodeDialogFragment : BaseDialogFragment() {

    /**
     * View references are null until onCreateView runs; every use goes through safe calls or an
     * early return.
     */
    private var scrollView: ScrollView? = null
    private var containerView: View? = null
    private var textViewTitle: TextView? = null
    private var imageView: ImageView? = null
    private var textViewAttribute: TextView? = null
    private var barcodeViews: View? = null
    private var imageBarcode: ImageView? = null
    private var textViewBarcode: TextView? = null

    /**
     * Filled by parseArguments; the ints stay 0 and objId stays null when the arguments lack them.
     */
    private var objId: ObjId? = null
    private var clientId = 0
    private var ownerDistId = 0
    private var orDate: Date? = null
    private var title = ""

    /**
     * Prepared in loadData before any view exists and read later by the apply* methods once layout
     * has happened.
     */
    private var imageFile: File? = null
    /**
     * Pixel bounds read from the file header only; the bitmap itself is never decoded here.
     */
    private var imageSize: Point? = null
    private var attributeText: String = ""
    private var barcode: String? = null
    private var barcodeBitmap: Bitmap? = null

    /**
     * Looked up from the window service on every access, so it needs an attached context.
     */
    private val display: Display
        // ======= Helpful stuff =======
        get() {
            val wm = context?.getSystemService(Context.WINDOW_SERVICE)
            return (wm as WindowManager).defaultDisplay
        }

    override fun onCreateView(inflater: LayoutInflater,
                              container: ViewGroup?,
                              savedInstanceState: Bundle?): View? {
        val v = inflater.inflate(R.layout.dialog_product_barcode, null)

        // The dialog closes on a touch outside it and its window sits at the bottom of the screen.
        dialog?.let { d ->
            d.setCanceledOnTouchOutside(true)

            d.window?.setGravity(Gravity.BOTTOM)
        }

        scrollView = v.findViewById(R.id.scroll_view)
        containerView = v.findViewById(R.id.container)

        // title is already known here because onCreate parsed the arguments before the view is
        // created.
        textViewTitle = v.findViewById<TextView>(R.id.product_name).also { tv ->
            tv?.text = title
        }

        textViewAttribute = v.findViewById(R.id.product_attribute)
        barcodeViews = v.findViewById(R.id.barcode)
        imageView = v.findViewById<ImageView>(R.id.product_image)?.also { iv ->
            val display = display
            // Caps the picture width at half the shorter display side; for example, a 1080x1920
            // display gives 540 px.
            val lp = iv.layoutParams as ConstraintLayout.LayoutParams
            lp.matchConstraintMaxWidth = min(display.width, display.height) / 2
            iv.layoutParams = lp
        }
        // Sizing needs measured views, so filling the views waits for the first layout pass.
        imageView?.viewTreeObserver?.addOnGlobalLayoutListener(layoutListener)
        imageBarcode = v.findViewById(R.id.product_barcode)
        textViewBarcode = v.findViewById(R.id.product_barcode_text)

        return v
    }

    private fun parseArguments() {
        // Without arguments every field keeps its default, and the dialog shows an empty title
        // with no picture, attribute or barcode.
        val args = arguments ?: return

        objId = args.getSerializable(EXTRA_OBJ_ID) as ObjId?
        title = args.getString(EXTRA_PRODUCT_NAME) ?: "N/A"
        clientId = args.getInt(EXTRA_CLIENT_ID)
        ownerDistId = args.getInt(EXTRA_OWNER_DIST_ID)

        // getLong yields 0 when the key is missing, which show does for a null date, so orDate
        // becomes null.
        val orTime = args.getLong(EXTRA_DATE)
        orDate = if (orTime > 0) Date(orTime) else null
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // ======= Read arguments =======
        parseArguments()

        // Must come after parseArguments, since loading reads objId, clientId, ownerDistId and
        // orDate.
        loadData()
    }

    private fun loadData() {
        // ======= Prepare image and its size =======
        val image = objId?.let { PriceControlAction.loadProductIcon(it.dictId, it.id) }
        // The icon is kept only when its file really exists on disk; otherwise the picture view is
        // hidden later.
        imageFile = image?.let { getFileIfExists(it) }
        imageSize = imageFile?.let { getBitmapSize(it) }

        // ======= Get info about the product (attribute) =======
        loadAttributeText()

        // ======= Create a barcode graphic =======
        val display = display
        // Barcode width is two thirds of the display width, capped by the height; on 1080x1920
        // that is min(720, 1920) = 720, giving a 720x360 request.
        createBarcode(min(2 * display.width / 3, display.height))
    }

    override fun onStart() {
        val display = display
        // In landscape the window width is set to 66% of the screen before the dialog starts.
        if (display.width > display.height) {
            // Landscape orientation.
            setWidthPercent()
        }
        super.onStart()
    }

    private val layoutListener = object : ViewTreeObserver.OnGlobalLayoutListener {
        override fun onGlobalLayout() {
            // Removes itself first so the views are filled once per layout of a new view; later
            // re-layouts do not rescale.
            imageView?.viewTreeObserver?.removeOnGlobalLayoutListener(this)

            applyViews()
        }
    }

    private fun applyViews() {
        applyBarcode()
        applyAttributeText()

        // The target size is set before Picasso starts loading, so the image is laid out at the
        // computed size.
        applyImageSize()
        applyImage()
    }

    private fun applyAttributeText() {
        val tv = textViewAttribute ?: return

        if (attributeText.isEmpty()) {
            tv.visibility = View.GONE
        } else {
            tv.visibility = View.VISIBLE
            tv.text = attributeText
        }
    }

    private fun applyImage() {
        val image = imageView ?: return

        val file = imageFile
        if (file == null) {
            image.visibility = View.GONE
        } else {
            image.visibility = View.VISIBLE
            // Loads asynchronously with a placeholder. On success the scroll to the bottom runs
            // after a 50 ms delay rather than at once, giving layout time to account for the
            // loaded picture.
            Picasso.get()
                    .load(file)
                    .placeholder(R.drawable.placeholder)
                    .into(image, object : Callback {
                        override fun onSuccess() {
                            scrollView?.postDelayed({ scrollView?.fullScroll(View.FOCUS_DOWN) }, 50)
                        }
                        override fun onError(e: Exception?) {}
                    })
        }
    }

    companion object {
        private const val TAG = "ProductBarcodeDialogFragment"

        /**
         * Opaque white and opaque black as packed ARGB ints, used for the barcode pixels.
         */
        private const val WHITE = -0x1

        private const val BLACK = -0x1000000

        /**
         * Public argument keys, so callers may also build the Bundle themselves for newInstance.
         */
        const val EXTRA_OBJ_ID = "ObjID"
        const val EXTRA_PRODUCT_NAME = "ProductName"
        const val EXTRA_CLIENT_ID = "ClientID"
        const val EXTRA_OWNER_DIST_ID = "OwnerDistId"
        const val EXTRA_DATE = "OrderDate"

        @JvmStatic
        fun newInstance(args: Bundle): ProductBarcodeDialogFragment {
            val dialog = ProductBarcodeDialogFragment()
            dialog.arguments = args
            return dialog
        }

        @JvmStatic
        fun show(parentFragment: Fragment, item: ProductContentInfo,
                 clientId: Int, ownerDistId: Int, orDate: Date?) {
            val w = Bundle().apply {
                putSerializable(EXTRA_OBJ_ID, item.item.objectId())
                putString(EXTRA_PRODUCT_NAME, item.item.fullName())
                putInt(EXTRA_CLIENT_ID, clientId)
                putInt(EXTRA_OWNER_DIST_ID, ownerDistId)
                // The date is stored only when present; parseArguments treats a missing key as no
                // date.
                orDate?.time?.let { putLong(EXTRA_DATE, it) }
            }
            val f = newInstance(w)
            // Shown through the parent fragment's own fragment manager, with TAG as the
            // transaction tag.
            f.show(parentFragment.parentFragmentManager, TAG)
        }
    }

    // ======= Image =======
    private fun applyImageSize() {
        // Needs both the decoded picture bounds and the view; otherwise the layout params are left
        // as inflated.
        val size = imageSize ?: return
        val imageView = imageView ?: return

        // ======= Compute free space =======
        val display = display
        // Magic:
        var h = 8 * max(display.width, display.height) / 10
        // In portrait the height limit becomes the title's on-screen top. Example: 1080x1920 with
        // the title at y=900 gives h=900 and freeHeight=675. With a container 900 wide and 30 px
        // padding, w=840. A 200x100 picture then gets scaleX=4.2 and scaleY=(675-60)/100=6.15, so
        // scale=4.2 and the size is 840x420.
        if (display.width <= display.height) {
            // Portrait mode: free space ends at the title.
            val pos = textViewTitle?.let { getPositionOnScreen(it) }
            if (pos != null){
                h = pos.y
            }
        }
        // Take only its part:
        val freeHeight = h * 0.75f

        // And also compute the rest of dialog width:
        val dialogWidth = containerView?.width?.toFloat()
                ?: (0.8f * display.width) // Magic
        val paddings = containerView?.paddingTop ?: 0 // using just Top for both sides
        val widthOfPaddings = paddings * 2

        // Compute free space along X axis (no paddings):
        val w = dialogWidth - widthOfPaddings

        // ======= Compute scale =======
        val scaleX = w / size.x
        // The doubled padding is taken off the height as well as the width.
        val scaleY = (freeHeight - widthOfPaddings) / size.y
        val maximumScaleUp = min(scaleX, scaleY)
        // Upscaling is capped at 8x; a scale below 1 shrinks large pictures.
        val scale = min(maximumScaleUp, 8f)
        val width = (size.x * scale).toInt()
        val height = (size.y * scale).toInt()

        // The log line reads the title position a second time, only in debug builds.
        if (DebugHelper.isDebug()) {
            Logger.debug(javaClass.simpleName,
                    "Rescaling Product image from ${size.x}x${size.y} to ${width}x${height}:" +
                            " scale=min(scaleX=$scaleX,scaleY=$scaleY,8f)=$scale." +
                            " DialogWidth=$dialogWidth (ContainerWidth=${containerView?.width?.toFloat()})," +
                            " paddings=$paddings. FreeHeight=$freeHeight" +
                            " (TitlePosition=${textViewTitle?.let { getPositionOnScreen(it) }?.y})"
            )
        }

        // Sets the pixel size directly on the view's existing layout params.
        imageView.layoutParams.apply {
            this.width = width
            this.height = height
        }
    }

    // ======= Barcode =======
    private fun applyBarcode() = if (barcodeBitmap == null) {
        barcodeViews?.visibility = View.GONE
    } else {
        barcodeViews?.visibility = View.VISIBLE
        imageBarcode?.setImageBitmap(barcodeBitmap)
        textViewBarcode?.text = barcode ?: ""
        textViewBarcode?.requestFocus()
    }

    private fun loadAttributeText() {
        // The attribute stays empty, and its view hidden, when there is no product id or the query
        // returns nothing.
        val productId = objId ?: return

        val textAttribute = PersistentFacade.getInstance().getSingle(
                String::class.java, DbOperations.getDocumentObjectsAttributesToClient(
                Persons.getAgentId(), clientId, ownerDistId, orDate,
                16000289, productId.dictId, productId.id))
                ?: return
        attributeText = textAttribute

        // The attribute name is prefixed only to a non-empty value whose attribute can be created;
        // for example, value "X" with name "N" becomes "N: X".
        if (attributeText.isEmpty()) return

        val a = Attribute.create(16000289)
        a?.let {
            attributeText = "${it.name()}: $attributeText"
        }
    }

    private fun createBarcode(size: Int) {
        // A missing or empty cached barcode leaves barcodeBitmap null, so the barcode group is
        // hidden.
        val id = objId ?: return
        barcode = BarcodeCache.getBarcode(id)
        if (barcode.isNullOrEmpty()) {
            return
        }
        // The bitmap height is half its width.
        barcodeBitmap = encodeAsBitmap(
                barcode, BarcodeFormat.CODE_128, size, size / 2)
    }

    /**
     * Returns null for null contents or when the writer rejects the input with
     * IllegalArgumentException. WriterException is not caught here or by createBarcode.
     */
    @Throws(WriterException::class)
    fun encodeAsBitmap(contents: String?, format: BarcodeFormat,
                       imgWidth: Int, imgHeight: Int): Bitmap? {
        if (contents == null) {
            return null
        }
        //fillIn encoding hints:
        val encoding = guessAppropriateEncoding(contents)
        // A character-set hint is passed only when guessAppropriateEncoding finds a need;
        // otherwise the writer gets null hints and uses its defaults.
        val hints: MutableMap<EncodeHintType, Any>? = if (encoding != null) {
            EnumMap<EncodeHintType, Any>(EncodeHintType::class.java).apply {
                put(EncodeHintType.CHARACTER_SET, encoding)
            }
        } else {
            null
        }

        val writer = MultiFormatWriter()
        val result: BitMatrix = try {
            writer.encode(contents, format, imgWidth, imgHeight, hints)
        } catch (iae: IllegalArgumentException) {
            // Unsupported format
            return null
        }

        // The bitmap takes the matrix's own dimensions rather than the requested ones.
        val width = result.width
        val height = result.height
        // Row-major buffer: pixel (x, y) sits at y * width + x.
        val pixels = IntArray(width * height)
        for (y in 0 until height) {
            val offset = y * width
            for (x in 0 until width) {
                pixels[offset + x] = if (result.get(x, y)) BLACK else WHITE
            }
        }

        val bitmap = Bitmap.createBitmap(width, height,
                Bitmap.Config.ARGB_8888)
        bitmap.setPixels(pixels, 0, width, 0, 0, width, height)
        return bitmap
    }

    private fun guessAppropriateEncoding(contents: CharSequence): String? {
        // Very crude at the moment
        for (i in 0 until contents.length) {
            // Any character above 0xFF, that is outside Latin-1, switches to UTF-8 at once;
            // all-Latin-1 text gives null.
            if (contents[i].toInt() > 0xFF) {
                return "UTF-8"
            }
        }
        return null
    }

    // ======= Others =======
    private fun getFileIfExists(image: ObjectImage): File? {
        // A null file name or a path that does not exist gives null, which hides the picture.
        val fileName = image.fullFileName ?: return null
        val fl = File(fileName)
        return if (fl.exists()) fl else null
    }

    private fun setWidthPercent(percentage: Int = 66) {
        // Uses the system display metrics, not the window's; a 2400 px wide screen at 66% gives a
        // width of 1584.
        val dm = Resources.getSystem().displayMetrics
        val rect = Rect(0, 0, dm.widthPixels, dm.heightPixels)
        val percentWidth = rect.width() * (percentage.toFloat() / 100)
        dialog?.window?.setLayout(percentWidth.toInt(), ViewGroup.LayoutParams.WRAP_CONTENT)
    }

    private fun getBitmapSize(file: File): Point {
        val options = BitmapFactory.Options().apply {
            // Only the bounds are decoded, so no pixel memory is allocated; when decoding fails,
            // outWidth and outHeight are -1.
            inJustDecodeBounds = true
        }
        BitmapFactory.decodeFile(file.absolutePath, options)
        val width = options.outWidth
        val height = options.outHeight
        return Point(width, height)
    }

    /**
     * Absolute screen coordinates, the same frame as the portrait height limit in applyImageSize.
     */
    private fun getPositionOnScreen(view: View) = IntArray(2).let { arr ->
        view.getLocationOnScreen(arr)
        Point(arr[0], arr[1])
    }
}
