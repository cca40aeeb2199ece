/*
 * Hosts a ScribbleView drawing surface and three image buttons that call its clear, delete and
 * setStroke methods. selectTab highlights one button, where index 0 is the stroke button, 1 is
 * delete and 2 is reset.
 */
package com.TalviMex.android.examprep.fragments;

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

public class ScribblePad extends Fragment implements View.OnClickListener {

    ScribbleView drawView;
    ImageButton  reset, delete,editStroke;
    int progVal=0;

    DrawerLayout mDrawerLayout;
    View mFragmentContainerView;

    public ScribblePad() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // Inflate the layout for this fragment
        View rootView = inflater.inflate(R.layout.tcy_scribble_pad, container, false);

        drawView = (ScribbleView)rootView.findViewById(R.id.scribble_view);

        reset=(ImageButton)rootView.findViewById(R.id.clear_screen);
        delete=(ImageButton)rootView.findViewById(R.id.delete_scribble);
        editStroke=(ImageButton)rootView.findViewById(R.id.stroke_width);
        reset.setOnClickListener(this);
        delete.setOnClickListener(this);
        editStroke.setOnClickListener(this);
        // The stroke width starts at 5, and the stroke button sets it back to 5.
        drawView.setStroke(5);
        drawView.requestFocus();
        selectTab(0);

        return  rootView;
    }

    /**
     * Only works after onCreateView has assigned drawView.
     */
    public void getInFocus(){
        drawView.requestFocus();
    }

    @Override
    public void onClick(View v) {

        int id = v.getId();
        if (id == R.id.clear_screen) {
            drawView.clear();
            selectTab(0);
        } else if (id == R.id.delete_scribble) {
            drawView.delete();
            selectTab(1);
        } else if (id == R.id.stroke_width) {
            selectTab(0);
            drawView.setStroke(5);
        }

    }

    /**
     * Paints the chosen button dark gray (119) and the others lighter gray (150). No call in this
     * class passes 2, and an index outside 0 to 2 leaves all three light.
     */
    public void selectTab(int tabNo){
        ImageButton[] imgBtnArr=new ImageButton[3];
        imgBtnArr[0]=editStroke;
        imgBtnArr[1]=delete;
        imgBtnArr[2]=reset;

        for(int i=0;i<3;i++){
            if(i==tabNo)
                imgBtnArr[i].setBackgroundColor(Color.rgb(119, 119, 119));
            else
                imgBtnArr[i].setBackgroundColor(Color.rgb(150, 150, 150));
        }

    }

}
