/*
 * The activity that hosts a test screen. onCreate sets the layout and toolbar, then puts a
 * TestViewFragmentNewDesign into test_container. If the fragment manager restored one under the
 * tag "TestView" it is reused; otherwise a new one is built from the launching intent's extras.
 * Back presses go to that fragment's backButtonPressed while testMode is 1, and testMode is never
 * changed from 1 in this class. toggleScribblePad adds a ScribblePad to scribble_container under
 * the tag "ScribblePad", or removes it if it is already there.
 */
package com.TalviMex.android.examprep.testplatform;

import android.os.Bundle;
import android.widget.FrameLayout;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;

import com.TalviMex.android.examprep.R;

public class TestPlatform extends AppCompatActivity{

    Toolbar actionbar;

    /**
     * Set in onCreate, either restored or new; onBackPressed calls into it.
     */
    TestViewFragmentNewDesign testFrag;
    FrameLayout frame;
    int testMode=1;

    public void toggleScribblePad()
    {
        // The scribble pad (rough work) opens over the test; the next toggle closes it.
        androidx.fragment.app.Fragment pad = getSupportFragmentManager().findFragmentByTag("ScribblePad");
        if (pad == null) getSupportFragmentManager().beginTransaction().add(R.id.scribble_container, new ScribblePad(), "ScribblePad").commit();
        else getSupportFragmentManager().beginTransaction().remove(pad).commit();
    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.test_platform);
        actionbar = (Toolbar) findViewById(R.id.test_actionbar);
        setSupportActionBar(actionbar);


        // A restored fragment keeps the arguments it was saved with, so the intent extras are only
        // given to a newly built one.
        testFrag=(TestViewFragmentNewDesign)getSupportFragmentManager().findFragmentByTag("TestView");
        boolean restored=testFrag!=null;
        if(!restored) {
            testFrag=new TestViewFragmentNewDesign();
            testFrag.setArguments(getIntent().getExtras());
        }
        actionbar.setTitleTextColor(ContextCompat.getColor(this, R.color.title_color));

        frame=(FrameLayout)findViewById(R.id.test_container);

        // Runs only when no fragment was restored, so a recreated activity keeps its fragment. The tag
        // "TestView" lets it be found later by tag.
        if(!restored)
            getSupportFragmentManager().beginTransaction().replace(R.id.test_container, testFrag,"TestView").commit();

    }


    @Override
    protected void onResume() {
        super.onResume();

    }
    @Override
    public void onBackPressed() {

        // super.onBackPressed is not called, so Back does not finish the activity here; the
        // fragment decides what happens. When testMode is not 1, Back does nothing.
        if(testMode==1)
          testFrag.backButtonPressed();
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
    }



}
