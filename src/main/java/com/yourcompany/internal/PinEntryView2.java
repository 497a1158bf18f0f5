/*
 * Custom FrameLayout that inflates a PIN entry layout into itself and exposes its EditText for
 * reading and writing the entered text. Each of the four constructors ends by calling
 * inflateField, so pinTextField is set before any text method can run; onShow and onHide do
 * nothing here.
 */
package com.yourcompany.internal;

import android.animation.Animator;
import android.annotation.TargetApi;
import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;

import tv.belsario.R;

public class PinEntryView2 extends FrameLayout
{

	public EditText pinTextField;
	public Animator animator;
	public View overlay;
	
	public PinEntryView2(Context context) 
    {
        super(context);
        inflateField();
    }

    public PinEntryView2(Context context, AttributeSet attrs) 
    {
        super(context, attrs);
        inflateField();
    }

    public PinEntryView2(Context context, AttributeSet attrs, int defStyleAttr) 
    {
        super(context, attrs, defStyleAttr);
        inflateField();
    }

    @TargetApi(21)
    public PinEntryView2(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) 
    {
        super(context, attrs, defStyleAttr, defStyleRes);
        inflateField();
    }
    
    public void onShow()
    {
    }
    
    public void onHide()
    {
    
    }   
   
    public void setText(CharSequence text)
    {
    	pinTextField.setText(text);
    }
    
    public String getText()
    {
        return pinTextField.getText().toString();
    }
    
    public void clear()
    {
    	// Clearing puts a single dash in the field rather than emptying it, so getText returns "-"
    	// afterwards.
    	pinTextField.setText("-");
    }
    
    public final void inflateField() 
    {
        LayoutInflater inflater = LayoutInflater.from(getContext());
        // attachToRoot is true, so the returned view is this FrameLayout itself and findViewById
        // searches the freshly inflated children.
        View view = inflater.inflate(R.layout.vzb_view_pairing_entry_field, this, true);
        pinTextField = (EditText)view.findViewById(R.id.pin_text_field);
    }

}
