/*
 * Hosts a drawing canvas with tool buttons, paint and eraser size sliders, a colour strip,
 * undo/redo menu items and a confirmed clear-all action. Paint size, eraser size and colour index
 * live in `data`, which is handed to the base class through getInitableData and loaded by
 * startLoader. applyPreferences copies `data` into the views both when the view is built and in
 * onLoadFinished, and does nothing until `data.isInitialized` is true. A tool click sets
 * selectedTool, then updateTools maps it to a line type, the eraser flag, the visible size panel
 * and the button tints. save writes the options and then the canvas bitmap through `data`.
 */
package ru.pelraro.android.optimum.core.drawing.fragment

import android.app.Activity
import android.content.Intent
import android.content.res.ColorStateList
import android.graphics.Color
import android.os.Bundle
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageButton
import android.widget.SeekBar
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.welvelin.draw.DrawView
import com.welvelin.draw.draw_option.data.LineType
import kotlin.jvm.JvmStatic
import ru.pelraro.android.optimum.baseui.dialog.DialogsFragment
import ru.pelraro.android.optimum.baseui.loaders.InitableImpl
import ru.pelraro.android.optimum.baseui.loaders.ProgressFragment
import ru.pelraro.android.optimum.core.R
import ru.pelraro.android.optimum.core.drawing.DrawingData

class DrawingFragment : ProgressFragment() {

    /**
     * Reused by onCreateView when already set, so a rebuilt view keeps the same adapter instead of
     * creating a new one.
     */
    private var colorsAdapter: ColorsAdapter? = null

    private var drawingView: DrawView? = null

    private var seekPaint: SeekBar? = null

    private var seekEraser: SeekBar? = null

    /**
     * Index into toolsList: 0 solid, 1 dashed, 2 chisel tip, 3 eraser, matching the id order at
     * the button list and the mapping in applySelectedTool.
     */
    private var selectedTool = 0

    /**
     * Derived from selectedTool == 3; while false, eraser size changes are only stored in `data`
     * and not sent to the view.
     */
    private var isEraser = false

    private var data: DrawingData = DrawingData()

    private val toolsList: MutableList<ImageButton> = mutableListOf()

    /**
     * Set by the DrawView undo/redo callbacks and read in onPrepareOptionsMenu to enable the
     * matching menu items.
     */
    private var isUndoVisible = false

    private var isRedoVisible = false

    private var containerPaint: View? = null

    private var containerEraser: View? = null

    private var drawOptionLayout: ConstraintLayout? = null

