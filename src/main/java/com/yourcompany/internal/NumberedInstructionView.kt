/*
 * Builds a horizontal, vertically centred row that holds a number label and an instruction label,
 * each styled by its own theme attribute. The gap between them comes from a styleable attribute,
 * with a dimension resource as the fallback, and setNumberAndInstruction fills both texts
 * afterwards.
 */
package com.yourcompany.internal

import android.content.Context
import android.util.AttributeSet
import android.view.Gravity
import androidx.appcompat.widget.LinearLayoutCompat
import tv.belsario.R
import tv.belsario.ui.presentations.views.BelsarioTextView

class NumberedInstructionView : LinearLayoutCompat {

    /**
     * Both shorter constructors chain to the three-argument one, so both labels exist before any
     * call to setNumberAndInstruction.
     */
    constructor(context: Context) : this(context, null)

    constructor(context: Context, attrs: AttributeSet?) : this(context, attrs, R.attr.vzb_overlayNumberedInstructionViewStyle)

    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr) {
        orientation = HORIZONTAL
        gravity = Gravity.CENTER_VERTICAL

        // The number label is added first, so it sits to the left of the instruction.
        initNumberView(attrs, defStyleAttr)
        initInstructionView(attrs)
    }

    private companion object {
        private const val TAG = "NumberedInstructionView"
    }

    private lateinit var numberTextView: BelsarioTextView
    private lateinit var instructionTextView: BelsarioTextView

    fun setNumberAndInstruction(number: String, instruction: String) {
        numberTextView.text = number
        instructionTextView.text = instruction
    }

    private fun initNumberView(attrs: AttributeSet?, defStyleAttr: Int) {
        numberTextView = BelsarioTextView(context, attrs, R.attr.vzb_numberedTextViewStyle)
        addView(numberTextView)

        // The styleable value wins over the dimension resource, and passing defStyleAttr also
        // picks up a value set in the view's default style.
        val typedArray = context.theme.obtainStyledAttributes(attrs, R.styleable.VZBOverlayNumberedInstructionView, defStyleAttr, 0)
        val defaultNumberToDescriptionSpace = resources.getDimensionPixelOffset(R.dimen.vzb_number_to_instruction_space)
        val numberToInstructionSpace = typedArray.getDimensionPixelOffset(R.styleable.VZBOverlayNumberedInstructionView_vzb_numberToInstructionSpace, defaultNumberToDescriptionSpace)
        typedArray.recycle()

        // Apply layout parameters
        with(numberTextView.layoutParams as LayoutParams) {
            // The cast works because addView has already given the label default
            // LinearLayoutCompat params; before addView they would be null.
            rightMargin = numberToInstructionSpace
        }
    }

    private fun initInstructionView(attrs: AttributeSet?) {
        instructionTextView = BelsarioTextView(context, attrs, R.attr.vzb_instructionTextViewStyle)
        addView(instructionTextView)
    }
}
