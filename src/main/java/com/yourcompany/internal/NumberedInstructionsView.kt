/*
 * A vertical layout that renders numbered instruction rows from a JSON object whose keys are "1",
 * "2" and so on. addInstructions walks the keys in order and can substitute device tokens into
 * each text. It appends one row per entry and gives every row after the first a top margin equal
 * to the themed spacing.
 */
package com.yourcompany.internal

import android.content.Context
import android.util.AttributeSet
import android.view.Gravity
import androidx.appcompat.widget.LinearLayoutCompat
import org.json.JSONObject
import tv.belsario.R

internal class NumberedInstructionsView @JvmOverloads constructor(
        context: Context,
        attrs: AttributeSet? = null,
        defStyleAttr: Int = R.attr.vzb_overlayNumberedInstructionsViewStyle) :
        LinearLayoutCompat(context, attrs, defStyleAttr) {

    private var spacing = 0
    private val uiConfigTextEnricher: UiConfigTextEnricher by lazy {
        UiConfigTextEnricher(context)
    }

    init {
        orientation = VERTICAL
        gravity = Gravity.CENTER_VERTICAL

        // The spacing comes from the style attribute and falls back to the default dimension
        // resource; the typed array is recycled once it has been read.
        with(context.theme.obtainStyledAttributes(attrs, R.styleable.VZBOverlayNumberedInstructionsView, defStyleAttr, 0)) {
            spacing = getDimensionPixelOffset(
                    R.styleable.VZBOverlayNumberedInstructionsView_vzb_spacingBetweenInstructions,
                    this@NumberedInstructionsView.resources.getDimensionPixelOffset(R.dimen.vzb_spacing_between_instructions))
            recycle()
        }
    }

    fun addInstructions(startIndex: Int = 1, instructionsObject: JSONObject, deviceInstance: Device?) {
        // optString gives an empty string for a missing key, and that ends the recursion: with
        // keys 1, 2 and 4, only rows 1 and 2 are added.
        var instructionText = instructionsObject.optString(startIndex.toString())
        if (instructionText.isNotEmpty()) {
            deviceInstance?.run {
                instructionText = uiConfigTextEnricher.replaceDeviceTokens(instructionText, this)
            }
            addInstructionRow(startIndex.toString(), instructionText, startIndex != 1)
            addInstructions(startIndex + 1, instructionsObject, deviceInstance)
        }
    }

    fun addInstructionRow(number: String, instruction: String, applySpacing: Boolean) {
        val instructionRow = NumberedInstructionView(context)
        addView(instructionRow)
        if (applySpacing) {
            (instructionRow.layoutParams as LayoutParams).topMargin = spacing
        }
        instructionRow.setNumberAndInstruction(number, instruction)
    }

    companion object {
        const val TAG = "NumberedInstructionsView"
    }
}