    /**
     * Lazy because resources are only reachable once the fragment is attached; this offset is the
     * panel's hidden position, and 0 is its shown position.
     */
    private val drawOptionOriginalTranslationY: Float by lazy {
        resources.getDimension(R.dimen.draw_option_translation_y_init)
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        // Without this, onCreateOptionsMenu is not called and the undo/redo items never appear.
        setHasOptionsMenu(true)

        startLoader(arguments)
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?
    ): View? {
        // The base class supplies the outer view and setContentView inflates the drawing layout
        // into it; if the base returns null, none of the widgets below are wired up.
        val view = super.onCreateView(inflater, container, savedInstanceState) ?: return null
        setContentView(inflater, R.layout.fragment_drawing)

        drawingView = view.findViewById<DrawView>(R.id.draw_view).also {
            it.setCanvasBackgroundColor(Color.WHITE)
            it.setLineType(LineType.SOLID)
            // Touching the canvas slides the option panel back to its hidden offset.
            it.setDrawViewPressCallback { hideDrawOptionPanel() }
            it.setUndoStateCallback { isVisible ->
                isUndoVisible = isVisible
                // Makes the menu be rebuilt, so onPrepareOptionsMenu re-reads the flag just
                // stored.
                activity?.invalidateOptionsMenu()
            }
            it.setRedoStateCallback { isVisible ->
                isRedoVisible = isVisible
                activity?.invalidateOptionsMenu()
            }
        }

        drawOptionLayout = view.findViewById(R.id.draw_option_layout)

        containerPaint = view.findViewById(R.id.container_paint)
        containerEraser = view.findViewById(R.id.container_eraser)

        seekPaint = view.findViewById<SeekBar>(R.id.seeker_paint).also {
            it.setOnSeekBarChangeListener(object : SeekBar.OnSeekBarChangeListener {
                override fun onProgressChanged(p0: SeekBar?, progress: Int, fromUser: Boolean) {
                    // setPaintSize itself sets `progress`, which arrives here with fromUser false;
                    // this guard stops that programmatic change from re-entering setPaintSize.
                    if (!fromUser) return

                    setPaintSize(progress)
                }

                override fun onStartTrackingTouch(p0: SeekBar?) {}
                override fun onStopTrackingTouch(p0: SeekBar?) {}
            })
        }

        seekEraser = view.findViewById<SeekBar>(R.id.seeker_eraser).also {
            it.setOnSeekBarChangeListener(object : SeekBar.OnSeekBarChangeListener {
                override fun onProgressChanged(p0: SeekBar?, progress: Int, fromUser: Boolean) {
                    if (!fromUser) return

                    setEraserSize(progress)
                }

                override fun onStartTrackingTouch(p0: SeekBar?) {}
                override fun onStopTrackingTouch(p0: SeekBar?) {}
            })
        }

        view.findViewById<Button>(R.id.button_eraser_clear_all).setOnClickListener {
            val bundle = Bundle().apply {
                putInt("message_resid", R.string.clear_all_message)
            }

            // The confirmation is answered in onActivityResult under REQUEST_CLEAR.
            DialogsFragment.twoButtonDialog(this, REQUEST_CLEAR, bundle)
        }

        colorsAdapter = this.colorsAdapter ?: kotlin.run {
            val intArray = resources.getIntArray(R.array.drawing_colors)
            ColorsAdapter(intArray).also { adapter ->
                adapter.setColorSelectCallback { color, position -> setColor(color, position) }
            }
        }

        view.findViewById<RecyclerView>(R.id.recycler_colors).also {
            it.adapter = colorsAdapter
            it.layoutManager = LinearLayoutManager(it.context, LinearLayoutManager.HORIZONTAL, false)
        }

        // The order of these ids fixes each button's index, which becomes selectedTool when it is
        // clicked.
        listOf(
            R.id.paint_solid_button, R.id.paint_dashed_button,
            R.id.paint_chisel_tip_button, R.id.eraser_button
        ).forEachIndexed { index, id ->
            view.findViewById<ImageButton>(id).also { button ->
                toolsList.add(button)
                button.setOnClickListener {
                    showDrawOptionPanel()

                    // The panel is shown before the tool changes; updateTools then swaps the paint
                    // and eraser containers inside it.
                    selectedTool = index
                    updateTools()
                }
            }
        }

        // Covers the case where `data` is already initialised when the view is created, for
        // example on a second view creation.
        applyPreferences()

        return view
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        if (requestCode == REQUEST_CLEAR && resultCode == Activity.RESULT_OK) {
            // The canvas is cleared only when the dialog result is OK for this request code; other
            // results leave it as it was.
            drawingView?.clearCanvas(withHistory = false)
        }
    }

    override fun onCreateOptionsMenu(menu: Menu, inflater: MenuInflater) {
        inflater.inflate(R.menu.menu_drawing, menu)
    }

