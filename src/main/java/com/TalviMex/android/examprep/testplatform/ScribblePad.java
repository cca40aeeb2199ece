/*
 * A fragment for rough work that shows a drawing surface with three buttons: clear, delete and
 * stroke width. onCreateView inflates the layout, makes this fragment the click listener for all
 * three buttons, sets the stroke to 5, focuses the drawing view and highlights one button. onClick
 * passes each button's action on to the ScribbleView and then calls selectTab, which tints the
 * chosen button darker and the others lighter.
 */
package com.TalviMex.android.examprep.testplatform;

import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;

import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;

import com.TalviMex.android.examprep.R;
import com.TalviMex.android.examprep.customviews.ScribbleView;

public class ScribblePad extends Fragment implements View.OnClickListener{

    DrawerLayout mDrawerLayout;
    View mFragmentContainerView;
    ScribbleView drawView;
    ImageButton delete,reset,editStroke;
    int progVal=0;

	public View onCreateView(final LayoutInflater inflater, ViewGroup container,Bundle savedInstanceState)
	{
		View v = inflater.inflate(R.layout.tcy_scribble_pad, container, false);

        drawView=(ScribbleView) v.findViewById(R.id.scribble_view);

        reset=(ImageButton) v.findViewById(R.id.clear_screen);
        delete=(ImageButton) v.findViewById(R.id.delete_scribble);
        editStroke=(ImageButton) v.findViewById(R.id.stroke_width);

        reset.setOnClickListener(this);
        delete.setOnClickListener(this);
        editStroke.setOnClickListener(this);

        // The stroke starts at 5, the same width the stroke button restores on click, and index 0
        // (editStroke) is highlighted to match.
        drawView.setStroke(5);
        drawView.requestFocus();

        selectTab(0);

		return v;
	}

    /**
     * Gives focus back to the drawing view; drawView is only set once onCreateView has run.
     */
    public void getInFocus()
    {
        drawView.requestFocus();
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.clear_screen) {
            drawView.clear();
            // Index 0 in selectTab's array is editStroke, so after clearing, the stroke button is
            // shown as selected.
            selectTab(0);
        } else if (id == R.id.delete_scribble) {
            drawView.delete();
            // Index 1 in selectTab's array is the delete button.
            selectTab(1);
        } else if (id == R.id.stroke_width) {
            selectTab(0);
            drawView.setStroke(5);
        }
    }

    // Highlights the button at the given index and dims the others
    public void selectTab(int index)
    {
        // This array order sets what each index means: 0 editStroke, 1 delete, 2 reset. An index
        // outside 0-2 leaves every button dimmed.
        ImageButton buttons []= {editStroke,delete,reset};

        for (int i=0;i<buttons.length;i++)
        {
            if(i==index) {
                buttons[i].setBackgroundColor(Color.rgb(119, 119, 119));
            }
            else {
                buttons[i].setBackgroundColor(Color.rgb(150, 150, 150));
            }
        }

    }

}