    override fun onPrepareOptionsMenu(menu: Menu) {
        // Items are enabled or disabled rather than hidden, following the flags from the DrawView
        // callbacks.
        menu.findItem(R.id.action_undo).isEnabled = isUndoVisible
        menu.findItem(R.id.action_redo).isEnabled = isRedoVisible
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            R.id.action_undo -> drawingView?.undo()
            R.id.action_redo -> drawingView?.redo()
        }
        // Undo and redo are run, but the super result is still returned rather than true.
        return super.onOptionsItemSelected(item)
    }

    override fun onLoadFinished() {
        applyPreferences()
    }

    private fun applyPreferences() {
        if (data.isInitialized) {
            updateTools()
            // Each setter pushes the value to the slider, to `data` and to the canvas, so the UI
            // and the stored options stay in step.
            setPaintSize(data.paintSize)
            setEraserSize(data.eraserSize)

            colorsAdapter?.also {
                it.select(data.colorIndex)
                // The adapter is asked for its colour after select, so the brush colour matches
                // the restored index.
                setColor(it.getColor(), data.colorIndex)
            }
        }
    }

    private fun setPaintSize(size: Int) {
        seekPaint?.progress = size
        data.paintSize = size
        drawingView?.setBrushSize(size)
    }

    private fun setEraserSize(size: Int) {
        seekEraser?.progress = size
        data.eraserSize = size
        // The view only receives the eraser size while the eraser is active; otherwise the value
        // waits in `data` until applySelectedTool reapplies it.
        if (isEraser) {
            drawingView?.setEraserSize(size)
        }
    }

    private fun setColor(color: Int, position: Int) {
        data.colorIndex = position
        drawingView?.setBrushColor(color)
    }

    /**
     * Example: selectedTool 2 gives LineType.CHISEL and isEraser false; selectedTool 3 gives
     * ERASER and pushes data.eraserSize to the canvas.
     */
    private fun applySelectedTool() {
        drawingView?.also {
            it.setLineType(
                when (selectedTool) {
                    1 -> LineType.DASH
                    2 -> LineType.CHISEL
                    3 -> LineType.ERASER
                    else -> LineType.SOLID
                }
            )
        }

        isEraser = selectedTool == 3

        if (isEraser) {
            setEraserSize(data.eraserSize)
        }
    }

    override fun getInitableData(): InitableImpl {
        return data
    }

    fun save(): String? {
        // Drawing options are saved first, then the bitmap; with no drawingView, `data.save`
        // receives null.
        data.saveDrawOptions(context)
        return data.save(drawingView?.saveAsBitmap())
    }

    private fun updateTools() {
        applySelectedTool()

        // Only one size panel is visible at a time: eraser size for the eraser, paint size for
        // every other tool.
        if (isEraser) {
            containerPaint?.visibility = View.GONE
            containerEraser?.visibility = View.VISIBLE
        } else {
            containerPaint?.visibility = View.VISIBLE
            containerEraser?.visibility = View.GONE
        }

        // The button at index selectedTool is tinted purple and every other button black.
        toolsList.forEachIndexed { index, imageButton ->
            imageButton.imageTintList = ColorStateList.valueOf(
                ContextCompat.getColor(
                    requireContext(),
                    if (selectedTool == index) R.color.purple else R.color.black
                )
            )
        }
    }

    private fun hideDrawOptionPanel() {
        // Animates only when the panel is not already at its hidden offset, so repeated canvas
        // touches do not restart the animation.
        drawOptionLayout
            ?.takeIf { it.translationY != drawOptionOriginalTranslationY }
            ?.also {
                it.animate().translationY(drawOptionOriginalTranslationY)
            }
    }

    private fun showDrawOptionPanel() {
        // A translationY of 0 is the fully shown position; the check skips the animation when the
        // panel is already there.
        drawOptionLayout?.takeIf { it.translationY != 0f }?.also {
            it.animate().translationY(0f)
        }
    }

    companion object {

        /**
         * Request code that links the clear-all dialog to its handling in onActivityResult.
         */
        private const val REQUEST_CLEAR = 1

        /**
         * Builds the fragment with the given arguments, which onActivityCreated later passes to
         * startLoader.
         */
        @JvmStatic
        fun getInstance(args: Bundle?): Fragment {
            return DrawingFragment().also {
                it.arguments = args
            }
        }
    }
}
